/*
 * Declares the ad types that key workers and events, and the callbacks a worker fires during one
 * play. AdEvent.RealAdBurieder turns each callback into an event.
 */
package com.zentelio.miniworld.ad.internal;

/**
 * Ad kinds and the tracking a worker reports.
 */
public interface AdActionWorker {

    enum IAdType {
        /** reward video */
        r_video,
        /** interstitial image */
        i_image,
        /** interstitial video */
        i_video,
        native_render
    }

    /**
     * Tracking ("buried points") of one ad play.
     */
    interface AdBurieder {
        void reportAdShow();

        void reportAdFinish();

        void reportAdClick();

        void reportPlayFair();

        void reportPlayInterrupt();
    }
}
