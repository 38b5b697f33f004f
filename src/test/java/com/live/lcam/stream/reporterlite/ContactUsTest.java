/*
 * Drives the contact form screen under Robolectric. launch stores an email, builds the screen,
 * fills the name, subject and details fields in order, and submits only when values were given.
 * The tests check the error on each field, that incomplete forms send no request to the backend,
 * the sent payload and the return to Home, and the drawer and back behaviour through the shared
 * screen check.
 */
package com.live.lcam.stream.reporterlite;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.live.lcam.stream.reporterlite.activity.HomeActivity;

import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import testsupport.*;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest extends ScreenTest {

    /**
     * Index i here, in the values passed to launch and in the error texts of flagsEachEmptyField
     * all name the same field.
     */
    private static final int[] FIELDS = {R.id.input_name, R.id.input_subject, R.id.input_descriv};

    private ContactUs launch(String... values) {
        store("UserEmail", "a@r.e");
        ContactUs screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        for (int i = 0; i < values.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(values[i]);
        }
        // A call with no values only opens the screen and never presses send.
        if (values.length > 0) {
            screen.findViewById(R.id.send_request).performClick();
        }
        settle();
        return screen;
    }

    @Test
    public void flagsEachEmptyField() {
        String[] errors = {"Input Name", "Input Subject", "Input Details"};
        String[][] forms = {{"", "", ""}, {"A", "", ""}, {"A", "S", ""}};
        for (int i = 0; i < forms.length; i++) {
            ContactUs screen = launch(forms[i]);
            for (int f = 0; f < FIELDS.length; f++) {
                // Only the first blank field gets an error, and form i leaves field i as its first
                // blank. For example, form {"A","",""} expects "Input Subject" on field 1, while
                // fields 0 and 2 have a null error, which String.valueOf prints as "null".
                assertEquals(f == i ? errors[i] : "null", String.valueOf(((EditText) screen.findViewById(FIELDS[f])).getError()));
            }
        }
        assertTrue(backend.contactRequests.isEmpty());
    }

    @Test
    public void sendsFullForm() {
        ContactUs screen = launch("Ann", "Subject", "Text");
        Robo.until("answer", () -> "Successfully submitted".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = backend.contactRequests.get(0);
        assertEquals("a@r.e Ann Subject Text",
                sent.get("email") + " " + sent.get("name") + " " + sent.get("subject") + " " + sent.get("message"));
        assertEquals(HomeActivity.class.getName(), opened(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void drawerAndBack() {
        checkDrawer(this::launch, true);
    }
}
