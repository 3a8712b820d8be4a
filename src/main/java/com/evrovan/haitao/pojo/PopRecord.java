package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 弹出广告记录, one row of the local database per screen id and login status ("1" logged in,
 * "0" logged out). count is the allowed number of shows as a string; lastShowTime is in ms, 0
 * before the first show; clicked is 1 once the picture was tapped.
 */
public class PopRecord implements Serializable {
    private String id;
    private String count;
    private String imgUrl;
    private String url;
    private String key;
    private String loginStatus;
    private long lastShowTime;
    private int hasShowCout;
    private int clicked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public int getHasShowCout() {
        return hasShowCout;
    }

    public void setHasShowCout(int hasShowCout) {
        this.hasShowCout = hasShowCout;
    }

    public int getClicked() {
        return clicked;
    }

    public void setClicked(int clicked) {
        this.clicked = clicked;
    }
}
