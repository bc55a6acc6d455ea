/*
 * Downloads one URL into a directory with several worker threads, each filling one fixed-size
 * block of a temporary file, and stores each thread's progress through MTFileService so that an
 * interrupted download can resume. The object is itself a Thread: run() checks for a stop and for
 * network, reloads the stored total and downloaded lengths, drops stale records, asks the server
 * for the size if it is unknown, and then download() starts MTDownloadThread workers and polls
 * them. Workers' bytes come back through append(), which counts them and renames the temp file on
 * completion, and through update(), which stores per-thread positions. Each start, progress,
 * finish and stop event becomes a Message for the Handler, which passes it to the listeners.
 */
package com.torlaren.network.file.download.multthread;

import static com.torlaren.network.file.download.FileDownloadConstant.*;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torlaren.network.NetWorkApp;
import com.torlaren.network.connect.common.NetWorkStatus;
import com.torlaren.common.encrypt.MD5;
import com.torlaren.network.file.download.FileDownloaderListener;
import com.torlaren.network.log.NetWorkL;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载逻辑
 *
 */
public class MTFileDownload extends Thread {
    private static final String TAG = MTFileDownload.class.getSimpleName();
    /**
     * Used by the three shorter constructors; only the five-argument constructor takes the thread
     * count from the caller.
     */
    private static final int DEF_THREAD_NUM = 3;//默认启用线程数
    private String mUrl;//下载路径
    private String mDir;//下载保存到的目录
    private String mFileName;//文件名
    private Handler mHandler;//监听器的handler
    private File mSaveFile;//保存文件
    /**
     * Named from the MD5 of the URL plus TEMP_FILE_TYPE, so the same URL maps to the same temp
     * file on every run and a later run resumes into it.
     */
    private File mSaveTempFile;//临时保存文件
    /* 当前文件总大小和已下载文件总大小 */
    private int mFileSize = 0;
    /**
     * Sum of the bytes reported to append(); it changes only inside synchronized append() and
     * through run()'s resets, and completion is detected when it reaches mFileSize.
     */
    private int mDownloadSize = 0;

    /**
     * Keys are 1-based thread ids (1 to the thread count), and values are the bytes that thread
     * has written within its own block; update() writes it under the lock while download() reads
     * it without the lock.
     */
    private Map<Integer, Integer> mData = new ConcurrentHashMap<Integer, Integer>();//缓存各线程下载记录
    /**
     * Rounded up so the blocks cover the whole file: 10 bytes over 3 threads gives 4, so the last
     * block holds only 2.
     */
    private int mBlock;//每条线程下载的大小
    private MTDownloadThread[] mThreads;  //下载线程数组

    /**
     * Set by stopDownLoad(), by onFinish() and on completion in append(); run() checks it between
     * steps to give up the job.
     */
    private boolean isStopDownLoad;//用户是否主动停止下载
    /**
     * Baseline for progress events: onUpdate fires only when the bytes since this mark reach
     * UPDATE_PERCENT of the file.
     */
    private int mDownloadOffset = 0;//上次通知进度时的已下载大小
    /**
     * Iterated by the Handler for each event; changed through the constructor, addListener,
     * removeListener and clearListeners.
     */
    private List<FileDownloaderListener> mListeners = new ArrayList<FileDownloaderListener>();//下载事件监听器
    private boolean isRunnning;//下载是否正在运行
    /**
     * Shared singleton, so every database call from every download goes through the same lock.
     */
    private MTFileService mMTFileService;//业务管理器

