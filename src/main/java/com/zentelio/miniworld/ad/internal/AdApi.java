/*
 * Callbacks the game passes to isReadyImpl and showAdImpl. A show listener must handle failure,
 * reward and close; show, click and skip may be left out.
 */
package com.zentelio.miniworld.ad.internal;

/**
 * Listeners of the ad entry points.
 */
public interface AdApi {

    interface MiniAdLoadListener {
        void loadAdSuccess();

        void loadAdFair(int code, String msg);
    }

    interface MiniAdShowListener {
        void adShowFailed(int code, String msg);

        void adReward(boolean reward);

        void adClose();

        default void adShow() {
        }

        default void adClick() {
        }

        default void adSkip() {
        }
    }
}
