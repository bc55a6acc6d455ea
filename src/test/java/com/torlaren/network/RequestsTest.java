/*
 * Tests NetWorkApp.init and the ImgOptions it derives, the Volley path from VolleyReqWrapper
 * through CustomerRequest into RequestManager, the HttpConnection helpers and NetWorkL logging.
 * Volley tests fill a wrapper, wrap it in a CustomerRequest whose listeners write into a Result,
 * queue it, then wait on Host.until while a LocalServer records what arrived. Robolectric shadows
 * and reflection set device state before the code reads it: memory class, the debuggable flag and
 * connectivity. The HTTPS test puts an HttpsServer with a freshly generated key in front of a
 * LocalServer's handler, so the same fields record encrypted traffic.
 */
package com.torlaren.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.torlaren.network.connect.httpconnect.HttpConnection;
import com.torlaren.network.connect.volley.CustomerError;
import com.torlaren.network.connect.volley.CustomerRequest;
import com.torlaren.network.connect.volley.RequestManager;
import com.torlaren.network.connect.volley.VolleyReqWrapper;
import com.torlaren.network.imgdisplayer.ImgOptions;
import com.torlaren.network.log.NetWorkL;
import com.torlaren.vip.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** NetWorkApp's set-up, Volley requests through RequestManager, HttpConnection and NetWorkL. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        Host.rebind();
    }

    @Test
    public void initTakesImageOptionsFromTheDeviceOnce() throws Exception {
        // Clearing the static application field lets init run as if for the first time in this
        // JVM.
        Field first = NetWorkApp.class.getDeclaredField("application");
        first.setAccessible(true);
        first.set(null, null);
        // With a 64 MB memory class, both cache sizes below come out as 64 * 1024 * 1024 / 8 =
        // 8,388,608 bytes.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(64);
        // Clearing the debuggable flag is what switches NetWorkL's debug mode off on this init.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        NetWorkApp.init(app);

        ImgOptions options = NetWorkApp.getOptions();
        assertEquals(64 * 1024 * 1024 / 8, options.getLurCacheSize());
        assertEquals(64 * 1024 * 1024 / 8, options.getDiskSize());
        assertEquals(app.getExternalCacheDir().getAbsolutePath() + "/img", options.getTempDiskDir());
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // The limits are 1.5 times the screen size, cast to int, which truncates.
        assertEquals((int) (dm.widthPixels * 1.5), options.getMaxWidth());
        assertEquals((int) (dm.heightPixels * 1.5), options.getMaxHeight());
        assertFalse(NetWorkL.isDEBUG_MODE());
        RequestManager.getInstance().getRequestQueue();

        // The device now reports a larger memory class and a debuggable app.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(128);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        NetWorkApp.init(app);
        // The second init keeps the first options object and its 64 MB-based sizes.
        assertSame(options, NetWorkApp.getOptions());
        assertEquals(64 * 1024 * 1024 / 8, options.getLurCacheSize());
        // The two-argument init does pick up the new debuggable flag and turns debug mode on.
        NetWorkApp.init(app, options);
        assertTrue(NetWorkL.isDEBUG_MODE());
    }

    private static class Result {
        /**
         * Volley delivers on its own thread while the test thread polls, so both fields are
         * volatile.
         */
        volatile String response;
        volatile VolleyError error;
    }

    private static CustomerRequest request(VolleyReqWrapper wrapper, Result result) {
        CustomerRequest request = new CustomerRequest(wrapper.getMethod(), wrapper.getUrl(),
                r -> result.response = r, e -> result.error = e);
        // The headers, params and body checked below reach the wire through this wrapper.
        request.setmVolleyReqWrapper(wrapper);
        return request;
    }

    @Test
    public void getMovesParamsIntoTheQueryAndSendsHeaders() throws Exception {
        try (LocalServer server = new LocalServer().serve("/get", 200, "ok".getBytes())) {
            VolleyReqWrapper wrapper = new VolleyReqWrapper();
            wrapper.setUrl(server.url("/get"));
            wrapper.addParam("a", 1);
            wrapper.addheader("X-Token", "t1");
            wrapper.reformUrl();
            // Calling reformUrl a second time must not append the query again; the URL still ends
            // in a single "?a=1".
            wrapper.reformUrl();
            assertEquals(server.url("/get") + "?a=1", wrapper.getUrl());
            Result result = new Result();
            RequestManager.getInstance().addRequest(request(wrapper, result), "tag");
            Host.until(() -> result.response != null);
            assertEquals("ok", result.response);
            assertEquals("GET", server.lastExchange.getRequestMethod());
            assertEquals("a=1", server.lastExchange.getRequestURI().getQuery());
            assertEquals("t1", server.lastExchange.getRequestHeaders().getFirst("X-Token"));

            VolleyReqWrapper text = new VolleyReqWrapper();
            text.setUrl(server.url("/get"));
            // The value holds a space, '&', '=' and a non-ASCII character, all of which must be
            // escaped inside the query.
            text.addParam("q", "a b&c=d 中");
            text.reformUrl();
            Result answer = new Result();
            RequestManager.getInstance().addRequest(request(text, answer), "tag");
            // Either outcome ends the wait, since only what the server received is checked.
            Host.until(() -> answer.response != null || answer.error != null);
            assertEquals("one parameter, its value whole", "q=a b&c=d 中", server.lastExchange.getRequestURI().getQuery());
            // The raw query holds no unescaped '&', so splitting it gives 1 part: the value's '&'
            // was escaped.
            assertEquals(1, server.lastExchange.getRequestURI().getRawQuery().split("&").length);
        }
    }

    @Test
    public void postSendsFormParamsOrARawBodyInItsEncoding() throws Exception {
        try (LocalServer server = new LocalServer().serve("/post", 200, "done".getBytes())) {
            VolleyReqWrapper wrapper = new VolleyReqWrapper();
            wrapper.setMethod(Request.Method.POST);
            wrapper.setUrl(server.url("/post"));
            wrapper.addParam("name", "张 三");
            wrapper.reformUrl();
            Result result = new Result();
            // The tag may be null.
            RequestManager.getInstance().addRequest(request(wrapper, result), null);
            Host.until(() -> result.response != null);
            // A POST sends the params as a UTF-8 form body ending in '&', and the URL keeps no
            // query.
            assertEquals("name=%E5%BC%A0+%E4%B8%89&", new String(server.lastBody, StandardCharsets.UTF_8));
            assertEquals(server.url("/post"), wrapper.getUrl());

            // Raw data set on the wrapper is sent instead of the form params, encoded in the
            // charset named here.
            wrapper.setData("数据");
            wrapper.setDataEncoding("GBK");
            Result raw = new Result();
            RequestManager.getInstance().addRequest(request(wrapper, raw), null);
            Host.until(() -> raw.response != null);
            assertEquals("数据", new String(server.lastBody, "GBK"));
        }
    }

    @Test
    public void cancelAllStopsRequestsOfItsTag() throws Exception {
        try (LocalServer server = new LocalServer().serve("/slow", 200, "late".getBytes())) {
            VolleyReqWrapper wrapper = new VolleyReqWrapper();
            wrapper.setUrl(server.url("/slow"));
            Result result = new Result();
            CustomerRequest request = request(wrapper, result);
            RequestManager.getInstance().addRequest(request, "mine");
            assertEquals("mine", request.getTag());
            RequestManager.getInstance().cancelAll("mine");
            // Cancellation is visible on the request at once.
            assertTrue(request.isCanceled());
            // The pause gives a response that was not stopped time to arrive; the listener must
            // still not have run.
            Thread.sleep(300);
            Host.until(() -> true);
            assertNull(result.response);
        }
    }

    @Test
    public void noNetworkDeliversTheNoNetworkErrorWithoutQueuing() {
        // With no active network, the request counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VolleyReqWrapper wrapper = new VolleyReqWrapper();
        wrapper.setUrl("http://127.0.0.1:9/never");
        Result result = new Result();
        CustomerRequest request = request(wrapper, result);
        RequestManager.getInstance().addRequest(request, "offline");
        // The error is delivered inside addRequest itself, with the NO_NETWORK code in place of an
        // HTTP status.
        assertTrue(result.error instanceof NetworkError);
        assertEquals(CustomerError.Error.NO_NETWORK.getCode(), result.error.networkResponse.statusCode);
        // The tag was never set, so the request was not queued.
        assertNull(request.getTag());
    }

    @Test
    public void addParamDropsEmptyValuesAndWritesOthersAsText() {
        VolleyReqWrapper wrapper = new VolleyReqWrapper();
        // A null value, a whitespace-only value and the literal text "null" are all dropped. With
        // nothing kept, getParams returns null rather than an empty map.
        wrapper.addParam("null", null);
        wrapper.addParam("blank", "  ");
        wrapper.addParam("word", "null");
        assertNull(wrapper.getParams());
        wrapper.addParam("i", 3);
        wrapper.addParam("l", 4L);
        wrapper.addParam("f", 1.5f);
        wrapper.addParam("d", 2.5d);
        wrapper.addParam("b", true);
        // Values of any other type are added as their toString text.
        wrapper.addParam("o", new StringBuilder("sb"));
        Map<String, String> expected = new HashMap<>();
        expected.put("i", "3");
        expected.put("l", "4");
        expected.put("f", "1.5");
        expected.put("d", "2.5");
        expected.put("b", "true");
        expected.put("o", "sb");
        assertEquals(expected, wrapper.getParams());
    }

    /** An HTTPS server on 127.0.0.1 with a new self-signed certificate that the JVM's client trusts. */
    private HttpsServer httpsServer(LocalServer plain) throws Exception {
        // Robolectric puts Conscrypt first, which cannot describe the binary EC curves that JSSE's
        // TLS tables probe once when they load: they load here without it.
        Provider[] providers = Security.getProviders();
        // The provider's position is remembered so it can be restored there.
        int conscrypt = Arrays.asList(providers).indexOf(Security.getProvider("Conscrypt"));
        if (conscrypt >= 0) {
            Security.removeProvider("Conscrypt");
            try {
                // Loading this class while Conscrypt is absent builds the TLS tables once, without
                // it.
                Class.forName("sun.security.ssl.SignatureScheme");
            } finally {
                // insertProviderAt counts from 1, so conscrypt + 1 returns the provider to its
                // original slot.
                Security.insertProviderAt(providers[conscrypt], conscrypt + 1);
            }
        }
        File store = new File(tmp.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start();
        // A non-zero exit means no keystore was written.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        // Using the same store for trust makes the self-signed certificate trust itself.
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // This changes the default for every later HttpsURLConnection in the JVM, which is how
        // HttpConnection picks up the trust.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Reusing the plain server's handler lets plain.lastExchange and plain.lastBody record the
        // HTTPS requests.
        server.createContext("/", plain::handle);
        server.start();
        return server;
    }

    @Test
    public void httpConnectionGetsAndPostsOverHttps() throws Exception {
        try (LocalServer plain = new LocalServer()) {
            plain.serve("/r", 200, "第一行\n二".getBytes(StandardCharsets.UTF_8));
            HttpsServer server = httpsServer(plain);
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/r";
            try {
                HttpConnection connection = new HttpConnection();
                Map<String, String> props = new HashMap<>();
                props.put("X-App", "vip");
                connection.setRequestProperty(props);
                // Each response line comes back terminated by "\r\n", the last line included.
                assertEquals("第一行\r\n二\r\n", connection.doGet(url));
                assertEquals("GET", plain.lastExchange.getRequestMethod());
                // doGet sends a Content-Type of text/xml, and the property map adds X-App.
                assertEquals("text/xml", plain.lastExchange.getRequestHeaders().getFirst("Content-Type"));
                assertEquals("vip", plain.lastExchange.getRequestHeaders().getFirst("X-App"));

                connection.doPost(url, new byte[] {1, 2, 3});
                assertEquals(3, plain.lastBody.length);
                // The request encoding set here governs how a String body is turned into bytes.
                connection.setmReqEncode("GBK");
                connection.doPost(url, "中文");
                assertEquals("中文", new String(plain.lastBody, "GBK"));
                File file = tmp.newFile("body.txt");
                Files.write(file.toPath(), "file body".getBytes());
                // A File is posted as its raw contents, and the response is read the same way as
                // for GET.
                assertEquals("第一行\r\n二\r\n", connection.doPost(url, file));
                assertEquals("file body", new String(plain.lastBody));
                assertEquals("POST", plain.lastExchange.getRequestMethod());
            } finally {
                // The HTTPS server is stopped even when an assertion fails.
                server.stop(0);
            }
        }
    }

    @Test
    public void inputStreamByPostSendsEncodedFormAndNullOnError() throws Exception {
        try (LocalServer server = new LocalServer().serve("/form", 200, "reply".getBytes()).serve("/bad", 500, "x".getBytes())) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("a", "1");
            params.put("b", "x y&z");
            InputStream in = HttpConnection.getInputStreamByPost(server.url("/form"), params, "UTF-8");
            assertEquals("reply", new String(in.readAllBytes()));
            // The LinkedHashMap keeps a then b, so the body can be compared exactly; the space
            // becomes '+' and '&' becomes %26.
            assertEquals("a=1&b=x+y%26z", new String(server.lastBody));
            assertEquals("application/x-www-form-urlencoded", server.lastExchange.getRequestHeaders().getFirst("Content-Type"));
            // A 500 answer yields null instead of a stream or an exception.
            assertNull(HttpConnection.getInputStreamByPost(server.url("/bad"), params, "UTF-8"));
        }
    }

    @Test
    public void netWorkLogLogsOnlyWhileDebugging() {
        ShadowLog.clear();
        NetWorkL.setDebugMode(true);
        NetWorkL.v("N", "v");
        // A class tag logs under the class's simple name.
        NetWorkL.d(RequestsTest.class, "d");
        NetWorkL.i("N", (Object) 5);
        NetWorkL.w("N", null);
        NetWorkL.e("N", "e");
        assertEquals(4, ShadowLog.getLogsForTag("N").size());
        // The warning with a null message sits at index 2 after v and i, and is logged as the text
        // "null".
        assertEquals("null", ShadowLog.getLogsForTag("N").get(2).msg);
        assertEquals(1, ShadowLog.getLogsForTag("RequestsTest").size());
        NetWorkL.setDEBUG_MODE(false);
        // This call, made while debug mode is off, must log nothing; init(true) runs before the
        // check and does not bring the message back.
        NetWorkL.e("Off", "e");
        NetWorkL.init(true);
        assertTrue(ShadowLog.getLogsForTag("Off").isEmpty());
    }
}
