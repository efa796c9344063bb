// Stand-in backend (see BackendServer): the order endpoints.
package com.zentelio.backend;

final class OrderRoutes {
    private OrderRoutes() {
    }

    static void register(BackendServer server) {
    }
}
