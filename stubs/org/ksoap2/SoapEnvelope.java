/*
 * Stand-in for the part of the ksoap2 library that WS_Outdoor uses, as no registry reached here
 * serves ksoap2: a SOAP 1.1 envelope with the header elements sent and received, and its body.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {

    public static final int VER10 = 100;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Header elements of the last answer */
    public Element[] headerIn = new Element[0];
    /** Header elements to send */
    public Element[] headerOut;
    /** Body to send */
    public Object bodyOut;
    /** Body of the last answer */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        // Whatever the version, the envelope written is SOAP 1.1's
    }
}
