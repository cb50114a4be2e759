// Stand-in for org.ksoap2.transport.HttpTransportSE (ksoap2 is not served here): posts the
// envelope with HttpURLConnection (SOAPAction, text/xml) and parses the reply with the DOM parser.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    /**
     * debug does nothing in this stub; in ksoap2, when set, the transport keeps the sent and
     * received text in requestDump and responseDump.
     */
    public boolean debug;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
                throw new IOException("HTTP " + status);
            Document reply;
            try (InputStream input = in) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                reply = factory.newDocumentBuilder().parse(input);
            } catch (Exception e) {
                throw new IOException("HTTP " + status + ", unreadable reply: " + e);
            }
            NodeList bodies = reply.getElementsByTagNameNS(SoapSerializationEnvelope.ENV, "Body");
            if (bodies.getLength() == 0)
                throw new IOException("HTTP " + status + ", no SOAP body");
            envelope.read((org.w3c.dom.Element) bodies.item(0));
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + status);
        } finally {
            connection.disconnect();
        }
    }
}
