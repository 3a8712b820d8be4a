/*
 * The callback contract that WebJsListener uses to forward page JavaScript calls on the UI thread.
 */
package com.evrovan.haitao.WebView;

public interface OnJsAction {
    public void doAction(String action);
    public void saveOid(String oid, String osource);
}
