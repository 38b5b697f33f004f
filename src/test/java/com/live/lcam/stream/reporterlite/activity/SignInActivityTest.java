/*
 * Exercises the sign-in form against a local Backend: each test starts a fresh backend, stores a
 * device token, builds the form, then types a user ID and password and presses sign in. A
 * successful login finishes the form, opens HomeActivity and copies the account's details into
 * SharedHelper. A wrong password, a blocked account or an empty field keeps the form open and
 * starts nothing. The helpers that read started activities are shared with WelcomeActivityTest.
 */
package com.live.lcam.stream.reporterlite.activity;

import static com.live.lcam.stream.reporterlite.activity.WelcomeActivityTest.nextStarted;
import static com.live.lcam.stream.reporterlite.activity.WelcomeActivityTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Robo.until;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.live.lcam.stream.reporterlite.R;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import utils.SharedHelper;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private Backend backend;
    private Application app;
    private SignInActivity form;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        System.setProperty("reporter.baseUrl", backend.baseUrl());
        app = ApplicationProvider.getApplicationContext();
        // The token is stored before the form is built, and the first test's last check finds it
        // on the backend after sign-in.
        SharedHelper.putKey(app, "device_token", "token-2");
        form = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private EditText field(int id) {
        return form.findViewById(id);
    }

    /**
     * Only clicks: the answer arrives later, so callers wait with until for the form to finish, a
     * toast or a dialog.
     */
    private void signIn(String user, String password) {
        field(R.id.txt_user_id).setText(user);
        field(R.id.txt_password).setText(password);
        form.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void rightCredentialsOpenHomeAndStoreTheUsersValues() {
        signIn("rep2", "secret2");
        until("the sign-in", () -> form.isFinishing());

        assertEquals(HomeActivity.class.getName(), startedClass(nextStarted()));
        assertEquals("rep2", SharedHelper.getKey(app, "UserID"));
        assertEquals("secret2", SharedHelper.getKey(app, "UserPass"));
        assertEquals("2", SharedHelper.getKey(app, "ChannelID"));
        assertEquals("Metro TV", SharedHelper.getKey(app, "ChannelName"));
        assertEquals("Ben", SharedHelper.getKey(app, "UserName"));
        assertEquals("ben@reporter.example", SharedHelper.getKey(app, "UserEmail"));
        assertEquals("LA", SharedHelper.getKey(app, "ADBCheck"));
        assertEquals("102", SharedHelper.getKey(app, "STserverID"));
        assertEquals("0", SharedHelper.getKey(app, "Acc_status"));
        // The stored image is the backend's base URL followed by img/rep2.png.
        assertEquals(backend.baseUrl() + "img/rep2.png", SharedHelper.getKey(app, "UserImage"));
        // The default here is true, so reading false shows that sign-in wrote isFirstRun as false.
        assertFalse(app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        assertEquals("token-2", backend.reporters.get("rep2").deviceToken);
    }

    @Test
    public void statusTwoSignsInToo() {
        // Status 2 still signs in and is stored as Acc_status, just like the 0 seen for rep2.
        backend.reporters.get("rep1").status = "2";
        signIn("rep1", "secret1");
        until("the sign-in", () -> form.isFinishing());
        assertEquals(HomeActivity.class.getName(), startedClass(nextStarted()));
        assertEquals("2", SharedHelper.getKey(app, "Acc_status"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        signIn("rep1", "secret2");
        until("the answer", () -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid user id or password", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertNull(nextStarted());
        // UserID stays empty: nothing was stored for the refused sign-in.
        assertEquals("", SharedHelper.getKey(app, "UserID"));
    }

    @Test
    public void blockedAccountShowsTheMessageDialog() {
        signIn("rep3", "secret3");
        until("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("Your account is blocked",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void anEmptyFieldIsRefusedWithAnErrorOnIt() {
        signIn("", "secret1");
        assertEquals("Enter your User ID", field(R.id.txt_user_id).getError().toString());
        assertNull(field(R.id.txt_password).getError());

        // The first error is cleared by hand so that the second try shows only its own result.
        field(R.id.txt_user_id).setError(null);
        signIn("rep1", "");
        assertNull(field(R.id.txt_user_id).getError());
        assertEquals("Enter your Password", field(R.id.txt_password).getError().toString());

        assertFalse(form.isFinishing());
        signIn("rep1", "secret1");
        until("the sign-in", () -> form.isFinishing());
        // The zero count covers all three tries: the refused ones show only field errors, and the
        // last one finishes without a toast.
        assertEquals("the refused tries sent nothing", 0, ShadowToast.shownToastCount());
    }
}
