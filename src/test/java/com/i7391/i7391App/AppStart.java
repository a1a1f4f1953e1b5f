package com.i7391.i7391App;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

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

import standin.server.StandInServer;

/**
 * The start command (mvn -B test -Dtest=AppStart): the host's part only. Starts the stand-in
 * server, launches the manifest's launcher activity in Robolectric (the Application comes from the
 * manifest too), then follows the activities the app itself starts until one stays open; where a
 * screen waits for the user (the first-start guide), taps its skip control. Each screen shown is
 * written to target/screens/*.png and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty(OkGo.SERVER_PROPERTY, server.baseUrl());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            int n = 0;
            while (next != null) {
                Activity activity = launch(next);
                if (!activity.isFinishing()) {
                    show(activity, ++n);
                }
                next = shadowOf(activity).getNextStartedActivity();
                View skip = activity.findViewById(R.id.tv_GuideSkip);
                if (next == null && skip != null) {
                    skip.performClick();
                    next = shadowOf(activity).getNextStartedActivity();
                }
            }
        } finally {
            System.clearProperty(OkGo.SERVER_PROPERTY);
            server.stop();
        }
    }

    /** Creates, starts and resumes the activity of the intent, then lets its server calls finish. */
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper, its clock going on as a phone's, until no HTTP call has been running or waiting for a while (at most 10 s). */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean idle = OkGo.getInstance().client().dispatcher().runningCallsCount() == 0
                    && OkGo.getInstance().client().dispatcher().queuedCallsCount() == 0;
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, int n) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("buildDirectory", "target"), "screens");
        dir.mkdirs();
        File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        visibleTexts(decor, texts);
        System.out.println("screen " + n + ": " + activity.getClass().getSimpleName() + " -> " + png + "\n" + texts);
    }

    public static void visibleTexts(View view, StringBuilder into) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
