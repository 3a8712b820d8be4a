/*
 * Base Rx subscriber for network calls: if there is no connection when subscription starts it
 * shows a toast and calls onCompleted, which is empty here, so subclasses need only supply onNext
 * and onError.
 */
package com.evrovan.haitao.network;

import android.widget.Toast;

import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;
import com.evrovan.haitao.receiver.NetStatusReceiver;

import rx.Subscriber;

public abstract class NetworkSubscriber<T> extends Subscriber<T> {
    private static final String TAG = NetworkSubscriber.class.getSimpleName();

    @Override
    public void onStart() {
        super.onStart();
        if (!NetStatusReceiver.isNetworkConnected()) {
            Toast.makeText(HaiTaoApp.getInstance(), R.string.network_error, Toast.LENGTH_SHORT).show();
            onCompleted();
        }
    }

    @Override
    public void onCompleted() {
    }
}
