/*
 * ContentServer: a stand-in for the archive's content API, used by runs and tests. It is not part
 * of the app.
 *
 * It serves, on 127.0.0.1 and a free port, the JSON the app's parsers read (crossroad, homepage,
 * show structure, section pages, player playlists) plus generated placeholder images. Every answer
 * is computed from a small data file (archive.json) and the request; all URLs point back here.
 *
 * URL layout (all under baseUrl() = http://127.0.0.1:<port>/json):
 *   /crossroad.json                              the three URLs below
 *   /homepage.json                               slider, main-section, latest, most-viewed, top-formats
 *   /structure.json                              show structure array
 *   /section.json?section=&page=&order=asc|desc  one page of a section's videos (404 unknown section)
 *   /player/<videoId>.json                       player playlist (404 unknown video)
 *   /img/<name>.png, /img/<name>.jpg             solid-colour placeholder image
 * Anything else answers 404.
 */
package sk.branovan.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * start parses the data file with Gson into Data, then the constructor runs index, which fills the
 * show, section-title and video maps and throws IllegalArgumentException on an unknown section or
 * top format, a bad length or pubDate, or a pageSize below 1, before the server binds a loopback
 * port chosen by the system and serves from four threads. handle answers only GET (else 405),
 * picks a builder by path, and turns a RuntimeException into a 500 only when no status was sent
 * yet, closing the exchange every time. Every URL it returns embeds the bound port.
 */
public final class ContentServer {

    static { System.setProperty("java.awt.headless", "true"); }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern LENGTH = Pattern.compile("\\d{2}:[0-5]\\d:[0-5]\\d");
    private static final Pattern PLAYER = Pattern.compile("/json/player/([A-Za-z0-9._-]+)\\.json");
    private static final Pattern IMAGE = Pattern.compile("/json/img/([A-Za-z0-9._-]+)\\.(png|jpg)");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- data file model (read by Gson; field initialisers are the defaults) ----

    static final class Data {
        String newsSection, newsTitle = "";
        int pageSize = 4, homeListSize = 6;
        List<String> topFormats = new ArrayList<>();
        List<Show> shows = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
    }

    static final class Show {
        String id, title;
        int priority;
        List<Section> sections; // absent or empty: the show is its own single section
    }

    static final class Section { String id, title; }

    static final class Video {
        String id, section, title, status = "free", length, pubDate;
        long views;
        int parts = 1;
        boolean promo, geo;
        List<Ad> ads; // absent: no adschedule
        transient LocalDateTime published;
    }

    static final class Ad { String offset; boolean tag = true; } // tag false: an adbreak without a tag

    // ---- server ----

    private final Data data;
    private final Map<String, Show> showsById = new LinkedHashMap<>();
    private final Map<String, String> sectionTitles = new LinkedHashMap<>();
    private final Map<String, Video> videosById = new LinkedHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;

    private ContentServer(Data data) throws IOException {
        this.data = data;
        index();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/json";
    }

