package net.taltaria.server;

/**
 * Routes of the server replacement (stand-in for the app's unreachable server) for the forum: boards, threads, replies, users, follows, messages, coins.
 */
class ForumRoutes {

    static void register(LotteryServer server) {
    }
}
