/*
 * Launches the app's main activity under Robolectric with a local BackendServer already running.
 * It waits for the activation request to reach that server and lets the main looper catch up. It
 * then prints the visible texts and renders the window into a PNG. The class-level setup and
 * teardown bracket the single test, so the server is up before any request is made.
 */
package com.teldarex.qilix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldarex.qilix.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The app's start here: runs the stand-in backend, launches the launcher activity under
 * Robolectric with the net layer pointed at that backend, prints the texts on screen and writes
 * target/screen.png. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Shared by the class-level setup and teardown. It is also polled by the test for recorded
     * requests.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start(0);
        // The property is set before the activity is built, so the app's network layer sees the
        // server address from its first request.
        System.setProperty("qilix.backend", server.url());
        System.out.println("backend: " + server.url());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls at most 50 times, 100 ms apart, so it waits about 5 seconds for the activation
        // request and stops early once one is recorded. On timeout it carries on regardless.
        for (int i = 0; i < 50 && server.requests("/yg-api/active/activate").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The extra pause and the idle of the main looper let reply callbacks posted to the main
        // thread update the views before they are read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("screen texts:");
        printTexts(root);
        // Exact 720x1280 specs give the decor view a definite size matching the bitmap below, so
        // the drawing fills the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * A depth-first walk that prints non-empty TextView texts in tree order. A view that is not
     * VISIBLE is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
