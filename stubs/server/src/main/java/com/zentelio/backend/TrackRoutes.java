// Stand-in backend (see BackendServer): the track endpoints.
package com.zentelio.backend;

final class TrackRoutes {
    private TrackRoutes() {
    }

    static void register(BackendServer server) {
    }
}
