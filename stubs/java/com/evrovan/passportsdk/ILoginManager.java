// Stand-in for the maker's passport SDK (com.evrovan.passportsdk), written from the app's callers.
package com.evrovan.passportsdk;

import android.app.Activity;

public interface ILoginManager {
    void login(Activity activity, Object params, IResponseUIListener listener, boolean isNeedRefresh);
}
