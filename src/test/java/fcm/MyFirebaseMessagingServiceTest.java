/*
 * Checks that a token handed to the Firebase messaging service reaches the backend with the next
 * sign-in, and that data and notification messages show as toasts while the file-upload screen is
 * open. setUp starts the backend, points reporter.baseUrl at it and initialises Firebase for this
 * test's application. The single test binds MyS3Service for the file screen, opens that screen,
 * delivers the token and two messages, then signs in as rep1 and reads the token stored on the
 * backend.
 */
package fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import backend.Backend;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.live.lcam.stream.reporterlite.FileUploadActivity;
import com.live.lcam.stream.reporterlite.R;
import com.live.lcam.stream.reporterlite.activity.SignInActivity;
import com.live.lcam.stream.reporterlite.aws.MyS3Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Backend backend;
    /**
     * The Robolectric application of the running test, used both for Firebase and for service
     * binding.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        System.setProperty("reporter.baseUrl", backend.baseUrl());
        // the host starts Firebase, as FirebaseInitProvider does on a device, bound to this test's application
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theTokenGoesWithTheNextSignInAndMessagesShowOnTheFileScreen() {
        // the file screen binds MyS3Service on start: the host hands over the running service's binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyS3Service.class),
                Robolectric.buildService(MyS3Service.class).create().get().onBind(null));
        Robolectric.buildActivity(FileUploadActivity.class).setup();
        // Firebase hands the service the token, then the desk's messages, as on a device
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-7"); // the screen subscribes to "global": no Firebase server answers here
        // Runs whatever the token handling posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // A data message whose "message" value is shown with the "Push notification: " prefix.
        service.onMessageReceived(new RemoteMessage.Builder("desk@fcm.googleapis.com").addData("message", "Go live at six").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Push notification: Go live at six", ShadowToast.getTextOfLatestToast());

        // The keys Firebase uses for a notification payload: "gcm.n.e" set to "1" marks it as a
        // notification, and "gcm.n.body" holds its text.
        Bundle notificationOnly = new Bundle();
        notificationOnly.putString("gcm.n.e", "1");
        notificationOnly.putString("gcm.n.body", "Call the desk");
        service.onMessageReceived(new RemoteMessage(notificationOnly));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Push notification: Call the desk", ShadowToast.getTextOfLatestToast());

        SignInActivity form = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.txt_user_id)).setText("rep1");
        ((EditText) form.findViewById(R.id.txt_password)).setText("secret1");
        form.findViewById(R.id.btn_sign_in).performClick();
        Robo.until("the sign-in", form::isFinishing);
        // The sign-in sends the token received earlier, "token-7", to the backend.
        assertEquals("token-7", backend.reporters.get("rep1").deviceToken);
    }
}
