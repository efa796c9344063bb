// Stand-in backend (see BackendServer): the ad endpoints.
package com.zentelio.backend;

final class AdRoutes {
    private AdRoutes() {
    }

    static void register(BackendServer server) {
    }
}
