/*
 * Callbacks for a list of STATUS items: a refresh request, click and long click with the list and
 * position, and selection changes carrying a String-keyed map of STATUS plus a position.
 */
package com.elnoto.whatsappstatusaver.interfaces;

import com.elnoto.whatsappstatusaver.models.STATUS;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnDwnloadedRefreshListener {
    void onDownloadedStatusRefresh();
    void onStatusClick(ArrayList<STATUS> list, int position);
    void onStatusLongClick(ArrayList<STATUS> list, int position);
    void onStatusSelected(HashMap<String, STATUS> hashMap, int positioin);
}
