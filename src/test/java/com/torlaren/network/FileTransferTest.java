/*
 * Runs the file downloaders and uploaders against an HttpServer on a free local port. The socket
 * uploader is also run against a raw socket peer. The HTTP handlers share volatile fields with the
 * tests. hold pauses a download after its first 8 KB, or an upload before its body is read, until
 * release counts down. ignoreRange makes every answer the whole file. ranges records the Range
 * headers received, and uploaded, uploadType and uploadQuery capture the last upload. The
 * Downloads and Uploads listeners turn callbacks into text events, which the tests poll with
 * Host.until before asserting on them.
 */
package com.torlaren.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlaren.common.encrypt.MD5;
import com.torlaren.network.file.download.FileDownloader;
import com.torlaren.network.file.download.FileDownloaderListener;
import com.torlaren.network.file.download.multthread.MTFileDownLoader;
import com.torlaren.network.file.download.multthread.MTFileService;
import com.torlaren.network.file.upload.FileUpLoader;
import com.torlaren.network.file.upload.FileUploaderListener;
import com.torlaren.network.file.upload.scocketupload.SocketFileUpLoader;
import com.torlaren.vip.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** FileDownloader, MTFileDownLoader, FileUpLoader and SocketFileUpLoader against servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    /**
     * Each test gets its own empty folder, so files written by one test never meet another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * This array is filled from Random(7) before each test. Downloads and uploads compare against
     * it byte for byte, and its 307,200 bytes set the expected sizes and range blocks.
     */
    private final byte[] content = new byte[300 * 1024];
    /** Released to let a held response or upload go on. */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Handler threads add to this list while the test thread reads it, hence the copy-on-write
     * list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private volatile boolean hold;
    /** While set, the file is answered whole, whatever range is asked for. */
    private volatile boolean ignoreRange;
    private volatile byte[] uploaded;
    private volatile String uploadType;
    private volatile String uploadQuery;

    @Before
    public void startServer() throws IOException {
        Host.rebind();
        new Random(7).nextBytes(content);
        // Port 0 lets the system choose a free port, and url() reads that port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", this::file);
        server.createContext("/upload", this::upload);
        // A cached pool runs each exchange on its own thread. A held answer therefore does not
        // block other requests, such as the three range requests of a multi-thread download.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServer() {
        // Opening the latch first lets any handler still waiting return at once, instead of
        // waiting out its 10-second limit while the server stops.
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The content, or the byte range asked for; with hold set, the first 8 KB of each answer wait for release. */
    private void file(HttpExchange exchange) throws IOException {
        // With ignoreRange set, the header is ignored and the range is not recorded, so the answer
        // is a 200 with the whole file.
        String range = ignoreRange ? null : exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = content.length - 1;
        if (range != null) {
            ranges.add(range);
            // The pattern matches only "bytes=from-to" with both numbers given. The end is capped
            // at the last byte, so a block that runs past the file end still gets a valid length.
            // For example, 204800-307199 is 102,400 bytes.
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
            m.find();
            from = Integer.parseInt(m.group(1));
            to = Math.min(to, Integer.parseInt(m.group(2)));
        }
        // A range answer gets status 206 and a plain one gets 200. Either way, the declared length
        // matches exactly what is written.
        exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            // With hold set, at most 8,192 bytes go out and are flushed. The rest is sent only
            // after release. This gives the tests a download that is visibly in progress and can
            // be stopped.
            int first = hold ? Math.min(8 * 1024, to - from + 1) : to - from + 1;
            out.write(content, from, first);
            out.flush();
            if (first < to - from + 1) {
                await(release);
                out.write(content, from + first, to - from + 1 - first);
            }
        } catch (IOException e) {
            // the client stopped
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        // Waiting before the body is read means a large upload fills the socket buffers and the
        // client's writes block.
        if (hold) {
            await(release);
        }
        uploadType = exchange.getRequestHeaders().getFirst("Content-Type");
        uploadQuery = exchange.getRequestURI().getQuery();
        uploaded = exchange.getRequestBody().readAllBytes();
        byte[] reply = "stored\nid=42".getBytes();
        // A path ending in "/refuse" gets a 500 with the same body, which the uploader must treat
        // as a failure.
        exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/refuse") ? 500 : 200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static void await(CountDownLatch latch) {
        try {
            // The wait is capped at 10 seconds so that a test which never releases still ends. An
            // interrupt is passed on by setting the thread's flag again.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Records each download callback as text. */
    private static class Downloads implements FileDownloaderListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onStop(String url) {
            events.add("stop");
        }

        @Override
        public void onStart(String url) {
            events.add("start");
        }

        @Override
        public void onUpdate(String url, String path, int downloadSize, int fileSize) {
            events.add("update");
        }

        @Override
        public void onSuccess(String url, String path, int downloadSize, int fileSize) {
            // The success event keeps the saved file name and downloadSize/fileSize, so tests can
            // check the final counts exactly.
            events.add("success " + new File(path).getName() + " " + downloadSize + "/" + fileSize);
        }

        @Override
        public void onFailure(String url) {
            events.add("failure");
        }

        /**
         * This is a prefix match, so has("success") matches the full success text.
         */
        boolean has(String event) {
            return events.stream().anyMatch(e -> e.startsWith(event));
        }
    }

    @Test
    public void fileDownloaderSavesTheFileAndReportsProgress() throws Exception {
        FileDownloader downloader = new FileDownloader();
        File dir = tmp.newFolder("dl");
        Downloads listener = new Downloads();
        downloader.addTask(url("/file"), dir.getPath() + "/", "a.bin", listener);
        Host.until(() -> listener.has("success"));
        // The expected order is "start" first, at least one "update", and the success event with
        // 307200/307200 last.
        assertEquals("start", listener.events.get(0));
        assertTrue(listener.has("update"));
        assertEquals("success a.bin " + content.length + "/" + content.length, listener.events.get(listener.events.size() - 1));
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        // The temporary file, named by the MD5 of the URL plus ".temp", must be gone after
        // success.
        assertFalse(new File(dir, MD5.toMd5(url("/file")) + ".temp").exists());
        assertTrue(downloader.isDownloadSuccess(url("/file")));
        assertEquals(content.length, downloader.getFileSize(url("/file")));
    }

    @Test
    public void fileDownloaderFailsOnBadStatusBadUrlAndNoNetwork() throws Exception {
        FileDownloader downloader = new FileDownloader();
        String dir = tmp.newFolder("dl").getPath();
        Downloads missing = new Downloads();
        // "/missing" matches neither context, so the server answers 404 and the download must fail
        // without leaving m.bin behind.
        downloader.addTask(url("/missing"), dir, "m.bin", missing);
        Downloads badUrl = new Downloads();
        downloader.addTask("no-such-scheme://x", dir, "b.bin", badUrl);
        Host.until(() -> missing.has("failure") && badUrl.has("failure"));
        assertFalse(new File(dir, "m.bin").exists());
        Downloads noFolder = new Downloads();
        // The "no-folder" subfolder does not exist. The test only requires that this is not
        // reported as success.
        downloader.addTask(url("/file"), dir, "no-folder/n.bin", noFolder);
        Host.until(() -> noFolder.has("failure") || noFolder.has("success"));
        assertFalse("a file that could not take its name is no success", noFolder.has("success"));

        // Clearing the active network must make the download fail before it ever reports start.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Downloads offline = new Downloads();
        downloader.addTask(url("/file"), dir, "o.bin", offline);
        Host.until(() -> offline.has("failure"));
        assertFalse(offline.has("start"));
    }

    @Test
    public void fileDownloaderJoinsStopsRestartsAndRemovesTasks() throws Exception {
        // Holding the first answer keeps the download running, so the second addTask for the same
        // URL arrives while the task is still active.
        hold = true;
        FileDownloader downloader = new FileDownloader();
        String url = url("/file");
        File dir = tmp.newFolder("dl");
        Downloads first = new Downloads();
        Downloads second = new Downloads();
        downloader.addTask(url, dir.getPath(), "j.bin", first);
        Host.until(() -> downloader.getDownloadSize(url) > 0);
        downloader.addTask(url, dir.getPath(), "other.bin", second);
        // The second listener joins the existing task instead of creating one, so there is still
        // only one task. Both listeners then get stop and success.
        assertEquals(1, downloader.getAllTaskSize());
        assertTrue(downloader.isDownloading(url));
        assertEquals(content.length, downloader.getFileSize(url));

        downloader.stopTask(url);
        Host.until(() -> first.has("stop") && second.has("stop"));
        assertFalse(downloader.isDownloading(url));
        // Release first, then clear hold, so that neither the stalled answer nor the restarted
        // request waits again.
        release.countDown();
        hold = false;
        downloader.startTask(url);
        Host.until(() -> first.has("success") && second.has("success"));
        // Stopping is reported once per listener, even though the task is stopped and restarted.
        assertEquals("one stop report", 1, first.events.stream().filter("stop"::equals).count());
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "j.bin").toPath()));

        downloader.removeTask(url);
        assertFalse(downloader.isTaskExist(url));
        assertTrue("a finished download keeps its file", new File(dir, "j.bin").exists());
        downloader.addTask(url, dir.getPath(), "k.bin", new Downloads());
        // stopAllTask keeps the task entries. Only stopAllTaskAndClear removes them and forgets
        // the stored file size.
        downloader.stopAllTask();
        assertEquals(1, downloader.getAllTaskSize());
        downloader.stopAllTaskAndClear();
        assertEquals(0, downloader.getAllTaskSize());
        assertEquals(0, downloader.getFileSize(url));
    }

    @Test
    public void multiThreadDownloadResumesFromStoredOffsets() throws Exception {
        hold = true;
        MTFileDownLoader loader = new MTFileDownLoader();
        // The nanoTime query makes each URL unique, because MTFileService keeps its records
        // between runs. The server ignores the query, since it serves the "/file" context.
        String url = url("/file?mt=" + System.nanoTime());
        File dir = tmp.newFolder("mt");
        Downloads listener = new Downloads();
        loader.addTask(url, dir.getPath(), "mt.bin", listener);
        // With hold, each thread gets exactly its first 8,192 bytes. Waiting for 24,576 bytes
        // therefore means all three threads have started.
        Host.until(() -> loader.getDownloadSize(url) >= 3 * 8 * 1024);
        assertEquals(content.length, loader.getFileSize(url));
        assertEquals(3, ranges.size());
        // block = (307200 + 2) / 3 = 102400, which is 307,200 divided by 3 rounded up. The three
        // expected ranges are 0-102399, 102400-204799 and 204800-307199.
        int block = (content.length + 2) / 3;
        for (int i = 0; i < 3; i++) {
            assertTrue(ranges.toString(), ranges.contains("bytes=" + block * i + "-" + (block * (i + 1) - 1)));
        }
        loader.stopTask(url);
        Host.until(() -> listener.has("stop"));
        int stored = loader.getDownloadSize(url);
        release.countDown();
        hold = false;
        ranges.clear();

        loader.startTask(url);
        Host.until(() -> listener.has("success"));
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "mt.bin").toPath()));
        // Each resumed range starts at its block start plus what that thread had already stored.
        // So the starts modulo block add up to the stored total. For example, 8192 three times
        // gives 24,576.
        int resumedFrom = 0;
        for (String range : ranges) {
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
            m.find();
            resumedFrom += Integer.parseInt(m.group(1)) % block;
        }
        assertEquals("resumed at the stored offsets, not at byte 0", stored, resumedFrom);
        assertEquals(content.length, loader.getDownloadSize(url));
        assertTrue(loader.isDownloadSuccess(url));

        ranges.clear();
        Downloads again = new Downloads();
        loader.addTask(url, dir.getPath(), "mt.bin", again);
        Host.until(() -> again.has("success"));
        // Adding the finished URL again must report success without any range request.
        assertTrue("a finished file is not fetched again", ranges.isEmpty());

        loader.deleteDownloadFile(url);
        assertFalse(new File(dir, "mt.bin").exists());
        loader.deleteDownloadRecord(url);
        assertEquals(0, loader.getFileSize(url));
        assertEquals(0, loader.getDownloadSize(url));
    }

    /** Stores a download's state as MTFileService keeps it between runs. */
    private static MTFileService store(String url, String savePath, int total, Map<Integer, Integer> offsets) throws Exception {
        Method instance = MTFileService.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        MTFileService service = (MTFileService) instance.invoke(null);
        service.saveOrUpdateTotalLength(total, url, savePath);
        service.saveThreads(url, offsets);
        return service;
    }

    @Test
    public void multiThreadDownloadStartsOverWhenItsStoredStateNoLongerFits() throws Exception {
        int block = (content.length + 2) / 3;
        File dir = tmp.newFolder("over");
        String gone = url("/file?gone=" + System.nanoTime());
        MTFileService service = store(gone, new File(dir, "old.bin").getPath(), content.length, Map.of(1, 1000, 2, 1000, 3, 1000));
        // The second call updates the same URL's row and replaces its save path. No temporary file
        // exists for this URL, so the loader must start over.
        service.saveOrUpdateTotalLength(content.length, gone, new File(dir, "gone.bin").getPath());
        assertEquals("the stored row takes the new save path", new File(dir, "gone.bin").getPath(), service.getSavePathByUrl(gone));
        // offsets of two threads, not three, one byte short of the whole, over a temp file of full length
        String two = url("/file?two=" + System.nanoTime());
        // There are two offsets instead of three, adding up to block + 307,199 - block = 307,199,
        // one byte short. A full-length temporary file of zeros is written beside them. A resume
        // based on these offsets would leave zero bytes in the output, so only a fresh download
        // matches content.
        store(two, new File(dir, "two.bin").getPath(), content.length, Map.of(1, block, 2, content.length - 1 - block));
        Files.write(new File(dir, MD5.toMd5(two) + ".temp").toPath(), new byte[content.length]);

        MTFileDownLoader loader = new MTFileDownLoader();
        Downloads afterGone = new Downloads();
        Downloads afterTwo = new Downloads();
        loader.addTask(gone, dir.getPath(), "gone.bin", afterGone);
        loader.addTask(two, dir.getPath(), "two.bin", afterTwo);
        Host.until(() -> (afterGone.has("success") || afterGone.has("failure")) && (afterTwo.has("success") || afterTwo.has("failure")));
        assertArrayEquals("the temp file was gone", content, Files.readAllBytes(new File(dir, "gone.bin").toPath()));
        assertArrayEquals("the thread count changed", content, Files.readAllBytes(new File(dir, "two.bin").toPath()));
    }

    @Test
    public void multiThreadDownloadFromAServerThatIgnoresRanges() throws Exception {
        // Every range request now gets the whole file with status 200, and the loader must still
        // finish with the right bytes.
        ignoreRange = true;
        MTFileDownLoader loader = new MTFileDownLoader();
        String url = url("/file?whole=" + System.nanoTime());
        File dir = tmp.newFolder("whole");
        Downloads listener = new Downloads();
        loader.addTask(url, dir.getPath(), "whole.bin", listener);
        Host.until(() -> listener.has("success") || listener.has("failure"));
        assertTrue(listener.events.toString(), listener.has("success"));
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "whole.bin").toPath()));
    }

    @Test
    public void multiThreadDeleteAllClearsEveryRecord() throws Exception {
        MTFileDownLoader loader = new MTFileDownLoader();
        String url = url("/file?all=" + System.nanoTime());
        Downloads listener = new Downloads();
        loader.addTask(url, tmp.newFolder("all").getPath(), "all.bin", listener);
        Host.until(() -> listener.has("success"));
        // A download that finishes on its own must not also report stop.
        assertFalse("a finished download reports success alone", listener.has("stop"));
        assertEquals(content.length, loader.getFileSize(url));
        // After deleteAllDownloadRecord, both the size and the progress of this URL read as 0.
        loader.deleteAllDownloadRecord();
        assertEquals(0, loader.getFileSize(url));
        assertEquals(0, loader.getDownloadSize(url));
    }

    /** Records each upload callback as text. */
    private static class Uploads implements FileUploaderListener {
        /**
         * Callbacks may come from upload threads, so events is a copy-on-write list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(String url, String filePath, String result, int uploadSize, int fileSize) {
            events.add("success " + result + " " + uploadSize + "/" + fileSize);
        }

        @Override
        public void onFialure(String filePath) {
            events.add("failure");
        }

        @Override
        public void onStart(String filePath) {
            events.add("start");
        }

        @Override
        public void onStop(String filePath) {
            events.add("stop");
        }

        @Override
        public void onUpdate(String url, String filePath, int uploadSize, int fileSize) {
            events.add("update");
        }

        boolean has(String event) {
            return events.stream().anyMatch(e -> e.startsWith(event));
        }
    }

    /**
     * Returns the first size bytes of content. The size in the name keeps several files apart
     * within one test, because TemporaryFolder.newFile refuses an existing name.
     */
    private File upFile(int size) throws IOException {
        File file = tmp.newFile("up" + size + ".bin");
        Files.write(file.toPath(), Arrays.copyOf(content, size));
        return file;
    }

    /** The multipart parts of a body, by field name: the part's headers and its data. */
    private static Map<String, String[]> parts(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one character, so binary file data survives. It is compared
        // with latin1 of the file.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        assertTrue(text, text.endsWith("--" + boundary + "--\r\n"));
        Map<String, String[]> parts = new HashMap<>();
        // The closing "--boundary--\r\n" must be present and is cut off first. The rest is split
        // on "--boundary\r\n", with the boundary quoted because split takes a regex. The empty
        // piece before the first delimiter is skipped.
        String[] pieces = text.substring(0, text.length() - ("--" + boundary + "--\r\n").length()).split("--" + Pattern.quote(boundary) + "\r\n");
        for (String piece : pieces) {
            if (piece.isEmpty()) {
                continue;
            }
            int split = piece.indexOf("\r\n\r\n");
            String headers = piece.substring(0, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            assertTrue(headers, name.find());
            assertTrue(piece.endsWith("\r\n"));
            // Headers run up to the blank line. The data starts 4 characters later, skipping
            // "\r\n\r\n", and excludes the "\r\n" that ends each part.
            parts.put(name.group(1), new String[] {headers, piece.substring(split + 4, piece.length() - 2)});
        }
        return parts;
    }

    private static String latin1(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void fileUploaderPostsTheFileAndFieldsAsMultipart() throws Exception {
        FileUpLoader uploader = new FileUpLoader();
        File file = upFile(100 * 1024);
        Uploads listener = new Uploads();
        uploader.addTask(url("/upload"), file, "{\"user\":1}", listener);
        assertTrue(uploader.isTaskExist(url("/upload"), file.getPath()));
        // A task is keyed by URL and file path together, so another URL with the same file is a
        // separate task.
        assertFalse(uploader.isTaskExist(url("/upload/other"), file.getPath()));
        Host.until(() -> listener.has("success"));
        assertEquals("start", listener.events.get(0));
        assertTrue(listener.has("update"));
        assertEquals("success stored\r\nid=42\r\n " + file.length() + "/" + file.length(), listener.events.get(listener.events.size() - 1));

        // The boundary is the text after "boundary=" (9 characters) in the Content-Type header.
        String boundary = uploadType.substring(uploadType.indexOf("boundary=") + 9);
        Map<String, String[]> parts = parts(uploaded, boundary);
        assertEquals("{\"user\":1}", parts.get("data")[1]);
        assertTrue(parts.get("fileupload")[0].contains("filename=\"" + file.getName() + "\""));
        assertEquals(latin1(Files.readAllBytes(file.toPath())), parts.get("fileupload")[1]);
        assertTrue(uploader.isUploadSuccess(url("/upload"), file.getPath()));

        Map<String, String> params = new HashMap<>();
        params.put("a", "1");
        params.put("b", "two");
        Uploads second = new Uploads();
        // This overload sends each map entry as its own field. The file goes under the given field
        // name with the given file name.
        uploader.addTask(url("/upload"), params, file, "named.bin", "photo", second);
        Host.until(() -> second.has("success"));
        parts = parts(uploaded, uploadType.substring(uploadType.indexOf("boundary=") + 9));
        assertEquals("1", parts.get("a")[1]);
        assertEquals("two", parts.get("b")[1]);
        assertTrue(parts.get("photo")[0].contains("filename=\"named.bin\""));
    }

    @Test
    public void fileUploaderFailsOnRefusalOrMissingFile() throws Exception {
        FileUpLoader uploader = new FileUpLoader();
        Uploads refused = new Uploads();
        uploader.addTask(url("/upload/refuse"), upFile(10), "x", refused);
        Host.until(() -> refused.has("failure"));
        Uploads missing = new Uploads();
        // With no parameters and a file that does not exist, the upload must fail without ever
        // reporting start.
        uploader.addTask(url("/upload"), null, new File(tmp.getRoot(), "none.bin"), "none.bin", "f", missing);
        Host.until(() -> missing.has("failure"));
        assertFalse(missing.has("start"));
    }

    @Test
    public void fileUploaderStopsBetweenChunksStartsAgainAndRemoves() throws Exception {
        hold = true;
        FileUpLoader uploader = new FileUpLoader();
        File file = tmp.newFile("big.bin");
        // 16 MB of zeros is large enough that, while the server holds off reading, the client's
        // writes block partway.
        Files.write(file.toPath(), new byte[16 * 1024 * 1024]);
        Uploads listener = new Uploads();
        uploader.addTask(url("/upload"), file, "x", listener);
        Host.until(() -> listener.has("update"));
        uploader.stopTask(url("/upload"), file.getPath());
        release.countDown();
        Host.until(() -> listener.has("stop") && uploaded != null);
        assertFalse(listener.has("success"));
        assertTrue(uploaded.length < file.length());

        hold = false;
        // Starting the same task again must run it through to success. removeTask then leaves no
        // tasks.
        uploader.startTask(url("/upload"), file.getPath());
        Host.until(() -> listener.has("success"));
        uploader.removeTask(url("/upload"), file.getPath());
        assertEquals(0, uploader.getAllTaskSize());
    }

    /** A raw HTTP peer: reads the request by its Content-Length, answers with the given status line and closes. */
    private static class RawServer implements AutoCloseable {
        final ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        volatile String headers;
        volatile byte[] body;

        RawServer(String status, CountDownLatch holdUntil) throws IOException {
            Thread thread = new Thread(() -> {
                try (Socket client = socket.accept()) {
                    InputStream in = client.getInputStream();
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    // Reads one byte at a time until the blank line, so that no body bytes are
                    // consumed with the headers.
                    while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                        head.write(in.read());
                    }
                    headers = head.toString("ISO-8859-1");
                    // When a latch is given, the body is left unread until the latch opens. This
                    // lets a test stop a large upload while it is blocked.
                    if (holdUntil != null) {
                        await(holdUntil);
                    }
                    Matcher m = Pattern.compile("Content-Length: (\\d+)").matcher(headers);
                    m.find();
                    // Reads exactly Content-Length bytes. The body therefore has to be as long as
                    // the upload declared, or this read ends early at end of stream.
                    body = in.readNBytes(Integer.parseInt(m.group(1)));
                    // The reply has no Content-Length and closes the connection. The client reads
                    // to the end, and the tests expect "last line" as the result.
                    client.getOutputStream().write((status + "\r\nConnection: close\r\n\r\nfirst line\r\nlast line").getBytes());
                } catch (IOException e) {
                    // the client went away
                }
            });
            // A daemon thread cannot keep the JVM alive if a client never connects.
            thread.setDaemon(true);
            thread.start();
        }

        String url() {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/socket/up";
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    @Test
    public void socketUploaderWritesAWellFormedBodyOfItsContentLength() throws Exception {
        try (RawServer raw = new RawServer("HTTP/1.1 200 OK", null)) {
            File file = upFile(50 * 1024);
            Map<String, String> params = new HashMap<>();
            params.put("token", "abc");
            Uploads listener = new Uploads();
            new SocketFileUpLoader().addTask(raw.url(), params, file, "s.bin", "file", listener);
            Host.until(() -> listener.has("success"));
            assertEquals("success last line " + file.length() + "/" + file.length(), listener.events.get(listener.events.size() - 1));
            // The request line must carry the URL's path and HTTP/1.1.
            assertTrue(raw.headers.startsWith("POST /socket/up HTTP/1.1\r\n"));
            // The boundary is taken from the raw headers, up to the first whitespace.
            Matcher type = Pattern.compile("boundary=(\\S+)").matcher(raw.headers);
            assertTrue(type.find());
            Map<String, String[]> parts = parts(raw.body, type.group(1));
            assertEquals("abc", parts.get("token")[1]);
            assertTrue(parts.get("file")[0].contains("filename=\"s.bin\""));
            assertEquals(latin1(Files.readAllBytes(file.toPath())), parts.get("file")[1]);
        }
    }

    @Test
    public void socketUploaderSendsTheQueryAndEndsWithTheAnswerOfAnHttp11Server() throws Exception {
        Uploads listener = new Uploads();
        new SocketFileUpLoader().addTask(url("/upload?user=7"), upFile(1000), "s.bin", "file", "device", listener);
        Host.until(() -> listener.has("success"));
        // Against the HttpServer, the query string of the upload URL must reach the server
        // unchanged.
        assertEquals("user=7", uploadQuery);
        try (RawServer raw = new RawServer("HTTP/1.1 200 OK", null)) {
            Uploads bare = new Uploads();
            new SocketFileUpLoader().addTask("http://127.0.0.1:" + raw.socket.getLocalPort() + "?user=8", upFile(2000), "s.bin", "file", "device", bare);
            Host.until(() -> bare.has("success"));
            // A URL with no path still has to produce a request line starting with "/" followed by
            // the query.
            assertTrue(raw.headers, raw.headers.startsWith("POST /?user=8 HTTP/1.1\r\n"));
        }
    }

    @Test
    public void socketUploaderFailsOnRefusalAndStopsBetweenChunks() throws Exception {
        try (RawServer raw = new RawServer("HTTP/1.1 500 Server Error", null)) {
            Uploads refused = new Uploads();
            new SocketFileUpLoader().addTask(raw.url(), upFile(1000), "s.bin", "file", "device", refused);
            // A 500 status line must be reported as a failure.
            Host.until(() -> refused.has("failure"));
        }
        CountDownLatch held = new CountDownLatch(1);
        try (RawServer raw = new RawServer("HTTP/1.1 200 OK", held)) {
            File file = tmp.newFile("big.bin");
            Files.write(file.toPath(), new byte[16 * 1024 * 1024]);
            SocketFileUpLoader uploader = new SocketFileUpLoader();
            Uploads listener = new Uploads();
            uploader.addTask(raw.url(), file, "device", listener);
            Host.until(() -> listener.has("update"));
            uploader.stopTask(raw.url(), file.getPath());
            // The latch opens only after stopTask, so the stop lands while the writes are blocked.
            // The server then reads what arrived and answers.
            held.countDown();
            Host.until(() -> listener.has("stop"));
            assertFalse(listener.has("success"));
        }
    }
}
