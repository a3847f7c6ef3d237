/*
 * Runs app locking as an accessibility service: it watches which package comes to the front and,
 * when that package is in the lock list with state 1, shows an unlock popup and starts
 * FingerHideActivity. Foreground changes come from window-state events while accessibility is
 * bound, and otherwise from a polling thread (MonitorRunnable) that the screen, unbind and
 * data-load paths start and stop. reloadData rebuilds the shared appLockMap from the lock content
 * provider on an io thread. Unlock results arrive through onStartCommand and mark an app
 * temporarily open (state 3). Screen-off or per-app timers on the main handler later write state 1
 * back to the provider and the map.
 */
package com.alsatec.galleryvault.applock.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;

import com.alsatec.galleryvault.applock.data.AppLockUris;
import com.alsatec.galleryvault.applock.ui.FingerHideActivity;
import com.alsatec.galleryvault.applock.ui.UnlockPopupView;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;

import common.util.log.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLockBootService extends AccessibilityService {

    /**
     * Used as the notification id for both foreground calls, so the two services post under the
     * same id.
     */
    private final int pid = android.os.Process.myPid();
    private PowerManager powerManager;
    // 是否开启了applock
    private boolean lockEnabled = false;
    /**
     * Read from FingerprintUnlockManager in loadLockData; 0 makes the screen-off handler skip
     * relocking, and values above 3 make checkHideTopPackage close an open popup.
     */
    private int unlockMode = 0;

    // 复锁时间（分钟）
    private int lockTime;
    // app锁列表
    private Map<String, AppLockState> appLockMap = new ConcurrentHashMap<>();

    // 数据是否加载完毕
    private boolean dataLoaded = false;
    // Set on a boot start with no relock time; consumed by the next data load.
    private volatile boolean bootRelockPending = false;
    // 上次的应用包名
    private String lastPkg;
    // 当前锁的应用
    private String currentLockPkg;
    /**
     * Mirrors whether the accessibility binding is live; while true, foreground changes come from
     * events and the polling thread is kept off.
     */
    private boolean accessibilityEnabled;

    // screen mon thread
    private MonitorRunnable monitorRunnable;
    private Thread monitorThread;

    /**
     * While non-null, package switches do not trigger locking; the value "view_lock_app" is
     * cleared once a home package comes to the front.
     */
    private String startReason;

    private Context context;
    private SharedPreferences prefs;
    /**
     * Launcher packages, filled once in onCreate and used to end the "view_lock_app" state.
     */
    private List<String> homePackages = new ArrayList<>();
    private ForegroundServiceConnection foregroundConnection;
    /**
     * Created without a looper during service construction, so it runs on the main thread; the
     * monitor and io threads post UI work here instead of touching views themselves.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Logger.info("handleMessage: msg.what:" + msg.what);
            switch (msg.what) {
                // Message 5 comes from startLockActivity: show the unlock popup and launch
                // FingerHideActivity for the package.
                case 5:
                    String pkgName = (String) msg.obj;
                    // The lock list stores download apps under the documentsui name, so the popup
                    // and activity receive the download UI package instead.
                    if (pkgName.equals("com.android.documentsui")) {
                        pkgName = "com.android.providers.downloads.ui";
                    }
                    UnlockPopupView.getInstance().showPopupWindow(context, pkgName);
                    Intent toAppInfIntent = new Intent(context, FingerHideActivity.class);
                    toAppInfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    toAppInfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    toAppInfIntent.putExtra("packagename", pkgName);
                    context.startActivity(toAppInfIntent);
                    break;
                // Message 6 is sent 300 ms after a successful unlock so the result can be shown
                // before the popup closes.
                case 6:
                    // unlock success  hide popup window
                    UnlockPopupView.getInstance().hidePopupWindow();
                    break;
                case 7:
                    // 显示扫描指纹动画
                    UnlockPopupView.getInstance().showFingerPrintScanAnim();
                    break;
            }
        }
    };

    /**
     * Below API 18 it calls startForeground directly. From API 18 on it binds
     * AppLockAccessibilityService, and the connection callback then moves both services into the
     * foreground.
     */
    public void startForegroundCompat() {
        Logger.info("setForeground");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(pid, createNotification());
        } else {
            if (foregroundConnection == null)
                foregroundConnection = new ForegroundServiceConnection();
            // BIND_AUTO_CREATE creates the helper service if needed; the connection unbinds itself
            // once it has done its work.
            bindService(new Intent(this, AppLockAccessibilityService.class), foregroundConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private class ForegroundServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.info("MyService: onServiceConnected");
            try {
                // Both services call startForeground with the same id, then the helper leaves the
                // foreground with removal of its notification. The binding is dropped right away,
                // and the connection is cleared so a later call makes a new one.
                Service mainService = ((AppLockAccessibilityService.LocalBinder) service).getService();
                AppLockBootService.this.startForeground(pid, createNotification());
                mainService.startForeground(pid, createNotification());
                mainService.stopForeground(true);

                AppLockBootService.this.unbindService(foregroundConnection);
                foregroundConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.info("MyService: onServiceDisconnected");
        }

    }

    private Notification createNotification() {
        // From API 26 a notification without a channel is refused by startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel that already exists with the same id is allowed, so this runs on
            // each call.
            manager.createNotificationChannel(new NotificationChannel("applock",
                    getString(R.string.applock), NotificationManager.IMPORTANCE_MIN));
            return new Notification.Builder(this, "applock")
                    .setSmallIcon(android.R.drawable.ic_lock_lock).build();
        }
        // Before API 26 a bare Notification is accepted by startForeground.
        return new Notification();
    }

    /**
     * 监听灭屏、亮屏、关闭系统对话框等广播
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // Registered in onCreate for screen off/on, system dialog close and time tick. It switches
        // the monitor thread, runs relocking on screen off, and restarts relock timers on screen
        // on.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason;
            Logger.info("onReceive: action:" + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Polling is useless while the screen is off; screen on restarts it if needed.
                stopMonitorThread();
                checkHideTopPackage();
                Logger.info("SCREEN_OFF: isDataLoaded:" + dataLoaded + " mUnlockmode:" + unlockMode);
                // 灭屏，密码锁定后锁所有的app，指纹是否需要？
                if (!dataLoaded) {
                    return;
                }
                if (!lockEnabled) {
                    return;
                }
                // 密码锁定后锁所有的app
                if (unlockMode == 0) {
                    return;
                }
                // With no relock time, every temporarily opened app (state 3) is locked again at
                // screen off. This runs on a new thread because lockAllApps writes to the content
                // provider.
                if (lockEnabled && lockTime == 0) {
                    Thread sleepLockThread = new Thread(new SleepLockRunnable());
                    sleepLockThread.start();
                } else if (lockEnabled && lockTime > 0) {
                    // With a relock time, timers pause while the screen is off. Screen on reposts
                    // them with the remaining time worked out from each app's lastLockTime.
                    cancelTimerLocks();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Polling is only needed when locking is on and no accessibility events arrive;
                // the alive check avoids a second thread.
                if (lockEnabled && !accessibilityEnabled && !isMonitorThreadWorking()) {
                    Logger.info("SCREEN_ON --- open monitor thread");
                    startMonitorThread();
                }
                // Checked again on screen on so a locked app or this app's own screen left in
                // front is sent home.
                checkHideTopPackage();
                if (lockEnabled && lockTime > 0) {
                    startAllTimerLocks();
                }
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // 首页键
                reason = intent.getStringExtra("reason");
                Logger.info("ACTION_CLOSE_SYSTEM_DIALOGS: reason:" + reason);
                Logger.info("ACTION_CLOSE_SYSTEM_DIALOGS: topPkg=" + LockStateHelper.getForegroundPackageSafe(context)
                        + " ,mCurTopPkg=" + lastPkg);
                // 关闭动画
                if (null != reason
                        && (reason.equals("homekey") || reason.equals(
                        "recentapps"))) {
                    UnlockPopupView.getInstance().hidePopupWindow();
                }

                Logger.info("ACTION_CLOSE_SYSTEM_DIALOGS: !mEnableAccessibility=" + !accessibilityEnabled
                        + " ,!mLockEnable=" + !lockEnabled + " , appLockList.size() <= 0 "
                        + (appLockMap.size() <= 0));
                // 未使用无障碍且没有需要锁定的app时，home键关闭monitor，recent键开启monitor
                if (!accessibilityEnabled) {
                    // 关闭monitor--home键
                    if (lockEnabled && appLockMap.size() > 0)
                        return;
                    if (reason != null && reason.equals("homekey")) {
                        Logger.info("ACTION_CLOSE_SYSTEM_DIALOGS --- close monitor thread");
                        stopMonitorThread();
                    }
                    // 打开recent键
                    if (reason != null && reason.equals("recentapps")) {
                        if (!isMonitorThreadWorking()) {
                            Logger.info("ACTION_CLOSE_SYSTEM_DIALOGS --- open monitor thread");
                            startMonitorThread();
                        }
                        return;
                    }
                }
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                Logger.info("onReceive: ACTION_TIME_TICK");
            }
        }

    };

    /**
     * Called when the user grants accessibility: polling stops, the flag is stored, and only
     * window-state events are requested, which is all onAccessibilityEvent handles.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Logger.info("onServiceConnected: ");
        stopMonitorThread();
        saveAccessibilityEnabled(true);
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        setServiceInfo(info);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes with a package name count as a foreground change.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && event.getPackageName() != null) {
            String pkg = event.getPackageName().toString();

            // Events repeat for one package, so only a change from lastPkg is handled; lastPkg is
            // updated even when locking is suppressed.
            if (pkg != null && !pkg.equals(lastPkg)) {
                Logger.info("onAccessibilityEvent: pkg:" + pkg + " lastPkg:" + lastPkg);
                if (startReason == null) {
                    checkAndStartAppLock(pkg);
                } else {
                    if (startReason.equals("view_lock_app") && isHomePackage(pkg)) {
                        Logger.info("onAccessibilityEvent: isHome:" + pkg);
                        startReason = null;
                    }
                }
                lastPkg = pkg;
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Called when accessibility is turned off: the flag is cleared and, if locking is on, polling
     * takes over.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("onInterrupt: intent:" + intent);
        saveAccessibilityEnabled(false);
        if (lockEnabled) {
            startMonitorThread();
        }
        return super.onUnbind(intent);
    }

    /**
     * Order matters: context and prefs must exist before reloadData reads preferences, and
     * monitorRunnable must exist before loadLockData may start the monitor thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("onCreate");

        Logger.info("onCreate");
        context = this;
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        prefs = context.getSharedPreferences("AppLockPrefs", MODE_PRIVATE);
        monitorRunnable = new MonitorRunnable(true);

        registerScreenReceiver();
        loadHomePackages();
        startForegroundCompat();
        reloadData(0);

    }

    /**
     * A null intent or no action (such as a restart by the system) just reloads data. The named
     * actions carry unlock feedback, a start reason, or a reload request from boot or settings
     * changes.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("onStartCommand intent=" + intent);

        if (intent == null || intent.getAction() == null) {
            reloadData(0);
        } else {
            String action = intent.getAction();
            if (action.equals("ACTION_UNLOCK_VERIFY_UPDATE")) {
                int state = intent.getIntExtra("unlock_feedback", 0);
                processUnlockFeedback(state);

            } else if (action.equals("ACTION_START_UNLOCK_ACTIVITY")) {
                // Stored start_type suppresses locking in both event paths until cleared.
                startReason = intent.getStringExtra("start_type");

            } else if (action.equals("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE")) {

                boolean isfromboot = intent.getBooleanExtra("isfromboot", false);
                String packagename = intent.getStringExtra("packagename");
                // Read here, before reloadData, so the boot check below and loadAppLockList's
                // timer setup see the stored relock time; otherwise it keeps the value from the
                // last load.
                lockTime = prefs.getInt("lock_time", 0);
                // After boot with no relock time, every temporarily unlocked app is relocked
                // once the lock list has been reloaded.
                if (isfromboot && lockTime == 0) {
                    bootRelockPending = true;
                }
                reloadData(0);
            } else if (action.equals("DATA_COLLECTION_INTENT")) {
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops polling and marks data unloaded so no late callback acts on old state, then
     * unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        Logger.info("onDestroy");
        super.onDestroy();
        stopMonitorThread();
        dataLoaded = false;
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    /**
     * On memory pressure, restarts the service through startService unless isServiceRunning
     * reports it active.
     */
    @Override
    public void onTrimMemory(int level) {
        Logger.info("onTrimMemory,level=" + level);
        super.onTrimMemory(level);
        if (!isServiceRunning(this, "com.alsatec.galleryvault.applock.service.AppLockBootService")) {
            restartService();
        }
    }

    /**
     * Returns true at once while accessibility or polling is live. Otherwise it scans up to 150
     * running services for an exact class name, so an empty list gives false.
     */
    public boolean isServiceRunning(Context context, String className) {
        boolean isWork = false;
        if (accessibilityEnabled || isMonitorThreadWorking()) {
            Logger.info("isServiceWork: monitor is working");
            return true;
        } else {
            ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(150);
            if (runningService.size() <= 0) {
                return false;
            }
            for (int i = 0; i < runningService.size(); i++) {
                if (runningService.get(i).service.getClassName().toString().equals(className)) {
                    isWork = true;
                    break;
                }
            }
            Logger.info("isWork=" + isWork);
            return isWork;
        }
    }

    /**
     * Finds every activity that handles MAIN/HOME, so a device with several launchers lists each
     * of their packages.
     */
    private void loadHomePackages() {
        homePackages.clear();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resList = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo res : resList) {
            homePackages.add(res.activityInfo.packageName);
        }
    }

    /**
     * 重新restart applock service
     */
    private void restartService() {
        Logger.info("reStartApplockService");
        startService(new Intent(this, AppLockBootService.class));
    }

    /**
     * 把accessibility的状态保存在SharedPreferences中
     */
    private void saveAccessibilityEnabled(boolean enabled) {
        accessibilityEnabled = enabled;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("enable_accessibility", accessibilityEnabled);
        editor.commit();
    }

    /**
     * 注册屏幕锁屏解锁的监听。
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * 开启截取top pkg的线程.
     */
    private void startMonitorThread() {
        Logger.info("startMonitorThread: ");
        if (monitorThread == null) {
            monitorRunnable.setRunning(true);
            monitorThread = new Thread(monitorRunnable);
            monitorThread.start();
        }
    }

    /**
     * 在后台线程中重新载入锁定数据
     */
    private void reloadData(int startId) {
        dataLoaded = false;
        Observable.just("startload").subscribeOn(Schedulers.io()).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                // The list is loaded first so the boot relock below sees the current states;
                // loadLockData then reads the flags and starts or stops polling based on the new
                // list size.
                loadAppLockList();
                // The flag is cleared before relocking, so one boot request relocks once even if
                // several reloads follow.
                if (bootRelockPending) {
                    bootRelockPending = false;
                    lockAllApps();
                }
                loadLockData();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                dataLoaded = true;
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("onError: " + e);
            }

            @Override
            public void onNext(Object result) {
            }
        });
    }

    /**
     * Refreshes the global switch, relock time and unlock mode. Polling runs only when locking is
     * on, the list is non-empty and accessibility is not bound; otherwise any running monitor
     * thread is stopped.
     */
    private void loadLockData() {
        // 是否打开全局的app锁
        lockEnabled = prefs.getBoolean("enable_app_lock", false);

        lockTime = prefs.getInt("lock_time", 0);
        unlockMode = FingerprintUnlockManager.getInstance().getUnlockMode(context);
        Logger.info("loadShortData: mLockEnable:" + lockEnabled);
        if (lockEnabled && appLockMap.size() > 0) {
            if (!accessibilityEnabled && !isMonitorThreadWorking()) {
                // 没有辅助功能并且没有开monitor线程，开monitor线程
                startMonitorThread();
            }
        } else {
            if (isMonitorThreadWorking()) {
                stopMonitorThread();
            }
        }
    }

    /**
     * 开计时locks
     */
    private void startAllTimerLocks() {
        if (lockTime <= 0)
            return;
        // Timers are not started with the screen off; the screen-on broadcast calls this again.
        if (!powerManager.isScreenOn())
            return;
        for (String pkgName : appLockMap.keySet()) {

            AppLockState state = appLockMap.get(pkgName);
            if (state.getLockState() == 1) {
                continue;
            }

            long postTime;
            // A lastLockTime of 0 means no start point was recorded, so the full period is used.
            if (state.getLastLockTime() <= 0) {
                postTime = 0;
            } else {
                postTime = SystemClock.elapsedRealtime() - state.getLastLockTime();
                // elapsedRealtime restarts at boot, so a start point from a previous boot could
                // give a negative value; it is treated as no time passed.
                if (postTime < 0) {
                    postTime = 0;
                }
            }

            // Example: lockTime 5 and 120000 ms elapsed give 300000 − 120000 = 180000 ms. If more
            // than 5 minutes passed, the delay is clamped to 0 and the app relocks at once.
            postTime = 1000 * 60 * lockTime - postTime;
            if (postTime < 0)
                postTime = 0;
            TimerLockRunnable timer = state.getTimer();
            Logger.info("startAllTimerLockRunnable pkgName" + pkgName + " postTime:" + postTime);
            if (timer != null) {
                handler.removeCallbacks(timer);
            } else {
                timer = new TimerLockRunnable(pkgName);
                state.setTimer(timer);
            }
            handler.postDelayed(timer, postTime);
        }
    }

    /**
     * 取消计时locks
     */
    private void cancelTimerLocks() {
        for (String pkgName : appLockMap.keySet()) {
            AppLockState state = appLockMap.get(pkgName);
            TimerLockRunnable timer = state.getTimer();
            if (timer != null) {
                handler.removeCallbacks(timer);
                if (lockTime == 0) {
                    // 未设置复锁时间时把timer删掉
                    state.setTimer(null);
                }
            }
        }
    }

    /**
     * 关闭截取top pkg的线程.
     */
    private void stopMonitorThread() {
        Logger.info("stopMonitorThread: ");
        if (monitorThread != null && monitorThread.isAlive()) {
            monitorThread.interrupt();
            monitorRunnable.setRunning(false);
            monitorThread = null;
        }
    }

    /**
     * A thread that has already finished counts as not working even though the field still holds
     * it.
     */
    private boolean isMonitorThreadWorking() {
        boolean isWork = false;
        if (monitorThread != null && monitorThread.isAlive()) {
            isWork = true;
        }
        Logger.info("isMonitorThreadWork: " + isWork);
        return isWork;
    }


    /**
     * 检测如果当前包名是applock且没有开锁，启动home activity
     */
    private void checkHideTopPackage() {
        String topPackage = LockStateHelper.getForegroundPackage(context);
        Logger.info("checkHideTopPackage topPackage:" + topPackage);
        if (topPackage != null && topPackage.equals(context.getPackageName())) {
            if (UnlockPopupView.getInstance().isPopupShown()) {
                // exit  applock popup
                if (unlockMode > 3) {
                    context.sendBroadcast(
                            new Intent("ACTION_EXIT_APP_UNLOCK"));
                    UnlockPopupView.getInstance().hidePopupWindow();
                }
                Logger.info("checkHideTopPackage -- hide popup");
                return;
            }

            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            if (lockEnabled && lockTime == 0) {
                if (topPackage != null) {
                    if (appLockMap != null) {
                        if (appLockMap.containsKey(topPackage)) {

                            AppLockState state = appLockMap.get(topPackage);
                            if (state != null) {
                                int lockState = state.getLockState();
                                if (lockState > 0) {
                                    Intent i = new Intent(Intent.ACTION_MAIN);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.addCategory(Intent.CATEGORY_HOME);
                                    startActivity(i);
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Turns every temporarily opened app (state 3) back to state 1. It writes the provider row
     * (lockAppUri plus the row id) first and then the map, so a later reload reads the same state.
     */
    private void lockAllApps() {
        ContentResolver resolver = context.getContentResolver();
        if (appLockMap != null && !appLockMap.isEmpty()) {
            for (Map.Entry<String, AppLockState> entry : appLockMap.entrySet()) {
                AppLockState state = entry.getValue();
                if (state != null
                        && state.getLockState() == 3) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("state",
                            Integer.valueOf(1));

                    Uri.Builder builder = AppLockUris.lockAppUri.buildUpon();
                    ContentUris.appendId(builder, state.getId());
                    Logger.info("lockAllApps appname:" +
                            state.getPkgName());
                    resolver.update(builder.build(), contentValues, null,
                            null);
                    state.setLockState(1);
                }
            }

        }
    }

    /**
     * Returns true when the package is in the lock list with a state entry, whether or not it is
     * currently locked; the monitor thread uses this to poll more slowly. Only state 1 starts the
     * lock screen.
     */
    private boolean checkAndStartAppLock(String pkg) {
        Logger.info("checkAndStartAppLock: pkgName=" + pkg + " getPackageName()=" + getPackageName());
        Logger.info("checkAndStartAppLock: AppLockUtil.needLockSelf=" + LockStateHelper.fingerprintEnabled);

        boolean badSlot = false;
        if (lockEnabled) {
            // 只锁定在applock数据库里包含的应用
            if (appLockMap != null && appLockMap.containsKey(pkg)) {
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                // While the keyguard is showing, nothing is locked and false is returned, so the
                // next switch away from the lock screen is handled as usual.
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    // 锁屏时key guard激活
                    return false;
                }
                AppLockState state = appLockMap.get(pkg);

                if (state != null) {
                    int lockState = state.getLockState();
                    Logger.info("checkAndStartAppLock query lockState:" + lockState);
                    if (lockState == 1) {
                        currentLockPkg = pkg;
                        startLockActivity(pkg);
                    }
                    badSlot = true;
                }
                return badSlot;
            }
        }

        // 这里判断当前包名是否为“plugin children”,如果是则说明要进入子应用视图
        if (pkg.equals("com.alsatec.plugin.children")) {
            startReason = "view_lock_app";
        }
        return badSlot;
    }

    /**
     * Can be called from the monitor thread, so the popup and activity work is posted to the
     * main-thread handler as message 5. An open popup blocks a second one.
     */
    private void startLockActivity(final String pkgName) {
        if (UnlockPopupView.getInstance().isPopupShown()) {
            Logger.info("startLockActivity UnlockPopupView isPopupShown");
            return;
        }

        Logger.info("startLockActivity ==>send msg " + "pkg:" + pkgName);
        final Message msg = handler.obtainMessage(5, pkgName);
        handler.sendMessage(msg);
    }

    /**
     * Handles unlock results from onStartCommand. 2 marks the current app state 3 and closes the
     * popup after 300 ms; 3 and 99 send broadcasts, and 99 also closes the popup. 0 and 1 restart
     * the delayed scan animation, and 10, 11 and 98 update the finger report, with 11 also
     * cancelling the pending animation.
     */
    private void processUnlockFeedback(int unlockState) {
        Logger.info("processUnlockFeedback: feedback:" + unlockState);
        Intent i;
        switch (unlockState) {
            case 2:
                // 解锁成功，延时隐藏弹窗
                setTempLockState(3);
                UnlockPopupView.getInstance().reportUnlock();
                handler.sendEmptyMessageDelayed(6, 300);
                break;
            case 3:
                i = new Intent("password_incorrect");
                context.sendBroadcast(i);
                break;
            case 99:
                i = new Intent("ACTION_EXIT_APP_UNLOCK");
                context.sendBroadcast(i);
                UnlockPopupView.getInstance().hidePopupWindow();
                break;
            case 0:
            case 1:
                // 延时显示扫描指纹动画
                handler.removeMessages(7);
                handler.sendEmptyMessageDelayed(7, 1000);
                UnlockPopupView.getInstance().updateFingerReport(unlockState);
                break;
            case 10:
            case 98:
                UnlockPopupView.getInstance().updateFingerReport(unlockState);
                break;
            case 11:
                handler.removeMessages(7);
                UnlockPopupView.getInstance().updateFingerReport(unlockState);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the state to the app that the last lock screen was for and, with a relock time set,
     * starts its countdown from now.
     */
    private void setTempLockState(int lockState) {
        Logger.info("setTempLockState mCurLockPkg: " + currentLockPkg);
        if (currentLockPkg == null) {
            return;
        }
        if (appLockMap == null || appLockMap.isEmpty()) {
            return;
        }

        AppLockState state = appLockMap.get(currentLockPkg);
        state.setLockState(lockState);

        if (lockTime > 0) {
            scheduleTimerLock(currentLockPkg);
        }
    }

    /**
     * 按复锁时间延时锁定指定应用
     */
    private void scheduleTimerLock(String pkgName) {
        if (lockTime <= 0)
            return;
        // With the screen off nothing is posted; screen on reposts through startAllTimerLocks.
        if (!powerManager.isScreenOn())
            return;
        long postTime;
        postTime = 1000 * 60 * lockTime;
        Logger.info("startTimerLockRunnable postTime:" + postTime);
        AppLockState state = appLockMap.get(pkgName);
        TimerLockRunnable timer = state.getTimer();
        if (timer == null) {
            timer = new TimerLockRunnable(pkgName);
            state.setTimer(timer);
        }
        state.setLastLockTime(SystemClock.elapsedRealtime());

        handler.postDelayed(timer, postTime);
    }

    /**
     * Per-app relock timer run by the main handler; the same instance is reused, so
     * removeCallbacks can find it.
     */
    class TimerLockRunnable implements Runnable {

        private String pkgName = null;

        public TimerLockRunnable(String pkgName) {

            this.pkgName = pkgName;
        }

        @Override
        public void run() {
            Logger.info("AppTimerLockRunnable package:" + pkgName);
            lockSpecialApp(pkgName);
        }
    }

    /**
     * Relocks one app from state 3 to 1 in both the provider and the map. If the app is still in
     * front, it reschedules for another full period instead of locking it while in use.
     */
    private void lockSpecialApp(String pkgName) {
        if (pkgName.equals(LockStateHelper.getForegroundPackage(context))) {
            Logger.info("lockSpecialApp: current lock app is working, don't lock");
            scheduleTimerLock(pkgName);
            return;
        }
        for (String appPkg : appLockMap.keySet()) {
            if (appPkg.equals(pkgName)) {
                ContentResolver resolver = context.getContentResolver();

                AppLockState state = appLockMap.get(appPkg);

                if (state != null
                        && state.getLockState() == 3) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("state",
                            Integer.valueOf(1));

                    Uri.Builder builder = AppLockUris.lockAppUri.buildUpon();
                    ContentUris.appendId(builder, state.getId());
                    Logger.info("lockSpecialApp appname:" + state.getPkgName());
                    resolver.update(builder.build(), contentValues, null,
                            null);
                    state.setLockState(1);
                }
                break;
            }
        }
    }

    /**
     * sleep lock runnable
     */
    class SleepLockRunnable implements Runnable {

        @Override
        public void run() {
            Logger.info("AppSleepLockRunnable lockAllApps");
            lockAllApps();
        }

    }

    /**
     * 载入App锁定列表
     */

    private void loadAppLockList() {
        // 把当前锁定信息清除
        for (String pkgName : appLockMap.keySet()) {
            AppLockState state = appLockMap.get(pkgName);
            state.setLocked(false);
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(AppLockUris.lockAppUri, null, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // 记录当前所加锁的app列表
                while (cursor.moveToNext()) {
                    String pkgName = cursor.getString(cursor
                            .getColumnIndex("appname"));
                    int state = cursor.getInt(cursor
                            .getColumnIndex("state"));
                    int ID = cursor.getInt(cursor
                            .getColumnIndex("_id"));
                    // 旧的下载相关包名统一为documentsui
                    if (pkgName.equals("com.android.providers.downloads.ui") ||
                            pkgName.equals("com.android.providers.downloads")) {
                        pkgName = "com.android.documentsui";
                    }
                    if (state > 0) {
                        if (appLockMap.containsKey(pkgName)) {
                            AppLockState lockState = appLockMap.get(pkgName);
                            if (lockState.isLocked()) {
                                continue;
                            }

                            lockState.setId(ID);
                            lockState.setPkgName(pkgName);
                            lockState.setLockState(state);
                            lockState.setLocked(true);

                            // An existing timer keeps its start time, so a reload does not restart
                            // a countdown already under way; a new timer starts counting from now.
                            if (lockTime > 0) {
                                TimerLockRunnable timer = lockState.getTimer();
                                if (timer == null) {
                                    lockState.setLastLockTime(SystemClock
                                            .elapsedRealtime());
                                    timer = new TimerLockRunnable(pkgName);
                                    lockState.setTimer(timer);
                                }
                            } else {
                                lockState.setLastLockTime(0);
                                lockState.setTimer(null);
                            }

                        } else {
                            AppLockState lockState = new AppLockState(ID,
                                    pkgName, state);
                            lockState.setLocked(true);

                            if (lockTime > 0) {
                                lockState.setLastLockTime(SystemClock
                                        .elapsedRealtime());
                                TimerLockRunnable timer = new TimerLockRunnable(
                                        pkgName);
                                lockState.setTimer(timer);
                            }

                            appLockMap.put(pkgName, lockState);

                        }
                    }

                }

            }
        }

        // 过滤掉那些没有加锁的application
        for (String pkgName : appLockMap.keySet()) {
            AppLockState state = appLockMap.get(pkgName);
            if (!state.isLocked()) {
                appLockMap.remove(pkgName);
            }
        }

        Logger.info("initWhiteData: === appLockList size:" + appLockMap.size());
        // Timers are restarted or cancelled to match the rebuilt list and current relock time.
        if (lockTime > 0) {
            startAllTimerLocks();
        } else {
            cancelTimerLocks();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 开个线程截取top package
     */
    class MonitorRunnable implements Runnable {

        private boolean running = true;

        public MonitorRunnable(boolean running) {
            this.running = running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            String pkgName;
            while (running) {
                pkgName = LockStateHelper.getForegroundPackageSafe(context);
                long sleepTime = 500;
                if (pkgName != null) {
                    if (!pkgName.equals(lastPkg)) {
                        Logger.info("getTopPackageName: pkg:" + pkgName + " lastPkg:" + lastPkg + " mStartReason:" + startReason);
                        if (startReason == null) {
                            if (pkgName != null) {
                                boolean cut = checkAndStartAppLock(pkgName);

                                if (cut) {
                                    sleepTime = 2000;
                                }
                            }
                        } else {
                            if (startReason.equals("view_lock_app")) {
                                if (isHomePackage(pkgName)) {
                                    Logger.info("getTopPackageName: isHome:" + pkgName);
                                    startReason = null;
                                }
                            }
                        }
                        lastPkg = pkgName;
                    }
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public boolean isHomePackage(String pkgName) {
        return homePackages.contains(pkgName);
    }

    /**
     * In-memory copy of one provider row: id is the row id used in writes, and lockState is the
     * row's state. locked is only a mark for the reload sweep, and lastLockTime is an
     * elapsedRealtime start point for the relock countdown.
     */
    private class AppLockState {
        private int id = -1;
        private String pkgName = null;
        private int lockState = 0;
        private boolean locked = false;
        private long lastLockTime = 0;
        private TimerLockRunnable timer;

        public AppLockState(int id, String pkgName, int lockState) {
            this.id = id;
            this.pkgName = pkgName;
            this.lockState = lockState;
        }

        public int getId() {
            return id;
        }

        public void setLockState(int lockState) {
            this.lockState = lockState;
        }

        public String getPkgName() {
            return pkgName;
        }

        public int getLockState() {
            return lockState;
        }

        public long getLastLockTime() {
            return lastLockTime;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setId(int id) {
            this.id = id;
        }

        public TimerLockRunnable getTimer() {
            return timer;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public void setLastLockTime(long lastLockTime) {
            this.lastLockTime = lastLockTime;
        }

        public void setTimer(TimerLockRunnable timer) {
            this.timer = timer;
        }
    }

}
