/*
 * Makes the hosting activity forward back presses to the fragment that registered most recently.
 * onCreate throws ClassCastException unless the activity implements BackHandledInterface. Every
 * onStart registers this fragment again. Subclasses return true from onBackPressed when they
 * consume the press.
 */
package com.evrovan.haitao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment{

    public BackHandledInterface backHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.backHandler = (BackHandledInterface)getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.backHandler.registerBackHandler(this);
    }

    public abstract boolean onBackPressed();

    public static interface BackHandledInterface {
        public abstract void registerBackHandler(BackHandledFragment fragment);
    }
}
