/*
 * Robolectric tests for ScreenSplash: with no ad config answer, the splash ad counts down 5 to 1
 * one second at a time and then starts CoverActivity. The other test feeds built OkHttp responses
 * straight into AdConfigCallback through ScreenSplash.AdConfigReceiver and checks the static
 * CalviTec flags, pageSize and the activity's adLoaded field. Those flags are static and outlive
 * each test, so they are reset after every test to the values the countdown test expects.
 */
package cn.calvitec.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.media.util.AdConfigCallback;
import cn.calvitec.cover.activity.CalviTec;
import cn.calvitec.cover.activity.CoverActivity;
import cn.calvitec.cover.splash.ScreenSplash;

import com.bravonor.adsdk.view.roundView;

import java.io.IOException;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The config answers below overwrite static CalviTec fields; without this reset the countdown
     * test would see them if it ran later.
     */
    @After
    public void restoreFlags() {
        CalviTec.allAdFlag = "1";
        CalviTec.miSplashFlag = "0";
        CalviTec.splashFlag = "2";
        CalviTec.typeFlag = "1";
        CalviTec.rewardFlag = "2";
        CalviTec.zyInsertFlag = "5";
        CalviTec.pageSize = 20;
    }

    /** Job 1: the config request gets no answer here, the splash ad counts 5 … 1, then CoverActivity. */
    @Test
    public void splashAdCountsDownThenOpensCoverActivity() {
        // setup runs create, start and resume; the config request gets no answer in this
        // environment.
        ScreenSplash splash = Robolectric.buildActivity(ScreenSplash.class).setup().get();
        // Idling runs the posted startup work so the ad view exists before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        // Still the reset values, since no config answer arrived.
        assertEquals("1", CalviTec.allAdFlag);
        assertEquals("2", CalviTec.splashFlag);
        // The countdown badge is found by type anywhere in the ad container.
        roundView badge = find(splash.adContainer, roundView.class);
        assertEquals(View.GONE, splash.splashImageView.getVisibility());
        // For each of 5, 4, 3, 2, 1 the badge shows that number and nothing has started yet; one
        // second of looper time then passes.
        for (int left = 5; left >= 1; left--) {
            assertEquals(String.valueOf(left), badge.getText().toString());
            assertNull(shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Only after the fifth second does CoverActivity start and the splash finish.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Job 2: the remote ad config lands in CalviTec; bad JSON leaves adLoaded unset. */
    @Test
    public void adConfigAnswerSetsFlags() throws IOException {
        // Every key present, with space as a number, so each one's target field changes.
        ScreenSplash splash = answer(200, "{\"flag\":\"0\",\"misplash\":\"1\",\"splash\":\"0\",\"type\":\"3\","
                + "\"reward\":\"4\",\"zyinsert\":\"6\",\"space\":7}");
        assertTrue(splash.adLoaded);
        assertEquals("0", CalviTec.allAdFlag);
        assertEquals("1", CalviTec.miSplashFlag);
        assertEquals("0", CalviTec.splashFlag);
        assertEquals("3", CalviTec.typeFlag);
        assertEquals("4", CalviTec.rewardFlag);
        assertEquals("6", CalviTec.zyInsertFlag);
        assertEquals(7, CalviTec.pageSize);

        // No usable space keeps the page size; a missing key keeps its flag.
        assertTrue(answer(200, "{\"flag\":\"1\",\"space\":\"x\"}").adLoaded);
        // "x" is not a usable number, so pageSize stays at the 7 set above.
        assertEquals(7, CalviTec.pageSize);
        assertEquals("1", CalviTec.allAdFlag);
        assertEquals("0", CalviTec.splashFlag);

        // A body that is not JSON leaves adLoaded false.
        assertFalse(answer(200, "not json").adLoaded);

        // Another status goes on without touching the flags, as does a failed request.
        assertTrue(answer(500, "{\"flag\":\"0\"}").adLoaded);
        assertEquals("1", CalviTec.allAdFlag);
        // Built without setup, so only the receiver path runs; the failure path must still set
        // adLoaded.
        ScreenSplash failed = Robolectric.buildActivity(ScreenSplash.class).get();
        new AdConfigCallback(new ScreenSplash.AdConfigReceiver(failed)).onFailure(null, new IOException("offline"));
        assertTrue(failed.adLoaded);
    }

    /**
     * The activity is created without running its lifecycle, so only the callback touches its
     * fields.
     */
    private static ScreenSplash answer(int code, String body) throws IOException {
        ScreenSplash splash = Robolectric.buildActivity(ScreenSplash.class).get();
        // OkHttp's Response.Builder requires a request, a protocol and a message; the URL is never
        // contacted.
        Request request = new Request.Builder().url("http://localhost/adconfig").build();
        Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code)
                .message("-").body(ResponseBody.create(body, MediaType.get("application/json"))).build();
        new AdConfigCallback(new ScreenSplash.AdConfigReceiver(splash)).onResponse(null, response);
        return splash;
    }

    /**
     * Depth-first search in child order; returns the first view of the type, or null if there is
     * none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
