package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 页面动作数据（jumpTo 的 json），也用作分享数据.<br/>
 * pageUrl and rootUrl are set by the app, the other fields come from the page's json.
 */
public class ActionData implements Serializable {
    private String type;
    private String url;
    private String title;
    private String desc;
    private String reason;
    private String image;
    private String ctype;
    private String showshare;
    private String shareImg;
    private String shareUrl;
    private String pageUrl;
    private String rootUrl;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getReason() {
        return reason;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCtype() {
        return ctype;
    }

    public String getShowshare() {
        return showshare;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }
}
