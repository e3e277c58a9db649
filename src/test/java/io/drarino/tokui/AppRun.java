package io.drarino.tokui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.kenmore.airconditioner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import io.drarino.tokui.activities.MainActivity;
import standin.cloud.StandInCloud;

/**
 * The start: runs the app as the host builds it (TokuiApplication + MainActivity, in Robolectric)
 * against the stand-in cloud, prints the texts on the screen and saves a picture of it.
 *
 *   mvn -B test -Dtest=AppRun                      opens on the sign-in gate
 *   mvn -B test -Dtest=AppRun -Demail=E -Dpassword=P   signs in through the gate's sign-in screen
 *
 * -Dcloud=URL uses a stand-in started alone instead of starting one here. The picture goes to
 * target/screen.png (and target/screen-signin.png before signing in).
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
            cloud = new StandInCloud();
            cloud.start(0);
            url = cloud.getUrl();
        }
        System.out.println("stand-in cloud: " + url);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_service_name", url).commit();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle(2000);

        String email = System.getProperty("email", "");
        if (!email.isEmpty()) {
            show(activity, "target/screen-signin.png");
            signIn(activity, email, System.getProperty("password", ""));
        }
        show(activity, "target/screen.png");

        controller.pause().stop().destroy();
        if (cloud != null) {
            cloud.stop();
        }
    }

    /** Taps the gate's sign-in button, types the credentials and taps sign in, as a user would. */
    private void signIn(MainActivity activity, String email, String password) {
        View root = activity.getWindow().getDecorView();
        View notice = root.findViewById(R.id.app_notice_button);
        if (notice != null && notice.isShown()) {
            click(root, R.id.app_notice_button);
        }
        click(root, R.id.gate_login_button);
        EditText emailField = root.findViewById(R.id.signin_user_text);
        EditText passwordField = root.findViewById(R.id.signin_password_text);
        emailField.setText(email);
        passwordField.setText(password);
        click(root, R.id.signin_button);
        settle(4000);
    }

    private void click(View root, int id) {
        View button = root.findViewById(id);
        button.performClick();
        settle(500);
    }

    /** Lets the app's network calls (on background threads) and the main looper run. */
    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void show(MainActivity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("---- screen ----");
        printTexts(root);
        System.out.println("----------------");
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File(png);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
