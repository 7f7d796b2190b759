/*
 * Runs ConnectionHelper's GET and POST against an HttpServer on the loopback interface. The
 * handler records the URI, method, body and User-Agent it received and echoes the body in a JSON
 * reply, or answers 404 for paths ending in /missing. The receiver stores one Result holding the
 * code, the id, the body, whether it ran on the main looper and whether the call had already
 * returned. Tests point the lottery.server system property at the server to see how URLs are
 * rewritten, and stopServer clears it so later tests use URLs as given.
 */
package net.taltaria.lottery.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.server.ServerRule;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHelperTest {

    private HttpServer server;
    private String base;
    /**
     * Volatile because the server's handler thread writes these fields while the test thread reads
     * them.
     */
    private volatile String seenUri;
    private volatile String seenMethod;
    private volatile String seenBody;
    private volatile String seenAgent;

    /** What one receiver call saw. */
    private static class Result {
        int code;
        int id;
        String body;
        boolean onMainThread;
        boolean callHadReturned;
    }

    /**
     * Set right after the request call returns; the receiver copies it, which tells a deferred
     * answer from one delivered inside the call.
     */
    private volatile boolean callReturned;
    private Result result;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seenUri = exchange.getRequestURI().toString();
                seenMethod = exchange.getRequestMethod();
                seenAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                seenBody = read(exchange.getRequestBody());
                // Paths ending in /missing get a 404 with a plain body; every other path gets 200
                // with the request body echoed into status-1 JSON.
                boolean missing = exchange.getRequestURI().getPath().endsWith("/missing");
                byte[] reply = (missing ? "no such page" : "{\"status\":\"1\",\"echo\":\"" + seenBody + "\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(missing ? 404 : 200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        System.clearProperty("lottery.server");
        server.stop(0);
    }

    private final ConnectionHelper.RequestReceiver receiver = new ConnectionHelper.RequestReceiver() {
        @Override
        public void onResult(int resultCode, int requestId, String body) {
            Result r = new Result();
            r.code = resultCode;
            r.id = requestId;
            r.body = body;
            // Comparing loopers records whether the answer came on the main thread.
            r.onMainThread = Looper.myLooper() == Looper.getMainLooper();
            r.callHadReturned = callReturned;
            result = r;
        }
    };

    /** Idles the main looper until the receiver was called, at most 10 s. */
    private Result awaitResult() {
        // The receiver is expected on the main looper, so that looper must be idled before result
        // is set.
        ServerRule.idleUntil(() -> result != null);
        return result;
    }

    @Test
    public void postIsRedirectedToTheServerSettingAndAnsweredOnTheMainThreadAfterTheCall() throws Exception {
        System.setProperty("lottery.server", base);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("code", "a b&c"));

        // The URL is redirected to base: its host becomes the first path segment, followed by the
        // original path and query, as seenUri shows.
        ConnectionHelper.obtainInstance().httpPost("https://api.lottery.example/login/login.html?s=/Api&x=1", 7,
                params, receiver, "LotteryAgent/1");
        callReturned = true;

        Result r = awaitResult();
        assertTrue(r.onMainThread);
        assertTrue("result delivered before httpPost returned", r.callHadReturned);
        // The code is the HTTP status plus 10000 in both tests (200 gives 10200, 404 gives 10404),
        // and the id comes back unchanged.
        assertEquals(10200, r.code);
        assertEquals(7, r.id);
        // The form value a b&c is sent URL-encoded as a+b%26c and comes back inside the echo.
        assertEquals("{\"status\":\"1\",\"echo\":\"code=a+b%26c\"}", r.body);
        assertEquals("/api.lottery.example/login/login.html?s=/Api&x=1", seenUri);
        assertEquals("POST", seenMethod);
        assertEquals("LotteryAgent/1", seenAgent);
    }

    @Test
    public void httpErrorGivesItsCodeAndNoBody() throws Exception {
        System.setProperty("lottery.server", base);
        ConnectionHelper.obtainInstance().httpGet("https://data.lottery.example/api/missing", 3, receiver);
        callReturned = true;

        Result r = awaitResult();
        assertEquals(10404, r.code);
        assertEquals(3, r.id);
        // A 404 reply delivers no body, even though the server sent one.
        assertNull(r.body);
        assertEquals("GET", seenMethod);
        assertEquals("/data.lottery.example/api/missing", seenUri);
    }

    @Test
    public void withoutTheSettingTheUrlIsUsedAsGivenAndAnUnreachableHostFails() throws Exception {
        // With no property set, the request reaches base exactly as given, path and query
        // unchanged.
        ConnectionHelper.obtainInstance().httpGet(base + "/direct?q=1", 1, receiver);
        Result r = awaitResult();
        assertEquals(10200, r.code);
        assertEquals("/direct?q=1", seenUri);

        // Binding port 0 and then closing the socket leaves a port with no listener, so the POST
        // below cannot connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int deadPort = closed.getLocalPort();
        closed.close();
        // Cleared so that awaitResult waits for the second answer instead of returning the first.
        result = null;
        ConnectionHelper.obtainInstance().httpPost("http://127.0.0.1:" + deadPort + "/x", 2,
                new ArrayList<NameValuePair>(), receiver);
        r = awaitResult();
        // A connection failure gives a code other than 10200, keeps the id and delivers no body.
        assertNotEquals(10200, r.code);
        assertEquals(2, r.id);
        assertNull(r.body);
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }
}
