/*
 * Stand-in for the part of the ksoap2 library that WS_Outdoor uses (see org.ksoap2.SoapEnvelope):
 * the text value of an answer.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final Object mValue;

    public SoapPrimitive(Object value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue == null ? "" : mValue.toString();
    }
}
