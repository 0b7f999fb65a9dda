/*
 * Lets a host ask a fragment to handle back, with a boolean answer, and to refresh with any
 * object.
 */
package com.elnoto.whatsappstatusaver.interfaces;

public interface OnFragmentRefreshListener {
    boolean onFragmentBack();

    void onFragmentRefresh(Object object);
}