    /**
     * @param fileUrl 下载路径
     * @param dir     下载保存到的目录
     * @param fileName 文件名
     * @param threadNum 线程数量
     * @param listeners  下载事件监听器
     */
    protected MTFileDownload(String fileUrl, String dir, String fileName, int threadNum, List<FileDownloaderListener> listeners) {
        mDir = dir;//目录
        mUrl = fileUrl;//url
        mFileName = fileName;//文件名

        // The caller's entries are copied into this object's own list, so later changes to the
        // caller's list don't reach this download.
        mListeners.clear();//清空监听器缓存
        if (listeners != null) {
            mListeners.addAll(listeners);//添加新的监听器
        }

        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // that thread needs a Looper, and listener callbacks are delivered on it.
        mHandler = getListenerHandler();//获取监听器对应的handler
        mMTFileService = MTFileService.getInstance();//获取业务管理器对象
        // The directory must exist before the temp file can be created below.
        createFileIfNotExist(dir);//创建保存的文件夹
        mThreads = new MTDownloadThread[threadNum];//启动线程数量
        mSaveFile = new File(dir, mFileName);//保存文件
        mSaveTempFile = new File(dir, MD5.toMd5(mUrl) + TEMP_FILE_TYPE);    //保存临时下载的数据文件

        //如果保存文件不存在则新建临时文件
        if (!mSaveFile.exists()) {
            // A failure to create the temp file is only printed; run() later treats an empty temp
            // file as lost progress and starts over.
            try {
                mSaveTempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param fileUrl 下载路径
     * @param dir     下载保存到的目录
     * @param fileName 文件名
     */
    protected MTFileDownload(String fileUrl, String dir, String fileName) {
        this(fileUrl, dir, fileName, DEF_THREAD_NUM, new ArrayList<FileDownloaderListener>());
    }


    /**
     * @param fileUrl 下载路径
     * @param dir     下载保存到的目录
     * @param fileName 文件名
     * @param listener  下载事件监听器
     */
    protected MTFileDownload(String fileUrl, String dir, String fileName, FileDownloaderListener listener) {
        // Delegates with an empty list, then adds the one listener to this object's list.
        this(fileUrl, dir, fileName, DEF_THREAD_NUM, new ArrayList<FileDownloaderListener>());
        mListeners.add(listener);
    }

    protected MTFileDownload(String fileUrl, String fileSaveFolder, String fileSaveName, List<FileDownloaderListener> listeners) {
        this(fileUrl, fileSaveFolder, fileSaveName, DEF_THREAD_NUM, listeners);
    }

    /**
     * 下载文件任务，异步方式,子线程中
     */
    @Override
    public void run() {
        // Runs the whole job on this thread; each early exit below reports its outcome through
        // onFinish.
        super.run();
        try {
            // 判断是否停止下载
            if (isStopDownLoad) {
                // A download stopped before run() began reports STOP without touching the network.
                onFinish(DOWNLOAD_STOP);
                NetWorkL.d(TAG, "on download stop :" + mUrl);
                return;
            }

            // 判断网络情况
            if (!NetWorkStatus.isNetworkAvailable(NetWorkApp.getApplication())) {
                // Without a network nothing is read from the database, so the stored progress
                // stays as it was.
                NetWorkL.d(TAG, "no network download file failure");
                onFinish(DOWNLOAD_FAILURE);
                return;
            }

            // Marked running only after the pre-checks; onFinish and stopDownLoad clear it again.
            isRunnning = true;

            // 获取当前文件总长度
            mFileSize = mMTFileService.getTotalLengthByUrl(mUrl);
            // Sums the per-thread positions stored for this URL; 0 when nothing is stored.
            mDownloadSize = mMTFileService.getDownloadLength(mUrl);

            // 文件保存路径
            String savaPath = mMTFileService.getSavePathByUrl(mUrl);
            // The stored save path is only logged; the target file remains mSaveFile from the
            // constructor.
            NetWorkL.d(TAG, "savePath:" + savaPath);

            // 文件下载完成
            if (mFileSize <= mDownloadSize && mFileSize > 0 && mSaveFile.exists()) {
                // The stored sizes say the file is complete and the final file exists, so nothing
                // is fetched.
                onFinish(DOWNLOAD_SUCCESS);
                NetWorkL.d(TAG, "mSaveFile exist download finish:");
            } else {
                // 文件特殊情况处理
                if (mFileSize <= mDownloadSize && mFileSize > 0 && !mSaveFile.exists()) {
                    // The records claim completion but the final file is gone, so both tables are
                    // cleared and both sizes reset, forcing a fresh download.
                    mMTFileService.deleteThread(mUrl);
                    mMTFileService.deletefileinfo(mUrl);
                    mDownloadSize = 0;
                    mFileSize = 0;
                    NetWorkL.d(TAG, "delete download info mFileSize==mDownloadSize mSaveFile not exist");
                }

                // Progress is recorded but the temp file is missing or empty (the constructor
                // recreates a deleted one), so the stored offsets are useless and are dropped.
                if (mFileSize > 0 && mDownloadSize > 0 && mSaveTempFile.length() == 0) {
                    /*文件被删除或找不到*/
                    mMTFileService.deleteThread(mUrl);
                    mMTFileService.deletefileinfo(mUrl);
                    mDownloadSize = 0;
                    mFileSize = 0;
                    NetWorkL.d(TAG, "delete download info mSaveTempFile not exist");
                }

                // 文件开始下载
                onStart();

                // 用户停止下载
                if (isStopDownLoad) {
                    // Checked again because stopDownLoad may be called from another thread while
                    // onStart is posted.
                    onFinish(DOWNLOAD_STOP);
                    return;
                }

                // 获取文件大小
                if (mFileSize <= 0)
                    getFileSizeOnServer();

                // 用户停止下载
                if (isStopDownLoad) {
                    // A second check after the server request, so a stop issued during the size
                    // query starts no workers.
                    onFinish(DOWNLOAD_STOP);
                    return;
                }

                // 文件下载
                download();
            }
        } catch (Exception e) {
            e.printStackTrace();
            NetWorkL.e(TAG, e.getMessage());
            // Any exception while preparing or downloading is reported as failure, unless
            // the download was already stopped or finished (stopDownLoad interrupts the wait in
            // download()), which has been reported.
            if (!isStopDownLoad) {
                onFinish(DOWNLOAD_FAILURE);
            }

        }
    }

    /**
     * 从服务器获取文件大小
     *
     * @throws IOException
     */
    public void getFileSizeOnServer() throws IOException {
        // 构造URL
        URL url = new URL(mUrl);
        // 打开连接
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 设置超时间为20秒
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        // A full GET is sent only to read the headers; the body is never read before the
        // connection is closed.
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        conn.setRequestProperty("Accept-Language", "zh-CN");
        conn.setRequestProperty("Referer", mUrl);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
        conn.setRequestProperty("Connection", "Keep-Alive");

        conn.connect();

        // Logs every header before the status is checked.
        printResponseHeader(conn);

        // For any status other than 200, mFileSize is left as it was, so when run() came here with
        // no stored size, download() sees 0 and reports failure.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // 根据响应获取文件大小
            mFileSize = conn.getContentLength();
            if (mFileSize <= 0) {
                NetWorkL.d(TAG, "server filesize=0");
                mFileSize = 0;
                conn.disconnect();
                return;
            } else {
                //保存文件总大小
                mMTFileService.saveOrUpdateTotalLength(mFileSize, mUrl, mSaveFile.getAbsolutePath());
            }
        }
        conn.disconnect();
    }

    /**
     * 文件下载
     *
     * @return 已下载文件大小
     * @throws Exception
     */
    public int download() throws Exception {
        // Without a known size there is nothing to split into blocks, so failure is reported here.
        if (mFileSize == 0) {
            NetWorkL.d(TAG, "down failure fileSize=0");
            onFinish(DOWNLOAD_FAILURE);
            return 0;
        }
        // 查询下载信息
        Map<Integer, Integer> temp = mMTFileService.getThreadData(mUrl);
        // Resumes from stored positions; the loop merges them into mData over any entries it
        // already holds.
        if (temp.size() > 0) {
            // 之前下载过，把之前下载的数据赋值给data
            for (Map.Entry<Integer, Integer> entry : temp.entrySet()) {
                mData.put(entry.getKey(), entry.getValue());
            }
        }
        // 首次下载
        if (mData.size() != mThreads.length) {
            mData.clear(); // 从头开始下载
            mDownloadSize = 0; // 已下载大小也从头计算
            for (int i = 0; i < mThreads.length; i++) { // 遍历线程
                mData.put(i + 1, 0);
            }
            mMTFileService.deleteThread(mUrl); // 首次下载，删除已下载的线程信息
            mMTFileService.saveThreads(mUrl, mData); // 保存线程信息
        }
        // 计算每条线程下载的数据长度
        mBlock = (mFileSize % mThreads.length) == 0 ? mFileSize / mThreads.length : mFileSize / mThreads.length + 1;

        // One URL object is shared by every worker, including ones restarted in the polling loop.
        URL url = new URL(mUrl);
        // 启动每条线程下载数据
        for (int i = 0; i < mThreads.length; i++) {
            /* 如果当前线程已经下载完成，则不开启线程*/
            if (!(mData.get(i + 1) < mBlock && mDownloadSize < mFileSize)) {
                // A thread whose stored position already reaches mBlock, or any thread once the
                // total is reached, keeps a null slot and is not started: with mBlock 4, a stored
                // 4 means done, while a stored 2 starts a worker given that position.
                mThreads[i] = null;
            } else {
                mThreads[i] = new MTDownloadThread(this, url, mSaveTempFile, mBlock, mData.get(i + 1), i + 1);
                // Priority 7 is above Thread.NORM_PRIORITY (5).
                mThreads[i].setPriority(7);
                mThreads[i].start();
            }
        }
        // Polls until no started worker reports itself unfinished; null slots count as finished.
        boolean notFinished = true;
        while (notFinished) {
            // The sleep is where stopDownLoad's interrupt lands, throwing InterruptedException out
            // of download().
            Thread.sleep(900);
            notFinished = false;
            for (int i = 0; i < mThreads.length; i++) {
                if (mThreads[i] != null && !mThreads[i].isFinish()) {
                    notFinished = true;
                    // A getDownLength of -1 makes the slot get a new worker, started from the
                    // latest position that update() saved in mData.
                    if (mThreads[i].getDownLength() == -1) {
                        mThreads[i] = new MTDownloadThread(this, url, mSaveTempFile, mBlock, mData.get(i + 1), i + 1);
                        mThreads[i].setPriority(7);
                        mThreads[i].start();
                    }
                }
            }
        }
        // Returns the byte count at the moment every worker has finished; success itself is
        // reported from append().
        return mDownloadSize;
    }

    /**
     * 获取Http响应头字段
     *
     * @param http
     * @return
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        // A LinkedHashMap keeps the headers in server order; the loop stops at the first index
        // with no value, and a repeated header name keeps only its last value.
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i = 0; ; i++) {
            String mine = http.getHeaderField(i);
            if (mine == null)
                break;
            header.put(http.getHeaderFieldKey(i), mine);
        }
        return header;
    }

    /**
     * 打印Http头字段
     *
     * @param http
     */
    public static void printResponseHeader(HttpURLConnection http) {
        Map<String, String> header = getHttpResponseHeader(http);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // A null key, such as the status line's at index 0, is printed without a prefix.
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            Log.i(TAG, key + entry.getValue());
        }
    }

    // 同步锁增加已下载的文件大小
    protected synchronized void append(int size) {
        // Synchronized so that additions from several workers are not lost and the completion
        // check sees the full sum.
        mDownloadSize += size;
        //判断是否下载完成  如果完成则将临时文件重命名为保存文件
        if (mDownloadSize >= mFileSize && mFileSize > 0) {
            // Setting the flag first means a later exception in run() does not report a second
            // failure.
            isStopDownLoad = true;//设置下载标志为停止下载

            //判断临时文件大小为文件总大小，将临时文件重命名为保存文件
            if (mSaveTempFile.length() == mFileSize && mSaveTempFile.exists()) {
                // The temp file must hold exactly mFileSize bytes before it becomes the final
                // file.
                mSaveTempFile.renameTo(mSaveFile);
                onFinish(DOWNLOAD_SUCCESS);
                mDownloadOffset = mDownloadSize;
            } else {
                // The byte count is reached but the file length differs, so all records are
                // dropped and the next attempt starts from zero.
                mMTFileService.deletefileinfo(mUrl);
                mMTFileService.deleteThread(mUrl);
                mFileSize = 0;
                mDownloadSize = 0;
                mDownloadOffset = 0;
                onFinish(DOWNLOAD_FAILURE);
                NetWorkL.d(TAG, "download file failure write file length not correct");
            }
        } else {
            //判断下载数据是否大于百分之一
            double temp = 100.0 * (mDownloadSize - mDownloadOffset);
            double progress = temp / mFileSize;
            if (progress >= UPDATE_PERCENT) {
                onUpdate();
                mDownloadOffset = mDownloadSize;
            }
        }
    }

    /**
     * 更新指定线程最后下载的位置
     *
     * @param thread 线程id
     * @param pos    最后下载的位置
     */
    protected synchronized void update(int thread, int pos) {
        // Keeps memory and the database in step; the in-memory map is what download() gives a
        // worker it restarts.
        mData.put(thread, pos);
        mMTFileService.updateThreads(mUrl, thread, pos);
    }

    /**
     * 事件通知方法,开始事件
     */
    protected void onStart() {
        // Sent as a Message so that listeners run on the Handler's thread, not on this download
        // thread.
        Message message = new Message();
        message.what = DOWNLOAD_START;
        // getFileSize falls back to the stored length while mFileSize is still 0.
        message.getData().putInt(FILE_SIZE, getFileSize());
        message.getData().putInt(DOWNLAD_SIZE, mDownloadSize);
        message.getData().putString(FILE_URL, mUrl);
        message.getData().putString(FILE_PATH, mSaveFile.getAbsolutePath());
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    /**
     * 下载完成事件通知方法
     *
     * @param downLoadResult
     */
    protected void onFinish(int downLoadResult) {
        // Clearing both flags here ends the running state for every outcome, not only a user stop,
        // and isStopDownLoad makes run() skip its remaining steps.
        isStopDownLoad = true;
        isRunnning = false;
        Message message = new Message();
        message.what = downLoadResult;
        message.getData().putInt(FILE_SIZE, getFileSize());
        message.getData().putInt(DOWNLAD_SIZE, mDownloadSize);
        message.getData().putString(FILE_URL, mUrl);
        message.getData().putString(FILE_PATH, mSaveFile.getAbsolutePath());
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    /**
     * 更新发送事件通知方法
     */
    protected void onUpdate() {
        Message message = new Message();
        message.what = DOWNLOAD_UPDATE;
        message.getData().putInt(FILE_SIZE, getFileSize());
        message.getData().putInt(DOWNLAD_SIZE, mDownloadSize);
        message.getData().putString(FILE_URL, mUrl);
        // Progress events carry the temp file path, while start and finish events carry the final
        // file path.
        message.getData().putString(FILE_PATH, mSaveTempFile.getAbsolutePath());
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    /**
     * 是否正在下载
     */
    public boolean isDownloading() {
        return isRunnning;
    }

    /**
     * 判断构造器创建的对象还是否在下载状态
     */
    public boolean isStopDownLoad() {
        return isStopDownLoad;
    }

    /**
     * 停止下载
     */
    public void stopDownLoad() {
        // Can be called from another thread; it reports STOP through the Handler at once, even if
        // run() never started.
        isStopDownLoad = true;
        isRunnning = false;
        onFinish(DOWNLOAD_STOP);
        this.interrupt();
    }

    /**
     * 判断下载是否完成
     */
    public boolean isDownloadSuccess() {
        // The same completion test run() makes before fetching, based on the sizes in memory.
        if (mFileSize <= mDownloadSize && mFileSize > 0 && mSaveFile.exists()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取当前下载对象线程数量
     */
    public int getThreadSize() {
        return mThreads.length;
    }

    /**
     * 获取文件大小  如果用户的下载没有被初始化则去数据库获取
     */
    public int getFileSize() {
        // 0 means run() has not yet loaded or fetched the size, so the database is queried, on
        // every call while in that state.
        if (mFileSize == 0) {
            return mMTFileService.getTotalLengthByUrl(mUrl);
        } else {
            return mFileSize;
        }
    }

    //判断文件夹是否创建
    public static void createFileIfNotExist(String folder) {
        // mkdirs also creates missing parent folders; the constructor calls this before creating
        // the temp file.
        File folderPath = new File(folder);
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
    }

    /**
     * 获取已下载文件大小  如果用户的下载没有被初始化则去数据库获取
     */
    public int getDownloadSize() {
        // While nothing is counted in memory, returns the sum of the stored per-thread positions.
        if (mDownloadSize == 0) {
            return mMTFileService.getDownloadLength(mUrl);
        } else {
            return mDownloadSize;
        }
    }

    private Handler getListenerHandler() {
        // mListeners is read each time a message arrives, so listeners added after the start still
        // receive later events; message codes not matched here are ignored.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    /*下载开始事件*/
                    case DOWNLOAD_START:
                        for (int i = 0; i < mListeners.size(); i++) {
                            FileDownloaderListener handler = mListeners.get(i);
                            handler.onStart(msg.getData().getString(FILE_URL));
                        }
                        break;

                    /*更新事件*/
                    case DOWNLOAD_UPDATE:
                        for (int i = 0; i < mListeners.size(); i++) {
                            FileDownloaderListener handler = mListeners.get(i);
                            handler.onUpdate(
                                    msg.getData().getString(FILE_URL),
                                    msg.getData().getString(FILE_PATH),
                                    msg.getData().getInt(DOWNLAD_SIZE),
                                    msg.getData().getInt(FILE_SIZE));
                        }
                        break;

                    /*下载成功事件*/
                    case DOWNLOAD_SUCCESS:
                        for (int i = 0; i < mListeners.size(); i++) {
                            FileDownloaderListener handler = mListeners.get(i);
                            handler.onSuccess(
                                    msg.getData().getString(FILE_URL),
                                    msg.getData().getString(FILE_PATH),
                                    msg.getData().getInt(DOWNLAD_SIZE),
                                    msg.getData().getInt(FILE_SIZE));
                        }
                        break;

                    /*下载失败事件*/
                    case DOWNLOAD_FAILURE:
                        for (int i = 0; i < mListeners.size(); i++) {
                            FileDownloaderListener handler = mListeners.get(i);
                            handler.onFailure(msg.getData().getString(FILE_URL));
                        }
                        break;

                    /*停止下载事件*/
                    case DOWNLOAD_STOP:
                        for (int i = 0; i < mListeners.size(); i++) {
                            FileDownloaderListener handler = mListeners.get(i);
                            handler.onStop(msg.getData().getString(FILE_URL));
                        }
                        break;
                }
            }
        };
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDir() {
        return mDir;
    }

    public String getFileName() {
        return mFileName;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler mHandler) {
        // Events go only to the Handler set here, so a replacement bypasses mListeners and null
        // silences every event.
        this.mHandler = mHandler;
    }

    public List<FileDownloaderListener> getListeners() {
        // Returns the live list, not a copy, so changes to it affect which listeners get events.
        return mListeners;
    }

    public void addListener(FileDownloaderListener listener) {
        this.mListeners.add(listener);
    }

    public void removeListener(FileDownloaderListener listener) {
        this.mListeners.remove(listener);
    }

    public void clearListeners() {
        this.mListeners.clear();
    }
}
