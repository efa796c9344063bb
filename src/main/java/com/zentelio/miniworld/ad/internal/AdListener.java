/*
 * Groups the contracts between a plugin and the game: the workers a plugin registers for each ad
 * type, and the handlers the game sets on AdServiceFactory for user settings, Lua calls and native
 * ad placement.
 */
package com.zentelio.miniworld.ad.internal;

/**
 * What an ad plugin provides, and what the game side provides.
 */
public interface AdListener {

    /**
     * A worker that loads ahead and shows one kind of ad.
     */
    interface PreloadAdListener<L, S> {
        /**
         * Takes only a BaseAdArg, while load and show take the types L and S; AdServiceFactory
         * uses ExtraArg for both.
         */
        void init(BaseAdArg adArg);

        boolean isReadyAd(L adArg);

        void preLoadAd(L adArg);

        void showAd(S adArg);

        void release();
    }

    interface AdUserSetHandler {
        void updateUserSet(AdUserSet adUserSet);
    }

    /**
     * The game side: Lua calls and the reward result (1001 on reward).
     */
    interface MiniProvider {
        void callLuaString(String luaCall);

        void onWatchAD(int code);
    }

    interface AdEventHandler {
        void showNativeAd(int platformId, int positionId, int width, int height, int marginLeft, int topMargin);

        void removeNativeAd(int platformId, int positionId);
    }
}
