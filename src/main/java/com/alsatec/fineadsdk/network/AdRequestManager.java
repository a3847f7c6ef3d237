/*
 * Fetches booth ad configs and COS offer lists from a server with Retrofit and RxJava, stores them
 * as JSON in SharedPreferences and pushes them into FineAdManager. Each public request builds a
 * fresh client whose interceptor adds a User-Agent header, and joins the ids into one
 * comma-separated path segment. On an io thread, a status-1 response is unwrapped and derived keys
 * and booth-level values are stamped onto each leaf item. The results reach saveAdInfos or
 * saveCosInfos on the main thread, where per-item counters are carried over from the earlier saved
 * entries before they are overwritten. reportUserAction posts a single CosEvent and only logs the
 * outcome.
 */
package com.alsatec.fineadsdk.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.model.CosEvent;
import com.alsatec.fineadsdk.model.FineAdInfo;
import com.alsatec.fineadsdk.model.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.model.FineAdInfoEx;
import com.alsatec.fineadsdk.model.FineCOSInfo;
import com.alsatec.fineadsdk.model.FineCOSInfoEx;
import com.alsatec.fineadsdk.model.ServerResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Request Ad info
 */

public class AdRequestManager {

    /**
     * Replaces the stored booth configs with the new list. The fine_ad_new_configs file and
     * FineAdManager's cache are cleared first; then each booth is written as JSON under its
     * boothId and handed to updateAdInfo. An empty list leaves storage and cache emptied and
     * returns at once.
     */
    private static List<FineAdInfoAdvanced> saveAdInfos(Context context, List<FineAdInfoAdvanced> fineAdInfoExes) {
        AdUtils.logDebug("saveAdInfos,  size: " + fineAdInfoExes.size());
        if (fineAdInfoExes == null || fineAdInfoExes.size() == 0) {
            context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE)
                    .edit().clear().apply();
            FineAdManager.clearCache();
            return fineAdInfoExes;
        }

        SharedPreferences settingSP = context.getSharedPreferences("fine_ad_new_configs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingSP.edit();
        editor.clear();
        editor.apply();
        FineAdManager.clearCache();
        Gson gson = new Gson();
        for (FineAdInfoAdvanced fineAdInfoEx : fineAdInfoExes) {
            // Looks up the earlier entry for the same boothId so its running show count can move
            // into the new object, whose curFrequency otherwise stays at its parsed value.
            FineAdInfoAdvanced savedAdInfo = FineAdManager.getInstance(context)
                    .getAdInfo(fineAdInfoEx.fineAdvancedAdId);
            if (null != savedAdInfo) {
                // Counts whole UTC days since the epoch; 1000*60*60*24 is 86,400,000 ms, which
                // fits in an int. The saved lastTime is treated as seconds and multiplied by 1000
                // before the same division, so lastTime 172800 gives day 2, and the count survives
                // only if now is also day 2.
                long curDaysSinceEpoch = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
                AdUtils.logDebug(" lastTime " + curDaysSinceEpoch + " saved lastTime " + savedAdInfo.lastTime);
                // carry over the show count only if the saved ad was last shown today
                fineAdInfoEx.curFrequency = (savedAdInfo.lastTime * 1000) / (1000 * 60 * 60 * 24) == curDaysSinceEpoch ? savedAdInfo.curFrequency : 0;
            }

            // Keyed by boothId, so a duplicate boothId later in the list overwrites the earlier
            // entry. The JSON includes lastTime and curFrequency.
            editor.putString(fineAdInfoEx.fineAdvancedAdId, gson.toJson(fineAdInfoEx));
            AdUtils.logDebug("saveServerAdInfos fineAdInfo : " + fineAdInfoEx);

            FineAdManager.getInstance(context).updateAdInfo(fineAdInfoEx);
        }
        // Only the first booth's effectiveTime feeds setMaxCount.
        if (fineAdInfoExes.size() > 0) {
            FineAdManager.getInstance(context).setMaxCount(fineAdInfoExes.get(0).getEffectiveTime());
        }
        // commit writes synchronously on the calling thread, which is the main thread when this is
        // reached from requestAdInfos.
        editor.commit();

        // checkCache runs only after every booth has been updated and the file committed.
        FineAdManager.getInstance(context).checkCache(context);
        return fineAdInfoExes;
    }

