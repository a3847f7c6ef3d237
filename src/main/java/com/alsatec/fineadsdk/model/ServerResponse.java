/*
 * Generic envelope around every server reply, with the payload of type T in data. Only data and
 * status are exposed, and callers treat status 1 as success and otherwise discard the payload.
 */
package com.alsatec.fineadsdk.model;

import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {
    @SerializedName("code")
    private String code;

    @SerializedName("status")
    private Integer status;

    @SerializedName("success")
    private Boolean success;

    @SerializedName("data")
    private T data;

    @SerializedName("message")
    private String message;

    @SerializedName("desc")
    private String desc;

    @SerializedName("trace")
    private String trace;

    /**
     * Returns the parsed payload as is; it is null when the reply has no data field.
     */
    public T getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Renders null when data is absent.
        return "ServerResponse{" +
                "code='" + code + '\'' +
                ", status=" + status +
                ", success=" + success +
                ", data=" + data +
                ", message='" + message + '\'' +
                ", desc='" + desc + '\'' +
                ", trace='" + trace + '\'' +
                '}';
    }
}
