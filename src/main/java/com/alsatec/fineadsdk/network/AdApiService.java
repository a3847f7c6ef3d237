/*
 * Retrofit description of the three server endpoints, resolved against the base URL given to
 * buildRetrofit and returned as RxJava 1 Observables. Each call sends the caller's head_info
 * header. The two fetches put a comma-joined id list into the path, and reportAction posts a
 * CosEvent as a JSON body.
 */
package com.alsatec.fineadsdk.network;

import com.alsatec.fineadsdk.model.CosEvent;
import com.alsatec.fineadsdk.model.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.model.FineCOSInfoEx;
import com.alsatec.fineadsdk.model.ServerResponse;

import rx.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AdApiService {
    @GET("getmoreads/{fineAdId}")
    @Headers("Accept: application/json")
    Observable<ServerResponse<List<FineAdInfoAdvanced>>> fetchAdInfos(
            @Header("head_info") String head_info, @Path("fineAdId") String appId);

    @GET("cos/offers/{cosIds}")
    Observable<ServerResponse<List<FineCOSInfoEx>>> fetchCosInfos(
            @Header("head_info") String head_info, @Path("cosIds") String cosIds);

    @POST("cos/user/action")
    Observable<ServerResponse> reportAction(@Header("head_info") String head_info,
                                            @Body CosEvent cosEvent);
}
