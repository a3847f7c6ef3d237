package com.alsatec.galleryvault.home.msg.news;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class NewsUtils {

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
            // The timestamp is written only when the flag is set, so isRefreshDue counts from the
            // last news arrival.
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
        // An empty stored string makes Gson return null, which also clears the flag.
        String json = prefs.getString("news_bean_json", "");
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
        // The next ensurePrefs call fetches the preferences again.
        prefs = null;
    }

    public static void refresh(Context context) {
    }

    //每个小时检查1次
    private static final long REFRESH_INTERVAL = 60 * 60 * 1000;

    public static boolean isRefreshDue() {
        // True once an hour has passed since lastModify, and immediately if it was never set.
        // Needs ensurePrefs to have run first, since prefs is not set up here.
        return System.currentTimeMillis() - REFRESH_INTERVAL >= prefs.getLong("lastModify", 0);
    }

    public static void saveNewsBean(Context context, NewsBean newsBean) {
        ensurePrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("news_bean_json", new Gson().toJson(newsBean));
        editor.commit();
    }

    public static void setLastAction(Context context, int lastAction) {
        ensurePrefs(context);
        prefs.edit().putInt("lastAction", lastAction).commit();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the application
     * context avoids holding an Activity.
     */
    private synchronized static void ensurePrefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("news", Context.MODE_PRIVATE);
        }
    }

}
