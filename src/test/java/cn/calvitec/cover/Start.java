package cn.calvitec.cover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.calvitec.cover.activity.CoverActivity;
import cn.calvitec.cover.splash.ScreenSplash;
import cn.calvitec.cover.transcode.Transcode;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way its host would, with Robolectric as the host: the Application from the
 * manifest, the launcher ScreenSplash, each activity a running one starts, and the Transcode
 * service for bindService. Ends on CoverActivity and prints the texts on that screen.
 * Run with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Activity current = startApp();
        System.out.println("Showing " + current.getClass().getSimpleName() + ":");
        printTexts(current.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Launches ScreenSplash and follows the started activities, running the main looper, until
     * CoverActivity shows; returns it.
     */
    public static CoverActivity startApp() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // bindService calls for the Transcode component are answered with this service's binder,
        // so screens that bind get a working service.
        Transcode service = Robolectric.setupService(Transcode.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Transcode.class),
                service.onBind(new Intent(app, Transcode.class)));
        Activity current = Robolectric.buildActivity(ScreenSplash.class).setup().get();
        // Capped at 120 steps, which at 500 ms per idle step is at most 60 s of looper time.
        for (int step = 0; step < 120 && !(current instanceof CoverActivity); step++) {
            Intent next = shadowOf(current).getNextStartedActivity();
            // No new activity yet: the clock moves on so delayed work such as the splash countdown
            // can run.
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            } else {
                // Each started activity is built and set up in turn. The one before is left as it
                // is.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            }
        }
        // Runs pending posts so the printed views show their settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return (CoverActivity) current;
    }

    private static void printTexts(View view) {
        // Hidden views and all their children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
