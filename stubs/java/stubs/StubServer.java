// Stand-in for the servers the app calls: the config CDN (BuildConfig.CONFIG_PATH), the weather
// service, the analytics endpoints and the ad icons. One HTTPS server on 127.0.0.1:443 answers
// from the stub data folder; the JVM reaches it under the real host names through its hosts file
// (-Djdk.net.hosts.file) and trusts it through its trust store, whose key the server also uses.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /**
     * Every request received, as "METHOD /path?query body"; for the analytics endpoints the
     * decoded data instead of the query.
     */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static HttpsServer server;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer;
        if (path.equals("/track/") || path.equals("/engage/")) {
            // data=<Base64 JSON>, URL-encoded by the sender
            String data = URLDecoder.decode(query.substring(query.indexOf("data=") + 5), "UTF-8");
            requests.add("GET " + path + " " + new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
            answer = "1".getBytes(StandardCharsets.UTF_8);
        } else {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            // GetWeather answers the stub reading; any other path is a file of the data folder
            answer = StubData.bytes(path.endsWith("/GetWeather") ? "weather.json" : path.substring(path.lastIndexOf('/') + 1));
        }
        int status = answer == null ? 404 : 200;
        if (answer == null) {
            answer = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
