/*
 * Stand-in for the app's web backend, which can't be had here: a small working replacement on
 * loopback, written from the app's callers (NetConnection and the handlers that read the replies).
 * It takes the form POSTs (multipart for uploads) with "cmd" at /ws, keeps its records in memory,
 * seeded from stubs/backend/data.json, and serves the media files its records point at from
 * stubs/backend/media at /media/.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Each /ws request is dispatched on its cmd by answer, which holds the instance lock as reprods
 * and reset do, so requests are answered one at a time. Listing commands filter the in-memory
 * lists, then page sorts a copy by reprods, likes or fechaUpload when an orden is given and
 * returns PAGE records from inicio with hasMore, each rebuilt by an Out function. Replies carry rc
 * 0 on success and a negative rc with msg otherwise, as for a repeated like or a second comment on
 * one entrevista within COMMENT_WAIT_MILLIS. Uploads only record their fields and size in
 * pendientes.
 */
public class Backend {

    public static final int PAGE = 5;
    public static final long COMMENT_WAIT_MILLIS = 30000;

    private static final Path DIR = Paths.get("stubs", "backend");

    /** Turns a record into the reply the app reads. */
    private interface Out {
        JSONObject apply(JSONObject record) throws JSONException;
    }

    private final HttpServer server;
    private final String base;

    private List<JSONObject> usuarios;
    private List<JSONObject> chistes;
    private List<JSONObject> entrevistas;
    private List<JSONObject> comentarios;
    private List<JSONObject> temas;
    private List<JSONObject> memes;
    private String ending;
    /** Who liked what, keyed "chiste:1", "entrevista:2", "meme:3". */
    private final Map<String, Set<String>> likes = new HashMap<>();
    /** When a user last commented on an entrevista, keyed "user:entrevista". */
    private final Map<String, Long> lastComment = new HashMap<>();
    /** Uploads awaiting approval: never listed. */
    public final List<JSONObject> pendientes = new ArrayList<>();

