package net.taltaria.server;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for recharge routes and the payment module, all answering unpaid.
 */
class RechargeRoutes {

    static void register(LotteryServer server) {
    }
}
