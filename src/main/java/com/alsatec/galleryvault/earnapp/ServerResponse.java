/*
 * Gson target for the status and message of each reply; sendInstallToServer treats only a status
 * of exactly "SUCCESS" as an accepted install.
 */
package com.alsatec.galleryvault.earnapp;

import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {

    /**
     * status of the response.
     */
    @SerializedName(value = "status")
    private String status;

    /**
     * message of the response.
     */
    @SerializedName(value = "message")
    private String message;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ServerResponse{" +
                ", status=" + status +
                ", message='" + message + '\'' +
                '}';
    }
}