    public Backend() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/ws", exchange -> {
            try {
                byte[] reply = answer(readParams(exchange)).toString().getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "application/json", reply);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/media/", exchange -> {
            Path file = DIR.resolve("media").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(file)) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        reset();
        server.start();
    }

    /** The address the app's WS_URL is pointed at. */
    public String wsUrl() {
        return base + "/ws";
    }

    public void stop() {
        server.stop(0);
    }

    /** A record's count of plays or visits. */
    public synchronized int reprods(String kind, int id) {
        List<JSONObject> items = kind.equals("chiste") ? chistes : kind.equals("entrevista") ? entrevistas : memes;
        return find(items, id).optInt("reprods");
    }

    /** Forgets every change and starts again from the data file. */
    public synchronized void reset() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8));
        usuarios = list(data.optJSONArray("usuarios"));
        chistes = list(data.optJSONArray("chistes"));
        entrevistas = list(data.optJSONArray("entrevistas"));
        comentarios = list(data.optJSONArray("comentarios"));
        temas = list(data.optJSONArray("temas"));
        memes = list(data.optJSONArray("memes"));
        ending = data.optString("ending");
        likes.clear();
        lastComment.clear();
        pendientes.clear();
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    synchronized JSONObject answer(Map<String, Object> p) throws JSONException {
        String cmd = text(p, "cmd");
        switch (cmd) {
            case "login":
                return login(text(p, "token"));
            case "getChistes":
                return getChistes(p);
            case "getEntrevistas":
                return page(filter(entrevistas, search(text(p, "searchText"))), p, text(p, "orden"),
                        e -> entrevistaJson(e, text(p, "user")));
            case "getComentariosEntrevista": {
                if (find(entrevistas, number(p, "entrevista")) == null) {
                    return error(-1, "No existe");
                }
                List<JSONObject> items = filter(comentarios, c -> c.optInt("entrevista") == number(p, "entrevista"));
                items.sort(Comparator.comparing((JSONObject c) -> c.optString("fecha")).thenComparing(c -> c.optInt("id")).reversed());
                return page(items, p, null, this::comentarioJson);
            }
            case "getMemes": {
                String tema = text(p, "tema");
                return page(filter(memes, m -> tema.isEmpty() || String.valueOf(m.optInt("tema")).equals(tema)), p, "fecha",
                        m -> memeJson(m, text(p, "user")));
            }
            case "getTemasMemes":
                return page(temas, p, null, this::temaJson);
            case "getMemesInfoInicial": {
                JSONObject reply = page(memes, p, "fecha", m -> memeJson(m, text(p, "user")));
                reply.put("memes", reply.remove("data"));
                // The strip gets the first page of temas; "ver temas" pages through the rest.
                reply.put("temas", array(temas.subList(0, Math.min(PAGE, temas.size())), this::temaJson));
                reply.put("temasActivos", array(filter(temas, t -> t.optBoolean("activo")), this::temaJson));
                return reply;
            }
            case "visitaChiste":
                return visita(chistes, number(p, "chiste"));
            case "visitaEntrevista":
                return visita(entrevistas, number(p, "entrevista"));
            case "visitaMeme":
                return visita(memes, number(p, "meme"));
            case "likeChiste":
                return like("chiste", chistes, p);
            case "likeEntrevista":
                return like("entrevista", entrevistas, p);
            case "likeMeme":
                return like("meme", memes, p);
            case "addComentarioEntrevista":
                return addComentario(p);
            case "addChiste":
                return addPendiente(p, "audio");
            case "addMeme":
                return addPendiente(p, "imagen");
            default:
                return error(-1, "Comando desconocido: " + cmd);
        }
    }

    private JSONObject login(String token) throws JSONException {
        if (token.isEmpty()) {
            return error(-1, "Token invalido");
        }
        JSONObject usuario = null;
        for (JSONObject u : usuarios) {
            if (token.equals(u.optString("token"))) {
                usuario = u;
            }
        }
        if (usuario == null) {
            usuario = new JSONObject().put("id", nextId(usuarios)).put("token", token)
                    .put("nombre", "Usuario " + (usuarios.size() + 1));
            usuarios.add(usuario);
        }
        return ok().put("user", String.valueOf(usuario.optInt("id")));
    }

    private JSONObject getChistes(Map<String, Object> p) throws JSONException {
        String autor = text(p, "autor").toLowerCase(Locale.ROOT);
        List<JSONObject> items = filter(chistes, search(text(p, "searchText"))
                .and(c -> nombre(c.optInt("autor")).toLowerCase(Locale.ROOT).contains(autor)));
        JSONObject reply = page(items, p, text(p, "orden"), c -> chisteJson(c, text(p, "user")));
        return reply.put("ending", new JSONObject().put("audio", media(ending)));
    }

    private JSONObject visita(List<JSONObject> items, int id) throws JSONException {
        JSONObject item = find(items, id);
        if (item == null) {
            return error(-1, "No existe");
        }
        item.put("reprods", item.optInt("reprods") + 1);
        return ok();
    }

    private JSONObject like(String kind, List<JSONObject> items, Map<String, Object> p) throws JSONException {
        String usuario = text(p, "usuario");
        JSONObject item = find(items, number(p, kind));
        if (findUsuario(usuario) == null) {
            return error(-2, "Usuario invalido");
        }
        if (item == null) {
            return error(-1, "No existe");
        }
        if (!likes.computeIfAbsent(kind + ":" + item.optInt("id"), k -> new HashSet<>()).add(usuario)) {
            return error(-1, "Ya habias dado like");
        }
        item.put("likes", item.optInt("likes") + 1);
        return ok();
    }

    private JSONObject addComentario(Map<String, Object> p) throws JSONException {
        String autor = text(p, "autor");
        if (findUsuario(autor) == null) {
            return error(-2, "Usuario invalido");
        }
        int entrevista = number(p, "entrevista");
        long now = System.currentTimeMillis();
        Long last = lastComment.get(autor + ":" + entrevista);
        if (last != null && now - last < COMMENT_WAIT_MILLIS) {
            return error(-21, "Espera").put("wait", (COMMENT_WAIT_MILLIS - (now - last) + 999) / 1000);
        }
        lastComment.put(autor + ":" + entrevista, now);
        JSONObject comentario = new JSONObject().put("id", nextId(comentarios)).put("entrevista", entrevista)
                .put("autor", Integer.parseInt(autor)).put("comentario", text(p, "comentario"))
                .put("fecha", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        comentarios.add(comentario);
        return ok().put("data", comentarioJson(comentario));
    }

    private JSONObject addPendiente(Map<String, Object> p, String fileField) throws JSONException {
        if (findUsuario(text(p, "autor")) == null) {
            return error(-2, "Usuario invalido");
        }
        Object file = p.get(fileField);
        if (!(file instanceof byte[]) || ((byte[]) file).length == 0) {
            return error(-1, "Falta el archivo");
        }
        JSONObject pendiente = new JSONObject().put("cmd", text(p, "cmd")).put("autor", text(p, "autor"))
                .put("titulo", text(p, "titulo")).put("tags", text(p, "tags")).put("tema", text(p, "tema"))
                .put("bytes", ((byte[]) file).length);
        pendientes.add(pendiente);
        return ok();
    }

    /* ========== Listing ========== */

    private static Predicate<JSONObject> search(String searchText) {
        String s = searchText.toLowerCase(Locale.ROOT);
        return item -> item.optString("titulo").toLowerCase(Locale.ROOT).contains(s)
                || item.optString("tags").toLowerCase(Locale.ROOT).contains(s);
    }

    private static List<JSONObject> filter(List<JSONObject> items, Predicate<JSONObject> keep) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : items) {
            if (keep.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** A page from "inicio" of the items in the given order: fecha, visita or like, newest or most first. */
    private static JSONObject page(List<JSONObject> items, Map<String, Object> p, String orden, Out out) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(items);
        if ("visita".equals(orden)) {
            sorted.sort(Comparator.comparingInt((JSONObject i) -> i.optInt("reprods")).reversed());
        } else if ("like".equals(orden)) {
            sorted.sort(Comparator.comparingInt((JSONObject i) -> i.optInt("likes")).reversed());
        } else if (orden != null) {
            sorted.sort(Comparator.comparing((JSONObject i) -> i.optString("fechaUpload")).reversed());
        }
        int inicio = Math.max(0, number(p, "inicio"));
        int fin = Math.min(sorted.size(), inicio + PAGE);
        List<JSONObject> pagina = inicio < fin ? sorted.subList(inicio, fin) : new ArrayList<>();
        return ok().put("data", array(pagina, out)).put("hasMore", fin < sorted.size());
    }

    private static JSONArray array(List<JSONObject> items, Out out) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(out.apply(item));
        }
        return array;
    }

    /* ========== Replies, with the keys the app's dto constructors read ========== */

    private JSONObject usuarioJson(int id) throws JSONException {
        return new JSONObject().put("id", id).put("nombre", nombre(id)).put("foto_fb", media("usuario.png"));
    }

    private JSONObject chisteJson(JSONObject c, String user) throws JSONException {
        return new JSONObject().put("id", c.optInt("id")).put("autor", usuarioJson(c.optInt("autor")))
                .put("audio", media("chiste.m4a")).put("audioDurationSecs", c.optDouble("audioDurationSecs"))
                .put("titulo", c.optString("titulo")).put("fechaEnVivo", c.optString("fechaUpload"))
                .put("fechaUpload", c.optString("fechaUpload")).put("reprods", c.optInt("reprods"))
                .put("likes", c.optInt("likes")).put("tags", c.optString("tags"))
                .put("short_url", base + "/s/chiste/" + c.optInt("id")).put("user_liked", liked("chiste", c, user));
    }

    private JSONObject entrevistaJson(JSONObject e, String user) throws JSONException {
        return new JSONObject().put("id", e.optInt("id")).put("titulo", e.optString("titulo"))
                .put("descripcion", e.optString("descripcion")).put("video", media("entrevista.mp4"))
                .put("imagen", media("entrevista.png")).put("imagen_thumb", media("entrevista.png"))
                .put("fechaUpload", e.optString("fechaUpload")).put("reprods", e.optInt("reprods"))
                .put("likes", e.optInt("likes")).put("tags", e.optString("tags"))
                .put("short_url", base + "/s/entrevista/" + e.optInt("id")).put("user_liked", liked("entrevista", e, user));
    }

    private JSONObject comentarioJson(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.optInt("id")).put("autor", usuarioJson(c.optInt("autor")))
                .put("comentario", c.optString("comentario")).put("fecha", c.optString("fecha"));
    }

    private JSONObject temaJson(JSONObject t) throws JSONException {
        return new JSONObject().put("id", t.optInt("id")).put("tema", t.optString("tema"))
                .put("mecanica", t.optString("mecanica")).put("imagen", media("tema.png"))
                .put("imagen_thumb", media("tema.png"));
    }

    private JSONObject memeJson(JSONObject m, String user) throws JSONException {
        return new JSONObject().put("id", m.optInt("id")).put("autor", usuarioJson(m.optInt("autor")))
                .put("tema", temaJson(find(temas, m.optInt("tema")))).put("titulo", m.optString("titulo"))
                .put("imagen", media("meme.png")).put("imagen_thumb", media("meme.png"))
                .put("fechaUpload", m.optString("fechaUpload"))
                .put("short_url", base + "/s/meme/" + m.optInt("id")).put("user_liked", liked("meme", m, user));
    }

    private boolean liked(String kind, JSONObject item, String user) {
        Set<String> who = likes.get(kind + ":" + item.optInt("id"));
        return who != null && who.contains(user);
    }

    private String media(String file) {
        return base + "/media/" + file;
    }

    private String nombre(int id) {
        JSONObject usuario = find(usuarios, id);
        return usuario != null ? usuario.optString("nombre") : "";
    }

    private JSONObject findUsuario(String id) {
        try {
            return find(usuarios, Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject find(List<JSONObject> items, int id) {
        for (JSONObject item : items) {
            if (item.optInt("id") == id) {
                return item;
            }
        }
        return null;
    }

    private static int nextId(List<JSONObject> items) {
        int max = 0;
        for (JSONObject item : items) {
            max = Math.max(max, item.optInt("id"));
        }
        return max + 1;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("rc", 0);
    }

    private static JSONObject error(int rc, String msg) throws JSONException {
        return new JSONObject().put("rc", rc).put("msg", msg);
    }

    private static String text(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value instanceof String ? (String) value : "";
    }

    private static int number(Map<String, Object> p, String key) {
        try {
            return Integer.parseInt(text(p, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /* ========== HTTP ========== */

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form's fields as Strings; in a multipart form, uploaded files as byte[]. */
    private static Map<String, Object> readParams(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> params = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void readMultipart(byte[] body, String boundary, Map<String, Object> params) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            params.put(name, headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
