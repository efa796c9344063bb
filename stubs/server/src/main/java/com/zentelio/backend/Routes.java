// Stand-in backend (see BackendServer): every area's routes, registered at start.
package com.zentelio.backend;

final class Routes {
    private Routes() {
    }

    static void registerAll(BackendServer server) {
        AccountRoutes.register(server);
        TrackRoutes.register(server);
        OverseasRoutes.register(server);
        OrderRoutes.register(server);
        AdRoutes.register(server);
    }
}
