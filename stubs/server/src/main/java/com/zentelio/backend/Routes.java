// Stand-in backend (see BackendServer): every area's routes, registered at start.
package com.zentelio.backend;

final class Routes {
    private Routes() {
    }

    static void registerAll(BackendServer server) {
    }
}
