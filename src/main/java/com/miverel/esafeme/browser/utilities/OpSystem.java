/*
 * Wraps a context to read the device IMEI from the telephony service.
 */
package com.miverel.esafeme.browser.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class OpSystem {
    Context mContext;

    public OpSystem(Context context) {
        mContext = context;
    }

// Get IMEI
    public String getImei() {
        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE a fixed message string comes back in place of an identifier, so
        // callers get text that is not an IMEI.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "Please, checks permissions";
        }
        return tm.getDeviceId();
    }
}
