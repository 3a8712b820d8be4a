// Stand-in for the maker's passport SDK (com.evrovan.passportsdk), written from the app's callers.
package com.evrovan.passportsdk.entity;

/** Settings for a third-party sign-in; the stand-in reads only the client id and app ids. */
public class UserEntity {
    private String clientId;
    private String clientSecret;
    private String qqMobileAppId;
    private String qqWapAppId;
    private String weiboMobileAppId;
    private String weiboWapAppId;
    private boolean findPasswordDestroyFlag;
    private String findPasswordReturnUrl;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getQqMobileAppId() {
        return qqMobileAppId;
    }

    public void setQqMobileAppId(String qqMobileAppId) {
        this.qqMobileAppId = qqMobileAppId;
    }

    public void setQqWapAppId(String qqWapAppId) {
        this.qqWapAppId = qqWapAppId;
    }

    public String getWeiboMobileAppId() {
        return weiboMobileAppId;
    }

    public void setWeiboMobileAppId(String weiboMobileAppId) {
        this.weiboMobileAppId = weiboMobileAppId;
    }

    public void setWeiboWapAppId(String weiboWapAppId) {
        this.weiboWapAppId = weiboWapAppId;
    }

    public void setFindPasswordDestroyFlag(boolean findPasswordDestroyFlag) {
        this.findPasswordDestroyFlag = findPasswordDestroyFlag;
    }

    public void setFindPasswordReturnUrl(String findPasswordReturnUrl) {
        this.findPasswordReturnUrl = findPasswordReturnUrl;
    }
}
