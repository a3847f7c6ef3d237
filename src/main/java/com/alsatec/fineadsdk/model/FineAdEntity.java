/*
 * Generic holder that wraps one platform ad object of type T and exposes it through plain display
 * fields, which default to empty strings and zeros. Subclasses supply setAdObject, performAction
 * and getOriginalInfo. Because the class is a View.OnClickListener, an entity can be set as a
 * view's click listener, and each click then runs performAction.
 */
package com.alsatec.fineadsdk.model;

import android.view.View;

public abstract class FineAdEntity<T> implements View.OnClickListener {
    public T entity;

    public String title = "";
    public String subTitle = "";
    public String describe = "";
    public String logoUrl = "";
    public String posterUrl = "";
    public String rating = "";
    public String action = "";
    public String extraInfo = "";
    public int width = 0;
    public int height = 0;
    public long timestamp = 0;
    public int adType = 0;
    public Object oriEntity;
    public View view;

    public FineAdEntity(T entity) {
        this.entity = entity;
    }

    public abstract void setAdObject(T entity);

    @Override
    public void onClick(View v) {
        performAction();
    }

    protected abstract void performAction();

    @Override
    public String toString() {
        // The oriEntity slot in this text comes from getOriginalInfo, not from the oriEntity
        // field; extraInfo, timestamp and view are left out.
        return "FineAdEntity{" +
                "action='" + action + '\'' +
                ", oriEntity=" + getOriginalInfo() +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", describe='" + describe + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", rating='" + rating + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", adType='" + adType + '\'' +
                '}';
    }

    protected abstract String getOriginalInfo();

}
