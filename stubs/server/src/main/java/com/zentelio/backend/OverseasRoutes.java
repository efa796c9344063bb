// Stand-in backend (see BackendServer): the overseas endpoints.
package com.zentelio.backend;

final class OverseasRoutes {
    private OverseasRoutes() {
    }

    static void register(BackendServer server) {
    }
}
