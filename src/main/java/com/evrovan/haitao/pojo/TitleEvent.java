package com.evrovan.haitao.pojo;

/**
 * 页面标题事件: the title of the page loaded at url.
 */
public class TitleEvent {
    private String url;
    private String title;

    public TitleEvent(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
