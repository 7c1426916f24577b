// Stand-in for the Kuaishou ad SDK's KsScene: what a load asks for.
package com.kwad.sdk.api;

/**
 * An ad request: the position id, how many ads and the width.
 */
public class KsScene {
    public long posId;
    public int adNum;
    public int width;

    public static class Builder {
        private final KsScene scene = new KsScene();

        public Builder(long posId) {
            scene.posId = posId;
            // One ad when adNum is not called.
            scene.adNum = 1;
        }

        public Builder adNum(int adNum) {
            scene.adNum = adNum;
            return this;
        }

        public Builder width(int width) {
            scene.width = width;
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}
