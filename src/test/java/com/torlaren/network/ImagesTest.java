/*
 * Tests the image loaders and bitmap helpers under Robolectric. Each test serves fixture bytes
 * from a LocalServer that serve() starts on first use. It points a loader at that URL with a fresh
 * ImageView and waits on Host.until until the view, the memory cache, the disk cache or a listener
 * shows the outcome. setUp builds the Activity that backs every ImageView and reads the 16-pixel
 * PNG and WebP fixtures, and stopServer closes any server a test opened. The cache singletons
 * persist between tests, and every test uses its own paths and cache keys.
 */
package com.torlaren.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.torlaren.common.encrypt.MD5;
import com.torlaren.network.connect.volley.VolleyImgLoader;
import com.torlaren.network.imgdisplayer.CustomerImgLoader;
import com.torlaren.network.imgdisplayer.ImgLoaderListener;
import com.torlaren.network.imgdisplayer.NetBitmapHelper;
import com.torlaren.network.imgdisplayer.cache.CustomerBmDiscCache;
import com.torlaren.network.imgdisplayer.cache.CustomerBmLruCache;
import com.torlaren.vip.Host;
import com.torlaren.vip.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** VolleyImgLoader, CustomerImgLoader with its caches, and NetBitmapHelper with the libwebp stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    /**
     * Resource id passed as the error image. showsResource recognises it by the id the drawable
     * was created from, not by its pixels.
     */
    private static final int ERROR_IMG = R.drawable.point_nor;

    /**
     * Gives each test a fresh directory for files it hands to the disk cache and the decoders;
     * JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    /**
     * Stays null until the first serve() call, so tests that never download open no socket;
     * stopServer closes it when set.
     */
    private LocalServer server;
    private byte[] png;
    private byte[] webp;

    @Before
    public void setUp() throws Exception {
        Host.rebind();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both fixtures decode to 16 pixels wide, which the width assertions below rely on.
        png = resource("/img/python.png");
        webp = resource("/img/python.webp");
    }

    @org.junit.After
    public void stopServer() {
        if (server != null) {
            server.close();
        }
    }

    private static byte[] resource(String name) throws Exception {
        // Reads the whole classpath resource into memory; try-with-resources closes the stream
        // even if reading fails.
        try (InputStream in = ImagesTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    private String serve(String path, byte[] body) throws Exception {
        if (server == null) {
            server = new LocalServer();
        }
        // A null body becomes a 404 whose body is a short text, so a failing URL is answered at
        // once rather than left hanging; for example, serve("/gone.png", null) answers 404
        // "missing".
        server.serve(path, body == null ? 404 : 200, body == null ? "missing".getBytes() : body);
        return server.url(path);
    }

    private ImageView view() {
        return new ImageView(activity);
    }

    /** The loaded bitmap the view shows, not a resource image. */
    private static Bitmap bitmapOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Robolectric's shadow records the resource id a drawable came from, and -1 marks one
        // built from a bitmap, so the error image never counts as a loaded image here.
        return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() == -1
                ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static boolean showsResource(ImageView view, int resId) {
        // A view with no drawable yields false instead of failing on the shadow lookup.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == resId;
    }

    @Test
    public void volleyLoaderPutsTheImageInTheViewAndTheSharedCache() throws Exception {
        String url = serve("/v.png", png);
        ImageView view = view();
        VolleyImgLoader.getInstance().loaderImg(url, view, ERROR_IMG);
        // Checked straight after the call, so the error image must be set synchronously, before
        // any response arrives.
        assertTrue("error image while there is no bitmap", showsResource(view, ERROR_IMG));
        Host.until(() -> bitmapOf(view) != null);
        assertEquals(16, bitmapOf(view).getWidth());
        boolean cached = false;
        // Matched by suffix, so a key that the loader prefixes before the URL still counts as a
        // hit for this URL.
        for (String key : CustomerBmLruCache.getInstance().snapshot().keySet()) {
            cached |= key.endsWith(url);
        }
        assertTrue(cached);
    }

    @Test
    public void volleyLoaderLeavesAMovedOrFailedViewAlone() throws Exception {
        ImageView moved = view();
        VolleyImgLoader.getInstance().loaderImg(serve("/moved.png", png), moved);
        // Retagging the view before the response arrives makes it look reused for another URL; the
        // test expects the late bitmap to be dropped and the drawable to stay null.
        moved.setTag("another url");
        Host.until(() -> server.lastExchange != null);
        ImageView failed = view();
        failed.setImageResource(ERROR_IMG);
        VolleyImgLoader.getInstance().loaderImg(serve("/missing.png", null), failed);
        // Waits for the /missing.png request specifically, because lastExchange may still hold the
        // /moved.png request.
        Host.until(() -> server.lastExchange != null && server.lastExchange.getRequestURI().getPath().equals("/missing.png"));
        // The pause and an already true condition give both responses time to be delivered before
        // the views are checked.
        Thread.sleep(200);
        Host.until(() -> true);
        assertNull(moved.getDrawable());
        // The failed view keeps the error image it already showed; the 404 replaces nothing.
        assertTrue(showsResource(failed, ERROR_IMG));
    }

    @Test
    public void customerLoaderUsesMemoryThenDiskThenDownloads() throws Exception {
        Bitmap inMemory = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        CustomerBmLruCache.getInstance().put("mem://a", inMemory);
        ImageView memory = view();
        CustomerImgLoader.getInstance().loaderImg("mem://a", memory);
        // A memory hit is shown synchronously, and the view shows the very instance that was
        // cached.
        assertSame(inMemory, bitmapOf(memory));

        File onDisk = tmp.newFile("disk.png");
        Files.write(onDisk.toPath(), png);
        CustomerBmDiscCache.getInstance().put("disk://b", onDisk.getPath());
        // Putting a path in the disk cache must leave the file where it is.
        assertTrue(onDisk.exists());
        ImageView disk = view();
        long start = SystemClock.uptimeMillis();
        CustomerImgLoader.getInstance().loaderImg("disk://b", disk);
        // Unlike a memory hit, a disk hit is not shown at once.
        assertNull(disk.getDrawable());
        Host.until(() -> bitmapOf(disk) != null);
        // The test expects a disk hit to appear no sooner than 200 ms of uptime after the call.
        assertTrue("disk hits come after the delay", SystemClock.uptimeMillis() - start >= 200);
        // A disk hit is also promoted into the memory cache, and the view shows that same bitmap.
        assertSame(CustomerBmLruCache.getInstance().get("disk://b"), bitmapOf(disk));

        String url = serve("/c.png", png);
        ImageView downloaded = view();
        // Holding the server's answer keeps the download pending, so the placeholder shown during
        // it can be observed.
        server.gate = new CountDownLatch(1);
        CustomerImgLoader.getInstance().loaderImg(url, downloaded, ERROR_IMG);
        // While the download is pending, the error id also serves as the placeholder.
        Host.until(() -> showsResource(downloaded, ERROR_IMG));
        server.gate.countDown();
        Host.until(() -> bitmapOf(downloaded) != null);
        assertSame(bitmapOf(downloaded), CustomerBmLruCache.getInstance().get(url));
        // The download is first written to a file named by the URL's MD5 in the temp directory.
        // Its disappearance, followed by a disk cache hit, shows that the download was handed to
        // the disk cache.
        File temp = new File(NetWorkApp.getOptions().getTempDiskDir(), MD5.toMd5(url));
        Host.until(() -> !temp.exists());
        assertNotNull(CustomerBmDiscCache.getInstance().get(url));
    }

    @Test
    public void customerLoaderShowsTheErrorImageOnFailureAndSkipsDiskWhenAsked() throws Exception {
        ImageView failed = view();
        CustomerImgLoader.getInstance().loaderImg(serve("/gone.png", null), failed, ERROR_IMG);
        Host.until(() -> server.lastExchange != null);
        Host.until(() -> showsResource(failed, ERROR_IMG));

        String url = serve("/nodisk.png", png);
        ImageView view = view();
        // The false flag skips disk caching, so neither the temp file nor a disk cache entry may
        // appear.
        CustomerImgLoader.getInstance().loaderImg(url, view, false);
        Host.until(() -> bitmapOf(view) != null);
        assertFalse(new File(NetWorkApp.getOptions().getTempDiskDir(), MD5.toMd5(url)).exists());
        assertNull(CustomerBmDiscCache.getInstance().get(url));
    }

    /** Records each loader callback as text. */
    private static class Loads implements ImgLoaderListener {
        /**
         * Callbacks arrive on loader threads while the test thread streams over the list, so a
         * copy-on-write list avoids concurrent modification.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onUpdate(String url, int iTotalSize, int iDownSize) {
            // Records only the total, so the test can check that every progress report carries the
            // full size.
            events.add("update " + iTotalSize);
        }

        @Override
        public void onFailure(String url) {
            events.add("failure");
        }

        @Override
        public void onSuccess(String url, Bitmap bitmap) {
            events.add("success:" + bitmap.getWidth());
        }

        @Override
        public void onStop(String url) {
        }
    }

    /** A PNG of noise, larger than one read of the downloader. */
    private static byte[] bigPng() throws Exception {
        // Random RGB noise barely compresses, so the 300 by 300 PNG stays far larger than the
        // 16-pixel fixture. The fixed seed makes the bytes identical on every run.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(3);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void listenerHearsProgressTheBitmapAndFailure() throws Exception {
        Loads listener = new Loads();
        byte[] big = bigPng();
        String url = serve("/l.png", big);
        ImageView view = view();
        CustomerImgLoader.getInstance().loaderImg(url, view, listener);
        Host.until(() -> listener.events.stream().anyMatch(e -> e.startsWith("success")));
        // LocalServer sends a Content-Length, so the reported total is exactly the body's length.
        assertTrue(listener.events.contains("update " + big.length));
        // A report carrying 0 or a partial count as its total would fail this check.
        assertTrue("the total size comes first", listener.events.stream()
                .filter(e -> e.startsWith("update")).allMatch(("update " + big.length)::equals));
        assertNotNull(bitmapOf(view));

        CustomerImgLoader.getInstance().loaderImg(serve("/none.png", null), view(), ERROR_IMG, listener);
        Host.until(() -> listener.events.contains("failure"));

        // A view reused for another url before the first one fails keeps the newer image.
        Loads reused = new Loads();
        ImageView row = view();
        // This request fails with a 404 only after the cached image below has been shown
        // synchronously.
        CustomerImgLoader.getInstance().loaderImg(serve("/late.png", null), row, ERROR_IMG, reused);
        Bitmap newer = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        CustomerBmLruCache.getInstance().put("mem://newer", newer);
        CustomerImgLoader.getInstance().loaderImg("mem://newer", row, ERROR_IMG, reused);
        // The assertion runs only after the failure callback has fired, so the late failure has
        // had its chance to overwrite the view.
        Host.until(() -> reused.events.contains("failure"));
        assertSame(newer, bitmapOf(row));
    }

    @Test
    public void backgroundLoadCachesTheImageWithOrWithoutAListener() throws Exception {
        String url = serve("/bg.png", png);
        CustomerImgLoader.getInstance().loaderImgBackground(url);
        Host.until(() -> CustomerBmLruCache.getInstance().get(url) != null);
        File temp = new File(NetWorkApp.getOptions().getTempDiskDir(), MD5.toMd5(url));
        Host.until(() -> !temp.exists());
        assertNotNull(CustomerBmDiscCache.getInstance().get(url));
        // A second background load of a cached URL must complete without error; nothing else is
        // checked.
        CustomerImgLoader.getInstance().loaderImgBackground(url);

        Loads listener = new Loads();
        String webpUrl = serve("/bg.webp", webp);
        // The false flag skips the disk cache, which the null lookup below confirms; the listener
        // still receives the 16-pixel WebP.
        CustomerImgLoader.getInstance().loaderImgBackground(webpUrl, listener, false);
        Host.until(() -> listener.events.contains("success:16"));
        assertNull(CustomerBmDiscCache.getInstance().get(webpUrl));
        CustomerImgLoader.getInstance().loaderImgBackground(serve("/bg-none.png", null), listener);
        Host.until(() -> listener.events.contains("failure"));
    }

    @Test
    public void sampleSizeRuleAndDecoding() throws Exception {
        // The first two cases give 4, since 3000 against 800 and 2000 against 500 both call for
        // it. A source no larger than the target gives 1, and so do negative limits. With the
        // height limit at 0, only 1000 against 480 counts, and the answer drops from 4 to 2.
        assertEquals(4, NetBitmapHelper.calculateInSampleSize(1000, 3000, 480, 800));
        assertEquals(4, NetBitmapHelper.calculateInSampleSize(2000, 1000, 500, 500));
        assertEquals(1, NetBitmapHelper.calculateInSampleSize(100, 100, 200, 200));
        assertEquals(1, NetBitmapHelper.calculateInSampleSize(100, 100, -10, -10));
        assertEquals(2, NetBitmapHelper.calculateInSampleSize(1000, 3000, 480, 0));

        File pngFile = tmp.newFile("p.png");
        Files.write(pngFile.toPath(), png);
        assertEquals(8, NetBitmapHelper.decodeNormalFile(pngFile.getPath(), 8, 8).getWidth());
        // A limit on one side alone still scales the 16-pixel square down to 8.
        assertEquals("a limit on one side only", 8, NetBitmapHelper.decodeNormalFile(pngFile.getPath(), 8, 0).getWidth());
        // Zero limits on both sides decode at full size.
        assertEquals(16, NetBitmapHelper.decodeNormalFile(pngFile.getPath(), 0, 0).getWidth());

        File webpFile = tmp.newFile("p.webp");
        Files.write(webpFile.toPath(), webp);
        Bitmap full = NetBitmapHelper.decodeWebpFile(webpFile.getPath());
        assertEquals(16, full.getWidth());
        assertEquals(16, full.getHeight());
        assertEquals(16, NetBitmapHelper.webpToBitmap(webp).getWidth());
        assertEquals(8, NetBitmapHelper.webpToBitmap(webp, 8, 8).getHeight());
        // A missing file yields null rather than an exception.
        assertNull(NetBitmapHelper.decodeWebpFile(new File(tmp.getRoot(), "none.webp").getPath()));
    }
}
