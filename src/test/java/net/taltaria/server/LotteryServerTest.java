/*
 * Tests the in-process LotteryServer directly over HttpURLConnection, without the app. Each test
 * starts a server with a fixed clock and stops it afterwards. The post helper sends one form
 * field, code, encoded with Authcode the way the app does, and get fetches raw bytes and insists
 * on a 200. The tests show that draw pages are generated from the clock and the lottery id. They
 * also follow the version reply's download URL both directly and through ConnectionHelper's
 * rewriting, and follow the image URLs that profile and thread-list replies point to.
 */
package net.taltaria.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LotteryServerTest {

    /**
     * Path in the form where the real host is folded into the first path segment, as
     * ConnectionHelper does when lottery.server is set.
     */
    private static final String WINLIST = "/service.lottery.example/k3/issue/winlist.html";
    /** 2026-12-16 10:25 Beijing time: the newest 快三 issue is the 10th of the day (10:20). */
    private static final Clock CLOCK = Clock.fixed(
            ZonedDateTime.of(2026, 12, 16, 10, 25, 0, 0, ZoneId.of("Asia/Shanghai")).toInstant(), ZoneId.of("UTC"));

    private LotteryServer server;
    private String base;

    @Before
    public void setUp() {
        server = new LotteryServer();
        server.setClock(CLOCK);
        base = server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestNoKeyDecodesIsRefused() throws Exception {
        // A code encoded with a key the server does not hold gets 403; the same parameters encoded
        // with Constants.LECAI_K3ZS_API get 200.
        assertEquals(403, post(base + WINLIST, Authcode.Encode(params("jlk3", 1), "NOT_AN_APP_KEY")).status);
        assertEquals(200, post(base + WINLIST, Authcode.Encode(params("jlk3", 1), Constants.LECAI_K3ZS_API)).status);
    }

    @Test
    public void drawPagesComeFromTheGenerator() throws Exception {
        JSONArray page1 = winlist("jlk3", 1);
        // Asking twice gives equal pages, and a second server with the same clock gives the same
        // page, so the draws follow from the clock and not from server state.
        assertEquals(page1, winlist("jlk3", 1));
        LotteryServer other = new LotteryServer();
        other.setClock(CLOCK);
        String otherBase = other.start();
        try {
            assertEquals("the same moment gives the same draws", page1,
                    JSON.parseObject(post(otherBase + WINLIST, Authcode.Encode(params("jlk3", 1),
                            Constants.LECAI_K3ZS_API)).body).getJSONArray("data"));
        } finally {
            other.stop();
        }
        JSONArray page2 = winlist("jlk3", 2);
        // Both pages hold 20 draws, the limit that params sends.
        assertEquals(20, page1.size());
        assertEquals(20, page2.size());
        // The first ten rows count the current day's issues down from the tenth to 001. Row 10
        // jumps to the previous day's issue 080, and page 2 starts where page 1 ends, at 070.
        assertEquals("20261216010", page1.getJSONObject(0).getString("issue"));
        assertEquals("20261216001", page1.getJSONObject(9).getString("issue"));
        assertEquals("20261215080", page1.getJSONObject(10).getString("issue"));
        assertEquals("20261215070", page2.getJSONObject(0).getString("issue"));

        List<Object> all = new ArrayList<Object>(page1);
        all.addAll(page2);
        // Both pages are checked as one list, so the step from page 1's last row to page 2's first
        // row is checked too.
        for (int i = 0; i < all.size(); i++) {
            JSONObject draw = (JSONObject) all.get(i);
            JSONArray numbers = draw.getJSONArray("winnum");
            assertEquals(3, numbers.size());
            for (int n = 0; n < 3; n++) {
                int value = Integer.parseInt(numbers.getString(n));
                assertTrue(value >= 1 && value <= 6);
            }
            // time is the clock in whole seconds for every draw, while otime differs from draw to
            // draw.
            assertEquals(CLOCK.millis() / 1000, draw.getLongValue("time"));
            // Within a day, each older draw is one issue and 600 seconds earlier; index 10 is
            // skipped because it starts the previous day.
            if (i > 0 && i != 10) {
                JSONObject newer = (JSONObject) all.get(i - 1);
                assertEquals(Long.parseLong(newer.getString("issue")) - 1, Long.parseLong(draw.getString("issue")));
                assertEquals(newer.getLongValue("otime") - 600, draw.getLongValue("otime"));
            }
        }
        // opentime shows the newest draw's open time to the minute.
        assertEquals("2026-12-16 10:20", page1.getJSONObject(0).getString("opentime"));
        // ahk3 at the same moment draws other numbers, so the lottery id is part of what the draws
        // are generated from.
        assertNotEquals(numbers(page1), numbers(winlist("ahk3", 1)));
    }

    @Test
    public void updateFileIsServedAtTheDownloadUrl() throws Exception {
        // The version endpoint is posted with no code field at all and still names a download URL.
        String url = JSON.parseObject(post(base + "/api.lottery.example/App/version", null).body).getString("downloadurl");
        // Fetched directly, the URL serves LotteryServer.APK byte for byte.
        assertArrayEquals(LotteryServer.APK, get(url));
        System.setProperty("lottery.server", base);
        try {
            // With lottery.server pointing here, the URL rewritten by targetUrl must reach the
            // same file; the property is cleared in finally so other tests see none.
            assertArrayEquals("as DownloadAsyncTask opens it", LotteryServer.APK, get(ConnectionHelper.targetUrl(url)));
        } finally {
            System.clearProperty("lottery.server");
        }
    }

    @Test
    public void forumImagesAreServedWhereTheRepliesPoint() throws Exception {
        Store.User user = server.getStore().addUser("author1", "abc12345");
        ForumRoutes forum = ForumRoutes.of(server);
        byte[] picture = {1, 2, 3};
        // forum.post returns the key of the new thread, and the picture is attached to that
        // thread's first post.
        forum.threads.get(forum.post(user.uid, "119", "1", "有图", "内容")).posts.get(0).attachments.add(picture);
        JSONObject profile = JSON.parseObject(new String(get(base + "/bbs.lottery.example/api/user/profile?uid=" + user.uid), "UTF-8"));
        // A user with no uploaded avatar gets PLAIN_IMAGE at the avatar URL, and the first medal
        // URL serves the same bytes.
        assertArrayEquals("no avatar: the plain image", ForumRoutes.PLAIN_IMAGE, get(profile.getString("avatar")));
        assertArrayEquals(ForumRoutes.PLAIN_IMAGE, get(profile.getJSONArray("medals").getString(0)));
        JSONObject row = JSON.parseArray(new String(get(base + "/bbs.lottery.example/api/thread/list?fid=119&page=1"), "UTF-8")).getJSONObject(0);
        // The thread-list row for forum 119 points its first image attachment at the attached
        // bytes.
        assertArrayEquals(picture, get(row.getJSONArray("imagesAttachments").getString(0)));
        forum.avatars.put(user.uid, picture);
        // The row was read before the avatar was stored, yet its avatar URL now serves the stored
        // picture, so the bytes are looked up when the URL is fetched.
        assertArrayEquals("an uploaded avatar", picture, get(row.getString("avatar")));
    }

    private JSONArray winlist(String lotid, int page) throws Exception {
        // Posts the parameters encoded with the app key and insists on HTTP 200 and status 1
        // before returning the data array.
        Reply reply = post(base + WINLIST, Authcode.Encode(params(lotid, page), Constants.LECAI_K3ZS_API));
        assertEquals(200, reply.status);
        JSONObject object = JSON.parseObject(reply.body);
        assertEquals("1", object.getString("status"));
        return object.getJSONArray("data");
    }

    private static List<Object> numbers(JSONArray draws) {
        List<Object> numbers = new ArrayList<Object>();
        for (int i = 0; i < draws.size(); i++) {
            numbers.add(draws.getJSONObject(i).getJSONArray("winnum"));
        }
        return numbers;
    }

    /** As KSServerAPI.getCommonCode joins them: name=URL-encoded value&... */
    private static String params(String lotid, int page) throws Exception {
        // codetime takes the current time, so each call encodes a different text; values are
        // URL-encoded before Authcode sees them.
        String[][] pairs = {{"from", "K3ZS_AND"}, {"version", "1"}, {"codetime", "" + System.currentTimeMillis()},
                {"lotid", lotid}, {"limit", "20"}, {"page", "" + page}};
        StringBuilder line = new StringBuilder();
        for (String[] pair : pairs) {
            line.append(line.length() > 0 ? "&" : "").append(pair[0]).append("=")
                    .append(URLEncoder.encode(pair[1], "UTF-8"));
        }
        return line.toString();
    }

    private static class Reply {
        int status;
        String body;
    }

    /** POST form field code, as ConnectionHelper sends it (null: no field). */
    private static Reply post(String url, String code) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        // The code is URL-encoded again as a form value; a null code sends an empty body.
        out.write((code == null ? "" : "code=" + URLEncoder.encode(code, "UTF-8")).getBytes("UTF-8"));
        out.close();
        Reply reply = new Reply();
        reply.status = connection.getResponseCode();
        // The body is read only for 200, because HttpURLConnection throws when asked for the input
        // stream of an error reply.
        if (reply.status == 200) {
            reply.body = new String(LotteryServer.readAll(connection.getInputStream()), "UTF-8");
        }
        connection.disconnect();
        return reply;
    }

    /** GET, as Glide or the update download fetches a URL: the body of a 200 reply. */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the assertion message, so a failing fetch names the address it tried.
        assertEquals(url, 200, connection.getResponseCode());
        return LotteryServer.readAll(connection.getInputStream());
    }
}
