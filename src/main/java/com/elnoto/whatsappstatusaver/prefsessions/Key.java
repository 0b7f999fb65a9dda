/*
 * Names boolean preference entries, which SessionManager stores under each constant's name()
 * string.
 */
package com.elnoto.whatsappstatusaver.prefsessions;

public enum Key {
    DURATION,
    MORE_APP_OFF,
}
