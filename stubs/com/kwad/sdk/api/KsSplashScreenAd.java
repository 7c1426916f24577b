// Stand-in for the Kuaishou ad SDK's KsSplashScreenAd: a placeholder splash ad shown as a plain
// androidx Fragment, no network.
package com.kwad.sdk.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * One splash ad. It keeps the interaction listener it is given, so a caller can play its events.
 */
public class KsSplashScreenAd {
    public SplashScreenAdInteractionListener interactionListener;

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowStart();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onSkippedAd();
    }

    /**
     * The fragment that shows the ad: a plain view. It holds its ad, so a caller can reach it.
     */
    public static class SplashFragment extends Fragment {
        public KsSplashScreenAd ad;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    public Fragment getFragment(SplashScreenAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
        SplashFragment fragment = new SplashFragment();
        fragment.ad = this;
        return fragment;
    }
}
