package com.evrovan.haitao.pojo;

/**
 * 弹出广告配置: one id with the content for signed-in (login) and signed-out (logout) users.
 */
public class ScreenBean {
    private String id;
    private LoginBean login;
    private LogoutBean logout;

    public String getId() {
        return id;
    }

    public LoginBean getLogin() {
        return login;
    }

    public LogoutBean getLogout() {
        return logout;
    }
}
