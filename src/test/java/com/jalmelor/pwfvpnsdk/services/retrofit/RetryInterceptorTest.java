/*
 * Runs OkHttp clients against a local JDK HttpServer to check how RetryInterceptor counts retries
 * and how RetrofitClientConnection cancels calls. A test interceptor placed behind
 * RetryInterceptor throws for a set number of attempts and counts each one in the shared attempts
 * field, which the test resets between cases. The /slow path signals received and then parks its
 * handler on the release latch, so a call can be canceled while it is known to be in flight.
 */
package com.jalmelor.pwfvpnsdk.services.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryInterceptorTest {

    private HttpServer server;
    /**
     * received opens once the /slow handler starts; release lets that handler answer, either from
     * the test or from stopServer.
     */
    private final CountDownLatch received = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private int attempts;

    /** Answers /error with 500, /slow once released, anything else with 200 "ok". */
    @Before
    public void startServer() throws IOException {
        // Port 0 takes any free port; request() reads the bound port back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) {
                received.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // The declared length of 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(path.equals("/error") ? 500 : 200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Opening release first lets a /slow handler that is still parked finish, so stop does not
        // wait on it.
        release.countDown();
        server.stop(0);
    }

    private Request request(String path) {
        return new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + path).build();
    }

    /** A client whose network fails for the first given number of attempts. */
    private OkHttpClient client(int failures) {
        // Added first, RetryInterceptor wraps the failing interceptor and runs it again on each
        // retry; with a count of 3 that is at most four attempts.
        return new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(3, 1, 1)).addInterceptor(chain -> {
            if (++attempts <= failures) {
                throw new IOException("network down");
            }
            return chain.proceed(chain.request());
        }).build();
    }

    @Test
    public void retriesFailuresUpToItsCountThenTheFailureSurfacesAndAnyResponseStops() throws Exception {
        try (Response response = client(2).newCall(request("/")).execute()) {
            assertEquals("ok", response.body().string());
        }
        // Two failures and then a success: attempts 1 and 2 throw, and attempt 3 reaches the
        // server.
        assertEquals(3, attempts);

        attempts = 0;
        try {
            // With 100 failures every attempt throws; after the first try and three retries, the
            // last IOException reaches the caller unchanged.
            client(100).newCall(request("/")).execute();
            fail();
        } catch (IOException e) {
            assertEquals("network down", e.getMessage());
        }
        assertEquals(4, attempts);

        attempts = 0;
        // A 500 is a response, not an exception, so it comes back after a single attempt.
        try (Response response = client(0).newCall(request("/error")).execute()) {
            assertEquals(500, response.code());
        }
        assertEquals(1, attempts);
    }

    @Test
    public void cancelAllRequestsCancelsAnInFlightCall() throws Exception {
        Call call = RetrofitClientConnection.getClient().callFactory().newCall(request("/slow"));
        // The one-element array lets the lambda store the response; it stays null if execute
        // throws.
        Response[] response = new Response[1];
        Thread caller = new Thread(() -> {
            try {
                response[0] = call.execute();
            } catch (IOException expected) {
            }
        });
        // Marked daemon so a stuck caller cannot keep the test JVM running.
        caller.setDaemon(true);
        caller.start();
        // Waits until the server holds the request, so the cancel hits a call that is in flight.
        assertTrue(received.await(5, TimeUnit.SECONDS));

        RetrofitClientConnection.cancelAllRequests();
        assertTrue(call.isCanceled());
        // The canceled call fails at once, without retries, and the server's late answer no
        // longer reaches the caller.
        caller.join(500);
        assertFalse(caller.isAlive());
        // The server's answer is released only after the caller has already ended.
        release.countDown();
        assertNull(response[0]);
    }
}
