package com.i7391.i7391App;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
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
                Activity activity = JobTestBase.launch(next);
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
