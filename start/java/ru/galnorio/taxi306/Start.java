/*
 * Runs the whole app once against a local taxi server and reports where it ended up. The server
 * starts on a free port, and its url goes into the taxi.server property before AppRun launches the
 * app. After start.ms milliseconds (5000 if unset), it prints the front screen's class, its
 * visible texts and those of the latest dialog if shown. It then draws the screen into screen.png
 * under screenshot.dir (the working directory if unset). The server is stopped in finally, even
 * when a step throws.
 */
package ru.galnorio.taxi306;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import taxiserver.TaxiServer;

/**
 * The app's start command (see README): starts the taxi server stand-in on this machine, points
 * the app at it, launches the app, lets it run a while, then prints the screen it reached and
 * saves that screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        TaxiServer server = TaxiServer.start(0);
        System.setProperty("taxi.server", server.url());
        try {
            AppRun run = AppRun.start();
            run.runFor(Long.getLong("start.ms", 5000));
            Activity screen = run.top();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            printTexts(screen.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = screen.getWindow().getDecorView();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            // Only the screen's decor view is drawn; a dialog has its own window, so its texts are
            // printed but it is not in the PNG.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("screenshot.dir", "."), "screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint: an empty field with a hint prints the hint in brackets, and one
            // with neither prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
