/*
 * Checks the password-reset screen: empty or mismatched fields are flagged on the screen, and a
 * wrong old password is refused with a toast. The right old password changes the password on the
 * backend and opens sign-in, and an unreachable server is reported. Stored keys, the backend and
 * settling come from ScreenTest.
 */
package com.live.lcam.stream.reporterlite.activity;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.live.lcam.stream.reporterlite.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import testsupport.*;

@RunWith(RobolectricTestRunner.class)
public class PassResetActivityTest extends ScreenTest {

    /**
     * The order matches launch's values: current, then new, then confirm.
     */
    private static final int[] FIELDS = {R.id.txtCurrentPassword, R.id.txtNewPassword, R.id.txtConfirmPassword};

    /**
     * With no values the screen is only opened. Otherwise the values fill the fields in order and
     * reset is pressed, before settle runs either way.
     */
    private PassResetActivity launch(String... values) {
        store("UserID", "rep1");
        PassResetActivity screen = Robolectric.buildActivity(PassResetActivity.class).setup().get();
        for (int i = 0; i < values.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(values[i]);
        }
        if (values.length > 0) {
            screen.findViewById(R.id.btnResetPassword).performClick();
        }
        settle();
        return screen;
    }

    @Test
    public void flagsEmptyFieldsAndMismatch() {
        String[][] forms = {{"", "", ""}, {"secret1", "", ""}, {"secret1", "fresh1", ""}, {"secret1", "fresh1", "fresh2"}};
        String[] errors = {"Enter the password", "Enter the New password", "Enter the Current password", "Password doesn't match"};
        for (int i = 0; i < forms.length; i++) {
            // The fourth form, a mismatch, flags the confirm field just as the third does, so the
            // index stops at 2.
            EditText flagged = launch(forms[i]).findViewById(FIELDS[Math.min(i, 2)]);
            assertEquals(errors[i], String.valueOf(flagged.getError()));
        }
        // The password is still secret1, so none of the flagged forms changed it on the backend.
        assertEquals("secret1", backend.reporters.get("rep1").password);
    }

    @Test
    public void changesPasswordWithTheRightOldOne() {
        PassResetActivity screen = launch("guess", "fresh1", "fresh1");
        Robo.until("refusal", () -> "Unable to update password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        screen = launch("secret1", "fresh1", "fresh1");
        Robo.until("answer", () -> "Password updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SignInActivity.class.getName(), opened(screen));
        assertTrue(screen.isFinishing());
        assertEquals("fresh1", backend.reporters.get("rep1").password);
    }

    @Test
    public void saysSoWhenTheServerCannotBeReached() {
        backend.stop();
        PassResetActivity screen = launch("secret1", "fresh1", "fresh1");
        Robo.until("failure", () -> "Unable to update password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void drawerAndBack() {
        checkDrawer(this::launch, true);
    }
}
