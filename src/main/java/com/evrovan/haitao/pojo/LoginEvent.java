/*
 * Carries a login's source and URL as a serializable event value.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 登录事件数据实体类
 */
public class LoginEvent implements Serializable {

    /**
     * 登录发生的地点
     */
    private String fromWhere;

    /**
     * 用户来自哪里
     */
    private String url;

    public LoginEvent() {
    }

    /**
     * Sets both fields at once; the no-arg constructor leaves them null for the setters to fill.
     */
    public LoginEvent(String fromWhere, String url) {
        this.fromWhere = fromWhere;
        this.url = url;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
