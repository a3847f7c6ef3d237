/*
 * Holds one news article as public fields that Gson fills from JSON by field name, so the field
 * names are the JSON keys both for the server response and for the copy NewsUtils stores in
 * preferences. creatTestData builds a filled sample bean, and toString lists every field for log
 * lines.
 */
package com.alsatec.galleryvault.home.msg.news;

import com.google.gson.Gson;

/**
 * <p/>
 * POJO模型。新闻对象。
 */
public class NewsBean {

    /**
     * NewsUtils.refresh compares this id with the stored article's id to tell a new article from
     * the same one fetched again, and drops a fetched bean whose id is empty.
     */
    public String contentId;
    public String title;
    public String summary;
    public String iconUrl;
    public String posterUrl;
    public String webUrl;
    public int contentType;

    public String param1;
    public String param2;
    /**
     * These counters are shown on the card through formatCount; NewsMsgLayout increments them on
     * the bean itself and saves the whole bean again.
     */
    public int upCount;
    public int downCount;
    public int shareCount;

    /**
     * posterUrl is reassigned to iconUrl below, so a test card loads the same image for both its
     * icon and its poster.
     */
    public static NewsBean creatTestData() {
        NewsBean bean = new NewsBean();
        bean.contentId = "33";
        bean.title = "Test";
        bean.summary = "this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, ";
        bean.iconUrl = "https://images.example/avatar.png";
        bean.posterUrl = "http://cdn.example/poster.png";
        bean.posterUrl = bean.iconUrl;
        bean.webUrl = "https://news.example/article";

        bean.contentType = 6;
        bean.downCount = 19;
        bean.upCount = 190;
        bean.shareCount = 100;

        return bean;
    }

    /**
     * Gson returns null for an empty string and throws JsonSyntaxException for malformed JSON;
     * NewsUtils.refresh catches the exception.
     */
    public static NewsBean objectFromData(String str) {

        return new Gson().fromJson(str, NewsBean.class);

    }

    @Override
    public String toString() {
        return "NewsBean{" +
                "contentId='" + contentId + '\'' +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", contentType=" + contentType +
                ", param1='" + param1 + '\'' +
                ", param2='" + param2 + '\'' +
                ", upCount=" + upCount +
                ", downCount=" + downCount +
                ", shareCount=" + shareCount +
                '}';
    }
}
