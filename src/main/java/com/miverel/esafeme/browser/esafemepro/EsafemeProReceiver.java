/*
 * Callback that receives every broadcast delivered to an EsafemePro instance.
 */
package com.miverel.esafeme.browser.esafemepro;

import android.content.Context;
import android.content.Intent;

public interface EsafemeProReceiver {
    void onBroadcastReceive(Context context, Intent intent);
}
