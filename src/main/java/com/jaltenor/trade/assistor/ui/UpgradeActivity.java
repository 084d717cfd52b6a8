/*
 * Downloads an update package from a URL stored in preferences and passes the finished file to
 * Utils.startAkps. onResume starts the download only on the first visit: at once on Wi-Fi,
 * otherwise after a button tap. Later resumes go to the home screen. A background thread streams
 * the file to external or private storage and reports progress and completion to the UI thread
 * through mHandler. mCancelUpdate, set by onDestroy and by a back press while UPGRADE_FORCE is 1,
 * ends the copy loop.
 */
package com.jaltenor.trade.assistor.ui;

import BroadcastHelper.BroadcastHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.UpgradingLayout;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 自动升级下载页
 */
public class UpgradeActivity extends BaseActivity {
    /**
     * Both storage locations use the same name, so the handler can still find the private copy
     * when mDownFile was never set.
     */
    private final static String APK_NAME = "jaltenor.apk";
    private final int DOWNLOAD_ING = 1;
    private final int DOWNLOAD_FINISH = 2;

    private UpgradingLayout mUpgradingLayout;

    // 是否取消下载
    private boolean mCancelUpdate;

    // 记录进度条数量
    private int mProgress;

    private Context mContext;

    private File mDownFile;

    private String mDownUrl;

    /**
     * This stays true until the first onResume; every later resume goes straight to HomeActivity.
     */
    private boolean mFirstView = true;

    /**
     * The Handler is created with the activity on the UI thread, so progress and install steps
     * posted from the download thread run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 正在下载
            case DOWNLOAD_ING:
                // 设置进度条位置
                mUpgradingLayout.setProgress(mProgress);
                break;
            case DOWNLOAD_FINISH:
                // 安装文件
                if (mDownFile != null) {
                    // mDownFile is set only on the external-storage path. Otherwise the file was
                    // written with openFileOutput and is found again by getFileStreamPath under
                    // the same name.
                    Utils.startAkps(mDownFile);
                } else {
                    Utils.startAkps(mContext.getFileStreamPath(APK_NAME));
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected View getMainView() {
        // 隐藏导航条
        getBottomNavigationBar().setVisibility(View.GONE);

        // The layout is created once and reused if getMainView runs again.
        if (null == mUpgradingLayout)
            mUpgradingLayout = new UpgradingLayout(this);
        return mUpgradingLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();

        mContext = this;

        PreferenceUtil prefs = PreferenceUtil.getInstance(JaltenorApp.get().getContext());
        // The UPGRADE_INFO text is refreshed on every resume, even when no download is started.
        mUpgradingLayout.setWebInfo(prefs.getString("UPGRADE_INFO", ""));

        JaltenorApp.get().setCurrentActivity(this);
        getNavigationBarWidget().setCustomStyle("魔游游手机网游交易", null);

        if (mFirstView) {
            mFirstView = false;

            getNavigationBarWidget().setCustomStyle("魔游游手机网游交易", null);

            mDownUrl = prefs.getString("UPGRADE_URL", "");
            // With no URL there is nothing to fetch, so this behaves like a back press.
            if (TextUtils.isEmpty(mDownUrl)) {
                onBackPressed();
                return;
            }

            if (!Utils.isWifi()) {
                mUpgradingLayout.showButton();
                mUpgradingLayout.setBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The button is hidden before the thread starts, so the same tap cannot be
                        // repeated to start a second download.
                        mUpgradingLayout.hiddenButton();
                        startDown();
                    }
                });
            } else
                startDown();
        } else {
            Intent i = new Intent();
            i.setClass(this, HomeActivity.class);
            startActivity(i);
        }

    }

    public void startDown() {
        new downloadApkThread().start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Setting the flag stops the copy loop at its next check; the thread is not interrupted,
        // so a blocked read finishes first.
        mCancelUpdate = true;
        super.onDestroy();
    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                URL url = new URL(mDownUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                FileOutputStream fos;
                // When external storage is mounted, the file goes to a download folder under its
                // root. mkdir creates only that last folder if it is absent.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory() + "/download";
                    File file = new File(sdpath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(sdpath, APK_NAME);
                    mDownFile = apkFile;
                    fos = new FileOutputStream(apkFile);
                } else {
                    fos = mContext.openFileOutput(APK_NAME, Context.MODE_PRIVATE);
                }

                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    int numread = is.read(buf);
                    count += numread;
                    // 计算进度条位置
                    mProgress = (int) (((float) count / length) * 100);

                    // Progress is count over the content length times 100; for example, 512000 of
                    // 1024000 bytes gives 50. The handler reads mProgress when it runs, so it may
                    // show a later value.
                    mHandler.sendEmptyMessage(DOWNLOAD_ING);

                    // A read of zero or fewer bytes is taken as the end: the finish message starts
                    // installation and the loop stops without writing.
                    if (numread <= 0) {
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (!mCancelUpdate);// 取消后停止下载
                // A cancel also leaves the loop but sends no finish message, so a partial file is
                // never installed.
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        PreferenceUtil prefs = PreferenceUtil.getInstance(this);
        // When UPGRADE_FORCE is 1, back cancels the download and calls BroadcastHelper.sendExit.
        // Any other value, including the -1 default, opens SettingActivity. This activity is not
        // finished in either case.
        if (prefs.getInt("UPGRADE_FORCE", -1) == 1) {
            mCancelUpdate = true;
            BroadcastHelper.sendExit();
        } else {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }
}
