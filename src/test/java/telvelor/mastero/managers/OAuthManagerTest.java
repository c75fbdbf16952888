/*
 * Tests the token flow of OAuthManager against a local MockWebServer. makeSecureRequest either
 * asks /Token for a token with a password grant, or reuses the unexpired one kept in the
 * "token_store" preferences. It then reports a Retrofit client through OnTokenReceivedListener or
 * calls onFailure. The listener's two atomic fields are the only result channel, and each test
 * polls them on the main looper. The tests cover a fresh fetch and its reuse, a server that is
 * down, a refused grant, and renewal of an expired token under a German default locale.
 */
package telvelor.mastero.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.net.InetAddress;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import telvelor.mastero.TestUtil;
import telvelor.mastero.networking.OnTokenReceivedListener;
import telvelor.mastero.networking.Request;

@RunWith(RobolectricTestRunner.class)
public class OAuthManagerTest {
    /**
     * MockWebServer replies from its queue in order, so each test enqueues its responses before
     * starting the manager.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * This holds the client given to onSuccess. It is atomic because the callback may come from
     * another thread than the test's.
     */
    private final AtomicReference<Retrofit> retrofit = new AtomicReference<>();
    /**
     * This is set by onFailure. The tests that expect success assert it stays false.
     */
    private final AtomicBoolean failed = new AtomicBoolean();
    private final OnTokenReceivedListener listener = new OnTokenReceivedListener() {
        @Override
        public void onSuccess(Retrofit r) {
            retrofit.set(r);
        }

        @Override
        public void onFailure() {
            failed.set(true);
        }
    };
    /**
     * The application context. Its shared preferences are where the manager keeps the token.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The manager reads its server base from this property, so it must be set before any
        // OAuthManager is built.
        System.setProperty("mastero.server", server.url("/").toString());
        context = ApplicationProvider.getApplicationContext();
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared so that it does not point later tests at a server that has been
        // shut down.
        System.clearProperty("mastero.server");
        server.shutdown();
    }

    @Test
    public void fetchesStoresAndCarriesTheTokenThenReusesIt() throws Exception {
        // The queue order is token first, then one reply for each of the two API calls below.
        server.enqueue(new MockResponse().setBody(
                "{\"access_token\":\"tok-1\",\".expires\":\"Fri, 01 Jan 2100 00:00:00 GMT\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"Saved\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"Saved\"}"));

        new OAuthManager(context, listener).makeSecureRequest();
        // Polls the main looper until onSuccess has stored a client, for at most 10000 ms.
        TestUtil.waitOnMainLooper(() -> retrofit.get() != null, 10000);

        RecordedRequest tokenRequest = server.takeRequest();
        assertEquals("/Token", tokenRequest.getPath());
        assertTrue(tokenRequest.getBody().readUtf8().startsWith("grant_type=password"));
        // The whole token response is stored under "current_token", so checking for the token text
        // is enough.
        assertTrue(context.getSharedPreferences("token_store", Context.MODE_PRIVATE)
                .getString("current_token", "").contains("tok-1"));

        // A real call through the returned client shows that the client both routes to the API
        // path and carries the token.
        retrofit.get().create(Request.class).postUserLogout(new com.google.gson.JsonObject()).execute();
        RecordedRequest apiRequest = server.takeRequest();
        assertTrue(apiRequest.getPath().startsWith("/api/app/"));
        assertEquals("Bearer tok-1", apiRequest.getHeader("Authorization"));

        // a stored token that has not expired is used without asking the server again
        retrofit.set(null);
        new OAuthManager(context, listener).makeSecureRequest();
        TestUtil.waitOnMainLooper(() -> retrofit.get() != null, 10000);
        retrofit.get().create(Request.class).postUserLogout(new com.google.gson.JsonObject()).execute();
        assertTrue(server.takeRequest().getPath().startsWith("/api/app/"));
        // Three requests in all, one token call and two API calls, prove the stored token was
        // reused and no second /Token call was made.
        assertEquals(3, server.getRequestCount());
        assertFalse(failed.get());
    }

    @Test
    public void unreachableServerReportsFailure() throws Exception {
        // The server is shut down before use, so the token request cannot connect.
        server.shutdown();

        new OAuthManager(context, listener).makeSecureRequest();
        TestUtil.waitOnMainLooper(failed::get, 10000);

        assertNull(retrofit.get());
        // After a failure nothing may be stored. The default of null tells "never written" apart
        // from an empty value.
        assertNull(context.getSharedPreferences("token_store", Context.MODE_PRIVATE)
                .getString("current_token", null));
    }

    @Test
    public void refusedTokenReportsFailure() throws Exception {
        // A 400 reply with an error body stands in for a refused password grant.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));

        new OAuthManager(context, listener).makeSecureRequest();
        TestUtil.waitOnMainLooper(failed::get, 10000);

        assertNull(retrofit.get());
        // The only request made was the token request, so the failure came from that reply.
        assertEquals("/Token", server.takeRequest().getPath());
    }

    @Test
    public void expiredTokenIsRenewedWhateverTheDeviceLanguage() throws Exception {
        // the token's expiry is an English date; a German device reads it all the same
        Locale locale = Locale.getDefault();
        // With a German default locale, a date parser that follows the locale would fail on
        // English day and month names.
        Locale.setDefault(Locale.GERMANY);
        try {
            // commit writes synchronously, so the expired token is in place before the manager
            // reads it.
            context.getSharedPreferences("token_store", Context.MODE_PRIVATE).edit().putString("current_token",
                    "{\"access_token\":\"tok-old\",\".expires\":\"Mon, 01 Jan 2024 00:00:00 GMT\"}").commit();
            server.enqueue(new MockResponse().setBody(
                    "{\"access_token\":\"tok-2\",\".expires\":\"Fri, 01 Jan 2100 00:00:00 GMT\"}"));

            new OAuthManager(context, listener).makeSecureRequest();
            TestUtil.waitOnMainLooper(() -> retrofit.get() != null, 10000);

            // Exactly one request, to /Token, shows that the stored token was judged expired and
            // was not used for an API call.
            assertEquals(1, server.getRequestCount());
            assertEquals("/Token", server.takeRequest().getPath());
            assertTrue(context.getSharedPreferences("token_store", Context.MODE_PRIVATE)
                    .getString("current_token", "").contains("tok-2"));
        } finally {
            // The original locale is restored in finally, so a failing assertion cannot leave the
            // other tests running in German.
            Locale.setDefault(locale);
        }
    }
}
