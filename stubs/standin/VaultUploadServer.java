/*
 * Stand-in for the vault server's upload handler, which this machine lacks: a small
 * HTTP server (the JDK's com.sun.net.httpserver) on a loopback port. It reads the
 * applet's multipart/form-data post, Base64-decodes the field names, values and the
 * file name, stores the file under <storage>/<vault>/ and answers with the XML reply
 * and the status codes of LCAJFileUploadProgressListenerIF.
 *
 *   java -cp target/classes standin.VaultUploadServer <port> <storage folder>
 */
package standin;

import static com.ds.lcajctntmgmt.lcajfileuploadapplet.LCAJFileUploadProgressListenerIF.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VaultUploadServer implements HttpHandler {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final File _storage;
    private final HttpServer _server;

    public VaultUploadServer(int port, File storage) throws IOException {
        _storage = storage;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this);
        _server.start();
    }

    public static void main(String[] args) throws IOException {
        VaultUploadServer server = new VaultUploadServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Vault server stand-in at http://localhost:" + server.getPort() + "/, storing under " + args[1]);
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = store(exchange);
        } catch (IOException e) {
            reply = failure(HANDLER_HTTP_READ_ERROR);
        }
        // the applet reads the reply line by line: end it with a line break
        byte[] body = (reply + "\r\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String store(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // one char a byte: the file's bytes come back unchanged from getBytes(ISO_8859_1)
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Hashtable fields = new Hashtable();
        String fileName = null;
        String content = null;
        int pos = body.indexOf(boundary);
        while (pos >= 0 && !body.startsWith("--", pos + boundary.length())) {
            int dataStart = body.indexOf("\r\n\r\n", pos) + 4;
            String headers = body.substring(pos, dataStart);
            pos = body.indexOf("\r\n" + boundary, dataStart);
            if (pos < 0)
                throw new IOException("truncated multipart body");
            Matcher file = FILENAME.matcher(headers);
            Matcher name = NAME.matcher(headers);
            if (file.find()) {
                fileName = decode(file.group(1));
                content = body.substring(dataStart, pos);
            } else if (name.find()) {
                fields.put(decode(name.group(1)), decode(body.substring(dataStart, pos)));
            }
            pos += 2;
        }
        String vault = (String) fields.get("SelectedVault");
        if (vault == null)
            return failure(MISSING_VAULTNAME);
        if (fields.get("ENOVIAType") == null)
            return failure(MISSING_WEBTYPE);
        if (fields.get("ServerHandler") == null)
            return failure(MISSING_HANDLER);
        if (fileName == null || fileName.equals(""))
            return failure(MISSING_FILENAME);
        if (content.length() == 0)
            return failure(FILESIZE_ZERO);
        File stored = new File(new File(_storage, vault), fileName);
        try {
            stored.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(stored);
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
            out.close();
        } catch (IOException e) {
            return failure(VAULT_WRITE_ERROR);
        }
        String id = UUID.randomUUID().toString();
        System.out.println("Stored " + stored + " as V_ID " + id + ", Cookie: " + exchange.getRequestHeaders().getFirst("Cookie"));
        StringBuffer reply = new StringBuffer("<Message><Status value=\"success\"/><CustomMessage>");
        StringTokenizer asked = new StringTokenizer((String) fields.getOrDefault("CustomAttributes", ""), ",;");
        while (asked.hasMoreTokens()) {
            if (asked.nextToken().equals("V_ID"))
                reply.append("<Attribute name=\"V_ID\" value=\"" + id + "\"/>");
        }
        return reply.append("</CustomMessage></Message>").toString();
    }

    private static String failure(int code) {
        System.out.println("Refused an upload with error " + code);
        return "<Message><Status value=\"failure\"><Error>" + code + "</Error></Status></Message>";
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }
}
