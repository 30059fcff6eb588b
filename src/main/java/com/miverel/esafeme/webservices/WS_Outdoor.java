/*
 * Runs one named SOAP call on the service's worker thread inside a short session. The static
 * service method packs the server, method name, parameters and a ResultReceiver into an intent.
 * onHandleIntent then registers to get a token, adds it as sJeton to the parameters, makes the
 * call, reports data or an error through the receiver, and unregisters the token. Registration
 * stores the reply's SOAP header in mHeader, and the later calls of the same request send it back,
 * so registration must come first. Failures show up as empty strings, not exceptions.
 */
package com.miverel.esafeme.webservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class WS_Outdoor extends IntentService {

    private static final String TAG = WS_Outdoor.class.getSimpleName();

    private static final String ACTION_SEND = "com.miverel.webservices." + TAG + ".action.SEND";
    private static final String EXTRA_SERVER = "com.miverel.webservices." + TAG + ".extra.SERVER";
    private static final String EXTRA_METHOD_NAME = "com.miverel.webservices." + TAG + ".extra.NAME";
    private static final String EXTRA_PARAMS = "com.miverel.webservices." + TAG + ".extra.PARAMS";
    private static final String EXTRA_RECEIVER = "com.miverel.webservices." + TAG + ".extra.RECEIVER";

    private static final String NAMESPACE = "urn:WS_OutDoor";
    private static final String URL = "/WS_OUTDOOR_WEB/awws/WS_OutDoor.awws";

    private static final String FUNCTION_REGISTER = "GEN_Register";
    private static final String FUNCTION_UNREGISTER = "GEN_Unregister";

    /**
     * Per-request state set in onHandleIntent and read by the helpers; IntentService handles one
     * intent at a time, so each request's values stay in place until it finishes.
     */
    private String mServer;
    private String mName;
    /**
     * Header elements captured from the register reply and sent as the outgoing header on every
     * other call.
     */
    private Element[] mHeader;
    private ResultReceiver mResultReceiver;

    public WS_Outdoor() {
        super(TAG);
    }

    /**
     * Only builds and starts the intent, so it returns at once; the SOAP work and the receiver
     * callbacks happen later on the service's worker thread.
     */
    public static void service(Context context, String server, String methodName, HashMap<String, String> parameters, ResultReceiver receiver) {
        Intent intent = new Intent(context, WS_Outdoor.class);
        intent.setAction(ACTION_SEND);
        intent.putExtra(EXTRA_SERVER, server);
        intent.putExtra(EXTRA_METHOD_NAME, methodName);
        intent.putExtra(EXTRA_PARAMS, parameters);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    @Override

    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            mServer = intent.getStringExtra(EXTRA_SERVER);
            mName = intent.getStringExtra(EXTRA_METHOD_NAME);
            mResultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
            HashMap<String, String> parameters;

            final String action = intent.getAction();
            if (ACTION_SEND.equals(action)) {

                // The token is requested before the caller's parameters are read; an empty string
                // means registration failed, and then no call is made.
                String token = requestToken();
                parameters = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_PARAMS);
                Bundle bundle = new Bundle();

                if (!token.equals("")) {
                    parameters.put("sJeton", token);
                    String soapResult = sendSoapRequest(mName, parameters, mServer);
                    Log.d(TAG, soapResult);
                    if (!soapResult.equals("")) {
                        bundle.putString("data", soapResult);
                        mResultReceiver.send(WebServiceReceiver.STATUS_FINISHED, bundle);
                    } else {
                        bundle.putString("error", "No data received");
                        mResultReceiver.send(WebServiceReceiver.STATUS_ERROR, bundle);
                    }
                    // Runs after both the data and the no-data outcomes, so the token is released
                    // even when the call returned nothing.
                    unregisterToken(token);
                } else {
                    bundle.putString("error", "Get bad token");
                    mResultReceiver.send(WebServiceReceiver.STATUS_ERROR, bundle);
                }
            }
        }
    }

    /**
     * Builds one SOAP 1.0 request with each map entry as a property. Returns the response text, or
     * "" on any exception, including a response that is not a SoapPrimitive.
     */
    private String sendSoapRequest(String name, HashMap<String, String> parameters, String server) {

        SoapObject request = new SoapObject(NAMESPACE, name);

        if ((parameters != null) && (!parameters.isEmpty())) {
            for (String key : parameters.keySet()) {
                request.addProperty(key, parameters.get(key));
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = false;

        // The register call is the one that obtains the header, so it goes out without one; every
        // other call reuses the header captured then.
        if (!name.equals(FUNCTION_REGISTER)) {
            envelope.headerOut = mHeader;
        }

        HttpTransportSE androidHttpTransport = new HttpTransportSE(server + URL);

        try {
            // NAMESPACE has no trailing slash, so the SOAP action becomes, for example,
            // "urn:WS_OutDoor/GEN_Register".
            if (NAMESPACE.endsWith("/")) {
                androidHttpTransport.call(NAMESPACE + name, envelope);
            } else {
                androidHttpTransport.call(NAMESPACE + "/" + name, envelope);
            }
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            // The header is kept only after a register call has succeeded, because the exception
            // path returns before this line.
            if (name.equals(FUNCTION_REGISTER)) {
                mHeader = envelope.headerIn;
            }
            return response.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends the hashed identifier to the register method; returns the token text, or "" on
     * failure.
     */
    private String requestToken() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("sIdentifiant", hash(getIdentifier()));
        String soapResult = sendSoapRequest(FUNCTION_REGISTER, parameters, mServer);
        Log.d(TAG, soapResult.equals("") ? "No token received" : "Token received");
        return soapResult;
    }

    private boolean unregisterToken(String token) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("sJeton", token);
        String soapResult = sendSoapRequest(FUNCTION_UNREGISTER, parameters, mServer);
        Log.d(TAG, soapResult);
        // Treats unregistration as successful unless the reply was empty (a failed call) or the
        // literal "false".
        return !soapResult.equals("") && !soapResult.equals("false");
    }

    /**
     * Builds a string from the current UTC date, hour and ten-minute slot. At 14:37 UTC the
     * formatted part ends in " - 14". minutes / 10 gives 3, and "+ 0" appends the digit 0 by
     * string concatenation, so the string ends in "1430".
     */
    private String getIdentifier() {
        int minutes = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MINUTE);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd - HH");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Minutes are rounded down to the nearest ten
        return "Bienvenue chez EXEMPLE le " + simpleDateFormat.format(System.currentTimeMillis()) + (minutes / 10) + 0;
    }

    /**
     * SHA-1 digest of the message's bytes in the platform default charset, Base64-encoded without
     * line breaks. Returns "" if SHA-1 is unavailable, and requestToken would then send that empty
     * value as the identifier.
     */
    private String hash(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(message.getBytes());
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
