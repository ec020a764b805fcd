// The stand-in of the app's backend, for running the app on this machine: listens on 127.0.0.1
// port 80 (http) and 443 (https, with the keystore that start.sh makes) and routes each request
// by host and path to the API, the media files, the upload host or the CDN host.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Usage: java [-Dstub.keystore=FILE -Dstub.storepass=PASS] [-Dstub.http=80] [-Dstub.https=443]
 * -jar stub-server.jar [seed.json]. Without a seed path it loads the seed packed in the jar.
 */
public final class Server {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Api api;
    private final Media media;

    private Server(Store store) {
        api = new Api(store);
        media = new Media(store);
    }

    public static void main(String[] args) throws Exception {
        String seed;
        if (args.length > 0) {
            seed = Files.readString(Path.of(args[0]));
        } else {
            try (InputStream in = Server.class.getResourceAsStream("/seed.json")) {
                seed = new String(in.readAllBytes(), UTF_8);
            }
        }
        Server server = new Server(new Store(seed));
        HttpHandler handler = server::handle;
        String bind = System.getProperty("stub.bind", "127.0.0.1");

        HttpServer http = HttpServer.create(new InetSocketAddress(bind, Integer.getInteger("stub.http", 80)), 64);
        http.createContext("/", handler);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();

        String keystore = System.getProperty("stub.keystore");
        if (keystore != null) {
            char[] pass = System.getProperty("stub.storepass", "").toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(new File(keystore), pass), pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, Integer.getInteger("stub.https", 443)), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", handler);
            https.setExecutor(Executors.newFixedThreadPool(8));
            https.start();
        }
        System.out.println("stub server ready on " + bind);
    }

    private void handle(HttpExchange ex) {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        try {
            if (host.equals("upload.qiniu.example")) media.upload(ex);
            else if (host.equals("cdn.media.example")) media.cdn(ex);
            else if (path.equals("/v2/") || path.equals("/v2")) api(ex);
            else media.file(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Media.send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
        System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + ex.getResponseCode());
    }

    /** /v2/?c=Class&a=action: fields from the query and from a form body (UTF-8). */
    private void api(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!type.startsWith("multipart/")) fields.putAll(form(new String(body, UTF_8)));
        String c = fields.remove("c"), a = fields.remove("a");
        Map<String, Object> reply = c == null || a == null ? null : api.call(c, a, fields);
        if (reply == null) reply = Api.reply(404, "没有这个接口：c=" + c + "&a=" + a, null);
        int status = (int) reply.get("code") == 404 ? 404 : 200;
        Media.send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }
}
