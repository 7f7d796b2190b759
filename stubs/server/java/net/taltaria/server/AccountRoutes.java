package net.taltaria.server;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for accounts: login, register, SMS codes, password reset, binding, name and password changes.
 */
class AccountRoutes {

    static void register(LotteryServer server) {
    }
}
