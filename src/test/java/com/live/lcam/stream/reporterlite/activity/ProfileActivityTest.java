/*
 * Tests the profile screen for the stored user rep1. It checks that the screen shows the stored
 * values and default picture, and that it opens password reset and the gallery picker. It also
 * checks that Edit flags the first empty field, that a successful save updates both the backend
 * and SharedHelper, and that a downed backend gives a network error.
 */
package com.live.lcam.stream.reporterlite.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import backend.Backend;

import com.live.lcam.stream.reporterlite.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import testsupport.*;
import utils.SharedHelper;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ScreenTest {

    private static final int[] FIELDS = {R.id.txtName, R.id.txtLastName, R.id.txtMail, R.id.txtPhone};
    /**
     * Parallel to FIELDS: each field shows and saves the key at the same index.
     */
    private static final String[] KEYS = {"UserName", "UserLastName", "UserEmail", "UserPhone"};

    /**
     * The keys are stored before the screen is built, so its fields fill from them. UserImage is
     * the text null, and with it the screen shows the default drawable checked below. Any values
     * given are typed in field order, and then Edit is pressed.
     */
    private ProfileActivity launch(String... values) {
        store("UserName", "Ann", "UserLastName", "Ray", "UserEmail", "a@r.e", "UserPhone", "555", "UserID", "rep1",
                "UserImage", "null");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        for (int i = 0; i < values.length; i++) {
            field(profile, i).setText(values[i]);
        }
        if (values.length > 0) {
            profile.findViewById(R.id.btnEdit).performClick();
        }
        settle();
        return profile;
    }

    private static EditText field(ProfileActivity profile, int i) {
        return profile.findViewById(FIELDS[i]);
    }

    @Test
    public void showsProfileAndLinks() {
        ProfileActivity profile = launch();
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(SharedHelper.getKey(app, KEYS[i]), field(profile, i).getText().toString());
        }
        assertEquals(R.drawable.profile, shadowOf(((ImageView) profile.findViewById(R.id.img_profile)).getDrawable()).getCreatedFromResId());

        profile.findViewById(R.id.lblChangePassword).performClick();
        settle();
        assertEquals(PassResetActivity.class.getName(), opened(profile));
        profile.findViewById(R.id.imgEdit).performClick();
        settle();
        // The picker is started for a result, so it is read from the result queue and not from the
        // plain started-activity queue.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK + " content://media/external/images/media", pick.getAction() + " " + pick.getData());
    }

    @Test
    public void editFlagsTheFirstEmptyFieldOrSaves() {
        String[] errors = {"Please enter your First Name", "Please enter your Last Name", "Please enter your Email",
                "Please enter your Phone Number"};
        String[][] forms = {{"", "", "", ""}, {"A", "", "", ""}, {"A", "R", "", ""}, {"A", "R", "a@b.c", ""}};
        for (int i = 0; i < forms.length; i++) {
            ProfileActivity profile = launch(forms[i]);
            for (int f = 0; f < FIELDS.length; f++) {
                // String.valueOf turns a missing error into the text null, so only the first empty
                // field may carry a message.
                assertEquals(f == i ? errors[i] : "null", String.valueOf(field(profile, f).getError()));
            }
        }
        // No form with an empty field reached the backend.
        assertTrue(backend.profileUpdates.isEmpty());

        String[] typed = {"Bea", "Cruz", "b@r.e", "556"};
        launch(typed);
        Robo.until("update", () -> "Updated Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        Backend.Reporter rep = backend.reporters.get("rep1");
        assertArrayEquals(typed, new String[] {rep.name, rep.lastName, rep.mail, rep.phone});
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(typed[i], SharedHelper.getKey(app, KEYS[i]));
        }
    }

    @Test
    public void editSaysSoWhenTheServerCannotBeReached() {
        backend.stop();
        launch("Bea", "Cruz", "b@r.e", "556");
        Robo.until("failure", () -> "Network Error!".equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves the stored name as it was.
        assertEquals("Ann", SharedHelper.getKey(app, "UserName"));
    }

    @Test
    public void drawerAndBack() {
        checkDrawer(this::launch, true);
    }
}
