// Stand-in for the PayService SOAP server (payment-host.example, soap-host.example) and the
// backup download host (www.billing.example/pent_backup/), which cannot be had. Tests and the
// start launcher run it in-process with start(); stubs/hosts points the host names here. It keeps
// what it is sent, answers from that in the formats the services parse, checks the md5 strings
// the app sends, makes one activation code per registered building (printed, and read with
// activationCode), and holds no payments of its own: a test records one with addPayment.
package payservice;

import com.ibm.icu.util.PersianCalendar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class PayServiceStub {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    // Robolectric may load this class once per sandbox class loader, so the state and the
    // running servers are kept once per JVM, in JDK types, under a system property.
    private static final Object[] SHARED = shared();

    /** every request in order: "op" the operation, "scheme" http or https, then its parameters by name (null when nil) */
    public static final List<Map<String, String>> received = cast(SHARED[0]);
    /** building id -> the fields it was registered or updated with, "activeCode", and after an
     * upload "file", "version", "date", "time" */
    public static final Map<Integer, Map<String, String>> buildings = cast(SHARED[1]);
    /** gateway payments (rows of GetChargeTrans) with their "buildingId"; empty until addPayment */
    public static final List<Map<String, String>> payments = cast(SHARED[2]);
    /** uploaded backups by file name, served at /pent_backup/<file> */
    public static final Map<String, byte[]> files = cast(SHARED[3]);
    /** "versionCode" and "changes" of the newest app version; none set answers "@" */
    public static final Map<String, String> newVersion = cast(SHARED[4]);

    private static Object[] shared() {
        synchronized (System.getProperties()) {
            Object[] s = (Object[]) System.getProperties().get("payservice.state");
            if (s == null) {
                s = new Object[]{Collections.synchronizedList(new ArrayList<Map<String, String>>()),
                        new ConcurrentHashMap<Integer, Map<String, String>>(),
                        Collections.synchronizedList(new ArrayList<Map<String, String>>()),
                        new ConcurrentHashMap<String, byte[]>(), new ConcurrentHashMap<String, String>(), null};
                System.getProperties().put("payservice.state", s);
            }
            return s;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    /** Starts http on port 80 and https on 443 once per JVM, at the address the hosts file gives the server's host. */
    public static void start() throws Exception {
        synchronized (SHARED) {
            if (SHARED[5] != null)
                return;
            InetAddress address = InetAddress.getByName("payment-host.example");
            final HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            final HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "changeit".toCharArray());
            // the first provider's TLS: under Robolectric that is Conscrypt, which the JDK's own
            // TLS cannot run beside
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            http.createContext("/", PayServiceStub::handle);
            https.createContext("/", PayServiceStub::handle);
            // started from a daemon thread, so the servers' threads do not keep the JVM alive
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            SHARED[5] = new Object[]{http, https};
        }
    }

    /** Records a payment the bank reported for a building; returns its ReceiptId. */
    public static int addPayment(int buildingId, int payId, int payCode, int amount, int payTime, String refId, int registerDate) {
        synchronized (payments) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("PayId", "" + payId);
            row.put("PayCode", "" + payCode);
            row.put("Amount", "" + amount);
            row.put("PayTime", "" + payTime);
            row.put("RefId", refId);
            row.put("ReceiptId", "" + (payments.size() + 1));
            row.put("RegisterDate", "" + registerDate);
            row.put("buildingId", "" + buildingId);
            payments.add(row);
            return payments.size();
        }
    }

    public static int activationCode(int buildingId) {
        return Integer.parseInt(buildings.get(buildingId).get("activeCode"));
    }

    /** the last request of an operation, or null */
    public static Map<String, String> last(String op) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--)
                if (received.get(i).get("op").equals(op))
                    return received.get(i);
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        String type = "text/xml; charset=utf-8";
        try {
            if (path.startsWith("/pent_backup/")) {
                reply = files.get(path.substring("/pent_backup/".length()));
                type = "application/octet-stream";
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            } else {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                        .getElementsByTagNameNS(ENV, "Body").item(0);
                Element request = children(body).get(0);
                Map<String, String> params = new LinkedHashMap<>();
                params.put("op", request.getLocalName());
                params.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
                for (Element e : children(request))
                    params.put(e.getLocalName(), "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : e.getTextContent());
                received.add(params);
                String result = answer(params);
                String op = request.getLocalName();
                reply = ("<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><" + op + "Response xmlns=\"" + request.getNamespaceURI()
                        + "\"><" + op + "Result>" + result + "</" + op + "Result></" + op + "Response></s:Body></s:Envelope>")
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = ("<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>"
                    + escape("" + e.getMessage()) + "</faultstring></s:Fault></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    // the inner xml of <opResult>; an exception becomes a soap:Fault, which the app takes as a failed call
    private static String answer(Map<String, String> p) throws Exception {
        Map<String, String> building;
        switch (p.get("op")) {
            case "RegisterBuilding":
                synchronized (buildings) {
                    int id = 1012346 + buildings.size();
                    building = new ConcurrentHashMap<>();
                    copyFields(p, building);
                    building.put("activeCode", "" + (10000 + new Random().nextInt(90000)));
                    buildings.put(id, building);
                    System.out.println("PayService stand-in: activation code of building " + id + " is " + building.get("activeCode"));
                    return "" + id;
                }
            case "UpdateBuildingSetting":
                building = buildings.get(Integer.parseInt(p.get("buildingId")));
                if (building == null)
                    return "0";
                copyFields(p, building);
                return "1";
            case "InqueryBuilding":
                building = buildings.get(Integer.parseInt(p.get("buildingId")));
                if (!md5(p.get("buildingId") + p.get("activeCode")).equals(p.get("authenticationString")))
                    return "-123";
                if (building == null || !building.get("activeCode").equals(p.get("activeCode")))
                    return "-5";
                return escape(building.containsKey("file") ? building.get("file") + "&1" : "&0");
            case "InqueryBuildingBackup":
                return backupInfo(buildings.get(Integer.parseInt(p.get("buildingId"))));
            case "UploadPenthouseBackup":
                building = buildings.get(Integer.parseInt(p.get("buildingId")));
                if (building == null)
                    return backupInfo(null);
                String file = p.get("buildingId") + "_" + (files.size() + 1) + ".db3";
                files.put(file, Base64.getMimeDecoder().decode(p.get("fileContent")));
                PersianCalendar now = new PersianCalendar();
                building.put("file", file);
                building.put("version", p.get("version"));
                building.put("date", "" + (now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DATE)));
                building.put("time", "" + (now.get(Calendar.HOUR_OF_DAY) * 10000 + now.get(Calendar.MINUTE) * 100 + now.get(Calendar.SECOND)));
                return backupInfo(building);
            case "AddPenthousePerson":
                check(p.get("payId") + p.get("mobile1"), p);
                return "1";
            case "GetChargeTrans":
                check(p.get("buildingId") + p.get("lastReceiptId") + p.get("registerDate"), p);
                StringBuilder rows = new StringBuilder();
                synchronized (payments) {
                    for (Map<String, String> row : payments)
                        if (row.get("buildingId").equals(p.get("buildingId"))
                                && Integer.parseInt(row.get("ReceiptId")) > Integer.parseInt(p.get("lastReceiptId"))) {
                            rows.append("<Table diffgr:id=\"Table").append(row.get("ReceiptId")).append("\">");
                            for (Map.Entry<String, String> field : row.entrySet())
                                if (!field.getKey().equals("buildingId"))
                                    rows.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
                                            .append("</").append(field.getKey()).append('>');
                            rows.append("</Table>");
                        }
                }
                // a .NET DataSet: schema, then the diffgram holding the table (empty when no rows)
                return "<xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"NewDataSet\"/></xs:schema>"
                        + "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
                        + (rows.length() == 0 ? "" : "<NewDataSet xmlns=\"\">" + rows + "</NewDataSet>") + "</diffgr:diffgram>";
            case "GetLastPenthouseVersion":
                check(p.get("currentVersion") + p.get("buildingId") + p.get("code"), p);
                if (newVersion.containsKey("versionCode")
                        && Integer.parseInt(newVersion.get("versionCode")) > Integer.parseInt(p.get("currentVersion")))
                    return escape(newVersion.get("changes"));
                return "@";
            case "SendPenthouseMessage2":
                boolean valid = md5(p.get("payId") + p.get("payCode") + p.get("amount")).equals(p.get("authenticationString"));
                return "<Msg>" + escape(p.get("msg")) + "</Msg><PayId>" + p.get("payId") + "</PayId><RetValue>"
                        + (valid ? "0" : "-123") + "</RetValue>";
            default:
                throw new Exception("unknown operation " + p.get("op"));
        }
    }

    private static void copyFields(Map<String, String> from, Map<String, String> to) {
        for (Map.Entry<String, String> e : from.entrySet())
            if (e.getValue() != null && !e.getKey().equals("op"))
                to.put(e.getKey(), e.getValue());
    }

    // "file&version&date&time"; version 0 means no backup
    private static String backupInfo(Map<String, String> building) {
        if (building == null || !building.containsKey("file"))
            return escape("&0&0&0");
        return escape(building.get("file") + "&" + building.get("version") + "&" + building.get("date") + "&" + building.get("time"));
    }

    private static void check(String text, Map<String, String> p) throws Exception {
        if (!md5(text).equals(p.get("authenticationString")))
            throw new Exception("authentication failed");
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                list.add((Element) n);
        return list;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
