// Stand-in for the Kuaishou ad SDK's KsAdSDK: hands out the load manager, no network.
package com.kwad.sdk.api;

/**
 * The Kuaishou SDK's entry.
 */
public class KsAdSDK {
    private static final KsLoadManager loadManager = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
