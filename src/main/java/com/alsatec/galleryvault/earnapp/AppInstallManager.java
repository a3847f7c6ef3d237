/*
 * Reports an install referrer and a device environment check to a backend, and logs a throttled
 * app-entry analytics event. init fetches the advertising ID, loads the check list (cached or from
 * the server) and then tries to resend the install. resendInstallIfNeeded posts the install only
 * after one env check has succeeded and stamped env_check_time, and that success itself calls
 * resendInstallIfNeeded again. All persisted state lives in the app_ins_config preferences:
 * referrer, advertising ID, check-list JSON and its fetch time, env-check time and the
 * install-sent flag. Network calls run on new threads and deliver results on the Android main
 * thread.
 */
package com.alsatec.galleryvault.earnapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import common.util.log.Logger;

import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.galleryvault.ad.DeviceInfoUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppInstallManager {

    /**
     * Prefix that logByLevel puts before every message.
     */
    public static String TAG = "AppInstall";

    private static AppInstallManager instance;
    /**
     * Seconds since the epoch of the last logged enter event; held in memory only, so each new
     * process logs its first entry again.
     */
    private long lastEnterTime = 0;
    private Context context;
    /**
     * Set while an install post is in flight; resendInstallIfNeeded starts nothing while it is
     * true.
     */
    private boolean uploading;
    /**
     * Built lazily by buildApi on the first network call and reused afterwards.
     */
    private AppEnvApi apiService;
    /**
     * Stops getEnvCheckList from starting a second list fetch while one runs; it is cleared in the
     * fetch's onCompleted.
     */
    private boolean fetchingAppList;

    private AppInstallManager(Context context) {
        this.context = context;
        this.uploading = false;
        this.fetchingAppList = false;
    }

    /**
     * Logs at most once per 7200 seconds: with the last event at 1000 s, a call at 8200 s is
     * skipped (7200 is not over the limit) and one at 8201 s logs.
     */
    private void sendEnterEvent(String activityName) {

        // 2 hours
        if (lastEnterTime != 0 && System.currentTimeMillis() / 1000 - lastEnterTime <= 7200) {
            // ignore once in 2 hour.
            return;
        }
        lastEnterTime = System.currentTimeMillis() / 1000;
        String uuid = DeviceInfoUtils.getUserId(context);
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("activity", activityName);
        // The same fixed version code 4 is sent in the install post.
        bundle.putString("version_code",
                String.valueOf(4));
        bundle.putString("time",
                String.valueOf(System.currentTimeMillis()));
        FirebaseAnalytics.getInstance(context).logEvent("enter_app", bundle);
    }

    /**
     * Creates the single instance under a lock on FineAdManager.class; only the first caller's
     * context is kept and contexts passed later are ignored.
     */
    public static AppInstallManager getInstance(Context context) {
        logByLevel(Log.ERROR, "getIns");
        synchronized (FineAdManager.class) {
            if (instance == null) {
                instance = new AppInstallManager(context);
            }

            return instance;
        }
    }

    /**
     * The 30-second settings come after the 60-second ones on the same builder, so they are the
     * values that take effect. The base URL is read from the earnapp.base_url system property,
     * with a default when it is unset.
     */
    private AppEnvApi buildApi() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(60, TimeUnit.SECONDS);
        client.readTimeout(60, TimeUnit.SECONDS);
        client.readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);

        OkHttpClient okClient = client.build();

        Gson gson = new GsonBuilder()
                .create();
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(System.getProperty("earnapp.base_url", "https://api.service.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        builder.client(okClient);
        Retrofit retrofit = builder.build();

        apiService = retrofit.create(AppEnvApi.class);
        return apiService;
    }

    /**
     * fetchGaid starts the background ID lookup so later calls find it cached, getEnvCheckList may
     * start the list fetch, and resendInstallIfNeeded then runs the env check or the install post
     * with whatever is already stored.
     */
    public static void init(Context context) {
        AppInstallManager instance = AppInstallManager.getInstance(context);
        instance.fetchGaid(context);
        instance.getEnvCheckList(context);
        instance.resendInstallIfNeeded();
    }

    /**
     * Returns false for a null context, when no network is active, or when reading network state
     * throws SecurityException; a connection still being set up counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnectedOrConnecting();

            } catch (SecurityException e) {
                logByLevel(Log.ERROR, "SecurityException.  requires ACCESS_NETWORK_STATE permission.");
            }
        }
        return false;
    }

    /**
     * Posts at once only when online and an advertising ID is already cached; the referrer is
     * saved either way, so resendInstallIfNeeded can post it later. On a first run fetchGaid
     * returns empty and only starts the lookup, so the post waits for a later resend.
     */
    public void onReferrerReceived(String referrerValue) {
        String gaid = fetchGaid(context);
        if (!TextUtils.isEmpty(referrerValue)) {
            if (isNetworkAvailable(context) && !TextUtils.isEmpty(gaid)) {
                sendInstallToServer(context, referrerValue, gaid);
            } else {
                // upload when network available
                logByLevel(Log.ERROR, "not network");
            }
            SharedPrefsUtils.putString2(context, "app_ins_config", "value",
                    referrerValue);
        }
    }

    /**
     * Used for the install post's root info; checkAppEnv passes the list's own root apps to
     * RootDetector directly.
     */
    private List<String> getRootAppList() {
        AppEnvCheckItems appCheckList = getEnvCheckList(context);
        // The fallback list is used when there is no cached or parsable check list, or when it has
        // no root apps. Entries are matched as lowercase substrings of package names by
        // RootDetector.
        if (appCheckList == null || appCheckList.getRootApps() == null) {
            List<String> list = new ArrayList<>();
            list.add("root");
            list.add("superuser");
            list.add("com.noshufou.android.su");
            list.add("eu.chainfire.supersu");
            list.add("com.zachspong.temprootremovejb");
            list.add("com.ramdroid.appquarantine");
            list.add("app.greyshirts.sslcapture");
            return list;
        }

        Logger.info("checkAppEnv null apps!");
        return appCheckList.getRootApps();
    }

    /**
     * Nothing happens once the install is marked sent or while a post is in flight. Before any
     * successful env check (env_check_time still 0) it runs checkAppEnv, whose success calls back
     * here; after that it posts the saved referrer when one exists, an advertising ID is cached
     * and the network is up.
     */
    public void resendInstallIfNeeded() {
        boolean sended = SharedPrefsUtils.getBoolean2(context, "app_ins_config", "update", false);
        // is sent to server.
        long envCheckTime = SharedPrefsUtils.getLong2(context, "app_ins_config", "env_check_time", 0);
        if (!uploading && !sended) {
            // uploading has not started and not sent.
            String referrerValue = SharedPrefsUtils.getString2(context, "app_ins_config",
                    "value", "");
            String gaid = fetchGaid(context);

            if (envCheckTime == 0) {
                checkAppEnv(context);
            } else if (!TextUtils.isEmpty(referrerValue) && !TextUtils.isEmpty(gaid)
                    && isNetworkAvailable(context)) {
                sendInstallToServer(context, referrerValue, gaid);
            }

        }
    }

    /**
     * Returns the chosen code lowercased, e.g. a SIM country of "US" gives "us"; returns "" when
     * all three sources are empty.
     */
    public String getUserCountry() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = tm.getSimCountryIso();
        String defaultCountry = Locale.getDefault().getCountry();
        String networkCountry = tm.getNetworkCountryIso();
        Bundle bundle = new Bundle();
        bundle.putString("user_country", simCountry + "__" + defaultCountry + "__" + networkCountry);
        // 以simCountry优先，若为空取NetWord的，若仍为空取Default的
        Logger("getUserCounty " + simCountry + " " + defaultCountry + " " + networkCountry);

        if (!TextUtils.isEmpty(simCountry)) {
            return simCountry.toLowerCase();

        } else if (!TextUtils.isEmpty(networkCountry)) {
            return networkCountry.toLowerCase();

        } else if (!TextUtils.isEmpty(defaultCountry)) {
            return defaultCountry.toLowerCase();
        }

        return "";
    }

    /**
     * Writes at debug level without the TAG prefix that logByLevel adds.
     */
    private static void Logger(String msg) {
        Logger.debug(msg);
    }

    /**
     * 获取 GAID
     *
     * @param context
     */
    private String fetchGaid(Context context) {
        // Returns only the cached ID. With nothing cached it starts a lookup on a new thread and
        // returns "" now, and the result is stored for later calls; each call made before the
        // lookup finishes starts another one.
        String gaid = SharedPrefsUtils.getString2(context, "app_ins_config", "gaid", "");
        if (TextUtils.isEmpty(gaid)) {
            Observable.create((Observable.OnSubscribe<Object>) emitter -> {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    String advertisingId = adInfo.getId();
                    emitter.onNext(advertisingId);
                    emitter.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }).subscribeOn(Schedulers.newThread())
                    .subscribe(result -> {
                                logByLevel(Log.ERROR, "getAdvertisingIdInfo, result:" + String.valueOf(result));
                                // Empty or null results are not stored, so the next call looks up
                                // again.
                                if (!TextUtils.isEmpty((String) result)) {
                                    SharedPrefsUtils.putString2(context, "app_ins_config", "gaid",
                                            (String) result);
                                }
                            }, error -> {
                                logByLevel(Log.ERROR, "error:" + error.getLocalizedMessage());
                            }
                    );
        }

        logByLevel(Log.INFO, "getUserGAID, " + gaid);
        return gaid;
    }


    /**
     * Serializes the device head info for the head_info header sent with every request.
     */
    private String toJson3(Object headJson) {
        return new Gson().toJson(headJson);
    }

    /**
     * Posts the install at most until the update flag is set: skipped when it already is,
     * otherwise builds root info and device data and sends them. Success and HTTP 400 or 406 set
     * the flag; other failures leave it unset so resendInstallIfNeeded can retry.
     */
    @SuppressLint("CheckResult")
    public void sendInstallToServer(final Context context, String referrerValue, String gaid) {
        boolean sended = SharedPrefsUtils.getBoolean2(context, "app_ins_config", "update", false);
        logByLevel(Log.ERROR, "sendInstallToServer, referrer, update:" + sended);
        if (!sended) {
            if (apiService == null) {
                this.apiService = buildApi();
            }
            uploading = true;
            //send to server.

            RootDetector rootDetector = new RootDetector(context, getRootAppList());
            String rootInfo = rootDetector.buildInfoJson();
            logByLevel(Log.INFO, "sendInstallToServer, rootInfo:" + rootInfo);

            // Example: no check fired gives info "0x0000", so isRoot is false; any fired check,
            // e.g. "0x0010" for an su file, makes it true; empty info also counts as not rooted.
            boolean isRoot = TextUtils.isEmpty(rootInfo) || rootInfo.contains("0x0000") ? false : true;
            int networkType = DeviceInfoUtils.getDataNetworkType(context);
            // eventTime is in epoch milliseconds, while the referrer and the user ID end up nested
            // under "install".
            InstallInfo installInfo = new InstallInfo(context.getPackageName(),
                    4,
                    referrerValue,
                    DeviceInfoUtils.getUserId(context),
                    new Date().getTime(),
                    isRoot, gaid, networkType);

            apiService.postInstallInfo(toJson3(DeviceInfoUtils.buildDeviceHeadInfo(context)), installInfo)
                    .filter(serverResponse -> {
                        logByLevel(Log.DEBUG, "sendInstallToServer serverResponse:" + String.valueOf(serverResponse));
                        // Only a reply whose status is exactly SUCCESS reaches the success handler
                        // below.
                        if (serverResponse != null && serverResponse.getStatus().equals("SUCCESS")) {
                            return true;
                        }
                        return false;
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        logByLevel(Log.ERROR, "sendInstallToServer result:" + String.valueOf(result));
                        // Marks the install sent, which stops both resendInstallIfNeeded and later
                        // calls here.
                        SharedPrefsUtils.putBoolean2(context, "app_ins_config", "update", true);
                        uploading = false;
                    }, error -> {
                        logByLevel(Log.ERROR, "sendInstallToServer error:" + error.getLocalizedMessage());
                        if (error instanceof HttpException) {
                            int code = ((HttpException) error).response().code();
                            logByLevel(Log.ERROR, "HttpException code:" + code);
                            // These two rejections are also marked sent, so they are not retried;
                            // any other failure leaves the flag unset.
                            if (code == 406 || code == 400) {
                                SharedPrefsUtils.putBoolean2(context, "app_ins_config", "update", true);
                            }
                        }
                        uploading = false;
                    });
        } else {
            logByLevel(Log.INFO, "already send!");
        }

    }

    /**
     * 获取 should checkList
     *
     * @param context
     */
    private AppEnvCheckItems getEnvCheckList(Context context) {
        // A fetch starts when no list is cached or the cache is over 10800000 ms (three hours)
        // old, and none is already running; that call returns null, and the reply is saved and
        // checkAppEnv run when it arrives. Otherwise the cached list is parsed and returned.
        long lastChecked = SharedPrefsUtils.getLong2(context, "app_ins_config", "apps_update_time", 0);
        String apps = SharedPrefsUtils.getString2(context, "app_ins_config", "apps", "");
        Logger.info("getEnvCheckList, apps:" + apps + ", " + lastChecked + ", loadEnv:" + fetchingAppList);
        if (!fetchingAppList && (TextUtils.isEmpty(apps) ||
                // 直接没有列表/本地有列表，但已本地有效期之外
                System.currentTimeMillis() - lastChecked > 10800000L)) {

            if (this.apiService == null) {
                this.apiService = buildApi();
            }
            fetchingAppList = true;
            // 请求 AppEnv App列表 接口
            apiService.getAppCheckList(toJson3(DeviceInfoUtils.buildDeviceHeadInfo(context)), context.getPackageName())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AppEnvCheckItems>() {
                        @Override
                        public void onNext(AppEnvCheckItems serverResponse) {
                            // 保存 列表，
                            // 保存 更新时间

                            Logger.error("getEnvCheckList, serverResponse:" + serverResponse);
                            // fetchingAppList is still true here, so the getEnvCheckList inside
                            // checkAppEnv reads the list just saved instead of fetching again.
                            if (serverResponse != null) {
                                saveEnvCheckList(serverResponse);

                                // 读取完列表，即进行检测App install情况。
                                checkAppEnv(context);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.error("getEnvCheckList, onError:" + e.getLocalizedMessage());
                        }

                        @Override
                        public void onCompleted() {
                            fetchingAppList = false;
                        }
                    });
        } else {
            // 直接取本地的列表
            Gson gson = new Gson();
            try {
                // This branch also serves a stale cache while a fetch is running; an empty cache
                // parses to null, which callers treat as no list.
                AppEnvCheckItems appEnvCheckItems = gson.fromJson(apps, AppEnvCheckItems.class);
                return appEnvCheckItems;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // An unparsable cache is replaced by an empty string, which makes the next call
                // fetch.
                saveEnvCheckList(null);
            } catch (Exception e) {
                e.printStackTrace();
                saveEnvCheckList(null);
            }
        }

        return null;
    }

    /**
     * Null activities are ignored; the event's activity value is the canonical class name, which
     * Java gives as null for anonymous or local classes.
     */
    public static void logActivityEnter(Activity activity) {
        if (activity != null) {
            AppInstallManager instance = AppInstallManager.getInstance(activity);
            instance.sendEnterEvent(activity.getClass().getCanonicalName());
        }
    }

    /**
     * Runs only with a parsed check list, when at least 86,400,000 ms (24 hours) have passed since
     * env_check_time, and with a cached advertising ID; otherwise it returns without posting. It
     * reports whether any suspicious package is installed, the root result, each popular package's
     * install state, network type and country.
     */
    public void checkAppEnv(Context context) {
        final AppEnvCheckItems appCheckList = getEnvCheckList(context);

        long lastChecked = SharedPrefsUtils.getLong2(context, "app_ins_config", "env_check_time", 0);
        // not checked within the last day
        if (appCheckList != null && System.currentTimeMillis() - lastChecked >= 24 * 60 * 60 * 1000) {

            Logger.info("checkAppEnv, appCheckList:" + appCheckList);
            String gaid = fetchGaid(context);
            if (TextUtils.isEmpty(gaid)) {
                Logger.info("checkAppEnv null gaid!");
                return;
            }

            boolean hasSuspiciousApps = false;
            List<String> suspiciousAppList = appCheckList.getSuspiciousApps();
            // Stops at the first installed suspicious package, since one is enough to set the
            // flag.
            if (suspiciousAppList != null && !suspiciousAppList.isEmpty()) {
                for (String pkgName : suspiciousAppList) {
                    if (getVersionCode(context, pkgName) > 0) {
                        hasSuspiciousApps = true;
                        break;
                    }
                }
            }

            // Passes the server's root list as it is, without getRootAppList's fallback.
            RootDetector rootDetector = new RootDetector(context, appCheckList.getRootApps());
            boolean deviceRooted = rootDetector.isRooted();
            List<AppEnvVo.AppInfo> popApps = new ArrayList<>();
            List<String> popularApps = appCheckList.getPopularApps();
            if (popularApps != null && !popularApps.isEmpty()) {

                for (String pkgName : popularApps) {
                    AppEnvVo.AppInfo appInfo = new AppEnvVo.AppInfo(pkgName);
                    if (getVersionCode(context, pkgName) > 0) {
                        appInfo.setInstalled(true);
                    }
                    popApps.add(appInfo);
                }
            }

            int networkType = DeviceInfoUtils.getDataNetworkType(context);
            final String simCountryISO = getUserCountry();
            Logger.error("checkAppEnv, rt: " + deviceRooted + ", :" + hasSuspiciousApps
                    + ", country:" + simCountryISO + ", networkType:" + networkType);
            final AppEnvVo appVo = new AppEnvVo(hasSuspiciousApps, deviceRooted,
                    gaid,
                    simCountryISO,
                    networkType, popApps);

            if (this.apiService == null) {
                this.apiService = buildApi();
            }

            apiService.postAppEnv(toJson3(DeviceInfoUtils.buildDeviceHeadInfo(context)), appVo)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onNext(ServerResponse serverResponse) {

                            Logger.error("sendAppEnv, serverResponse:" + serverResponse);
                            // The check time is stored on any reply, whatever its status, and only
                            // then is the resend tried, since resendInstallIfNeeded posts only
                            // once env_check_time is non-zero.
                            SharedPrefsUtils.putLong2(context, "app_ins_config", "env_check_time",
                                    System.currentTimeMillis());
                            resendInstallIfNeeded();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // env_check_time is left unchanged, so the next checkAppEnv call tries
                            // again.
                            Logger.error("sendAppEnv, onError:" + e.getLocalizedMessage());
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        } else {
            Logger.info("checkAppEnv null apps! or today already checkInstall");
        }
    }

    /**
     * Stores the list as JSON together with the current time; null stores an empty string, which
     * getEnvCheckList treats as no cache.
     */
    private void saveEnvCheckList(AppEnvCheckItems serverResponse) {
        String apps = "";
        Gson gson = new Gson();
        if (serverResponse != null) {
            apps = gson.toJson(serverResponse);
        }

        SharedPrefsUtils.putString2(context, "app_ins_config", "apps", apps);
        SharedPrefsUtils.putLong2(context, "app_ins_config", "apps_update_time", System.currentTimeMillis());
    }

    /**
     * Returns 0 when the package is missing or the lookup fails, which callers use as the
     * not-installed test. From Android P the long version code is cast to int, keeping its low 32
     * bits.
     */
    public static int getVersionCode(Context context, String packageName) {
        int version = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = (int) packInfo.getLongVersionCode();
            } else {
                version = packInfo.versionCode;
            }
        } catch (Exception e) {
        }

        return version;
    }

    /**
     * Only ERROR and INFO get their own levels; every other level, including DEBUG, is written as
     * debug.
     */
    public static void logByLevel(int level, String msg) {
        switch (level) {
            case Log.ERROR:
                Logger.error(TAG + " " + msg);
                break;
            case Log.INFO:
                Logger.info(TAG + " " + msg);
                break;
            default:
                Logger.debug(TAG + " " + msg);
                break;
        }
    }
}