    /**
     * Replaces the stored COS booths in cos_configs the same way, keyed by boothId, and carries
     * each item's clickCount over from the saved copy of its booth. An empty list only clears the
     * file.
     */
    private static List<FineCOSInfoEx> saveCosInfos(Context context, List<FineCOSInfoEx> fineCosInfoExes) {
        AdUtils.logDebug("saveCOSInfos,  size: " + fineCosInfoExes.size());
        SharedPreferences settingSP = context.getSharedPreferences("cos_configs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingSP.edit().clear();
        editor.apply();
        if (fineCosInfoExes == null || fineCosInfoExes.size() == 0) {
            editor.commit();
            return fineCosInfoExes;
        }
        Gson gson = new Gson();
        for (FineCOSInfoEx fineCOSInfo : fineCosInfoExes) {
            if (fineCOSInfo.adItems != null) {
                // For every new item, scans the saved copy of the same booth for an item with the
                // same uniqueKey (boothId____adId, set in requestCosInfos).
                for (FineCOSInfo idkitInfo : fineCOSInfo.adItems) {
                    FineCOSInfoEx savedAdInfo = FineAdManager.getInstance(context)
                            .getCosInfo(fineCOSInfo.fineExAdId);
                    AdUtils.logDebug("saveCOSInfos savedAdInfo" + savedAdInfo);
                    if (savedAdInfo != null && savedAdInfo.adItems != null) {
                        for (FineCOSInfo savedItem : savedAdInfo.adItems) {
                            AdUtils.logDebug("saveCOSInfos clickcount :"
                                    + savedItem.fineAdId + ",old count" + savedItem.clickCount + ", new " + idkitInfo.clickCount);
                            // The first match decides. If saved and new updateTime are both 100, 3
                            // saved clicks stay 3; if the new updateTime is 120, the count becomes
                            // 0. An item with no match keeps the clickCount it was parsed with.
                            if (savedItem.uniqueKey.equals(idkitInfo.uniqueKey)) {
                                if (savedItem.updateTime == idkitInfo.updateTime) {// keep the count while the item is unchanged
                                    idkitInfo.clickCount = savedItem.clickCount;
                                } else {
                                    idkitInfo.clickCount = 0;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // The whole booth, with its updated click counts, is stored as JSON under its boothId
            // and handed to updateCosInfo.
            editor.putString(fineCOSInfo.fineExAdId, gson.toJson(fineCOSInfo));
            AdUtils.logDebug("saveCOSInfos fineAdInfo : " + fineCOSInfo);

            FineAdManager.getInstance(context).updateCosInfo(fineCOSInfo);
        }
        editor.commit();
        return fineCosInfoExes;
    }


    /**
     * Returns a copy of the request with a User-Agent header added, and passes a null request back
     * unchanged. addHeader appends, so any User-Agent already on the request stays alongside the
     * new one.
     */
    private static Request addUserAgent(Request request, String userAgent) {
        if (request == null) {
            return request;
        }

        Request newRequest = request
                .newBuilder()
                .addHeader("User-Agent", userAgent)
                .build();
        return newRequest;
    }


    /**
     * Builds a new OkHttp client and Retrofit instance on every call. The interceptor stamps
     * userAgent onto each request, responses are parsed by a default Gson, and calls come back as
     * RxJava Observables. Retrofit requires baseUrl to end in '/' so the relative paths in
     * AdApiService resolve against it.
     */
    private static Retrofit buildRetrofit(String baseUrl, final String userAgent) {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(addUserAgent(chain.request(), userAgent));
            }
        };

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        Gson gson = new GsonBuilder()
                .create();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
    }

    /**
     * Unwraps a response whose status is 1 and returns the same list, mutated in place; any other
     * status yields an empty list. Each leaf ad gets the booth's showType, frequency (as
     * showTimes) and timeSpace, plus a fineAdIdCard built from the three ids: booth 7, booth item
     * 3 and ad 12 give 7____3____12. Booths and booth items with a null list are skipped.
     */
    private static List<FineAdInfoAdvanced> extractAdInfos(ServerResponse<List<FineAdInfoAdvanced>>
                                                                   listServerResponse) {
        if (listServerResponse.getStatus() == 1) {
            List<FineAdInfoAdvanced> fineAdInfos = listServerResponse.getData();
            for (FineAdInfoAdvanced fineAdInfoAdvanced : fineAdInfos) {
                if (fineAdInfoAdvanced.adInfoExItems != null) {
                    for (FineAdInfoEx fineAdInfoEx : fineAdInfoAdvanced.adInfoExItems) {
                        if (fineAdInfoEx.adItems != null) {
                            for (FineAdInfo fineAdInfo : fineAdInfoEx.adItems) {
                                fineAdInfo.showType = fineAdInfoAdvanced.showType;
                                fineAdInfo.fineAdIdCard = fineAdInfoAdvanced.fineAdvancedAdId +
                                        "____" + fineAdInfoEx.fineExAdId +
                                        "____" + fineAdInfo.fineAdId;
                                fineAdInfo.showTimes = fineAdInfoAdvanced.frequency;
                                fineAdInfo.timeSpace = fineAdInfoAdvanced.timeSpace;
                            }
                        }
                    }
                }
            }
            return fineAdInfos;
        }
        return new ArrayList<>();
    }

    /**
     * Comma-joins ids with no trailing comma: {"5","9"} gives "5,9", a single id is returned as
     * is, and an empty array gives an empty string. Ids are not escaped or trimmed.
     */
    private static String joinIds(String[] ids) {
        String cosIdString = "";
        for (int i = 0, n = ids.length; i < n; i++) {
            String id = ids[i];
            if (i != n - 1) {
                cosIdString += id + ",";
            } else {
                cosIdString += id;
            }
        }
        return cosIdString;
    }

    /**
     * Starts an asynchronous booth-config request and returns at once; nothing happens when no ids
     * are given or the network is unavailable. The request and the map step run on the io thread,
     * and the save runs on the main thread. A non-1 status maps to an empty list, which
     * saveAdInfos treats as an empty config and so clears storage. Errors are only logged and
     * leave stored configs as they were.
     */
    public static void requestAdInfos(final Context context, String baseUrl, String userAgent, String headInfo, String[] fineAdIds) {
        if (fineAdIds == null || fineAdIds.length == 0 || !AdUtils.isNetworkAvailable(context)) {
            return;
        }
        AdUtils.logError("requestServerAdInfo,  headInfo:" + headInfo);
        buildRetrofit(baseUrl, userAgent)
                .create(AdApiService.class)
                .fetchAdInfos(headInfo, joinIds(fineAdIds))
                .map(new Func1<ServerResponse<List<FineAdInfoAdvanced>>, List<FineAdInfoAdvanced>>() {

                    @Override
                    public List<FineAdInfoAdvanced> call(ServerResponse<List<FineAdInfoAdvanced>> listServerResponse) {

                        return extractAdInfos(listServerResponse);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FineAdInfoAdvanced>>() {
                    @Override
                    public void onNext(List<FineAdInfoAdvanced> fineAdInfos) {
                        AdUtils.logDebug("requestServerAdInfo :" + fineAdInfos.size());
                        saveAdInfos(context, fineAdInfos);
                    }

                    @Override
                    public void onCompleted() {
                        AdUtils.logDebug("requestServerAdInfo onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        AdUtils.logDebug("requestServerAdInfo onError:" + e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Same flow for COS offers: the ids are comma-joined into the path, and a non-1 status becomes
     * an empty list, which clears cos_configs.
     */
    public static void requestCosInfos(final Context context, String baseUrl, String userAgent, String headInfo,
                                       String[] fineExAdIds) {
        if (fineExAdIds == null || fineExAdIds.length == 0 || !AdUtils.isNetworkAvailable(context)) {
            return;
        }
        AdUtils.logDebug("requestServerCOSInfo,  cosIds: " + joinIds(fineExAdIds));
        buildRetrofit(baseUrl, userAgent)
                .create(AdApiService.class)
                .fetchCosInfos(headInfo, joinIds(fineExAdIds))
                .map(new Func1<ServerResponse<List<FineCOSInfoEx>>, List<FineCOSInfoEx>>() {

                    @Override
                    public List<FineCOSInfoEx> call(ServerResponse<List<FineCOSInfoEx>> listServerResponse) {
                        AdUtils.logDebug("requestServerCOSInfo,  listServerResponse: " + listServerResponse.getStatus());
                        if (listServerResponse.getStatus() == 1) {
                            List<FineCOSInfoEx> fineCOSInfos = listServerResponse.getData();
                            // Each item gets its booth's adType and a uniqueKey of
                            // boothId____adId, so booth 4 and ad 21 give 4____21; saveCosInfos
                            // matches items on this key.
                            for (FineCOSInfoEx fineCOSInfoEx : fineCOSInfos) {
                                if (fineCOSInfoEx.adItems != null) {
                                    for (FineCOSInfo fineCOSInfo : fineCOSInfoEx.adItems) {
                                        fineCOSInfo.adType = fineCOSInfoEx.adType;
                                        fineCOSInfo.uniqueKey = fineCOSInfoEx.fineExAdId +
                                                "____" + fineCOSInfo.fineAdId;
                                    }
                                }
                            }
                            return fineCOSInfos;
                        }
                        return new ArrayList<>();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FineCOSInfoEx>>() {
                    @Override
                    public void onNext(List<FineCOSInfoEx> fineAdInfos) {
                        AdUtils.logDebug("requestServerCOSInfo: " + fineAdInfos.size());
                        saveCosInfos(context, fineAdInfos);
                    }

                    @Override
                    public void onCompleted() {
                        AdUtils.logDebug("requestServerCOSInfo onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        AdUtils.logDebug("requestServerCOSInfo onError:" + e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Posts one CosEvent describing a user action on a COS item and does not wait for it: no
     * result scheduler is set, and success or failure is only logged. Unlike the fetch methods, it
     * makes no network check first. fineCOSInfo.fineAdId must parse as an int; otherwise
     * Integer.valueOf throws NumberFormatException synchronously, before any request is made.
     */
    public static void reportUserAction(Context context, String baseUrl, String userAgent, String uuid, String headInfo,
                                        FineCOSInfo fineCOSInfo, int boothId, int action) {
        AdApiService service = buildRetrofit(baseUrl, userAgent)
                .create(AdApiService.class);

        CosEvent aCosEvent = new CosEvent();
        aCosEvent.actionType = action;
        aCosEvent.adId = Integer.valueOf(fineCOSInfo.fineAdId);
        aCosEvent.appPackage = context.getPackageName();
        aCosEvent.boothId = boothId;
        aCosEvent.uuid = uuid;
        service.reportAction(headInfo, aCosEvent)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AdUtils.logDebug("collectUserAction error:" + e.getMessage());
                    }

                    @Override
                    public void onNext(ServerResponse response) {
                        AdUtils.logDebug("collectUserAction success ");
                    }
                });

    }
}
