/*
 * Runs MainActivity under Robolectric against local HTTP servers that answer the app's startup
 * version check. It covers the update dialog, error toasts, request cancelling, the APK download
 * and install, and the WeChat entry activities. Before each test, the network library is rebound
 * to that test's Application; after it, any ApiServer is stopped. Requests and downloads run on
 * worker threads, so results are awaited with Host.until, which idles the main looper until the
 * expected dialog or toast shows up. Outcomes are read from ShadowDialog, ShadowToast and the
 * queue of activities the Application started.
 */
package com.torlaren.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;



import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.sun.net.httpserver.HttpServer;
import com.torlaren.common.CommApp;
import com.torlaren.network.NetWorkApp;
import com.torlaren.network.connect.volley.CustomerError;
import com.torlaren.network.connect.volley.RequestManager;
import com.torlaren.vip.base.CustomerApp;
import com.torlaren.vip.net.base.ApiConstant;
import com.torlaren.vip.view.DownloadApkDlg;
import com.torlaren.vip.view.UpdateDlg;
import com.torlaren.vip.wxapi.WXEntryActivity;
import com.torlaren.vip.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.ApiServer;

/** The app's start and its own jobs, through MainActivity and the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds the APK file that serve hands to the server; it is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set only by serve, so it stays null in tests without an ApiServer, hence the null check in
     * stopServer.
     */
    private ApiServer server;

    @Before
    public void bindHost() {
        // Without this, requests would go through the previous test's Application and its stopped
        // queue.
        Host.rebind();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds a body of fileSize bytes in a fixed pattern so the download can be compared byte for
     * byte. Each value is i*31 truncated to a byte: i = 9 gives 279, stored as 23. Tests use
     * newestVersion 2 for an update and 1 for an up-to-date client.
     */
    private byte[] serve(int newestVersion, int fileSize) throws Exception {
        byte[] apk = new byte[fileSize];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        // newFile fails if the name already exists, so serve can run only once per test.
        File file = tmp.newFile("new.apk");
        Files.write(file.toPath(), apk);
        server = new ApiServer(new File(ApiServer.STRINGS), newestVersion, file);
        server.start();
        return apk;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits for a dialog of the given class, not just any dialog: while the download starts, the
     * UpdateDlg is still the latest one until the DownloadApkDlg appears.
     */
    private static Dialog awaitDialog(Class<? extends Dialog> type) {
        Host.until(() -> type.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns as soon as any toast exists, so a test relies on the toast it expects being the
     * first one shown.
     */
    private static String awaitToast() {
        Host.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startInitialisesTheLibrariesAndOpensMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As in a new process: NetWorkApp not yet initialised when the application starts.
        Field first = NetWorkApp.class.getDeclaredField("application");
        first.setAccessible(true);
        first.set(null, null);
        app.onCreate();
        assertSame(app, CustomerApp.getApplication());
        assertSame(app, CommApp.getApplication());
        assertSame(app, NetWorkApp.getApplication());
        // The activity did not close itself during setup.
        assertFalse(start().isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        serve(2, 10);
        start();
        Dialog dlg = awaitDialog(UpdateDlg.class);
        assertTrue(dlg.isShowing());
        // The dialog shows the version the server reported as newest.
        assertEquals("新版本：2", ((TextView) dlg.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void upToDateClientGetsTheServersMessage() throws Exception {
        serve(1, 10);
        start();
        assertEquals("已是最新版本", awaitToast());
        // With version 1 the server's message arrives as a toast and no update dialog is ever
        // shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void expiredTokenReachesTheScreenAsAFailure() throws Exception {
        Uri domain = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.domain));
        // Binds the host and port of R.string.domain so the app's request reaches this server
        // instead of an ApiServer.
        HttpServer expired = HttpServer.create(new InetSocketAddress(domain.getHost(), domain.getPort()), 0);
        expired.createContext("/", exchange -> {
            // The body carries TOKEN_ERROR_CODE with a desc, and the test expects that desc as the
            // toast text.
            byte[] body = ("{\"code\":\"" + ApiConstant.TOKEN_ERROR_CODE + "\",\"desc\":\"登录已过期\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // Sends the exact body length so the response is fixed-length. close ends the
            // exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        expired.start();
        try {
            start();
            assertEquals("登录已过期", awaitToast());
        } finally {
            // Stopping in finally frees the port for later tests even when the assertion fails.
            expired.stop(0);
        }
    }

    @Test
    public void serverNotRunningGivesServerError() {
        start();
        // No server listens in this test, so the request fails and the SERVER_ERROR message is
        // shown.
        assertEquals(CustomerError.Error.SERVER_ERROR.getMsg(), awaitToast());
    }

    @Test
    public void noNetworkGivesNoNetworkError() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals(CustomerError.Error.NO_NETWORK.getMsg(), awaitToast());
    }

    @Test
    public void leavingTheScreenCancelsItsRequest() throws Exception {
        List<Request<?>> queued = new ArrayList<>();
        // Registered on the queue of this test's Application, after rebind, so it records only
        // this activity's requests.
        RequestManager.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            }
        });
        // A server that takes the connection and never answers: the request is still open when the screen is left.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.domain)).getPort();
        // The socket is bound but never accepts, so the request stays open. Backlog 1 is enough
        // for the single request. The socket closes when the block ends.
        try (ServerSocket silent = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            // destroy follows setup without idling the looper, so only cancellation in the
            // activity's teardown can mark the one queued request as cancelled.
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
            assertEquals(1, queued.size());
            assertTrue(queued.get(0).isCanceled());
        }
    }

    @Test
    public void updateDialogCancelReachesListenerAndCloses() throws Exception {
        serve(2, 10);
        start();
        Dialog dlg = awaitDialog(UpdateDlg.class);
        List<String> calls = new ArrayList<>();
        // UpdateDlg's listener is static and registered after the dialog shows. The cancel button
        // must call it exactly once and dismiss the dialog.
        UpdateDlg.registerListener(new UpdateDlg.DlgListener() {
            @Override
            public void cancel() {
                calls.add("cancel");
            }

            @Override
            public void upgrade() {
                calls.add("upgrade");
            }
        });
        dlg.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Arrays.asList("cancel"), calls);
        assertFalse(dlg.isShowing());
    }

    @Test
    public void upgradeDownloadsTheNewVersionAndRefusesAnUnsignedFile() throws Exception {
        // The download is saved under the external storage directory, so storage must be reported
        // as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1536 * 1024 = 1,572,864 bytes, which is exactly 1.5 MB, so the progress text reads
        // "1.5m/1.5m".
        byte[] apk = serve(2, 1536 * 1024);
        start();
        Dialog update = awaitDialog(UpdateDlg.class);
        update.findViewById(R.id.btn_upgrade).performClick();
        assertFalse(update.isShowing());

        Dialog download = awaitDialog(DownloadApkDlg.class);
        // Downloads are saved as Vip/<newest version>.apk.
        File saved = new File(Environment.getExternalStorageDirectory(), "Vip/2.apk");
        // The download dialog closes when the transfer ends, after which the file must match the
        // served bytes.
        Host.until(() -> !download.isShowing());
        assertTrue(Arrays.equals(apk, Files.readAllBytes(saved.toPath())));
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_download_percent)).getText().toString());
        assertEquals("1.5m/1.5m", ((TextView) download.findViewById(R.id.tv_download)).getText().toString());
        Context app = RuntimeEnvironment.getApplication();
        // The served bytes are not a signed archive, so the app shows download_apk_failure and
        // starts no install activity.
        assertEquals(app.getString(R.string.download_apk_failure), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    /** Test-only: reads an archive as a copy of the app signed like the installed one. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class SignedArchiveShadow extends ShadowApplicationPackageManager {
        /**
         * The shadow and the installed package info share this one signature so the app finds them
         * equal.
         */
        static final Signature SIGNATURE = new Signature(new byte[] {1, 2, 3});

        @Implementation
        protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
            PackageInfo info = new PackageInfo();
            info.packageName = RuntimeEnvironment.getApplication().getPackageName();
            info.signatures = new Signature[] {SIGNATURE};
            return info;
        }
    }

    @Test
    @Config(shadows = SignedArchiveShadow.class)
    public void signedDownloadIsInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Gives the installed package the same signature as the archive, so the app accepts the
        // download. It then opens the file with ACTION_VIEW and the APK MIME type.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {SignedArchiveShadow.SIGNATURE};
        serve(2, 10);
        start();
        awaitDialog(UpdateDlg.class).findViewById(R.id.btn_upgrade).performClick();
        Dialog download = awaitDialog(DownloadApkDlg.class);
        Host.until(() -> !download.isShowing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Vip/2.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void backgroundDownloadReachesItsListener() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serve(2, 10);
        start();
        awaitDialog(UpdateDlg.class).findViewById(R.id.btn_upgrade).performClick();
        Dialog download = awaitDialog(DownloadApkDlg.class);
        List<String> calls = new ArrayList<>();
        // Registered after the dialog shows. The background button must call it once and dismiss
        // the dialog.
        DownloadApkDlg.registerListener(() -> calls.add("download"));
        download.findViewById(R.id.btn_backgd_download).performClick();
        assertEquals(Arrays.asList("download"), calls);
        assertFalse(download.isShowing());
    }

    /** Sends the bundle to the entry activity the way WeChat does, through the SDK's channel. */
    private static Intent fromWeChat(Bundle bundle, String entryClass) {
        // The SDK's channel builds the intent from args and starts the target activity; that
        // intent is taken from the Application's started-activity queue. The target class is the
        // package name followed by entryClass, for example ".wxapi.WXPayEntryActivity".
        Application app = RuntimeEnvironment.getApplication();
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + entryClass;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    private static String resultShownFor(Class<? extends android.app.Activity> entry, Intent fromWeChat) {
        // The entry activity must finish itself during setup and start MainActivity. That intent
        // then creates MainActivity, whose tv_wx_result text is returned.
        assertTrue(Robolectric.buildActivity(entry, fromWeChat).setup().get().isFinishing());
        Intent toMain = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        return ((TextView) main.findViewById(R.id.tv_wx_result)).getText().toString();
    }

    @Test
    public void weChatAuthorisationResultReachesMainActivity() {
        // toBundle writes code and state into the bundle, and both must appear in MainActivity's
        // text.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code-1";
        resp.state = "state-9";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        assertEquals("微信授权：code=auth-code-1 state=state-9",
                resultShownFor(WXEntryActivity.class, fromWeChat(bundle, ".wxapi.WXEntryActivity")));
    }

    @Test
    public void weChatPayResultReachesMainActivity() {
        PayResp resp = new PayResp();
        // The error code is passed through unchanged and shown as is in MainActivity.
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        assertEquals("微信支付结果：-2",
                resultShownFor(WXPayEntryActivity.class, fromWeChat(bundle, ".wxapi.WXPayEntryActivity")));
    }
}
