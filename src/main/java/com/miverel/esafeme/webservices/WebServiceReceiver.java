/*
 * Carries the service's results back to a listener. The Handler is created on the constructing
 * thread, so results are delivered on that thread's Looper. onReceiveResult passes FINISHED
 * bundles to onDataReceived and ERROR bundles to onErrorReceived.
 */
package com.miverel.esafeme.webservices;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class WebServiceReceiver extends ResultReceiver {
    private static final String TAG = WebServiceReceiver.class.getSimpleName();

    private Receiver mReceiver;
    public final static int STATUS_RUNNING = 0;
    public final static int STATUS_FINISHED = 1;
    public final static int STATUS_ERROR = 2;

    public WebServiceReceiver(Receiver receiver) {
        super(new Handler());
        mReceiver = receiver;
    }

    public interface Receiver {
        public void onDataReceived(Bundle data);
        public void onErrorReceived(Bundle data);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // STATUS_RUNNING and any unknown code match no case, so they reach no callback.
        switch (resultCode) {
            case STATUS_FINISHED:
                mReceiver.onDataReceived(resultData);
                break;
            case STATUS_ERROR:
                mReceiver.onErrorReceived(resultData);
                break;
        }
    }

}