    public static ContentServer start(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            Data data = GSON.fromJson(reader, Data.class);
            if (data == null) throw new IOException("empty data file: " + dataFile);
            return new ContentServer(data);
        }
    }

    public static ContentServer start() throws IOException {
        return start(Paths.get("stubs/server/archive.json"));
    }

    /** e.g. http://127.0.0.1:34567/json; the app fetches baseUrl() + "/crossroad.json". */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Builds the lookup maps and checks the data file is consistent. */
    private void index() {
        for (Show show : data.shows) {
            showsById.put(show.id, show);
            if (show.sections == null || show.sections.isEmpty()) {
                sectionTitles.put(show.id, show.title);
            } else {
                for (Section s : show.sections) sectionTitles.put(s.id, s.title);
            }
        }
        for (Video v : data.videos) {
            if (!sectionTitles.containsKey(v.section)) throw bad("video " + v.id + " has unknown section " + v.section);
            if (v.length == null || !LENGTH.matcher(v.length).matches()) throw bad("video " + v.id + " has bad length");
            try {
                v.published = LocalDateTime.parse(v.pubDate, DATE);
            } catch (DateTimeParseException | NullPointerException e) {
                throw bad("video " + v.id + " has bad pubDate");
            }
            videosById.put(v.id, v);
        }
        if (!sectionTitles.containsKey(data.newsSection)) throw bad("unknown news section " + data.newsSection);
        for (String id : data.topFormats) if (!showsById.containsKey(id)) throw bad("unknown top format " + id);
        if (data.pageSize < 1) throw bad("pageSize must be positive");
    }

    private static IllegalArgumentException bad(String message) {
        return new IllegalArgumentException("archive data: " + message);
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                sendText(ex, 405, "method not allowed");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if (path.equals("/json/crossroad.json")) {
                sendJson(ex, crossroad());
            } else if (path.equals("/json/homepage.json")) {
                sendJson(ex, homepage());
            } else if (path.equals("/json/structure.json")) {
                sendJson(ex, structure());
            } else if (path.equals("/json/section.json")) {
                section(ex, query(ex.getRequestURI().getRawQuery()));
            } else if ((m = PLAYER.matcher(path)).matches()) {
                Video v = videosById.get(m.group(1));
                if (v == null) sendText(ex, 404, "unknown video " + m.group(1));
                else sendJson(ex, playlist(v));
            } else if ((m = IMAGE.matcher(path)).matches()) {
                sendImage(ex, m.group(1), m.group(2));
            } else {
                sendText(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            if (ex.getResponseCode() == -1) sendText(ex, 500, "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private JsonObject crossroad() {
        return obj("homepage", baseUrl + "/homepage.json",
                "video-structure", baseUrl + "/structure.json",
                "section-structure", baseUrl + "/section.json");
    }

    private JsonObject homepage() {
        JsonArray top = new JsonArray();
        for (String id : data.topFormats) top.add(obj("id", id, "title", showsById.get(id).title));
        Comparator<Video> mostViewed = Comparator.comparingLong((Video v) -> -v.views).thenComparing(v -> v.id);
        return obj(
                "slider", items(data.videos.stream().filter(v -> v.promo)),
                "main-section", obj("title", data.newsTitle, "id", data.newsSection,
                        "item", items(videosOf(data.newsSection, true).stream())),
                "latest", items(data.videos.stream().sorted(newestFirst()).limit(data.homeListSize)),
                "most-viewed", items(data.videos.stream().sorted(mostViewed).limit(data.homeListSize)),
                "top-formats", top);
    }

    private JsonArray structure() {
        JsonArray shows = new JsonArray();
        for (Show show : data.shows) {
            JsonObject o = obj("id", show.id, "title", show.title,
                    "thumbnail", imageUrl(show.id, "png"), "extra", String.valueOf(show.priority));
            if (show.sections != null && !show.sections.isEmpty()) {
                JsonArray list = new JsonArray();
                for (Section s : show.sections) list.add(obj("id", s.id, "title", s.title));
                o.add("subsections", obj("section", list));
            }
            shows.add(o);
        }
        return shows;
    }

    private void section(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.get("section");
        String order = q.getOrDefault("order", "desc");
        int page;
        try {
            page = Integer.parseInt(q.getOrDefault("page", "1"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (id == null || !sectionTitles.containsKey(id)) {
            sendText(ex, 404, "unknown section " + id);
        } else if (!order.equals("asc") && !order.equals("desc")) {
            sendText(ex, 400, "bad order " + order);
        } else if (page < 1) {
            sendText(ex, 400, "bad page " + q.get("page"));
        } else {
            long from = (long) (page - 1) * data.pageSize;
            JsonArray items = items(videosOf(id, order.equals("desc")).stream().skip(from).limit(data.pageSize));
            JsonObject section = obj("id", id, "title", sectionTitles.get(id), "page", page, "item", items);
            sendJson(ex, obj("results", obj("section", section)));
        }
    }

    /** One playlist item per part; parts 0 gives an empty playlist, a geo-blocked video an error flag. */
    private JsonObject playlist(Video v) {
        if (v.geo) return obj("error", true);
        JsonArray list = new JsonArray();
        for (int part = 1; part <= v.parts; part++) {
            String mediaId = v.parts == 1 ? v.id : v.id + "-" + part;
            JsonArray sources = new JsonArray();
            for (String quality : new String[]{"720p", "480p"}) {
                sources.add(obj("file", baseUrl + "/media/" + mediaId + "/" + quality + ".mp4",
                        "type", "video/mp4", "label", quality));
            }
            JsonObject item = obj("title", v.parts == 1 ? v.title : v.title + " – časť " + part,
                    "image", imageUrl(mediaId, "png"), "mediaid", mediaId,
                    "file_length", v.length, "sources", sources);
            if (v.ads != null && !v.ads.isEmpty()) {
                JsonObject schedule = obj("client", "vast"); // not an adbreak key; the app skips it
                for (int i = 0; i < v.ads.size(); i++) {
                    Ad ad = v.ads.get(i);
                    String tag = ad.tag ? baseUrl + "/ads/" + mediaId + "/" + (i + 1) + ".xml" : null;
                    schedule.add("adbreak" + (i + 1), obj("tag", tag, "offset", ad.offset));
                }
                item.add("adschedule", schedule);
            }
            list.add(item);
        }
        return obj("playlist", list);
    }

    // ---- helpers ----

    private List<Video> videosOf(String sectionId, boolean newestFirst) {
        Comparator<Video> order = newestFirst ? newestFirst() : newestFirst().reversed();
        return data.videos.stream().filter(v -> v.section.equals(sectionId))
                .sorted(order).collect(Collectors.toList());
    }

    private static Comparator<Video> newestFirst() {
        return Comparator.comparing((Video v) -> v.published).reversed().thenComparing(v -> v.id);
    }

    /** Video items in the shape the app's VideoItem reads. */
    private JsonArray items(Stream<Video> videos) {
        JsonArray array = new JsonArray();
        videos.forEach(v -> array.add(obj("status", v.status, "title", v.title, "id", v.id,
                "json_jwplayer_url", baseUrl + "/player/" + v.id + ".json",
                "section_id", v.section, "length", v.length,
                "enclosure", obj("url", imageUrl(v.id, "jpg"), "type", "image/jpeg"),
                "pubDate", v.pubDate)));
        return array;
    }

    /** A JSON object from key/value pairs; null values are left out. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value == null) continue;
            o.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    private String imageUrl(String name, String extension) {
        return baseUrl + "/img/" + name + "." + extension;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void sendImage(HttpExchange ex, String name, String extension) throws IOException {
        // Colour from the name's hash, so each name always gets the same colour.
        int hash = name.hashCode() * 0x9E3779B1;
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color((hash >>> 16) & 0xFF, (hash >>> 8) & 0xFF, hash & 0xFF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String format = extension.equals("png") ? "png" : "jpeg";
        if (!ImageIO.write(image, format, out)) throw new IllegalStateException("no writer for " + format);
        send(ex, 200, "image/" + format, out.toByteArray());
    }

    private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
