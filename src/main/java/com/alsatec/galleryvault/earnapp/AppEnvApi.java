package com.alsatec.galleryvault.earnapp;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All three calls return rx.Observable streams and carry the device head info as JSON in the "head_info"
 * header.
 */
public interface AppEnvApi {

    /**
     * 配置App列表检测信息
     * @param headerJson
     * @param pkgName
     * @return
     */
    @GET("/api/1/check/list")
    @Headers({
            "Accept: application/json"
    })
    Observable<AppEnvCheckItems> getAppCheckList(@Header("head_info") String headerJson, @Query("pkg_name") String pkgName);

    /**
     * send install ref value
     */
    @POST("/api/1/install/realtime/update")
    Observable<ServerResponse> postInstallInfo(
            @Header("head_info") String headerJson,
            @Body InstallInfo installInfo);

    /**
     * 发送环境检测信息
     */
    @POST("/api/1/check/app-env")
    Observable<ServerResponse> postAppEnv(
            @Header("head_info") String token,
            @Body AppEnvVo body);
}
