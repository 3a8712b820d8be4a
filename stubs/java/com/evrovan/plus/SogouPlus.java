// Stand-in for the maker's SogouPlus SDK (com.evrovan.plus), written from the app's callers.
package com.evrovan.plus;

public class SogouPlus {
    /** The stand-in sends nothing, so the id is not used. */
    public static void setAppId(String appId) {
    }
}
