// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is not served here):
// writes the request as a SOAP 1.1 envelope (document/literal, children in the method's
// namespace, byte[] as Base64) and reads the reply body into SoapObject/SoapPrimitive trees.
package org.ksoap2.serialization;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.util.Base64;

public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * dotNet is never read in this stub; in ksoap2 it changes how the request is written for .NET
     * services.
     */
    public boolean dotNet;
    public Object bodyIn;
    private SoapObject bodyOut;

    /**
     * The version is ignored in this stub, which always writes the SOAP 1.1 envelope; in ksoap2 it
     * picks the 1.0, 1.1 or 1.2 envelope namespace.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    public Object getResponse() throws IOException {
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.getPropertyCount() == 0)
            throw new IOException("empty SOAP response");
        return body.getProperty(0);
    }

    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"").append(ENV).append("\"")
                .append(" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><s:Body>")
                .append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            String name = bodyOut.names.get(i);
            Object value = bodyOut.values.get(i);
            if (value == null)
                xml.append('<').append(name).append(" i:nil=\"true\"/>");
            else
                xml.append('<').append(name).append('>')
                        .append(value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : escape(value.toString()))
                        .append("</").append(name).append('>');
        }
        return xml.append("</").append(bodyOut.name).append("></s:Body></s:Envelope>").toString();
    }

    // body is the SOAP Body element; its first child element becomes bodyIn, and a Fault throws
    public void read(Element body) throws IOException {
        Element first = firstChild(body);
        if (first == null)
            throw new IOException("empty SOAP body");
        if ("Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI()))
            throw new IOException("SOAP fault: " + first.getTextContent().trim());
        bodyIn = toSoap(first);
    }

    private static Object toSoap(Element element) {
        if (firstChild(element) == null && !element.getTextContent().isEmpty())
            return new SoapPrimitive(element.getTextContent());
        SoapObject so = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                so.addProperty(n.getLocalName(), toSoap((Element) n));
        return so;
    }

    private static Element firstChild(Element element) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
