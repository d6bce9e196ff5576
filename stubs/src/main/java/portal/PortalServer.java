// Stand-in for the file portal that the media portal client (view.GMAe) logs in to: serves one
// folder over HTTP on 127.0.0.1, answering the requests PortalClient and DownloadController send.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PortalServer {

    private final File root;
    private final String user;
    private final String password;
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    private final SecureRandom random = new SecureRandom();

    private PortalServer(File root, String user, String password) {
        this.root = root;
        this.user = user;
        this.password = password;
    }

    /** Usage: PortalServer FOLDER PORT USER PASSWORD */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts serving folder on 127.0.0.1 and port (0 takes a free one). */
    public static HttpServer start(File folder, int port, String user, String password) throws IOException {
        final PortalServer portal = new PortalServer(folder.getCanonicalFile(), user, password);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                portal.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                portal.reply(exchange, 500, "text/plain", "Server error".getBytes("UTF-8"), null);
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form;
        String session;
        if ("POST".equals(exchange.getRequestMethod())) {
            form = parse(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            session = cookie == null ? null : cookie.substring(cookie.indexOf('=') + 1).trim();
        } else {
            // the file URL that the client hands to the platform
            form = parse(exchange.getRequestURI().getRawQuery());
            session = form.get("ses");
        }
        String event = form.get("event");
        if ("login".equals(event)) {
            if (user.equals(form.get("user_name")) && password.equals(form.get("password"))) {
                byte[] token = new byte[16];
                random.nextBytes(token);
                String id = new java.math.BigInteger(1, token).toString(16);
                sessions.add(id);
                reply(exchange, 200, "text/xml", "<portalpage>Welcome</portalpage>".getBytes("UTF-8"),
                        "sid=" + id + "; Path=/");
            } else {
                reply(exchange, 200, "text/xml", "<page>Wrong user or password</page>".getBytes("UTF-8"), null);
            }
            return;
        }
        if (session == null || !sessions.contains(session)) {
            reply(exchange, 403, "text/plain", "Not logged in".getBytes("UTF-8"), null);
            return;
        }
        if ("get_dir_content".equals(event)) {
            File dir = resolve(form.get("dir_name"));
            String[] names = dir == null ? null : dir.list();
            if (names == null) {
                reply(exchange, 404, "text/plain", "No such folder".getBytes("UTF-8"), null);
                return;
            }
            Arrays.sort(names);
            StringBuilder xml = new StringBuilder("<dir>");
            for (String name : names) {
                String tag = new File(dir, name).isDirectory() ? "d" : "f";
                xml.append('<').append(tag).append('>').append(escape(name)).append("</").append(tag).append('>');
            }
            reply(exchange, 200, "text/xml", xml.append("</dir>").toString().getBytes("UTF-8"), null);
        } else if ("retrieve_file".equals(event)) {
            File file = resolve(form.get("file_name"));
            if (file == null || !file.isFile()) {
                reply(exchange, 404, "text/plain", "No such file".getBytes("UTF-8"), null);
                return;
            }
            String type = form.get("content_type");
            reply(exchange, 200, type == null || type.isEmpty() ? "application/octet-stream" : type,
                    Files.readAllBytes(file.toPath()), null);
        } else {
            reply(exchange, 400, "text/plain", "Unknown event".getBytes("UTF-8"), null);
        }
    }

    /** A backslash-separated path below the served folder ("" is the folder), or null outside it. */
    private File resolve(String path) throws IOException {
        if (path == null) {
            return null;
        }
        File file = root;
        for (String part : path.split("\\\\")) {
            if (!part.isEmpty()) {
                file = new File(file, part);
            }
        }
        file = file.getCanonicalFile();
        return file.toPath().startsWith(root.toPath()) ? file : null;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private void reply(HttpExchange exchange, int status, String type, byte[] body, String cookie) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) {
            exchange.getResponseHeaders().set("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
