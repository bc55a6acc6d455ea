/*
 * Blocking HTTPS client that sends GET or POST requests and returns the whole response body as a
 * String. A default header map is built in the constructor and merged by setRequestProperty, and
 * fetchReqMap applies it to every connection. Each request method configures the connection,
 * writes any body, then reads lines using the response encoding. The request encoding matters only
 * for the String post. The static getInputStreamByPost is independent, sending form-encoded
 * parameters over any HTTP connection.
 */
package com.torlaren.network.connect.httpconnect;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

@Deprecated
public class HttpConnection {
    private final String TAG = HttpConnection.class.getSimpleName();
    /**
     * Applied only as the read timeout of doGet and doPost, and no connect timeout is set there.
     */
    private final int mTimeout = 30000;
    private Map<String, String> mReqProperty = null;// 请求头信息
    private String mReqEncode = "UTF-8";// 请求头编码方式
    private String mRespEncode = "UTF-8";// 响应数据编码方式

    public HttpConnection() {
        System.getProperty("javax.net.ssl.trustStore");

        mReqProperty = new HashMap<String, String>();
        // Every request sends this header unless setRequestProperty supplies a Content-Type entry,
        // since putAll overwrites equal keys.
        mReqProperty.put("Content-Type", "text/xml");
    }

    public void setRequestProperty(Map<String, String> reqMap) {
        mReqProperty.putAll(reqMap);
    }

    /**
     * doGet
     *
     * @throws IOException             说明：发送get请求，获得返回值
     */
    public String doGet(String url) throws IOException {
        String result = "";
        // The cast requires an https URL, because an http URL yields a plain HttpURLConnection and
        // a ClassCastException.
        HttpsURLConnection mHttpConn = (HttpsURLConnection) new URL(url).openConnection();
        /** 根据map设置http请求 */
        fetchReqMap(mHttpConn);
        mHttpConn.setReadTimeout(mTimeout);
        mHttpConn.setDoOutput(false);
        mHttpConn.setDoInput(true);
        mHttpConn.setRequestMethod("GET");
        mHttpConn.setUseCaches(false);
        /** 读取服务器返回的消息 */
        try {
            // An error status such as 404 makes getInputStream throw IOException, which propagates
            // to the caller after disconnect.
            InputStream mInputStrm = mHttpConn.getInputStream();
            BufferedReader mReader = new BufferedReader(new InputStreamReader(
                    mInputStrm, getmRespEncode()));// 编码默认是UTF-8
            String str;
            while ((str = mReader.readLine()) != null) {
                // Every line, the last included, gets a CRLF appended, so a body "a\nb" becomes
                // "a\r\nb\r\n", and an empty body gives "".
                result += str + "\r\n";
            }
            mReader.close();
        } finally {
            // Released on an error status or a failed read too.
            mHttpConn.disconnect();
        }
        return result;
    }

    /**
     * doPost
     *
     * @throws IOException             说明：发送post请求，获得返回值
     */
    public String doPost(String url, byte[] msg) throws IOException {
        String result = "";
        HttpsURLConnection mHttpConn = (HttpsURLConnection) new URL(url).openConnection();
        fetchReqMap(mHttpConn);
        mHttpConn.setReadTimeout(mTimeout);
        mHttpConn.setDoOutput(true);
        mHttpConn.setDoInput(true);
        mHttpConn.setRequestMethod("POST");
        mHttpConn.setUseCaches(false);
        /** 发送数据 针对于不同数据形式有不同编码方式 */
        OutputStream os = mHttpConn.getOutputStream();
        os.write(msg);
        os.close();
        /** 千万小心，别把writeBytes当成write */
        /** 读取服务器返回的消息 */
        try {
            InputStream mInputStrm = mHttpConn.getInputStream();
            BufferedReader mReader = new BufferedReader(new InputStreamReader(
                    mInputStrm, getmRespEncode()));
            String str;
            while ((str = mReader.readLine()) != null) {
                result += str + "\r\n";
            }
            mReader.close();
        } finally {
            mHttpConn.disconnect();
        }
        return result;
    }

    /**
     * doPost
     *
     * @throws IOException String
     *                     说明：以文件内容发送post请求，获得返回值
     */
    public String doPost(String url, File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        // The whole file is held in memory, with its length cast to int.
        byte[] filebuf = new byte[(int) file.length()];
        fis.read(filebuf);
        fis.close();
        return doPost(url, filebuf);
    }

    /**
     * doPost
     *
     * @throws IOException String
     *                     说明：以字符串形式发送post请求，获得返回值
     */
    public String doPost(String url, String msg) throws IOException {
        // The text is encoded with mReqEncode, which is UTF-8 by default.
        return doPost(url, msg.getBytes(getmReqEncode()));
    }

    private void fetchReqMap(HttpsURLConnection mHttpConn) {
        for (String key : mReqProperty.keySet()) {
            /** 设置请求头属性属性 */
            mHttpConn
                    .setRequestProperty(key, mReqProperty.get(key));
        }
    }

    /**
     * 根据URL发送请求 方式POST 返回输入流
     */
    public static InputStream getInputStreamByPost(String path,
                                                   Map<String, String> params, String encode) throws Exception {
        // 得到参数字符串 key值与value组合的字符串
        StringBuffer sb = new StringBuffer();
        // Values are URL-encoded with the given charset, but keys are appended as is. For {a: "x
        // y"} this builds "a=x+y&", and the trailing & is removed below. An empty map makes
        // deleteCharAt(-1) throw StringIndexOutOfBoundsException.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue(), encode));
            sb.append("&");
        }
        String data = sb.deleteCharAt(sb.length() - 1).toString();

        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 创建链接对象

        conn.setDoOutput(true);
        conn.setDoInput(true);
        // 设置post请求
        conn.setRequestMethod("POST");
        // 不使用缓存
        conn.setUseCaches(false);
        // 是否 重定向
        conn.setInstanceFollowRedirects(true);
        // 连接超时时间
        conn.setConnectTimeout(6000);
        // 属性
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded"); // 内容类型
        conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
        conn.setRequestProperty("Charset", "UTF-8");

        DataOutputStream dos = new DataOutputStream(conn.getOutputStream()); // 输出流
        // writeBytes keeps only the low byte of each char, and the URL-encoded values fit in that.
        dos.writeBytes(data);
        // 强制清空缓存
        dos.flush();
        dos.close();
        // Any status other than 200, including other 2xx codes, gives null. On success the caller
        // owns the stream, and the connection is left open so it stays readable.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 请求成功
            return conn.getInputStream();
        }
        return null;

    }

    /**
     * 得到请求服务器的编码
     */
    public String getmReqEncode() {
        return mReqEncode;
    }

    /**
     * 设置请求服务器的编码
     */
    public void setmReqEncode(String mReqEncode) {
        this.mReqEncode = mReqEncode;
    }

    /**
     * 返回结果编码
     */
    public String getmRespEncode() {
        return mRespEncode;
    }

    /**
     * 设置返回结果编码
     */
    public void setmRespEncode(String mRespEncode) {
        this.mRespEncode = mRespEncode;
    }
}
