package com.live.lcam.stream.reporterlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.live.lcam.stream.reporterlite.SinchService.SinchService;
import com.live.lcam.stream.reporterlite.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (README): launches WelcomeActivity against the
 * backend named by -Dreporter.baseUrl, follows the screens it opens, prints the one it reached and
 * saves a screenshot of it (-Dshot, default target/start-screen.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // the host starts Firebase and runs the calling service the screens bind, as a device would
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        Intent sinch = new Intent(app, SinchService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sinch, new ComponentName(app, SinchService.class),
                Robolectric.buildService(SinchService.class, sinch).create().get().onBind(sinch));
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // follow the screens each one opens, until none opens another for 8 s
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() - lastChange < 8000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                lastChange = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; screenshot " + shot.getAbsolutePath());
    }
}
