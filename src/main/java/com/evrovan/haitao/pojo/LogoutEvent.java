/*
 * Carries a logout's source and URL as a serializable event value, shaped the same as LoginEvent.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 登出事件数据实体类
 */
public class LogoutEvent implements Serializable {

    /**
     * 登出发生的地点
     */
    private String fromWhere;

    /**
     * 用户来自哪个页面
     */
    private String url;

    public LogoutEvent() {
    }

    /**
     * Sets both fields at once; the no-arg constructor leaves them null.
     */
    public LogoutEvent(String fromWhere, String url) {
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
