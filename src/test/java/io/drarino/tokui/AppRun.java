package io.drarino.tokui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import io.drarino.tokui.activities.MainActivity;
import standin.cloud.StandInCloud;

/**
 * The start: runs the app as the host builds it (TokuiApplication + MainActivity, in Robolectric)
 * against the stand-in cloud, prints the texts on the screen and saves a picture of it.
 *
 *   mvn -B test -Dtest=AppRun                                   opens on the sign-in gate
 *   mvn -B test -Dtest=AppRun -Demail=E -Dpassword=P            signs in through the gate
 *   mvn -B test -Dtest=AppRun -Dcloud=http://127.0.0.1:8080     uses a stand-in started alone
 *   mvn -B test -Dtest=AppRun -Dallow=location,camera           answers the permission prompt:
 *                                                               allows these, denies the others
 *
 * The picture goes to target/screen.png (and the gate to target/screen-signin.png before signing in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        StandInCloud cloud = null;
        String url = System.getProperty("cloud", "");
        if (url.isEmpty()) {
            cloud = AppHarness.startCloud();
            url = cloud.getUrl();
        } else {
            AppHarness.useCloud(url);
        }
        System.out.println("stand-in cloud: " + url);

        MainActivity activity = AppHarness.launch();
        if (System.getProperty("allow") != null) {
            AppHarness.answerPermissionPrompt(activity, System.getProperty("allow"));
        }
        String email = System.getProperty("email", "");
        if (!email.isEmpty()) {
            show(activity, "target/screen-signin.png");
            AppHarness.signIn(activity, email, System.getProperty("password", ""));
        }
        show(activity, "target/screen.png");

        activity.finish();
        if (cloud != null) {
            cloud.stop();
        }
    }

    private static void show(MainActivity activity, String png) throws Exception {
        View root = AppHarness.root(activity);
        System.out.println("---- screen ----");
        for (String text : AppHarness.texts(root)) {
            System.out.println(text);
        }
        System.out.println("----------------");
        // Frames run for the picture: the host keeps the frame clock paused between them.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ShadowChoreographer.setPaused(true);
        File file = new File(png);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }
}
