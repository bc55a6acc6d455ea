/*
 * Stand-in for the app's API server, which cannot be had. JDK only. It serves what the app asks of
 * it, from what BaseRequest sends:
 *  - POST /interfaces/app/update: checks auth = MD5(ver + timeline + authKey), decrypts datas the way
 *    CommonDESCoder encrypts it (DES/CBC/PKCS5Padding, the key as IV, Base64), and compares the
 *    client's versionCode with the newest version served here;
 *  - GET /download/<ver>.apk: the newest version's file, with its Content-Length.
 * authKey, the DES key and the address (R.string.domain) come from the app's own strings file.
 *
 * Run: java stubs/server/stub/ApiServer.java <newest versionCode> <file> [strings.xml]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ApiServer {

    public static final String STRINGS = "src/main/res/values/strings.xml";

    private final HttpServer server;
    private final String domain;
    private final String authKey;
    private final String desKey;
    private final int newestVersion;
    private final File file;

    public ApiServer(File strings, int newestVersion, File file) throws IOException {
        String xml = Files.readString(strings.toPath());
        domain = string(xml, "domain");
        authKey = string(xml, "authKey");
        desKey = string(xml, "des_key");
        this.newestVersion = newestVersion;
        this.file = file;
        URI uri = URI.create(domain);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/" + string(xml, "update_url"), this::update);
        server.createContext("/download/", this::download);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String string(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(xml);
        if (!m.find()) {
            throw new IllegalArgumentException("no string " + name);
        }
        return m.group(1);
    }

    private void update(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"code\":\"405\",\"desc\":\"POST only\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String auth = md5(form.get("ver") + form.get("timeline") + authKey);
        if (!auth.equals(form.get("auth"))) {
            reply(exchange, 200, "{\"code\":\"401\",\"desc\":\"签名错误\"}");
            return;
        }
        Matcher versionCode;
        try {
            versionCode = Pattern.compile("\"versionCode\":\"(\\d+)\"").matcher(decrypt(form.get("datas")));
        } catch (Exception e) {
            reply(exchange, 200, "{\"code\":\"400\",\"desc\":\"数据无法解密\"}");
            return;
        }
        if (!versionCode.find()) {
            reply(exchange, 200, "{\"code\":\"400\",\"desc\":\"缺少versionCode\"}");
        } else if (Integer.parseInt(versionCode.group(1)) >= newestVersion) {
            reply(exchange, 200, "{\"code\":\"209\",\"desc\":\"已是最新版本\"}");
        } else {
            reply(exchange, 200, "{\"code\":\"1\",\"desc\":\"\",\"retdata\":{\"ver\":\"" + newestVersion
                    + "\",\"url\":\"" + domain + "download/" + newestVersion + ".apk\",\"desc\":\"版本" + newestVersion + "\"}}");
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/download/" + newestVersion + ".apk")) {
            reply(exchange, 404, "not found");
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private String decrypt(String datas) throws Exception {
        byte[] key = desKey.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(datas)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(new File(args.length > 2 ? args[2] : STRINGS), Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("stand-in API server at " + server.domain + ", newest version " + args[0]);
    }
}
