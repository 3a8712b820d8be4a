// Stand-in for the maker's passport SDK share part (com.evrovan.passportsdk.share), written from the app's callers.
package com.evrovan.passportsdk.share.entity;

public class AppidObject {
    public String appid;
    public String redirectUrl;
    public String scope;
}
