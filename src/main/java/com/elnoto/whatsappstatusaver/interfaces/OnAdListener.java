/*
 * Callbacks for an AdMob ad: one when it closes, one with an error code when it fails.
 */
package com.elnoto.whatsappstatusaver.interfaces;

public interface OnAdListener {

    void onAdMobClose();

    void onAdMobFail(int errorCode);
}
