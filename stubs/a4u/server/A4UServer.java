/*
 * Stand-in for the maker's A4U ("Apps 4 You") cross-promotion server, which can't be had here.
 * A small local HTTP server (JDK com.sun.net.httpserver) answering the form POSTs of the A4U client
 * (com.rennenia.applib.a4u) under /a4u/: config, frontapps, frontapp, image, event. Every answer is
 * computed from the request (app id, language, store) and the data file stubs/a4u/a4u-data.json, read
 * on each request. App ids on the wire are the data file's ids + 4096. Images are drawn from the app's color.
 *
 * Start by itself (serves on the port of R.string.applib_a4u_server, 8741, from the project dir):
 *   java -cp <classes>:<android-all jar, for org.json> a4u.server.A4UServer [port] [data file]
 */
package a4u.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class A4UServer {

    public static final int DEFAULT_PORT = 8741;
    public static final String DEFAULT_DATA = "stubs/a4u/a4u-data.json";
    private static final int ID_OFFSET = 4096;

    private final String dataFile;
    private final List<String> requests = new ArrayList<>();
    private HttpServer http;

    public A4UServer(String dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new A4UServer(args.length > 1 ? args[1] : DEFAULT_DATA).start(port);
        System.out.println("A4U server stand-in on http://localhost:" + port + "/a4u/");
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/a4u/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * @return the requests served so far, as "path Param=value ..." (params sorted)
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/a4u/".length());
        Map<String, String> params = new TreeMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        StringBuilder log = new StringBuilder(path);
        params.forEach((k, v) -> log.append(' ').append(k).append('=').append(v));
        synchronized (this) {
            requests.add(log.toString());
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            JSONObject app = findApp(data, params.get("AppId"));
            if (app == null) {
                send(exchange, 404, "text/plain", "unknown app".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("image")) {
                send(exchange, 200, "image/png", image(app, "front".equals(params.get("Kind"))));
            } else {
                JSONObject answer;
                switch (path) {
                    case "config": answer = config(data, app, params); break;
                    case "frontapps": answer = frontApps(data, app, params); break;
                    case "frontapp": answer = frontApp(app, params); break;
                    case "event": answer = new JSONObject().put("Result", "OK"); break;
                    default: answer = null;
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", ascii(answer.toString()).getBytes(StandardCharsets.US_ASCII));
                }
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject config(JSONObject data, JSONObject requester, Map<String, String> params) throws JSONException {
        JSONObject settings = data.getJSONObject("config");
        String lang = lang(params);
        JSONArray apps = new JSONArray();
        JSONArray all = data.getJSONArray("apps");
        for (int i = 0; i < all.length(); i++) {
            JSONObject app = all.getJSONObject(i);
            JSONObject texts = app.getJSONObject("texts");
            JSONObject text = texts.has(lang) ? texts.getJSONObject(lang) : texts.getJSONObject("EN");
            apps.put(new JSONObject().put("AppId", app.getInt("id")).put("Lang", lang)
                    .put("Title", text.getString("title")).put("Description", text.getString("description"))
                    .put("AppList", join(app.getJSONArray("list"))).put("Package", app.getString("package"))
                    .put("Link", link(app, params)));
        }
        JSONArray ads = new JSONArray();
        JSONArray units = data.getJSONArray("ads");
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            ads.put(new JSONObject().put("Network", unit.getString("network")).put("Format", unit.getString("format"))
                    .put("UnitId", unit.getString("unit")).put("Timeout", settings.getLong("AdTimeout")));
        }
        return new JSONObject().put("Feat", settings.getInt("Feat"))
                .put("UpdateDelay", settings.getLong("UpdateDelay"))
                .put("AutoRecomTimeout", settings.getLong("AutoRecomTimeout"))
                .put("APPSFORYOULIST", join(requester.getJSONArray("list")))
                .put("APPSFORYOUMETHOD", settings.getInt("Method"))
                .put("Apps", apps).put("Ads", ads);
    }

    /** The requester's front apps that have texts in the requested language */
    private JSONObject frontApps(JSONObject data, JSONObject requester, Map<String, String> params) throws JSONException {
        String lang = lang(params);
        JSONArray ids = new JSONArray();
        JSONArray front = requester.getJSONArray("front");
        for (int i = 0; i < front.length(); i++) {
            JSONObject app = findApp(data, String.valueOf(front.getInt(i) + ID_OFFSET));
            if (app != null && app.getJSONObject("texts").has(lang)) {
                ids.put(app.getInt("id"));
            }
        }
        return new JSONObject().put("Ids", ids);
    }

    private JSONObject frontApp(JSONObject app, Map<String, String> params) throws JSONException {
        return new JSONObject().put("AppId", app.getInt("id")).put("Package", app.getString("package"))
                .put("Link", link(app, params));
    }

    private static String link(JSONObject app, Map<String, String> params) throws JSONException {
        String pkg = app.getString("package");
        switch (params.getOrDefault("Store", "0")) {
            case "1": return "samsungapps://ProductDetail/" + pkg;
            case "2": return "amzn://apps/android?p=" + pkg;
            default: return "market://details?id=" + pkg;
        }
    }

    private static byte[] image(JSONObject app, boolean front) throws JSONException, IOException {
        BufferedImage img = front ? new BufferedImage(240, 400, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(app.getString("color").substring(1), 16);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JSONObject findApp(JSONObject data, String wireId) throws JSONException {
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (wireId != null && String.valueOf(apps.getJSONObject(i).getInt("id") + ID_OFFSET).equals(wireId)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    private static String lang(Map<String, String> params) {
        return params.getOrDefault("Lang", "EN").toUpperCase();
    }

    private static String join(JSONArray ids) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            sb.append(i > 0 ? "," : "").append(ids.getInt(i));
        }
        return sb.toString();
    }

    /** Escapes non-ASCII characters (\\uXXXX): the client reads the answer as ISO-8859-1 */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
