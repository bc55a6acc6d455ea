/*
 * Exercises the storage, crypto, file and logging helpers under Robolectric, so that Android calls
 * such as shared preferences and android.util.Log run against shadows. Each test builds its own
 * input, often under a per-test temporary folder, and checks the result by reading it back. Reads
 * go through a second instance or the real file system, or through ShadowLog for the log output.
 * The log test switches L's debug mode off and turns it back on in a finally block, so tests that
 * run later still see logging enabled.
 */
package com.torlaren.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.torlaren.common.data.cache.FileCache;
import com.torlaren.common.data.cache.SPrefHelper;
import com.torlaren.common.encrypt.CommonAES;
import com.torlaren.common.encrypt.CommonDESCoder;
import com.torlaren.common.encrypt.DESCoder;
import com.torlaren.common.encrypt.MD5;
import com.torlaren.common.file.FileFormate;
import com.torlaren.common.file.FileUtils;
import com.torlaren.common.file.model.FileModel;
import com.torlaren.common.log.L;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** SPrefHelper, FileCache, the encryption classes, FileUtils, FileFormate and L. */
@RunWith(RobolectricTestRunner.class)
public class StorageCryptoFileTest {

    /**
     * JUnit creates a fresh, empty root for each test and deletes it afterwards. The listing test
     * depends on this, because it expects exactly the names it creates itself.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sPrefHelperKeepsEachTypeUntilRemovedOrCleared() {
        SPrefHelper pref = new SPrefHelper("test_pref");
        pref.put("b", true);
        pref.put("s", "text");
        pref.put("i", 7);
        pref.put("l", 1L << 40);
        pref.put("f", 1.5f);
        // A second instance opened with the same name must see the values written through the
        // first one. This shows the values are kept by name, not held in the object.
        SPrefHelper again = new SPrefHelper("test_pref");
        assertTrue(again.getBoolean("b"));
        assertEquals("text", again.getString("s"));
        assertEquals(7, again.getInt("i"));
        assertEquals(1L << 40, again.getLong("l"));
        assertEquals(1.5f, again.getFloat("f"), 0f);

        // The removal is made through one instance and checked through the other, in both
        // directions.
        again.remove("s");
        assertFalse(pref.contains("s"));
        assertNull(pref.getString("s"));
        assertTrue(pref.contains("i"));
        pref.clear();
        assertFalse(again.contains("i"));
        assertEquals(0, again.getInt("i"));
        assertFalse(again.getBoolean("b"));
    }

    @Test
    public void fileCacheReadsBackWhatItWrote() throws IOException {
        FileCache<String, HashMap<String, Integer>> cache = new FileCache<>();
        HashMap<String, Integer> value = new HashMap<>();
        value.put("a", 1);
        // The sub/dir parent folders do not exist yet, so put must create them before writing the
        // file.
        String path = new File(tmp.getRoot(), "sub/dir/cache.obj").getPath();
        cache.put(path, value);
        assertEquals(value, cache.get(path));
        // This check relies on isOpen, which lists /proc/self/fd and therefore only works on
        // Linux.
        assertFalse("the cache file is closed after reading", isOpen(new File(path)));
        // A cache file that does not exist gives null instead of an exception.
        assertNull(cache.get(new File(tmp.getRoot(), "missing.obj").getPath()));
    }

    /** Whether this process holds a descriptor of the file (Linux). */
    private static boolean isOpen(File file) throws IOException {
        // toRealPath resolves any symbolic links in the temporary path. Without this, the target
        // would not compare equal to the absolute real paths that readSymbolicLink returns for the
        // descriptors.
        Path target = file.toPath().toRealPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                // A descriptor can close between listing and reading the link, for example the
                // directory stream's own descriptor. Such entries are skipped.
                try {
                    if (Files.readSymbolicLink(fd).equals(target)) {
                        return true;
                    }
                } catch (IOException e) {
                    // closed while listing
                }
            }
        }
        return false;
    }

    @Test
    public void md5GivesKnownDigests() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.toMd5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.toMd5(""));
        byte[] big = new byte[50 * 1024];
        Arrays.fill(big, (byte) 'a');
        // Both variants get the same 51,200 bytes, so the stream digest must match the one-shot
        // string digest. US-ASCII decoding turns each byte into exactly one character.
        assertEquals(MD5.toMd5(new String(big, StandardCharsets.US_ASCII)), MD5.getMD5(new ByteArrayInputStream(big)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5(new ByteArrayInputStream("abc".getBytes())));
    }

    @Test
    public void aesRoundTripsThroughUpperCaseHex() {
        String hex = CommonAES.encrypt("key", "hello 世界");
        // The expected output is exactly 32 uppercase hex digits, which is 16 bytes or one AES
        // block. "hello " is 6 UTF-8 bytes and the two CJK characters are 3 bytes each, so the 12
        // bytes fit in that single block.
        assertTrue(hex, hex.matches("[0-9A-F]{32}"));
        assertEquals("hello 世界", CommonAES.decrypt("key", hex));
        // A wrong key must not give back the original text.
        assertNotEquals("hello 世界", CommonAES.decrypt("other", hex));
        // "01" gives 1 and "AB" gives 0xAB, which is stored as the signed byte -85.
        assertArrayEquals(new byte[] {1, (byte) 0xAB}, CommonAES.parseHexStr2Byte("01AB"));
    }

    @Test
    public void desCodersAgreeAndRoundTrip() throws Exception {
        String key = "12345678";
        String data = "{\"versionCode\":\"1\"}";
        String withKeyAsIv = CommonDESCoder.encrypt(key, data);
        // The two-argument form must equal the three-argument form with the key also used as the
        // IV.
        assertEquals(withKeyAsIv, CommonDESCoder.encrypt(key, key, data));
        assertEquals(data, CommonDESCoder.decrypt(key, withKeyAsIv));
        String otherIv = CommonDESCoder.encrypt(key, "87654321", data);
        assertNotEquals(withKeyAsIv, otherIv);
        assertEquals(data, CommonDESCoder.decrypt(key, "87654321", otherIv));

        byte[] raw = DESCoder.encrypt(key.getBytes(), data.getBytes(), key.getBytes());
        // The Base64 text of DESCoder's raw bytes must equal CommonDESCoder's output. Both sides
        // are trimmed so that a trailing line break added by the encoder does not matter.
        assertEquals(withKeyAsIv.trim(), CommonDESCoder.encryptBASE64(raw).trim());
        assertArrayEquals(data.getBytes(), DESCoder.decrypt(key.getBytes(), raw, key.getBytes()));
        assertArrayEquals(raw, DESCoder.encrypt(key, data, key));
    }

    @Test
    public void fileUtilsNamesTypesAndExistence() throws IOException {
        // The type is the text after the last dot. With no dot the whole name comes back, and a
        // trailing dot gives "".
        assertEquals("gz", FileUtils.getFileType("a.tar.gz"));
        assertEquals("", FileUtils.getFileType("a."));
        assertEquals("noext", FileUtils.getFileType("noext"));
        assertEquals("", FileUtils.getFileType(""));
        assertEquals("c.txt", FileUtils.getFileName("x/y/c.txt"));
        assertEquals("plain", FileUtils.getFileName("plain"));
        // A blank path gives an empty name.
        assertEquals("", FileUtils.getFileName(" "));
        assertFalse(FileUtils.isExistFile(null));
        assertFalse(FileUtils.isExistFile("  "));
        File dir = new File(tmp.getRoot(), "a/b");
        assertFalse(FileUtils.isExistFile(dir.getPath()));
        FileUtils.createFileIfNotExist(dir.getPath());
        assertTrue(FileUtils.isExistFile(dir.getPath()));

        FileUtils utils = new FileUtils();
        // 1024 stays in bytes, so the KB unit only starts above 1024. At 1536 the result is 1.5 KB
        // with one decimal, formatted in the default locale, so the decimal separator may be a
        // comma. MB and GB values show no decimals, as the extra byte in 2 MB + 1 shows.
        assertEquals("1024B", utils.getFileLength(1024));
        assertEquals(String.format(Locale.getDefault(), "%.1fKB", 1.5), utils.getFileLength(1536));
        assertEquals("2MB", utils.getFileLength(2 * 1024 * 1024 + 1));
        assertEquals("3GB", utils.getFileLength(3.0 * 1024 * 1024 * 1024));
    }

    @Test
    public void fileUtilsCopiesSavesClearsAndDeletes() throws IOException {
        File root = tmp.getRoot();
        byte[] bytes = new byte[300 * 1024];
        // The seed of 1 makes the 300 KB of data the same on every run.
        new java.util.Random(1).nextBytes(bytes);
        FileUtils.saveFileByByte(root.getPath(), "bytes.bin", bytes);
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "bytes.bin").toPath()));
        FileUtils.saveFileByIn(new ByteArrayInputStream(bytes), root.getPath() + "/in/", "stream.bin");
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "in/stream.bin").toPath()));
        FileUtils.saveFileByIn(new ByteArrayInputStream(bytes), new File(root, "deep/x/y.bin").getPath());
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "deep/x/y.bin").toPath()));
        new FileUtils().copyFile(new File(root, "bytes.bin").getPath(), new File(root, "copy.bin").getPath());
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "copy.bin").toPath()));

        FileUtils.clearFiles(root.getPath());
        assertFalse(new File(root, "copy.bin").exists());
        assertTrue("a non-empty folder stays", new File(root, "deep/x/y.bin").exists());
        FileUtils.deleteFiles(new File(root, "deep").getPath());
        assertFalse(new File(root, "deep").exists());
    }

    @Test
    public void getFilesListsFoldersFirstEachSortedWithoutCase() throws IOException {
        File root = tmp.getRoot();
        for (String dir : new String[] {"b_dir", "A_dir"}) {
            new File(root, dir).mkdir();
        }
        for (String file : new String[] {"zeta.txt", "Alpha.txt", ".hidden", "beta.txt"}) {
            new File(root, file).createNewFile();
        }
        List<String> names = new ArrayList<>();
        for (FileModel model : FileUtils.getFiles(root.getPath())) {
            names.add(model.getName());
        }
        // The expected order is folders first, then files, each group sorted. The dot-file
        // ".hidden" is left out.
        assertEquals(Arrays.asList("A_dir", "b_dir", "Alpha.txt", "beta.txt", "zeta.txt"), names);
        // A path that names a file rather than a folder gives an empty list.
        assertTrue(FileUtils.getFiles(new File(root, "zeta.txt").getPath()).isEmpty());
    }

    @Test
    public void fileFormateConvertsStringsStreamsAndFiles() throws IOException {
        // The newline in "a\nb" is dropped on the way back, giving "ab".
        assertEquals("ab", FileFormate.inputStream2String(FileFormate.string2InputStream("a\nb")));
        File file = new File(tmp.getRoot(), "f.txt");
        FileFormate.inputstream2File(FileFormate.string2InputStream("content"), file);
        InputStream in = FileFormate.file2InputStream(file);
        assertEquals("content", FileFormate.inputStream2String(in));
        // A missing file gives null instead of an exception.
        assertNull(FileFormate.file2InputStream(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void logWritesAtEachLevelOnlyInDebugMode() {
        ShadowLog.clear();
        L.v("T", "v");
        L.d("T", "d");
        L.i("T", (Object) null);
        // Called with a class, w logs under the class's simple name. So tag "T" collects only four
        // entries: VERBOSE, DEBUG, INFO and ERROR.
        L.w(StorageCryptoFileTest.class, "w");
        L.e("T", "e");
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            levels.add(item.type);
        }
        assertEquals(Arrays.asList(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.ERROR), levels);
        assertEquals("null", ShadowLog.getLogsForTag("T").get(2).msg);
        assertEquals(1, ShadowLog.getLogsForTag("StorageCryptoFileTest").size());

        // With debug mode off, neither e nor d reaches the log.
        L.init(false);
        try {
            L.e("Off", "e");
            L.d("Off", "d");
            assertTrue(ShadowLog.getLogsForTag("Off").isEmpty());
        } finally {
            // This restores debug mode so that later tests still get output.
            L.setDebugMode(true);
        }
    }
}
