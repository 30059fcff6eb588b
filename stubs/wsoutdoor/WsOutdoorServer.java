/*
 * Stand-in for the configuration server, which can't be had here: it answers the SOAP calls that
 * WS_Outdoor makes at /WS_OUTDOOR_WEB/awws/WS_OutDoor.awws, on 127.0.0.1 only.
 * - GEN_Register: a fresh token;
 * - BROWSER_GetConfigFile (sIMEI, sJeton): the rules file, in base64, for a token it gave and
 *   hasn't dropped, a SOAP Fault otherwise;
 * - GEN_Unregister (sJeton): drops the token.
 * Start: java stubs/wsoutdoor/WsOutdoorServer.java PORT RULES_FILE
 */
package wsoutdoor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class WsOutdoorServer {

    public static final String PATH = "/WS_OUTDOOR_WEB/awws/WS_OutDoor.awws";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NAMESPACE = "urn:WS_OutDoor";

    private final HttpServer mServer;
    private final Path mRulesFile;
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();

    /**
     * Starts the server on 127.0.0.1 at that port (0: a free one)
     */
    public WsOutdoorServer(int port, Path rulesFile) throws IOException {
        mRulesFile = rulesFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(PATH, this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        WsOutdoorServer server = new WsOutdoorServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Configuration server stand-in on 127.0.0.1:" + server.getPort() + PATH);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(in)
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = firstElement(body);
            Map<String, String> params = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    params.put(n.getLocalName(), n.getTextContent().trim());
                }
            }

            String method = call.getLocalName();
            String result;
            switch (method) {
                case "GEN_Register":
                    result = UUID.randomUUID().toString();
                    mTokens.add(result);
                    break;
                case "BROWSER_GetConfigFile":
                    if (!mTokens.contains(params.get("sJeton"))) {
                        throw new IllegalArgumentException("Unknown token");
                    }
                    result = Base64.getEncoder().encodeToString(Files.readAllBytes(mRulesFile));
                    break;
                case "GEN_Unregister":
                    result = String.valueOf(mTokens.remove(params.get("sJeton")));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown method " + method);
            }
            answer = "<m:" + method + "Response xmlns:m=\"" + NAMESPACE + "\"><m:" + method + "Result>"
                    + result + "</m:" + method + "Result></m:" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            answer = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                    + e.getMessage() + "</faultstring></SOAP-ENV:Fault>";
        }

        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
                + "\"><SOAP-ENV:Body>" + answer + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Empty SOAP Body");
    }
}
