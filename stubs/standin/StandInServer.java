// Stand-in for the app's backend (config, effect downloads, receipts); not the real server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.cryptonode.jncryptor.AES256JNCryptor;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    /** The signing secret the server checks access keys with (setting standin.secret). */
    public static String secret = System.getProperty("standin.secret", "ultrafx-stand-in-secret");
    static final String EFFECT_PASSWORD = "YOUR_EFFECT_PASSWORD";

    private static final List<String> RECEIPTS = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : System.getProperty("standin.data", "stubs/standin/data");
        start(port(), new File(dir));
    }

    static int port() {
        String p = System.getProperty("standin.port");
        if (p == null) p = System.getenv("STANDIN_PORT");
        return p == null ? 8765 : Integer.parseInt(p);
    }

    /** Received `data` values of POST /in-app-liquidate, in arrival order. */
    public static List<String> receipts() {
        return RECEIPTS;
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            int status;
            try {
                status = handle(ex, dataDir, base);
            } catch (Exception e) {
                e.printStackTrace();
                status = send(ex, 500, "application/json", "{\"error\":\"internal\"}".getBytes(StandardCharsets.UTF_8));
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + status);
            ex.close();
        });
        server.start();
        System.out.println("stand-in server on " + base + ", data " + dataDir.getAbsolutePath());
        return server;
    }

    static int handle(HttpExchange ex, File dataDir, String base) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/config")) {
            return config(ex, dataDir, base);
        }
        if (method.equals("POST") && path.equals("/in-app-liquidate")) {
            String data = form(ex).get("data");
            RECEIPTS.add(data);
            System.out.println("receipt: " + data);
            return send(ex, 200, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        }
        if (method.equals("GET") && path.startsWith("/effects/")) {
            File dir = inside(new File(dataDir, "effects"), path.substring("/effects/".length()));
            if (dir == null || !dir.isDirectory()) return notFound(ex);
            byte[] zip = zip(dir);
            byte[] body = new AES256JNCryptor().encryptData(zip, EFFECT_PASSWORD.toCharArray());
            return send(ex, 200, "application/octet-stream", body);
        }
        if (method.equals("GET") && path.startsWith("/files/")) {
            File file = inside(new File(dataDir, "files"), path.substring("/files/".length()));
            if (file == null || !file.isFile()) return notFound(ex);
            return send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
        return notFound(ex);
    }

    static int config(HttpExchange ex, File dataDir, String base) throws Exception {
        Map<String, String> params = form(ex);
        String key = ex.getRequestHeaders().getFirst("access-key");
        if (key == null || !key.equals(accessKey(params))) {
            return send(ex, 403, "application/json", "{\"error\":\"bad access-key\"}".getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder out = new StringBuilder("{");
        String category = params.getOrDefault("category", "");
        for (String name : category.split(",")) {
            name = name.trim();
            File file = inside(dataDir, name + ".json");
            if (name.isEmpty() || file == null || !file.isFile()) continue;
            String json = Files.readString(file.toPath()).replace("{base}", base);
            if (out.length() > 1) out.append(',');
            out.append('"').append(name).append("\":").append(json.trim());
        }
        out.append('}');
        return send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** HMAC-SHA256 over the sorted `key=value` pairs joined by `&`, lower-case hex. */
    static String accessKey(Map<String, String> params) throws Exception {
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (canonical.length() > 0) canonical.append('&');
            canonical.append(e.getKey()).append('=').append(e.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Resolves a relative path under root, or null if it would leave root. */
    static File inside(File root, String relative) throws IOException {
        File rootDir = root.getCanonicalFile();
        File file = new File(rootDir, relative).getCanonicalFile();
        return file.toPath().startsWith(rootDir.toPath()) && !file.equals(rootDir) ? file : null;
    }

    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    static int notFound(HttpExchange ex) throws IOException {
        return send(ex, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return status;
    }
}
