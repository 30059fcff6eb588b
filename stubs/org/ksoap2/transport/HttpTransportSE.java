/*
 * Stand-in for the part of the ksoap2 library that WS_Outdoor uses (see org.ksoap2.SoapEnvelope):
 * a SOAP 1.1 call over HTTP POST.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpTransportSE {

    private final String mUrl;

    public HttpTransportSE(String url) {
        mUrl = url;
    }

    /**
     * Sends the envelope (headerOut in its Header, bodyOut in its Body) and reads the answer: its
     * Header elements into headerIn, the text of the Body's element into bodyIn as a SoapPrimitive.
     * @throws IOException on an HTTP error or a SOAP Fault
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        Element root = new Element().createElement(SoapEnvelope.ENV, "Envelope");
        root.setPrefix("SOAP-ENV", SoapEnvelope.ENV);
        Element header = root.createElement(SoapEnvelope.ENV, "Header");
        if (envelope.headerOut != null) {
            for (Element element : envelope.headerOut) {
                header.addChild(Node.ELEMENT, element);
            }
        }
        Element body = root.createElement(SoapEnvelope.ENV, "Body");
        body.addChild(Node.ELEMENT, ((SoapObject) envelope.bodyOut).toElement());
        root.addChild(Node.ELEMENT, header);
        root.addChild(Node.ELEMENT, body);

        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer serializer = new KXmlSerializer();
        serializer.setOutput(request, "UTF-8");
        serializer.startDocument("UTF-8", null);
        root.write(serializer);
        serializer.endDocument();

        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toByteArray());
            }

            // Une faute SOAP arrive avec le code 500, toute autre erreur HTTP n'a pas d'enveloppe
            int code = connection.getResponseCode();
            if (code >= 400 && code != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP " + code);
            }
            Document answer = new Document();
            try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                if (in == null) {
                    throw new IOException("HTTP " + code);
                }
                KXmlParser parser = new KXmlParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, null);
                answer.parse(parser);
            }

            Element answerRoot = answer.getRootElement();
            Element answerHeader = firstElement(answerRoot, "Header");
            envelope.headerIn = answerHeader == null ? new Element[0] : elements(answerHeader).toArray(new Element[0]);
            Element answerBody = firstElement(answerRoot, "Body");
            Element response = answerBody == null ? null : firstElement(answerBody, null);
            if (response == null) {
                throw new IOException("HTTP " + code + ": no SOAP Body");
            }
            // This stub throws a SOAP fault from call itself, as an IOException holding the
            // faultstring. ksoap2 instead keeps a SoapFault in bodyIn, and
            // SoapSerializationEnvelope.getResponse throws it, so call returns normally.
            if ("Fault".equals(response.getName())) {
                Element faultString = firstElement(response, "faultstring");
                throw new IOException("SOAP Fault: " + (faultString == null ? "" : text(faultString)));
            }
            envelope.bodyIn = new SoapPrimitive(text(response));
        } finally {
            connection.disconnect();
        }
    }

    private static List<Element> elements(Node node) {
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getType(i) == Node.ELEMENT) {
                list.add(node.getElement(i));
            }
        }
        return list;
    }

    /**
     * @return the first child element of that name, or the first one when name is null
     */
    private static Element firstElement(Node node, String name) {
        for (Element element : elements(node)) {
            if (name == null || name.equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    /**
     * @return the text of the element and of its descendants
     */
    private static String text(Node node) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getType(i) == Node.ELEMENT) {
                text.append(text(node.getElement(i)));
            } else if (node.isText(i)) {
                text.append(node.getText(i));
            }
        }
        return text.toString().trim();
    }
}
