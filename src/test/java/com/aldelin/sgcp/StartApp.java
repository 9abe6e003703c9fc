package com.aldelin.sgcp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.aldelin.sgcp.android.activity.StartScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.StandInServer;
import standin.push.PushServer;

/**
 * The start command (README): the stand-in server (127.0.0.1:18080) and the push stand-in
 * (127.0.0.1:18092), then the app's launcher from its manifest under Robolectric. It goes through
 * the splash and the first-run guide to the login screen, logs in as -Dstart.user (default lisi,
 * password 123456; empty: stop at the login screen), skips the gesture setup and waits on the main
 * frame. Each screen's visible texts are printed and its picture written to target/start/.
 * Run: mvn -B -q test -Dtest=StartApp (not part of the normal test run: the name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final File out = new File("target/start");
    private int shots;

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start(StandInServer.DEFAULT_PORT);
        PushServer push = PushServer.start(Integer.parseInt(RuntimeEnvironment.getApplication()
                .getString(R.string.push_port_d)));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the user allows location when the login screen asks, and GPS is on
            StartScreens.grantLocation();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("application " + app.getClass().getName() + ", launcher " + launcher.getComponent());
            Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(Activity.class), launcher).setup().get();
            show(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            screen = StartScreens.next(screen);
            show(screen);
            StartScreens.finishGuide(screen);
            Activity login = StartScreens.next(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(login);

            String user = System.getProperty("start.user", "lisi");
            if (user.isEmpty()) {
                return;
            }
            StartScreens.signIn(login, user, System.getProperty("start.password", "123456"));
            screen = StartScreens.next(login);
            show(screen);
            screen.findViewById(R.id.right_text).performClick();
            screen = StartScreens.next(screen);
            settle();
            show(screen);
        } finally {
            StartScreens.logout();
            push.stop();
            server.stop();
        }
    }

    /** Lets the screen's requests and tasks finish. */
    private static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            StandInRule.awaitPool();
            Thread.sleep(50);
        }
    }

    /** Prints the texts of the screen (and its dialogs) and writes its picture. */
    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        System.out.println("== " + name + ": " + StartScreens.texts(decor));
        if (!StartScreens.dialogTexts().isEmpty()) {
            System.out.println("   dialogs: " + StartScreens.dialogTexts());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.mkdirs();
        File file = new File(out, name + ".png");
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   picture " + file.getPath());
    }
}
