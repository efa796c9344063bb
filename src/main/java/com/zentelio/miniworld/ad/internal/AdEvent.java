/*
 * Carries one ad lifecycle change (platform, position, ad type and state) to the game.
 * RealAdBurieder is set up per slot and maps each tracking callback to a State. It hands a new
 * event to the singleton EventQueue, which posts the bridge call onto the main thread.
 */
package com.zentelio.miniworld.ad.internal;

import com.zentelio.miniworld.ad.MainThread;

/**
 * An ad lifecycle event, reported to the game through AdNativeBridge.javaCallLuaAdEvent.
 */
public class AdEvent {

    public enum State {
        play_start,
        ad_click,
        play_finish,
        play_fair,
        play_interrupt
    }

    private final int platformId;
    private final int positionId;
    private final AdActionWorker.IAdType adType;
    private final State state;

    /**
     * Without a type, the event counts as a reward video.
     */
    public AdEvent(int platformId, int positionId, State state) {
        this(platformId, positionId, AdActionWorker.IAdType.r_video, state);
    }

    public AdEvent(int platformId, int positionId, AdActionWorker.IAdType adType, State state) {
        this.platformId = platformId;
        this.positionId = positionId;
        this.adType = adType;
        this.state = state;
    }

    public int getPlatformId() {
        return platformId;
    }

    public int getPositionId() {
        return positionId;
    }

    public AdActionWorker.IAdType getAdType() {
        return adType;
    }

    public State getState() {
        return state;
    }

    public static EventQueue eventQueue() {
        return EventQueue.INSTANCE;
    }

    /**
     * Delivers events to the game in order, on the main thread.
     */
    public static class EventQueue {
        /**
         * Holds no state, so all callers share one path to the main thread.
         */
        private static final EventQueue INSTANCE = new EventQueue();

        public void notifyEvent(final AdEvent event) {
            // The bridge call runs on the main thread whichever thread reported the event; event
            // is final so the runnable can capture it.
            MainThread.get().execute(new Runnable() {
                @Override
                public void run() {
                    AdNativeBridge.javaCallLuaAdEvent(event.platformId, event.positionId, event.adType, event.state);
                }
            });
        }
    }

    /**
     * Reports the plays of one slot as events.
     */
    public static class RealAdBurieder implements AdActionWorker.AdBurieder {
        private final int platformId;
        private final int positionId;
        /**
         * Defaults to r_video. Call setAdType before the first report for other kinds, because
         * each report reads the current type.
         */
        private AdActionWorker.IAdType adType = AdActionWorker.IAdType.r_video;

        public RealAdBurieder(int platformId, int positionId) {
            this.platformId = platformId;
            this.positionId = positionId;
        }

        public RealAdBurieder setAdType(AdActionWorker.IAdType adType) {
            this.adType = adType;
            return this;
        }

        /**
         * Builds a new immutable AdEvent per report, so a later setAdType cannot change events
         * already queued.
         */
        private void report(State state) {
            eventQueue().notifyEvent(new AdEvent(platformId, positionId, adType, state));
        }

        @Override
        public void reportAdShow() {
            report(State.play_start);
        }

        @Override
        public void reportAdFinish() {
            report(State.play_finish);
        }

        @Override
        public void reportAdClick() {
            report(State.ad_click);
        }

        @Override
        public void reportPlayFair() {
            report(State.play_fair);
        }

        @Override
        public void reportPlayInterrupt() {
            report(State.play_interrupt);
        }
    }
}
