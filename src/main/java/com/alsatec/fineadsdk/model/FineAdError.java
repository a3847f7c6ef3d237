/*
 * Wraps an error of any type, with a consumed flag that callers can set to mark it handled.
 * toString formats the error by its type: an Audience Network AdError becomes its code followed
 * directly by its message, so code 7 with message "fail" gives "7fail". A null error and other
 * types each get their own text.
 */
package com.alsatec.fineadsdk.model;

import com.facebook.ads.AdError;

public class FineAdError<T> {

    public T error;
    public boolean consumed = false;

    public FineAdError(T error) {
        this.error = error;
    }

    private String getErrorInfo() {
        String errorInfo = null;
        if (error == null) {
            errorInfo = "null error info";
        } else if (error instanceof AdError) {
            errorInfo = ((AdError) error).getErrorCode() + ((AdError) error).getErrorMessage();
        } else {
            errorInfo = "error " + error;
        }
        return errorInfo;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public String toString() {
        return "FineAdError{" +
                "error=" + getErrorInfo() +
                '}';
    }
}
