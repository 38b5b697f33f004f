/*
 * Checks that StorageUtils.newMp4File names a ".mp4" file in the "IQ-Connect" folder of external
 * storage, and that it gives a different name once that file exists.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void newMp4FileIsANewFileInTheFolderHomeLists() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File first = StorageUtils.newMp4File(c);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "IQ-Connect"), first.getParentFile());
        assertTrue(first.getName().endsWith(".mp4"));
        // Creating the first file on disk is what makes the second call pick another name.
        assertTrue(first.createNewFile());
        File second = StorageUtils.newMp4File(c);
        assertNotEquals(first, second);
    }
}
