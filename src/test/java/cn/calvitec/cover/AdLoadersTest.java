/*
 * Robolectric tests of the ks splash, feed, draw, full-screen and reward ad loaders and of the
 * KjSplashAd splash. Every listener handed to a loader is a dynamic proxy from recorder, which
 * appends each call to events and keeps its first argument in arguments under the method name.
 * Each test builds a loader, takes the ad object and its interaction listener out of it, fires
 * that listener's callbacks by hand and compares the recorded sequence with an expected list. App
 * listeners and state listeners record into the same list, so the expected lists interleave both
 * kinds of call.
 */
package cn.calvitec.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bravonor.adsdk.Interface.AdStateListener;
import com.bravonor.adsdk.Interface.DrawModelListener;
import com.bravonor.adsdk.Interface.KjFullScreenVideoAdInteractionListener;
import com.bravonor.adsdk.Interface.KjSplashAdListener;
import com.bravonor.adsdk.Interface.NativeListener;
import com.bravonor.adsdk.Interface.NativeModelListener;
import com.bravonor.adsdk.Interface.RewardStateListener;
import com.bravonor.adsdk.Interface.RewardVideoADListener;
import com.bravonor.adsdk.TTAd.DrawModelAdData;
import com.bravonor.adsdk.Tools.KjSplashAd;
import com.bravonor.adsdk.bean.DrawSlot;
import com.bravonor.adsdk.bean.NativeModelData;
import com.bravonor.adsdk.ks.KsDrawAdLoader;
import com.bravonor.adsdk.ks.KsFeedAdLoader;
import com.bravonor.adsdk.ks.KsFullScreenAdLoader;
import com.bravonor.adsdk.ks.KsRewardVideoAdLoader;
import com.bravonor.adsdk.ks.KsSplashAdLoader;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the ad loaders on the ad network stand-ins, with listeners recording each call. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {
    /**
     * Every recorded call as name[arguments], in order, from all recorders of a test; JUnit builds
     * a new instance for each test, so the list starts empty each time.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Only the last first argument per method name; a later call with the same name overwrites it,
     * so tests read it right after the call they check.
     */
    private final Map<String, Object> arguments = new ConcurrentHashMap<>();
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void ksSplashShowsItsFragmentAndPassesItsEvents() {
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // The fragment is looked up by the container's id, which is why the container gets a
        // generated id; idling the main looper lets that fragment attach before the child count is
        // checked.
        new KsSplashAdLoader(activity, "11", recorder(KjSplashAdListener.class),
                recorder(AdStateListener.class), container, "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        var ad = ((KsSplashScreenAd.SplashFragment) activity.getSupportFragmentManager()
                .findFragmentById(container.getId())).ad;
        var play = ad.interactionListener;
        play.onAdShowStart();
        play.onAdClicked();
        play.onSkippedAd();
        play.onAdShowError(3, "x");
        // Traced: onAdShowStart gives a show state event then onAdShow; onAdClicked gives
        // onAdClick, onAdDismiss and a click state event; onSkippedAd gives onAdDismiss;
        // onAdShowError(3, "x") gives onFailed with "3x" and an error state event.
        assertEquals(List.of("show[ks, 11, splash]", "onAdShow", "onAdClick", "onAdDismiss", "click[ks, 11, splash]",
                "onAdDismiss", "onFailed[3x]", "error[ks, 3x, , 11, 3, 0]"), events);
    }

    /** As ScreenSplash calls it: the Jy ad shows with a 5 s countdown, then dismisses. */
    @Test
    public void jySplashShowsCountsDownAndPassesItsEvents() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Built without a state listener, so only the app listener's calls appear in events.
        KjSplashAd splash = new KjSplashAd(activity, "12", container, recorder(KjSplashAdListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        var ad = splash.splashAd;
        assertEquals(ad.adLayout, container.getChildAt(0));
        assertEquals("5", ad.roundContainer.getText().toString());
        assertEquals(List.of("onAdShow"), events);
        // Advances the paused main looper's clock by 5 s, running every countdown step due in that
        // span, so the label goes from 5 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("1", ad.roundContainer.getText().toString());
        ad.adView.listener.onADClicked();
        ad.adView.listener.onNoAD("none");
        // Fixes the order of the dismiss, click and no-ad calls across the countdown, the click
        // and onNoAD; the no-ad text arrives as the argument of onFailed.
        assertEquals(List.of("onAdShow", "onAdDismiss", "onAdClick", "onAdDismiss", "onFailed[none]"), events);
    }

    /** Feed and draw ads arrive with their ids; asking for none reaches the error callbacks. */
    @Test
    public void feedAndDrawAdsArriveOrFail() {
        // Two feed ads and two draw ads are requested; each list arrives in one success call,
        // recorded as ArrayList because its text contains '@'.
        new KsFeedAdLoader(activity, "13", recorder(NativeModelListener.class), recorder(NativeListener.class), 2);
        new KsDrawAdLoader(activity, "14", new DrawSlot(2), recorder(DrawModelListener.class), recorder(NativeListener.class));
        assertEquals(List.of("reqSuccess[ArrayList]", "onNativeDrawAdLoad[ArrayList]"), events);
        List<?> feeds = (List<?>) arguments.get("reqSuccess");
        List<?> draws = (List<?>) arguments.get("onNativeDrawAdLoad");
        assertEquals(List.of(2, 2), List.of(feeds.size(), draws.size()));
        NativeModelData feedAd = (NativeModelData) feeds.get(1);
        DrawModelAdData drawAd = (DrawModelAdData) draws.get(1);
        assertNotNull(feedAd.view);
        assertNotNull(drawAd.ksDrawAd);
        // One pattern checks both ids together: their joined text must be 64 lowercase hex
        // characters.
        assertTrue((feedAd.nativeUuid + drawAd.nativeUuid).matches("[0-9a-f]{64}"));
        // Cleared so the indexes below count only events fired by the feed ad's listener.
        events.clear();
        // The feed ad's listener is reached through the ad object stored as the tag of its view.
        KsFeedAd.AdInteractionListener playFeed = ((KsFeedAd) feedAd.view.getTag()).interactionListener;
        playFeed.onAdShow();
        assertEquals(feedAd.view, arguments.get("onAdShow"));
        playFeed.onAdClicked();
        assertEquals(feedAd.view, arguments.get("onAdClick"));
        // Entries 1 and 3 are the state listener's show and click reports, each carrying slot 13
        // and the ad's nativeUuid; entries 0 and 2 are the app listener's calls, whose view
        // argument is checked through arguments above.
        assertEquals(List.of("show[ks, 0, , , 13, xxl, " + feedAd.nativeUuid + "]",
                "click[ks, 0, , , 13, xxl, " + feedAd.nativeUuid + "]"), List.of(events.get(1), events.get(3)));
        events.clear();
        // Asking for zero ads takes the failure path: the feed loader reports reqError and a state
        // error with "ad is null!", and the draw loader reports only onError with its own message.
        new KsFeedAdLoader(activity, "13", recorder(NativeModelListener.class), recorder(NativeListener.class), 0);
        new KsDrawAdLoader(activity, "14", new DrawSlot(0), recorder(DrawModelListener.class), recorder(NativeListener.class));
        assertEquals(List.of("reqError[ad is null!]", "error[ks, ad is null!, 13, ]", "onError[未匹配到合适的广告，请稍后再试]"), events);
    }

    /** Full-screen and reward videos load, report cached from their timer, and pass their events. */
    @Test
    public void videoAdsLoadCacheAndPassTheirEvents() {
        KsFullScreenAdLoader full = new KsFullScreenAdLoader(activity, "15",
                recorder(KjFullScreenVideoAdInteractionListener.class), recorder(RewardStateListener.class), "", 0);
        // The cached call comes after construction, so the test waits for it before firing the
        // ad's callbacks; the expected list has it third.
        Fixtures.waitUntil(() -> events.contains("onFullVideooCached"));
        var play = full.fullScreenAd.interactionListener;
        play.onVideoPlayStart();
        play.onAdClicked();
        play.onVideoPlayEnd();
        play.onPageDismiss();
        // Traced: onVideoPlayStart gives onAdShow and a show state event, onAdClicked gives
        // onAdVideoClick and a click state event, onVideoPlayEnd gives onVideoComplete and
        // onPageDismiss gives onAdClose.
        assertEquals(List.of("onAdLoadSuccess", "readyShow[true, KsFullScreenVideoAd, ks]", "onFullVideooCached",
                "onAdShow", "show[ks, 15, fullscreenvideo]", "onAdVideoClick", "click[ks, 15, fullscreenvideo]",
                "onVideoComplete", "onAdClose"), events);
        events.clear();
        // This loader takes the listener before the slot id "16", unlike the full-screen loader.
        KsRewardVideoAdLoader reward = new KsRewardVideoAdLoader(activity, recorder(RewardVideoADListener.class), "16", "",
                recorder(RewardStateListener.class), 0);
        Fixtures.waitUntil(() -> events.contains("videoCached"));
        var playReward = reward.rewardAd.interactionListener;
        playReward.onVideoPlayStart();
        playReward.onVideoPlayEnd();
        playReward.onPageDismiss();
        // Traced: onVideoPlayStart gives videoADShow and a show state event, onVideoPlayEnd gives
        // videoRewardVerify then videoPlayComplete, and onPageDismiss gives videoAdClose; no click
        // is fired here.
        assertEquals(List.of("videoLoadSuccess", "readyShow[true, KsRewardVideoAd, ks]", "videoCached", "videoADShow",
                "show[ks, 16, rewardVideo]", "videoRewardVerify", "videoPlayComplete", "videoAdClose"), events);
    }

    /** A listener recording each call as name[arguments], objects by class. */
    private <T> T recorder(Class<T> type) {
        // A JDK proxy implementing just that interface; every call lands in this handler and
        // returns null, so it fits only methods that return void or an object.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String call = method.getName();
            // A call with no parameters has null args and is recorded as its bare name, such as
            // onAdShow.
            if (args != null) {
                arguments.put(call, args[0]);
                // Any argument whose text contains '@', as Object's default toString gives, is
                // written as its class's simple name, so expected strings hold no hash codes; a
                // list of ads gives reqSuccess[ArrayList] and a null argument prints as null.
                call += Arrays.toString(Arrays.stream(args).map(arg -> String.valueOf(arg).contains("@")
                        ? arg.getClass().getSimpleName() : arg).toArray());
            }
            events.add(call);
            return null;
        }));
    }
}
