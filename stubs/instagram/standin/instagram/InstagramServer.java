/*
 * Serves Instagram-shaped answers from data/instagram.json and data/media on a loopback
 * HttpServer. After start(), every https URL opened in the JVM is routed to this server, with the
 * intended host passed in a header, and handle dispatches on that host.
 */
package standin.instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Instagram's servers (www.instagram.com, i.instagram.com and its media hosts), which
 * can't be reached here. It answers on 127.0.0.1 from its own small data set, data/instagram.json
 * and the files in data/media, computing each answer from that data. {@link #start()} also points
 * the JVM at it: every https URL opened from then on goes to this server, with the host it named
 * in the {@value #HOST_HEADER} header.
 */
public final class InstagramServer {

    public static final String PORT_PROPERTY = "standin.instagram.port";
    public static final String HOST_HEADER = "X-Original-Host";

    private static final Path DATA = Paths.get("stubs/instagram/data");

    private final JSONObject data;

    private InstagramServer(JSONObject data) {
        this.data = data;
    }

    /**
     * Starts the server and installs the https handler, once per JVM (a property set by the first
     * call tells the later ones, whichever class loader they come from). Returns the port.
     */
    public static synchronized int start() throws IOException, JSONException {
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) {
            return Integer.parseInt(running);
        }
        InstagramServer answers = new InstagramServer(
                new JSONObject(new String(Files.readAllBytes(DATA.resolve("instagram.json")), StandardCharsets.UTF_8)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", answers::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "instagram-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        int port = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                URLConnection connection = new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                connection.setRequestProperty(HOST_HEADER, url.getHost());
                return connection;
            }
        });
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        return port;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst(HOST_HEADER);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            if ("www.instagram.com".equals(host)) {
                answerWeb(exchange, path, query != null && query.contains("__a=1"));
            } else if ("i.instagram.com".equals(host)) {
                answerApi(exchange, path, query);
            } else {
                Path file = DATA.resolve("media").resolve(Paths.get(path).getFileName().toString());
                if (Files.isRegularFile(file)) {
                    // Every file from the media host is sent as image/png, the mp4 videos too,
                    // whereas a real media host labels a video with a video content type.
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                } else {
                    sendText(exchange, 404, "text/plain", "no such file");
                }
            }
        } catch (JSONException e) {
            sendText(exchange, 500, "text/plain", e.toString());
        }
    }

    /**
     * www.instagram.com: a post as JSON (?__a=1) or as its HTML page, and a profile as JSON.
     */
    private void answerWeb(HttpExchange exchange, String path, boolean json) throws IOException, JSONException {
        String[] parts = path.split("/");
        if (parts.length >= 3 && parts[1].equals("p")) {
            JSONObject post = find("posts", "shortcode", parts[2]);
            JSONObject owner = post == null ? null : find("users", "pk", post.get("owner"));
            if (!json) {
                JSONObject entryData = new JSONObject();
                if (owner != null) {
                    JSONObject user = new JSONObject().put("username", owner.getString("username"))
                            .put("profile_pic_url", media(owner.getString("pic")));
                    entryData.put("ProfilePage", new JSONArray().put(new JSONObject().put("graphql", new JSONObject().put("user", user))));
                } else {
                    entryData.put("HttpErrorPage", new JSONArray().put(new JSONObject()));
                }
                sendText(exchange, 200, "text/html", "<html><head><script type=\"text/javascript\">window._sharedData = "
                        + new JSONObject().put("entry_data", entryData) + ";</script></head><body></body></html>");
            } else if (post == null || owner.getBoolean("private")) {
                sendText(exchange, 404, "application/json", "{\"message\":\"Page not found\"}");
            } else if (post.has("status")) {
                sendText(exchange, post.getInt("status"), "application/json", "{\"status\":\"fail\"}");
            } else {
                sendJson(exchange, new JSONObject().put("graphql", new JSONObject().put("shortcode_media", shortcodeMedia(post))));
            }
            return;
        }
        JSONObject user = parts.length == 2 && json ? find("users", "username", parts[1]) : null;
        if (user == null) {
            sendText(exchange, 404, "application/json", "{\"message\":\"Page not found\"}");
            return;
        }
        sendJson(exchange, new JSONObject().put("graphql", new JSONObject().put("user", new JSONObject()
                .put("id", String.valueOf(user.getLong("pk")))
                .put("username", user.getString("username"))
                .put("full_name", user.getString("full_name"))
                .put("profile_pic_url_hd", media(user.getString("pic"))))));
    }

    private JSONObject shortcodeMedia(JSONObject post) throws JSONException {
        JSONObject media = new JSONObject();
        JSONArray captionEdges = new JSONArray();
        if (post.has("caption")) {
            captionEdges.put(new JSONObject().put("node", new JSONObject().put("text", post.getString("caption"))));
        }
        media.put("edge_media_to_caption", new JSONObject().put("edges", captionEdges));
        if (post.has("children")) {
            JSONArray children = post.getJSONArray("children");
            JSONArray edges = new JSONArray();
            for (int i = 0; i < children.length(); i++) {
                edges.put(new JSONObject().put("node", node(children.getJSONObject(i))));
            }
            media.put("__typename", "GraphSidecar")
                    .put("display_url", media(children.getJSONObject(0).getString("image")))
                    .put("edge_sidecar_to_children", new JSONObject().put("edges", edges));
        } else {
            JSONObject node = node(post);
            media.put("__typename", node.getBoolean("is_video") ? "GraphVideo" : "GraphImage")
                    .put("display_url", node.get("display_url"));
            if (node.has("video_url")) {
                media.put("video_url", node.get("video_url"));
            }
        }
        return media;
    }

    private JSONObject node(JSONObject item) throws JSONException {
        JSONObject node = new JSONObject().put("display_url", media(item.getString("image"))).put("is_video", item.has("video"));
        if (item.has("video")) {
            node.put("video_url", media(item.getString("video")));
        }
        return node;
    }

    /**
     * i.instagram.com: the private API, for a request whose cookie holds a session the data knows.
     */
    private void answerApi(HttpExchange exchange, String path, String query) throws IOException, JSONException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        JSONObject sessions = data.getJSONObject("sessions");
        JSONObject viewer = null;
        for (Iterator<String> it = sessions.keys(); it.hasNext(); ) {
            String session = it.next();
            if (cookie != null && cookie.contains("sessionid=" + session)) {
                viewer = find("users", "pk", sessions.get(session));
            }
        }
        if (viewer == null) {
            sendText(exchange, 403, "application/json", "{\"message\":\"login_required\",\"status\":\"fail\"}");
            return;
        }
        String[] parts = path.split("/");
        if (path.equals("/api/v1/feed/reels_tray/")) {
            JSONArray tray = new JSONArray();
            JSONArray following = viewer.getJSONArray("following");
            for (int i = 0; i < following.length(); i++) {
                JSONObject user = find("users", "pk", following.get(i));
                if (user.getJSONArray("stories").length() > 0) {
                    tray.put(new JSONObject().put("user", new JSONObject().put("pk", user.getLong("pk"))
                            .put("username", user.getString("username")).put("full_name", user.getString("full_name"))
                            .put("profile_pic_url", media(user.getString("pic")))));
                }
            }
            sendJson(exchange, new JSONObject().put("tray", tray));
        } else if (path.matches("/api/v1/feed/user/\\d+/reel_media/")) {
            JSONObject user = find("users", "pk", Long.parseLong(parts[5]));
            sendJson(exchange, new JSONObject().put("items", items(user == null ? new JSONArray() : user.getJSONArray("stories"))));
        } else if (path.matches("/api/v1/highlights/\\d+/highlights_tray/")) {
            JSONObject user = find("users", "pk", Long.parseLong(parts[4]));
            JSONArray tray = new JSONArray();
            JSONArray highlights = user == null ? new JSONArray() : user.getJSONArray("highlights");
            for (int i = 0; i < highlights.length(); i++) {
                JSONObject highlight = highlights.getJSONObject(i);
                tray.put(new JSONObject().put("id", highlight.getString("id")).put("title", highlight.getString("title"))
                        .put("cover_media", new JSONObject().put("cropped_image_version",
                                new JSONObject().put("url", media(highlight.getString("cover"))))));
            }
            sendJson(exchange, new JSONObject().put("tray", tray));
        } else if (path.equals("/api/v1/feed/reels_media/") && query != null && query.startsWith("reel_ids=")) {
            String reelId = query.substring("reel_ids=".length());
            JSONObject reels = new JSONObject();
            JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONArray highlights = users.getJSONObject(i).getJSONArray("highlights");
                for (int j = 0; j < highlights.length(); j++) {
                    if (highlights.getJSONObject(j).getString("id").equals(reelId)) {
                        reels.put(reelId, new JSONObject().put("items", items(highlights.getJSONObject(j).getJSONArray("stories"))));
                    }
                }
            }
            sendJson(exchange, new JSONObject().put("reels", reels));
        } else {
            sendText(exchange, 404, "application/json", "{\"status\":\"fail\"}");
        }
    }

    private JSONArray items(JSONArray stories) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < stories.length(); i++) {
            JSONObject story = stories.getJSONObject(i);
            JSONObject item = new JSONObject().put("media_type", story.has("video") ? 2 : 1).put("image_versions2",
                    new JSONObject().put("candidates", new JSONArray().put(new JSONObject().put("url", media(story.getString("image"))))));
            if (story.has("video")) {
                item.put("video_versions", new JSONArray().put(new JSONObject().put("url", media(story.getString("video")))));
            }
            items.put(item);
        }
        return items;
    }

    private JSONObject find(String list, String key, Object value) throws JSONException {
        JSONArray entries = data.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (String.valueOf(entries.getJSONObject(i).get(key)).equals(String.valueOf(value))) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    private String media(String file) throws JSONException {
        return data.getString("media_host") + file;
    }

    private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
        sendText(exchange, 200, "application/json", body.toString());
    }

    private static void sendText(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
