// Stand-in for the ad SDK's roundView: the splash countdown badge, a plain TextView.
package com.bravonor.adsdk.view;

import android.content.Context;
import android.widget.TextView;

/**
 * The badge that shows the seconds left of a splash ad.
 */
public class roundView extends TextView {
    public roundView(Context context) {
        super(context);
    }
}
