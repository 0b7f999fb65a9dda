/*
 * Callback contract through which NetworkChangeReceiver passes a connectivity status code to each
 * registered listener.
 */
package com.elnoto.whatsappstatusaver.adhelper;

public interface InterNetConnection {

    public void onNetworkChange(int connectivityStatusString);

}
