/*
 * Keeps the news card's state in the "news" preferences file: the article as JSON, the hasNews
 * flag, the lastModify time and lastAction. Most methods call ensurePrefs first, but isRefreshDue
 * reads prefs directly and needs an earlier call. refresh fetches the latest article with OkHttp.
 * A different contentId is stored and flagged, and a scan is started; the same id only bumps
 * lastModify.
 */
package com.alsatec.galleryvault.home.msg.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import common.util.log.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NewsUtils {

    /**
     * Static handle, created lazily from the application context and shared by every caller.
     */
    private static SharedPreferences prefs;

    public static void logAction(Context context, NewsBean newsBean, String action) {
    }

    /**
     * 设置是否有新闻更新
     */
    public static void setHasNews(Context context, boolean hasNews) {
        ensurePrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (hasNews) {
            // Setting the flag also stamps lastModify, which delays the next refresh by the
            // interval; clearing it leaves the time unchanged.
            editor.putLong("lastModify", System.currentTimeMillis());
        }
        editor.putBoolean("hasNews", hasNews);
        editor.commit();
    }

    /**
     * @return 最后一次操作
     */
    public static int getLastAction(Context context) {
        ensurePrefs(context);
        // -1 means no action has been recorded, which NewsMsgLayout treats as voting still open.
        return prefs.getInt("lastAction", -1);
    }

    /**
     * 是否有更新
     */
    public static boolean hasNews(Context context) {
        ensurePrefs(context);
        return prefs.getBoolean("hasNews", false);
    }

    public static NewsBean loadNewsBean(Context context) {
        ensurePrefs(context);
        String json = prefs.getString("news_bean_json", "");
        // With nothing stored, the empty default makes Gson return null, so the flag is cleared
        // and null is returned; malformed JSON throws JsonSyntaxException to the caller.
        NewsBean newsBean = new Gson().fromJson(json, NewsBean.class);
        if (newsBean == null) {
            prefs.edit().putBoolean("hasNews", false).commit();
        }
        return newsBean;
    }

    /**
     * 清除缓存数据。
     */
    public static void clear() {
        // Only the cached handle is dropped; the next ensurePrefs reopens the same file, so stored
        // values remain.
        prefs = null;
    }

    /**
     * Allows one fetch in flight: compareAndSet claims it, and both callbacks release it.
     */
    private static final AtomicBoolean refreshing = new AtomicBoolean(false);
    private static OkHttpClient client;

    /**
     * Fetches the current article from the news server (setting "news.base_url") in the
     * background, no more often than isRefreshDue allows. A new article is stored and flagged, and
     * the home messages are scanned again so that its card shows; the same article again only
     * restarts the hour. The fetch runs on OkHttp's threads, so callers on the main thread are fine.
     */
    public static void refresh(Context context) {
        ensurePrefs(context);
        if (!isRefreshDue() || !refreshing.compareAndSet(false, true)) {
            return;
        }
        // The callback keeps only the application context, not the caller's context.
        final Context appContext = context.getApplicationContext();
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
        }
        Request request = new Request.Builder()
                .url(System.getProperty("news.base_url", "https://news.example/") + "news/latest")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("refresh news failed: " + e);
                refreshing.set(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    NewsBean newsBean = response.isSuccessful()
                            ? NewsBean.objectFromData(response.body().string()) : null;
                    Logger.debug("refresh news: " + response.code() + " " + newsBean);
                    if (newsBean != null && !TextUtils.isEmpty(newsBean.contentId)) {
                        ensurePrefs(appContext);
                        NewsBean stored = new Gson().fromJson(prefs.getString("news_bean_json", ""), NewsBean.class);
                        if (stored != null && newsBean.contentId.equals(stored.contentId)) {
                            // The same article again only restarts the interval; the flag and
                            // lastAction are left as they were.
                            prefs.edit().putLong("lastModify", System.currentTimeMillis()).commit();
                        } else {
                            saveNewsBean(appContext, newsBean);
                            // A new article reopens voting (-1), and setHasNews(true) also stamps
                            // lastModify.
                            setLastAction(appContext, -1);
                            setHasNews(appContext, true);
                            // Same scan as HomeMsgManager.scheduleScan, addressed by action and
                            // package (HomeMsgService's intent-filter).
                            Intent scan = new Intent("action.home.msg.scan");
                            scan.setPackage(appContext.getPackageName());
                            appContext.startService(scan);
                        }
                    }
                } catch (Exception e) {
                    // Covers reading the body and JSON errors, so a bad response never leaves
                    // refreshing set.
                    Logger.warn("refresh news: " + e);
                } finally {
                    response.close();
                    refreshing.set(false);
                }
            }
        });
    }

    //每个小时检查1次
    private static final long REFRESH_INTERVAL = 60 * 60 * 1000;

    public static boolean isRefreshDue() {
        // Due once the interval has passed since lastModify. The default 0 makes it due at once; a
        // stamp at time t makes it due from t + 3,600,000 ms.
        return System.currentTimeMillis() - REFRESH_INTERVAL >= prefs.getLong("lastModify", 0);
    }

    public static void saveNewsBean(Context context, NewsBean newsBean) {
        ensurePrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The whole bean is stored, including the counters changed on the card.
        editor.putString("news_bean_json", new Gson().toJson(newsBean));
        editor.commit();
    }

    public static void setLastAction(Context context, int lastAction) {
        ensurePrefs(context);
        prefs.edit().putInt("lastAction", lastAction).commit();
    }

    /**
     * synchronized, so two threads making the first call still create a single handle.
     */
    private synchronized static void ensurePrefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("news", Context.MODE_PRIVATE);
        }
    }

}
