package net.taltaria.server;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for statistics of the data tab and the chart screens: data grids, charts, favourites, error reports.
 */
class DataRoutes {

    static void register(LotteryServer server) {
    }
}
