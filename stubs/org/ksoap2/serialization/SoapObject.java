/*
 * Stand-in for the part of the ksoap2 library that WS_Outdoor uses (see org.ksoap2.SoapEnvelope):
 * a call with its name, namespace and properties, written as the element of the Body.
 */
package org.ksoap2.serialization;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {

    private final String mNamespace;
    private final String mName;
    private final Map<String, Object> mProperties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public SoapObject addProperty(String name, Object value) {
        mProperties.put(name, value);
        return this;
    }

    /**
     * @return the element of the call, each property a child element holding its value as text
     */
    public Element toElement() {
        Element call = new Element().createElement(mNamespace, mName);
        call.setPrefix("n0", mNamespace);
        for (Map.Entry<String, Object> property : mProperties.entrySet()) {
            Element child = call.createElement(mNamespace, property.getKey());
            child.addChild(Node.TEXT, String.valueOf(property.getValue()));
            call.addChild(Node.ELEMENT, child);
        }
        return call;
    }
}
