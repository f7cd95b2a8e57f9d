/*
 * Holds the app-wide state that is set up once per process: the singleton instance, the push
 * agent, update handling, the image loader configuration and lazily built HTTP and Volley clients.
 * onCreate runs in every process of the app, but only the main process clears notifications,
 * uploads statistics and starts SocketService. Activities report in through addActivity and
 * removeActivity; the last one added counts as current, and exit finishes them all before stopping
 * the service and the process. activityResumed and activityPaused keep a foreground flag. The
 * notification hooks do nothing or return false here and are meant to be overridden.
 */
package com.ralroren.ralroren.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.statistics.Statistics;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ConfigUtils;
import com.ralroren.ralroren.util.ForceUpdateActivity;
import com.ralroren.ralroren.util.NotificationsUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.UpdateUtils;
import com.ralroren.ralroren.util.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RalroRenApplication extends Application {
    
    protected LocalBroadcastManager lbm;
    /**
     * Set in onCreate; getInstance and getRequestQueue depend on it, so both return or use null
     * before the application is created.
     */
    private static RalroRenApplication instance;
    private static RequestQueue requestQueue;
    private HttpClient httpClient;
    /**
     * True only when the current process name equals the package name.
     */
    protected boolean isMainProcess;

    protected PushAgent mPushAgent;
    /**
     * Activities in the order they were added. The last element is what getCurrentActivity
     * returns, and exit finishes every element.
     */
    private List<Activity> list = new ArrayList<Activity>();

    /**
     *
     * 当前应用程序是否处于前台
     *
     */
    private boolean isAppForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        // 全局的应用程序的广播
        lbm = LocalBroadcastManager.getInstance(this);
        // 友盟消息推送
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        mPushAgent.setMergeNotificaiton(false);
        instance = this;
        /**
         * 进程检查
         */
        isMainProcess = Utils.getCurrentProcessName(this).equals(getPackageName());
        /**
         * 加载配置参数
         */
        ConfigUtils.loadProperties();
        /**
         * 关闭umeng自动弹框，改为强制升级或者手动升级
         */
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        /**
         * 强制升级或者手动升级
         */
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // The flag is for this check only: a later check is forced only when set anew.
                boolean isForceUpdate = UpdateUtils.isForceUpdate;
                UpdateUtils.isForceUpdate = false;
                switch (updateStatus) {
                    case 0: // has update
                        ULog.e("FragmentTabActivity","检测到新版本！");
                        /**
                         * 强制升级时打开 ForceUpdateActivity
                         */
                        if(isForceUpdate){
                            // Forced updates go to a dedicated screen. Starting an activity from
                            // the application context requires FLAG_ACTIVITY_NEW_TASK, which is
                            // why it is added.
                            Intent intent = new Intent();
                            intent.setClass(RalroRenApplication.getInstance(), ForceUpdateActivity.class);
                            intent.putExtra("updateInfo", updateInfo);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            RalroRenApplication.this.startActivity(intent);
                        } else {
                            // Without the force flag, the update agent's standard dialog is shown
                            // instead.
                            UmengUpdateAgent.showUpdateDialog(instance, updateInfo);
                        }
                        break;
                    case 1: // has no update
                        ULog.e("RalroRenApplication","没有更新");
                        break;
                    case 3: // time out
                        ULog.e("RalroRenApplication","获取更新超时");
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

            @Override
            public void OnDownloadStart() {

            }

            @Override
            public void OnDownloadUpdate(int progress) {

            }

            @Override
            public void OnDownloadEnd(int result, String file) {
                // Installation starts only for a successful download that reports a file path.
                if (result != UpdateStatus.DOWNLOAD_COMPLETE_SUCCESS || file == null) {
                    return;
                }
                File apkFile = new File(file);
                UmengUpdateAgent.startInstall(RalroRenApplication.getInstance(),apkFile);
            }
        });
        /**
         * 初始化ImageLoader
         */
        initImageLoader(this);
        // Code in this block runs in the main process only.
        if (isMainProcess) {
            /**
             * 清理状态栏通知
             */
            clearNotification();
            /**
             * 上传统计数据
             */
            Statistics.upload();
            ULog.e("RalroRenApplication", "tryToConnectToSocket");
            tryToConnectToSocket();
        }
    }

    /**
     *
     * 处理友盟的自定义消息，由子类实现
     *
     * @param msg
     */
    protected void dealWithCustomAction(UMessage msg) {
    }

    /**
     *
     * 判断notifyid对应的通知是否已经发送给用户
     *
     */
    public boolean isNotificationSended(String notifyId) {
        // Reports every notification as not yet sent in this base class.
        return false;
    }

    /**
     *
     * 判断notifyid对应的通知是否已经被用户读取
     *
     */
    public boolean isNotificationRead(String notifyId) {
        // Reports every notification as unread in this base class.
        return false;
    }

    /**
     *
     * 保存通知的状态，由子类实现
     *
     */
    public void saveNotification(String notifyId, String notifyBody) {

    }

    /**
     *
     * 手动清空系统的通知信息
     *
     */
    public void clearNotification() {

    }

    /**
     * 单例设计模式，应用程序启动后可以随时调用
     * @return this.instance 获取application 实例
     */
    public static RalroRenApplication getInstance() {
        return instance;
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        list.add(activity);
    }

    /**
     * Order matters: activities are finished and the socket service is stopped before statistics
     * are saved and the process ends.
     */
    public void exit() {
        clearAllActivities();
        closeSocketService();
        MobclickAgent.onKillProcess(instance); //结束进程之前，最好调用此方法，它会保存统计数据
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * 从列表中移除某一个Activity
     */
    public void removeActivity(Activity activity) {
        // Removes only the first occurrence, so an activity that was added twice stays listed
        // once.
        if (list.contains(activity)) {
            list.remove(activity);
        }
    }


    /**
     * 结束所有的Activity
     */
    private void clearAllActivities() {
        for (Activity activity : list) {
            activity.finish();
        }
    }

    /**
     * 用于获取当前的Activity
     */
    public Activity getCurrentActivity() {
        // Returns null when no activity is registered.
        return (list != null && list.size() == 0) ? null : list.get(list
                .size() - 1);
    }


    private static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                context);
        // 设置图片处理和缓存配置
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        builder.denyCacheImageMultipleSizesInMemory(); // 内存缓存中只存放一组图片
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        builder.diskCacheSize(50 * 1024 * 1024); // 创建50m的硬盘缓存空间
        // Bitmaps are held weakly and can be collected at any time. This is why callers check a
        // cached bitmap for null or recycled.
        builder.memoryCache(new WeakMemoryCache());
        // 图片下载对列的处理类型
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);

        // Debug logging is on unless the stored "isProductEnv" value parses as true. A missing
        // value counts as false, so logging is on by default.
        if(!Boolean.valueOf(FileStorage.getInstance().getValue("isProductEnv")))
            builder.writeDebugLogs(); // 非生产环境输出调试日志
        // 将ImageLoader的配置初始化
        ImageLoader.getInstance().init(builder.build());
    }

    public boolean isAppForeground() {
        return isAppForeground;
    }

    /**
     *
     * Activity 恢复时调用，标记应用处于前台并清除所有通知
     *
     */
    public void activityResumed() {
        this.isAppForeground = true;
        // Coming to the foreground also dismisses all pending notifications.
        NotificationsUtils.cancelAll();
    }

    /**
     *
     * Activity 暂停时调用，标记应用处于后台
     *
     */
    public void activityPaused() {
        this.isAppForeground = false;
    }

    /**
     *
     * 清除缓存目录中的图片
     *
     */
    public void clearPics() {
        ULog.e("clearPics", "准备删除缓存文件中的图片");
        // Runs on a new thread so file deletion stays off the caller's thread. Only plain files
        // directly in Constants.SD_PATH whose names end in "jpg" are deleted; subdirectories are
        // not entered.
        new Thread(new Runnable() {

            @Override
            public void run() {
                File ff = new File(Constants.SD_PATH);
                if (ff.isDirectory()) {
                    for (File file : ff.listFiles()) {
                        if (file.isFile()) {
                            if (file.getName().endsWith("jpg")) {
                                Utils.delete(file.getAbsolutePath());
                                ULog.e("clearPics", "删除了文件：" + file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private void tryToConnectToSocket() {
        Intent clickIntent = new Intent();
        clickIntent.setClass(this, SocketService.class);
        // If the service is already running, startService only delivers another start request to
        // it.
        startService(clickIntent);
    }

    /** Shared client for plain posts, with HttpUtils' 20-second timeout. */
    public synchronized HttpClient getHttpClient() {
        // Synchronized so that concurrent first calls still produce a single shared client.
        if (httpClient == null) {
            httpClient = getMomentClient(20000);
        }
        return httpClient;
    }

    /** Client for quick posts, with HttpUtils' default moment timeout of 1000 ms. */
    public HttpClient getMomentClient() {
        return getMomentClient(1000);
    }

    /**
     * Each call builds a new client whose connect and socket timeouts are both the given number of
     * milliseconds; for example, 1000 allows one second for each.
     */
    public HttpClient getMomentClient(int timeout) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build();
        return HttpClients.custom().setDefaultRequestConfig(config).build();
    }

    /** Volley queue shared by the image loaders, made on first use. */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created once from the application context, so it can be used only after onCreate has
            // set the instance.
            requestQueue = Volley.newRequestQueue(instance);
        }
        return requestQueue;
    }

    private void closeSocketService() {
        Intent clickIntent = new Intent();
        clickIntent.setClass(this, SocketService.class);
        // stopService pairs with the startService in tryToConnectToSocket, because both build the
        // same explicit intent for SocketService.
        stopService(clickIntent);
    }
}
