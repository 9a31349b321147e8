/*
 * Stand-in servers for what can't be had here: the ok114 site's app endpoints,
 * Twitter's OAuth and status API (the calls twitter4j makes) and Facebook's
 * OAuth dialog and Graph /me. One HTTPS server on 127.0.0.1:443; stubs/hosts
 * points the real host names here and target/truststore.jks trusts its key
 * (target/standin.jks, made by build-res.sh).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private final String latestVersion;
    private final String fbEmail, fbName;
    private HttpsServer server;

    private final Map<String, Integer> callCounts = new ConcurrentHashMap<>();
    private final Map<String, String> requestCallbacks = new ConcurrentHashMap<>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> fbTokens = new ConcurrentHashMap<>();
    public volatile String lastStatus;

    // latestVersion: the app version code the ok114 site announces; fbEmail, fbName: the Facebook account
    public StandInServer(String latestVersion, String fbEmail, String fbName) {
        this.latestVersion = latestVersion;
        this.fbEmail = fbEmail;
        this.fbName = fbName;
    }

    public void start() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int callCount(String masterCode, String phoneNumber) {
        return callCounts.getOrDefault(masterCode + "/" + phoneNumber, 0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Signatures, nonces and timestamps from the OAuth header are never checked, unlike
        // Twitter, which rejects requests whose signature does not match.
        Map<String, String> oauth = oauthHeader(ex.getRequestHeaders().getFirst("Authorization"));
        form.forEach(oauth::putIfAbsent);

        if (host.equals("www.ok114.co.kr") && path.endsWith("/appVersion.json")) {
            send(ex, 200, "{\"appVersion\": \"" + latestVersion + "\"}");
        } else if (host.equals("www.ok114.co.kr") && path.endsWith("/phoneCallCount.json")) {
            int count = callCounts.merge(form.get("master_ucode") + "/" + form.get("phone_number"), 1, Integer::sum);
            send(ex, 200, "{\"count\": " + count + "}");
        } else if (host.equals("api.twitter.com") && path.equals("/oauth/request_token")) {
            String token = UUID.randomUUID().toString();
            requestCallbacks.put(token, oauth.getOrDefault("oauth_callback", "oob"));
            send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
        } else if (host.equals("api.twitter.com") && path.equals("/oauth/authenticate") && requestCallbacks.containsKey(query.get("oauth_token"))) {
            String token = query.get("oauth_token");
            String verifier = UUID.randomUUID().toString();
            verifiers.put(token, verifier);
            redirect(ex, requestCallbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
        } else if (host.equals("api.twitter.com") && path.equals("/oauth/access_token")) {
            String verifier = verifiers.remove(String.valueOf(oauth.get("oauth_token")));
            if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
                send(ex, 401, "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
                return;
            }
            String token = "1-" + UUID.randomUUID();
            accessTokens.put(token, true);
            send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=1&screen_name=ok114");
        } else if (host.equals("api.twitter.com") && path.equals("/1.1/statuses/update.json")
                && accessTokens.containsKey(String.valueOf(oauth.get("oauth_token")))) {
            // Every status gets id 1 and a fixed creation time, and repeated text is accepted,
            // unlike Twitter, which gives each tweet its own id and rejects a duplicate status.
            lastStatus = form.get("status");
            String text = lastStatus.replace("\\", "\\\\").replace("\"", "\\\"");
            send(ex, 200, "{\"id\":1,\"id_str\":\"1\",\"created_at\":\"Thu Dec 10 00:00:00 +0000 2026\",\"text\":\"" + text
                    + "\",\"user\":{\"id\":1,\"name\":\"ok114\",\"screen_name\":\"ok114\",\"created_at\":\"Thu Dec 10 00:00:00 +0000 2026\"}}");
        } else if (host.equals("www.facebook.com") && path.endsWith("/dialog/oauth") && query.get("redirect_uri") != null) {
            String token = UUID.randomUUID().toString();
            fbTokens.put(token, true);
            redirect(ex, query.get("redirect_uri") + "#access_token=" + token + "&expires_in=3600");
        } else if (host.equals("graph.facebook.com") && path.equals("/me") && fbTokens.containsKey(String.valueOf(query.get("access_token")))) {
            // Sends the same three fields whatever the fields parameter asks for.
            send(ex, 200, "{\"id\":\"1\",\"email\":\"" + fbEmail + "\",\"name\":\"" + fbName + "\"}");
        } else {
            send(ex, host.equals("www.ok114.co.kr") ? 404 : 401, "{\"error\":\"" + path + "\"}");
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return map;
    }

    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> map = new HashMap<>();
        if (header == null || !header.startsWith("OAuth ")) return map;
        for (String part : header.substring(6).split(",")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2) map.put(kv[0], decode(kv[1].replace("\"", "")));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
