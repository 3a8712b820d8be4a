package com.evrovan.haitao.pojo;

/**
 * 已登录用户的弹出内容. count is the number of shows, kept as a string.
 */
public class LoginBean {
    private String url;
    private String imgurl;
    private String count;

    public String getUrl() {
        return url;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getCount() {
        return count;
    }
}
