package com.evrovan.haitao.pojo;

/**
 * 配置文件数据: the pop screen, its key k, the signed-in page links (user) and the help pages.
 */
public class ConfigData {
    private ScreenBean screen;
    private String k;
    private UserBean user;
    private String idcard;
    private String help;
    private String feedback;

    public ScreenBean getScreen() {
        return screen;
    }

    public String getK() {
        return k;
    }

    public UserBean getUser() {
        return user;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getHelp() {
        return help;
    }

    public String getFeedback() {
        return feedback;
    }
}
