/*
 * Launches the app on the JVM by running one Robolectric test from main. The test starts at the
 * package's launcher intent, builds each activity from its intent and follows the next one that
 * activity started, until a screen starts none. That screen is then printed and drawn, and the
 * test outcome becomes the exit code.
 */
package jalriren.penthouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import payservice.PayServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README, not a test: under Robolectric, with the PayService stand-in
 * running, it opens the manifest's launcher activity on a fresh install as a phone would, follows
 * the screens it starts, prints the texts on the last one and saves it to target/start-screen.png.
 */
public class StartApp {

    public static void main(String[] args) {
        // JUnitCore honours the @RunWith on Phone, so the test gets the Robolectric sandbox that a
        // plain main cannot give.
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics make draw() paint real pixels into the bitmap; the legacy mode would leave
     * the screenshot blank.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void open() throws Exception {
            PayServiceStub.start();
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = null;
            // The launch intent is passed to buildActivity so its extras reach the screen; a
            // screen that starts no activity ends the loop and stays in activity.
            while (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, intent).setup().get();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // FileOutputStream needs the target folder to exist in the working directory; for
                // PNG the quality 100 is ignored, as the format is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/start-screen.png");
        }

        /**
         * Depth-first, in child order; a view that is not VISIBLE is skipped with its whole
         * subtree, and buttons print too, being TextView subclasses.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
