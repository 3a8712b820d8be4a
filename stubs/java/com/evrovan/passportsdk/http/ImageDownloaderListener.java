// Stand-in for the maker's passport SDK (com.evrovan.passportsdk), written from the app's callers.
package com.evrovan.passportsdk.http;

public interface ImageDownloaderListener {
    void onSucc(Object result);

    void onFail(int errorCode, String errorMsg);
}
