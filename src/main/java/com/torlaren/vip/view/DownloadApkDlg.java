/*
 * Shows a non-cancellable dialog that downloads an upgrade APK as soon as it is created, shows its
 * progress and then hands the file to the installer. onCreate inflates the layout and injects the
 * annotated views, then calls bindView, which queues the download with fileDownloaderListener.
 * That listener's onUpdate and onSuccess callbacks feed bindUpdtData, which updates the bar and
 * the labels. On success the file is installed only if hasSameSignature accepts it, and the dialog
 * is dismissed either way. A static DlgListener, shared by every instance, is told when the user
 * chooses to keep downloading in the background.
 */
package com.torlaren.vip.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlaren.common.annotation.ViewInject;
import com.torlaren.common.annotation.helper.ViewUtils;
import com.torlaren.common.base.ToastHelper;
import com.torlaren.common.log.L;
import com.torlaren.common.phone.PhoneUtils;
import com.torlaren.common.phone.packageut.PackageUtils;
import com.torlaren.network.file.download.FileDownloader;
import com.torlaren.network.file.download.FileDownloaderListener;
import com.torlaren.ui.dialog.BaseDialog;
import com.torlaren.vip.R;
import com.torlaren.vip.data.Constants;
import com.torlaren.vip.data.model.update.Upgrade;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;

public class DownloadApkDlg extends BaseDialog implements View.OnClickListener {
    private final String TAG = DownloadApkDlg.class.getSimpleName();

    @ViewInject(R.id.pb_progress)
    private ProgressBar mPb;
    @ViewInject(R.id.btn_backgd_download)
    private Button mBtnBackDownload;

    @ViewInject(R.id.tv_download_percent)
    private TextView mTvDownloadPercent;
    @ViewInject(R.id.tv_download)
    private TextView mTvDownload;

    private Upgrade mUpgrade;

    public interface DlgListener {
        void download();
    }

    /**
     * Static, so one listener serves every instance and each registerListener call replaces the
     * previous one; it may be null, which onClick checks before calling it.
     */
    private static DlgListener mListener;

    public DownloadApkDlg(Context context, Upgrade upgrade) {
        super(context, R.style.common_dlg);
        mUpgrade = upgrade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_apk_dlg);
        // Must follow setContentView so the decor view already holds the layout, and must precede
        // bindView, which uses the injected fields.
        ViewUtils.inject(this, this.getWindow().getDecorView());
        bindView();
        setCancelable(false);//触摸屏幕和点击back键均不消失
        /**
         * lsitener可以拦截在合适的地方
         */
        setOnKeyListener(null);
    }

    /**
     * @desc 绑定界面
     */
    private void bindView() {
        final int MAX = 100;
        // bindUpdtData sets progress as a whole percentage, so the maximum has to stay 100.
        mPb.setMax(MAX);

        mBtnBackDownload.setOnClickListener(this);
        // Queuing the task here means the download starts when the dialog is created; the file
        // goes to the SD base path plus the app data folder and is named after the upgrade version
        // with an .apk suffix.
        FileDownloader.getInstance().addTask(mUpgrade.getUrl(), PhoneUtils.getSdBasePath()+Constants.APP_DATA_SD_PATH, mUpgrade.getVer()+".apk", fileDownloaderListener);
    }

    /**
     * @param downloadSize
     * @param fileSize
     * @desc 绑定界面数据
     */
    private void bindUpdtData(int downloadSize, int fileSize) {
        // Multiplying by 100.0 first makes the division floating point: 2,750,000 of 5,500,000
        // bytes gives 50.0, which is truncated to 50.
        int progress = (int) (100.0 * downloadSize / fileSize);
        mPb.setProgress(progress);

        // The first division is integer and truncates to whole kilobytes before the megabyte step:
        // 5,500,000 bytes becomes 5371 KB, then 5.245, which rounds half up to 5.2.
        double fileSizeTransferedM = fileSize / 1024 / 1024.0;
        BigDecimal fileSizeTransferedDecimal = new BigDecimal(fileSizeTransferedM);
        fileSizeTransferedDecimal = fileSizeTransferedDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        double sizeTransferedM = fileSizeTransferedDecimal.doubleValue();

        double downloadSizeTransferedM = downloadSize / 1024 / 1024.0;
        BigDecimal downSizeTransferedDecimal = new BigDecimal(downloadSizeTransferedM);
        downSizeTransferedDecimal = downSizeTransferedDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        double downSizeTransferedM = downSizeTransferedDecimal.doubleValue();

        // For 2,750,000 of 5,500,000 bytes this shows 2.6m/5.2m.
        mTvDownload.setText(downSizeTransferedM + "m/" + sizeTransferedM + "m");
        mTvDownloadPercent.setText(progress + "%");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backgd_download: {
                if (mListener != null) {
                    mListener.download();
                }
                // Dismissing does not cancel the download task queued in bindView; nothing in this
                // class stops it.
                this.dismiss();
            }
            break;
        }
    }


    private FileDownloaderListener fileDownloaderListener = new FileDownloaderListener() {
        @Override
        public void onStart(String fileName) {
            L.d(TAG, "start donwload apk" + mUpgrade.getDesc() + mUpgrade.getVer());
        }

        @Override
        public void onUpdate(String fileName, String fileUrl, int downloadSize, int fileSize) {
            L.d(TAG, "downloadSize =" + downloadSize + "  filesize=" + fileSize);
            bindUpdtData(downloadSize, fileSize);
        }

        @Override
        public void onStop(String fileName) {
            L.d(TAG, "download stop ");
        }

        @Override
        public void onFailure(String fileName) {
            L.d(TAG, "download failure ");
            ToastHelper.toast(getContext().getString(R.string.download_apk_failure));
        }

        @Override
        public void onSuccess(String fileName, String fileUrl, int downloadSize, int fileSize) {
            L.d(TAG, "download success ");
            // Refreshes the display with the final sizes before the file is checked.
            bindUpdtData(downloadSize, fileSize);
            File file = new File(fileUrl);
            // If the file is missing, neither the install nor the toast happens, but the dialog
            // still closes below.
            if (file.exists()) {
                if (hasSameSignature(file)) {
                    PackageUtils.installApk(file);
                } else {
                    ToastHelper.toast(getContext().getString(R.string.download_apk_failure));
                }
            }
            DownloadApkDlg.this.dismiss();
        }
    };

    /**
     * Returns true only when the downloaded archive can be parsed, carries at least one signature,
     * declares this app's package name and has a signature array equal, element by element and in
     * order, to the installed app's. A failed lookup of the installed package also yields false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getContext().getPackageManager();
        String pkgName = getContext().getPackageName();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !pkgName.equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void registerListener(DlgListener listener) {
        mListener = listener;
    }
}
