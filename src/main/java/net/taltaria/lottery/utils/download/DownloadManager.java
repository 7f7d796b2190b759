/*
 * Checks on a background thread whether a software update prompt should be shown, then shows it on
 * the handler's thread and starts the download when the user accepts. checkDownload fills apkinfo
 * from the SoftwareUpdate fields. It decides through dates in shared preferences whether a prompt
 * is due today, and posts one of the CHECK_ codes to handler. Only CHECK_SUCCESS leads to
 * showNoticeDialog. The check date is rewritten after every successful read, so the date rule lets
 * a prompt through only on the first check of a calendar day.
 */
package net.taltaria.lottery.utils.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.taltaria.lottery.modules.SoftwareUpdate;
import net.taltaria.lottery.utils.IntentUtil;

public class DownloadManager {
    private Activity mContext;
    private String versionName = "";// 最新版本号

    /**
     * When true, every successful check shows the prompt regardless of the stored dates.
     */
    private boolean isAccord; //是否符合检查更新条件

    private AlertDialog noticeDialog;

    // 下载安装包
    private ApkInfo apkinfo;
    private ProgressDialog progressDialog;

    private SimpleDateFormat simpleDateFormat;

    public DownloadManager(Activity context, boolean isAllow) {

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.mContext = context;
        this.isAccord = isAllow;
    }

    // 检查升级检查结果取值
    final static int CHECK_FAIL = 0;
    final static int CHECK_SUCCESS = 1;
    final static int CHECK_NOUPGRADE = 2;
    final static int CHECK_NETFAIL = 3;

    /**
     * The check runs off the calling thread, and results return only as handler messages. Any
     * exception while reading the update, such as a null field or a non-numeric version, ends in
     * CHECK_FAIL and no prompt.
     */
    public void checkDownload(final SoftwareUpdate update, final Activity mActivity) {
        Thread checkThread = new Thread() {
            @Override
            public void run() {
                if (!IntentUtil.isConnect(mContext)) {
                    handler.sendEmptyMessage(CHECK_NETFAIL);
                } else {
                    try {
                        String downloadUrl = update.getAndroid_download_url();
                        getVerCode(mActivity);
                        // 版本号只做格式校验，非数字时进入异常分支
                        Integer.parseInt(update.getAndroid_version());
                        versionName = update.getAndroid_softname();
                        String updatemessage = update.getAndroid_updata_description();

                        // apkinfo is written before the message is sent, so the handler sees the
                        // filled object when it builds the dialog.
                        apkinfo = new ApkInfo(downloadUrl, updatemessage);
                        // Only the exact string "1" marks a forced update; a null value throws and
                        // lands in CHECK_FAIL.
                        boolean force = update.getAndroid_force().equals("1");
                        apkinfo.setForce(force);
                        // 每天提示一次，isAccord 为真时总提示；checkTodayUpdate 首次还记下日期，故先调用
                        boolean accord = checkTodayUpdate() || isAccord;
                        alreayCheckTodayUpdate();
                        handler.sendEmptyMessage(accord ? CHECK_SUCCESS : CHECK_NOUPGRADE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(CHECK_FAIL);
                    }
                }
            }
        };
        checkThread.start();
    }

    /**
     * 获得版本号
     */
    public int getVerCode(Context context) {
        // Stays -1 when the package lookup throws NameNotFoundException.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    /**
     * Built with the no-argument constructor while DownloadManager is being constructed, so it
     * delivers on that thread's Looper. The object must be created on a thread with a Looper,
     * normally the main thread, for the dialog to appear there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {// 消息处理器
            // Any progress dialog is closed first, whatever the result code.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case CHECK_FAIL:
                    break;
                case CHECK_SUCCESS:
                    showNoticeDialog();
                    break;
                case CHECK_NOUPGRADE:
                    break;
                case CHECK_NETFAIL:
                    break;
            }
        }
    };

    /** 提示更新 */
    private void showNoticeDialog() {
        // The activity may have finished while the check ran on the worker thread, so no dialog is
        // shown then.
        if (mContext.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("版本更新:").setMessage(apkinfo.getApkLog());
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // lastIndexOf keeps the slash in the substring: a URL ending in /app.apk gives
                // "/app.apk", which is appended directly to Const.apkSavepath.
                int index = apkinfo.getDownloadUrl().lastIndexOf("/");
                String appname = apkinfo.getDownloadUrl().substring(index);
                String physicalSavePath = Const.apkSavepath + appname;
                DownloadInstall installApp = new DownloadInstall(mContext,
                        physicalSavePath);
                new DownloadAsyncTask(installApp).execute(apkinfo
                        .getDownloadUrl(), physicalSavePath);
                dialog.dismiss();
            }
        });
        // A forced update gets no dismiss button, and because the dialog is made non-cancelable
        // below, download is then the only way to close it.
        if (!apkinfo.isForce()) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        noticeDialog = builder.create();
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setCancelable(false);
        if (!mContext.isFinishing())
            noticeDialog.show();

        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the search key; every other key gets default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Preference file name and the two date keys, whose values are yyyy-MM-dd strings.
     */
    interface UpdateShared {
        public static final String SETTING_UPDATE_APK_INFO = "cbt_upgrade_setting";
        public static final String CHECK_DATE = "checkdate"; //上次检查更新的日期
        public static final String UPDATE_DATE = "updatedate"; //上次有更新的日期
    }

    /**
     * Returns true on the very first run, storing today in both keys. Otherwise it returns true
     * only when a whole day has passed since UPDATE_DATE and CHECK_DATE is not today. If
     * UPDATE_DATE is empty while CHECK_DATE is set, parse throws and the result is false.
     */
    private boolean checkTodayUpdate() {
        SharedPreferences settings = mContext.getSharedPreferences(
                UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
        String checkDate = settings.getString(UpdateShared.CHECK_DATE,
                "");
        String uDate = settings.getString(UpdateShared.UPDATE_DATE,
                "");
        if (TextUtils.isEmpty(checkDate)
                && TextUtils.isEmpty(uDate)) {
            String s = simpleDateFormat.format(new Date());
            settings.edit().putString(UpdateShared.CHECK_DATE, s)
                    .putString(UpdateShared.UPDATE_DATE, s).commit();
            return true;
        } else {
            try {
                long nowTime = new Date().getTime();
                long uTime = simpleDateFormat.parse(uDate).getTime();

                // Whole days by integer division: a difference of 129,600,000 ms is 129,600 s, 36
                // hours, and gives 1. UPDATE_DATE parses to midnight, so the second calendar day
                // already counts as 1.
                long lTime = (nowTime - uTime) / 1000
                        / 3600 / 24;

                String sDate = simpleDateFormat.format(new Date());
                Log.v("a", "=======lTime=======" + nowTime);
                Log.v("a", "=======uTime=======" + uTime);
                Log.v("a", "=======tDay=======" + lTime);
                Log.v("a", "=======sDate=======" + sDate);
                if (lTime < 1 || checkDate.equalsIgnoreCase(sDate))
                    return false;
                else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stores today as the last check date, so later calls to checkTodayUpdate on the same day
     * return false.
     */
    private void alreayCheckTodayUpdate() {
        String checkDate = simpleDateFormat.format(new Date());
        SharedPreferences settings = mContext.getSharedPreferences(UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
        settings.edit().putString(UpdateShared.CHECK_DATE, checkDate).commit();
    }

}
