/*
 * Passes a Bundle between activities under the single key Constant.EXTRA_BUNDLE: startWithExtra
 * attaches it when launching cls, and getIntent reads it back, returning null when the Intent
 * carried none.
 */
package com.elnoto.whatsappstatusaver.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoTo {
    public static void startWithExtra(Activity activity, Class cls, Bundle extra) {
        activity.startActivity(new Intent(activity, cls).putExtra(Constant.EXTRA_BUNDLE, extra));
    }

    public static Bundle getIntent(Activity activity) {
        return activity.getIntent().getBundleExtra(Constant.EXTRA_BUNDLE);
    }
}
