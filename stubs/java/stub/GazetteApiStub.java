// Stand-in for the gazette's remote API: serves answers computed from
// stubs/gazette-data.json, for tests and the start command.
package stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local HTTP server answering the gazette API paths under /api/ from a JSON data file.
 */
public final class GazetteApiStub {

    private static final String[] CHANNELS = {"secciones", "rangos", "temas", "colectivos"};
    /** Data-file table of each article filter; a channel list's name is the plural. */
    private static final Map<String, String> TABLES = Map.of("rango", "ranges", "tema", "topics",
            "colectivo", "collectives", "seccion", "sections");

    private final HttpServer server;
    private final JSONObject data;
    /** Diaries and articles in API shape, in file order; raw.get(i) is the data of arts.get(i). */
    private final List<JSONObject> diaries = new ArrayList<>();
    private final List<JSONObject> arts = new ArrayList<>();
    private final List<JSONObject> raw = new ArrayList<>();

    private GazetteApiStub(Path dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            JSONArray ds = data.getJSONArray("diaries");
            for (int i = 0; i < ds.length(); i++) {
                diaries.add(diary(ds.getJSONObject(i)));
            }
        } catch (Exception e) {
            throw new IOException("Bad data file " + dataFile, e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Loads the data file and starts serving on a free local port. */
    public static GazetteApiStub start(Path dataFile) throws IOException {
        GazetteApiStub stub = new GazetteApiStub(dataFile);
        stub.server.start();
        return stub;
    }

    /** The base URL, ending in "/api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the file in args[0] (default stubs/gazette-data.json) until killed. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Paths.get(args.length > 0 ? args[0] : "stubs/gazette-data.json")).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object body = null;
        try {
            if (path.startsWith("/api/") && ex.getRequestMethod().equals("GET")) {
                body = route(path.substring(5).split("/"));
            }
        } catch (Exception e) {
            body = null; // a bad number is an unknown id
        }
        int status = body == null ? 404 : 200;
        String type = body instanceof String ? "text/html" : "application/json";
        byte[] bytes = (body == null ? "{\"error\": \"not found\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Gives a JSONObject, an HTML String, or null for 404. */
    private Object route(String[] p) throws Exception {
        int n = p.length;
        boolean known = data.getJSONObject("channels").has(p[n - 1]);
        if (n == 3 && p[0].equals("dogs") && p[1].equals("year")) {
            String year = Integer.parseInt(p[2]) + "-";
            return new JSONObject().put("availableDates", new JSONArray(diaries.stream()
                    .map(d -> d.optString("fechaPublicacion")).filter(f -> f.startsWith(year))
                    .map(f -> f.replace("-", "")).sorted().collect(Collectors.toList())));
        } else if (n == 2 && p[0].equals("latest") && known) {
            return diariesOn(diaries.stream().map(d -> d.optString("fechaPublicacion"))
                    .max(String::compareTo).orElse(""));
        } else if (n == 3 && p[0].equals("dog") && known && p[1].matches("\\d{4}-\\d\\d-\\d\\d")) {
            return diariesOn(p[1]);
        } else if (n == 2 && p[0].equals("canales") && known) {
            JSONObject names = data.getJSONObject("channels").getJSONObject(p[1]);
            JSONArray out = new JSONArray();
            for (String c : CHANNELS) {
                out.put(new JSONObject().put("identificador", c).put("nombre", names.getString(c)));
            }
            return new JSONObject().put("canales", out);
        } else if (n == 3 && p[0].equals("canales") && known && p[1].equals("secciones")) {
            JSONArray out = new JSONArray();
            JSONArray secs = data.getJSONArray("sections");
            for (int i = 0; i < secs.length(); i++) {
                out.put(section(secs.getJSONObject(i).getLong("id")));
            }
            return new JSONObject().put("secciones", out);
        } else if (n == 3 && p[0].equals("canales") && known && p[1].matches("rangos|temas|colectivos")) {
            return new JSONObject().put(p[1], data.getJSONArray(TABLES.get(p[1].replaceAll("s$", ""))));
        } else if (n == 3 && p[0].equals("articulos")) {
            return articles(p[1], p[2]);
        }
        return null;
    }

    private JSONObject diariesOn(String date) throws Exception {
        return new JSONObject().put("diarios", new JSONArray(diaries.stream()
                .filter(d -> d.optString("fechaPublicacion").equals(date)).collect(Collectors.toList())));
    }

    /** Handles articulos/{filter}/{ids} and articulos/{id}/{contenido or metadata}. */
    private Object articles(String a, String b) throws Exception {
        if (b.equals("contenido") || b.equals("metadata")) {
            for (JSONObject r : raw) {
                if (r.getString("id").equals(a)) {
                    return b.equals("contenido") ? r.getString("contenido")
                            : new JSONObject().put("numeroPagina", r.getString("pagina"));
                }
            }
            return null;
        }
        Set<Long> ids = new HashSet<>();
        for (String s : b.split(",")) {
            ids.add(Long.parseLong(s));
        }
        String key = TABLES.containsKey(a) ? a : a.equals("listado") ? "id" : null;
        if (key == null || !key.equals("id") && (ids.size() > 1 || row(TABLES.get(a), ids.iterator().next()) == null)) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < arts.size(); i++) {
            JSONObject parent = arts.get(i).getJSONObject("seccion").optJSONObject("padre");
            if (ids.contains(raw.get(i).getLong(key)) || key.equals("seccion") && parent != null
                    && ids.contains(parent.getLong("id"))) {
                out.put(arts.get(i));
            }
        }
        return new JSONObject().put("articulos", out);
    }

    private JSONObject row(String table, long id) throws Exception {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** A section with "padre" null or the parent's id and name. */
    private JSONObject section(long id) throws Exception {
        JSONObject s = row("sections", id);
        JSONObject parent = s.has("padre") ? row("sections", s.getLong("padre")) : null;
        Object padre = parent == null ? JSONObject.NULL
                : new JSONObject().put("id", parent.getLong("id")).put("nombre", parent.getString("nombre"));
        return new JSONObject().put("id", id).put("nombre", s.getString("nombre")).put("padre", padre);
    }

    /** Joins a data diary into the API shape, collecting its articles into arts and raw. */
    private JSONObject diary(JSONObject d) throws Exception {
        String date = d.getString("fecha");
        Object bis = d.isNull("descBis") ? JSONObject.NULL : d.getString("descBis");
        JSONArray as = new JSONArray();
        JSONArray ss = new JSONArray();
        Set<Long> seen = new HashSet<>();
        JSONArray src = d.getJSONArray("articles");
        for (int i = 0; i < src.length(); i++) {
            JSONObject a = src.getJSONObject(i);
            String link = "https://gazette.example/dog/" + date.replace("-", "/") + "/" + a.getLong("id") + ".html";
            JSONObject art = new JSONObject().put("id", a.getLong("id")).put("titulo", a.getString("titulo"))
                    .put("enlace", link).put("numeroDiario", d.getInt("numero")).put("descBisDiario", bis)
                    .put("fechaPublicacionDiario", date).put("seccion", section(a.getLong("seccion")))
                    .put("organismo", new JSONObject().put("nombre", a.getString("organismo")));
            as.put(art);
            arts.add(art);
            raw.add(a);
            if (seen.add(a.getLong("seccion"))) {
                ss.put(art.get("seccion"));
            }
        }
        return new JSONObject().put("id", d.getLong("id")).put("numero", d.getInt("numero")).put("descBis", bis)
                .put("fechaPublicacion", date).put("articulos", as).put("secciones", ss);
    }
}
