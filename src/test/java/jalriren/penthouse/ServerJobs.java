package jalriren.penthouse;

import android.app.Dialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import jalriren.penthouse.Activities.MainActivity;
import payservice.PayServiceStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's server calls: AsyncTasks whose answers reach the paused main looper. */
public final class ServerJobs {
    private ServerJobs() {
    }

    /** Lets the background threads run and idles the main looper until done holds (at most 20 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The dashboard of the registered building, once its start-up calls (new version, payments) reached the stand-in and were answered. */
    public static MainActivity dashboard() throws Exception {
        PayServiceStub.start();
        int before = PayServiceStub.received.size();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> PayServiceStub.received.size() >= before + 2);
        waitForAnswers();
        return main;
    }

    /** Waits until the progress dialogs of the calls under way are closed: their answers came back. */
    public static void waitForAnswers() throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
