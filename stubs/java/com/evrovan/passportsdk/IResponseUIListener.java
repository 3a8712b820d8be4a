// Stand-in for the maker's passport SDK (com.evrovan.passportsdk), written from the app's callers.
package com.evrovan.passportsdk;

import org.json.JSONObject;

public interface IResponseUIListener {
    void onSuccess(JSONObject response);

    void onFail(int errorCode, String errorMsg);
}
