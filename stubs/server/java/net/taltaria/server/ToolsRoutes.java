package net.taltaria.server;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for the tools and profile tabs: plans, expert picks, reminders, promotion, profile and records.
 */
class ToolsRoutes {

    static void register(LotteryServer server) {
    }
}
