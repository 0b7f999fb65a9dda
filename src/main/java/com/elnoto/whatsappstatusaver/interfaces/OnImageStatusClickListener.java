/*
 * Offers the click, long-click and selection callbacks of OnDwnloadedRefreshListener without its
 * refresh callback; each passes the STATUS list or selection map and a position.
 */
package com.elnoto.whatsappstatusaver.interfaces;

import com.elnoto.whatsappstatusaver.models.STATUS;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnImageStatusClickListener {
    void onStatusClick(ArrayList<STATUS> list, int position);
    void onStatusLongClick(ArrayList<STATUS> list, int position);
    void onStatusSelected(HashMap<String, STATUS> hashMap, int positioin);
}
