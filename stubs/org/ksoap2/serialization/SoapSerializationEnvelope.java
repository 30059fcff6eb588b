/*
 * Stand-in for the part of the ksoap2 library that WS_Outdoor uses (see org.ksoap2.SoapEnvelope).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * @return the answer of the last call, a SoapPrimitive
     */
    public Object getResponse() {
        return bodyIn;
    }
}
