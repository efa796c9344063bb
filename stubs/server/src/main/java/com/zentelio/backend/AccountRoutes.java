// Stand-in backend (see BackendServer): the account endpoints.
package com.zentelio.backend;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(BackendServer server) {
    }
}
