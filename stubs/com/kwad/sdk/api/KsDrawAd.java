// Stand-in for the Kuaishou ad SDK's KsDrawAd: a placeholder draw ad, no network.
package com.kwad.sdk.api;

/**
 * One draw ad. The project calls nothing on it.
 */
public class KsDrawAd {
}
