package net.taltaria.server;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for draw-number screens of the other lotteries and football results.
 */
class DrawRoutes {

    static void register(LotteryServer server) {
    }
}
