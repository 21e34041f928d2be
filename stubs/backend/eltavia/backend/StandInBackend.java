/*
 * Stand-in for the app's backend, written from the app's calls (network/ApiInterface.kt,
 * network/AdminInterface.kt, the client portal sign-in that GettingStartedFragment opens, the
 * terms page, the web tab's pages and the image host behind settings.aws_url). It is not the real
 * service: it serves one site from a data file (stubs/backend/site.json) on 127.0.0.1 and does the
 * work itself (token checks, filtering, sorting, search, paging), with no canned answers.
 *
 * The settings' billing block (subscription_add_ons) is the site owner's purchase record: every
 * add-on is answered unpaid (status 0) unless a test's own Java call, setAddOn, switches it on.
 * No HTTP route changes it.
 */
package eltavia.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class StandInBackend {

    /** The message the app compares to decide that its master token must be renewed. */
    public static final String INVALID_MASTER_TOKEN = "Unauthenticated. Invalid Master token.";

    /** The billing add-ons of settings.billing.subscription_add_ons. */
    public static final List<String> ADD_ONS = Arrays.asList(
            "consent_form_feature", "multisite_support_feature", "customer_support_modules");

    private static final String BASE_PLACEHOLDER = "{{BASE}}";
    private static final Set<String> SORTINGS = new HashSet<>(Arrays.asList("asc", "desc", "featured"));
    private static final int MAX_LIMIT = 100;
    private static final DateTimeFormatter MILLIS_UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final JsonObject data;
    /** client_id -> client (the site itself, the demo app, the connected stores, the users' apps). */
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final Map<String, JsonObject> authors = new HashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, JsonObject> tags = new LinkedHashMap<>();

    /** master token -> the client it was issued to. */
    private final Map<String, Client> masterTokens = new ConcurrentHashMap<>();
    /** admin token -> user id. */
    private final Map<String, String> adminTokens = new ConcurrentHashMap<>();
    /** device id -> admin token of the portal sign-in done for that device. */
    private final Map<String, String> deviceSignIns = new ConcurrentHashMap<>();
    private final Set<String> addOnsOn = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();
    private volatile String chatModule;
    private volatile String initUpdatedAt;

    private HttpServer server;
    private ExecutorService executor;
    private volatile String baseUrl;

    private static final class Client {
        final String appId;
        final String name;
        final String clientId;
        final String clientSecret;

        Client(String appId, String name, String clientId, String clientSecret) {
            this.appId = appId;
            this.name = name;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }
    }

    /** A request the stand-in refuses with a 4xx status and a JSON message. */
    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public StandInBackend(Path dataFile) {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the stand-in data file " + dataFile, e);
        }
        JsonObject site = data.getAsJsonObject("site");
        addClient(str(site, "id"), str(site, "name"), str(site, "client_id"), str(site, "client_secret"));
        for (JsonElement e : data.getAsJsonArray("clients")) {
            JsonObject c = e.getAsJsonObject();
            addClient(str(c, "id"), str(c, "name"), str(c, "client_id"), str(c, "client_secret"));
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            for (JsonElement a : u.getAsJsonObject().getAsJsonArray("apps")) {
                JsonObject app = a.getAsJsonObject();
                addClient(str(app, "id"), str(app, "app_name"), str(app, "client_id"), str(app, "client_secret"));
            }
        }
        for (JsonElement e : data.getAsJsonArray("authors")) {
            authors.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            categories.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("tags")) {
            tags.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        initUpdatedAt = str(site.getAsJsonObject("settings"), "init_updated_at");
    }

    private void addClient(String appId, String name, String clientId, String clientSecret) {
        clients.putIfAbsent(clientId, new Client(appId, name, clientId, clientSecret));
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts on 127.0.0.1 at the given port (0 = a free one) and returns the port. */
    public synchronized int start(int port) {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        int bound = server.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + bound + "/";
        return bound;
    }

    /** "http://127.0.0.1:PORT/" once started. */
    public String baseUrl() {
        if (baseUrl == null) {
            throw new IllegalStateException("not started");
        }
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            try {
                executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = null;
            executor = null;
        }
    }

    // ---------------------------------------------------------------- test-only controls

    /** Records the billing add-on as paid (on) or unpaid (off). Only a test's own call does this. */
    public void setAddOn(String name, boolean on) {
        if (!ADD_ONS.contains(name)) {
            throw new IllegalArgumentException("Unknown add-on " + name + "; known: " + ADD_ONS);
        }
        if (on) {
            addOnsOn.add(name);
        } else {
            addOnsOn.remove(name);
        }
    }

    /**
     * The site owner's choice of support module: the named module (one of the "module" values of
     * customer_support_modules.data) becomes the only one with module_status 1; null restores the
     * data file's choice. Whether support modules are paid for stays with setAddOn.
     */
    public void setChatModule(String module) {
        if (module != null) {
            boolean known = false;
            for (JsonElement m : supportModules()) {
                known |= module.equals(str(m.getAsJsonObject(), "module"));
            }
            if (!known) {
                throw new IllegalArgumentException("Unknown support module " + module);
            }
        }
        chatModule = module;
    }

    /** Forgets every issued master token, so a stored one gets 419. */
    public void forgetTokens() {
        masterTokens.clear();
    }

    /** Marks the settings as changed: init_updated_at moves on. */
    public synchronized void touchSettings() {
        Instant previous = Instant.parse(initUpdatedAt);
        Instant now = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        if (!now.isAfter(previous)) {
            now = previous.plusMillis(1);
        }
        initUpdatedAt = MILLIS_UTC.format(now);
    }

    /** The portal's sign-in done for this device by the data file's (first) user; returns the admin token. */
    public String signIn(String deviceId) {
        JsonObject user = data.getAsJsonArray("users").get(0).getAsJsonObject();
        return signInDevice(deviceId, str(user, "id"));
    }

    private String signInDevice(String deviceId, String userId) {
        String token = newToken();
        adminTokens.put(token, userId);
        String old = deviceSignIns.put(deviceId, token);
        if (old != null) {
            adminTokens.remove(old);
        }
        return token;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                handleApi(ex, path.substring("/api/".length()));
            } else if (path.startsWith("/admin/")) {
                handleAdmin(ex, path.substring("/admin/".length()));
            } else if (path.equals("/portal") || path.startsWith("/portal/")) {
                handlePortal(ex, path.equals("/portal") ? "" : path.substring("/portal/".length()));
            } else if (path.equals("/terms")) {
                requireMethod(ex, "GET");
                sendHtml(ex, 200, termsPage());
            } else if (path.startsWith("/web/")) {
                requireMethod(ex, "GET");
                String page = webPage(path.substring("/web/".length()));
                if (page == null) {
                    sendHtml(ex, 404, simplePage("Not found", "<p>There is no page " + escapeHtml(path) + ".</p>"));
                } else {
                    sendHtml(ex, 200, page);
                }
            } else if (path.startsWith("/images/") && path.endsWith(".png") && path.length() > "/images/.png".length()) {
                requireMethod(ex, "GET");
                send(ex, 200, "image/png", png(path));
            } else {
                throw new HttpError(404, "Not found");
            }
        } catch (HttpError e) {
            JsonObject body = new JsonObject();
            if (ex.getRequestURI().getPath().startsWith("/admin/")) {
                body.addProperty("code", e.status);
            }
            body.addProperty("message", e.getMessage());
            sendJson(ex, e.status, body);
        } catch (Exception e) {
            JsonObject body = new JsonObject();
            body.addProperty("message", "Server error: " + e);
            sendJson(ex, 500, body);
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- /api/

    private void handleApi(HttpExchange ex, String route) throws IOException, HttpError {
        requireMethod(ex, "GET");
        if (route.equals("master-token")) {
            String id = ex.getRequestHeaders().getFirst("client-id");
            String secret = ex.getRequestHeaders().getFirst("client-secret");
            Client client = id == null ? null : clients.get(id);
            if (client == null || !client.clientSecret.equals(secret)) {
                throw new HttpError(401, "Invalid client id or client secret.");
            }
            String token = newToken();
            masterTokens.put(token, client);
            JsonObject body = new JsonObject();
            body.addProperty("access_token", token);
            sendJson(ex, 200, body);
            return;
        }
        Client client = masterClient(ex);
        Map<String, String> query = query(ex.getRequestURI());
        switch (route) {
            case "settings":
                sendJson(ex, 200, settingsFor(client));
                return;
            case "get-latest-timestamp": {
                JsonObject body = new JsonObject();
                body.addProperty("_id", settingsId(client));
                body.addProperty("init_updated_at", initUpdatedAt);
                sendJson(ex, 200, body);
                return;
            }
            case "posts": {
                JsonArray list = new JsonArray();
                for (JsonObject p : publishedPosts()) {
                    list.add(composePost(p));
                }
                sendJson(ex, 200, list);
                return;
            }
            case "posts/":
                sendJson(ex, 200, queryPosts(query));
                return;
            case "pages": {
                JsonArray list = new JsonArray();
                for (JsonElement p : data.getAsJsonArray("pages")) {
                    list.add(p.deepCopy());
                }
                sendJson(ex, 200, list);
                return;
            }
            case "categories": {
                JsonArray list = new JsonArray();
                categories.values().forEach(c -> list.add(c.deepCopy()));
                sendJson(ex, 200, list);
                return;
            }
            case "tags": {
                JsonArray list = new JsonArray();
                tags.values().forEach(t -> list.add(t.deepCopy()));
                sendJson(ex, 200, list);
                return;
            }
            default:
                break;
        }
        if (route.startsWith("posts/")) {
            String id = route.substring("posts/".length());
            for (JsonObject p : publishedPosts()) {
                if (id.equals(str(p, "id"))) {
                    sendJson(ex, 200, composePost(p));
                    return;
                }
            }
            throw new HttpError(404, "No published post with id " + id + ".");
        }
        if (route.startsWith("pages/")) {
            String id = route.substring("pages/".length());
            for (JsonElement e : data.getAsJsonArray("pages")) {
                JsonObject p = e.getAsJsonObject();
                if (id.equals(str(p, "id")) && "publish".equals(str(p, "status"))) {
                    sendJson(ex, 200, p.deepCopy());
                    return;
                }
            }
            throw new HttpError(404, "No published page with id " + id + ".");
        }
        throw new HttpError(404, "Not found");
    }

    /** The client of the request's master token, or 419. */
    private Client masterClient(HttpExchange ex) throws HttpError {
        String token = bearer(ex);
        Client client = token == null ? null : masterTokens.get(token);
        if (client == null) {
            throw new HttpError(419, INVALID_MASTER_TOKEN);
        }
        return client;
    }

    private String settingsId(Client client) {
        return "settings-" + client.appId;
    }

    /** The site's settings as this client sees them, with the add-ons' paid state. */
    private JsonObject settingsFor(Client client) {
        JsonObject s = data.getAsJsonObject("site").getAsJsonObject("settings").deepCopy();
        s.addProperty("_id", settingsId(client));
        s.addProperty("app_id", client.appId);
        s.addProperty("init_updated_at", initUpdatedAt);
        JsonObject general = s.has("general1") ? s.getAsJsonObject("general1") : new JsonObject();
        general.addProperty("title", client.name);
        s.add("general1", general);
        JsonObject addOns = s.getAsJsonObject("billing").getAsJsonObject("subscription_add_ons");
        for (String name : ADD_ONS) {
            if (addOns.has(name) && addOns.get(name).isJsonObject()) {
                addOns.getAsJsonObject(name).addProperty("status", addOnsOn.contains(name) ? 1 : 0);
            }
        }
        String module = chatModule;
        if (module != null) {
            for (JsonElement m : addOns.getAsJsonObject("customer_support_modules").getAsJsonArray("data")) {
                JsonObject mo = m.getAsJsonObject();
                mo.addProperty("module_status", module.equals(str(mo, "module")) ? 1 : 0);
            }
        }
        return s;
    }

    private JsonArray supportModules() {
        return data.getAsJsonObject("site").getAsJsonObject("settings").getAsJsonObject("billing")
                .getAsJsonObject("subscription_add_ons").getAsJsonObject("customer_support_modules")
                .getAsJsonArray("data");
    }

    // ---------------------------------------------------------------- posts

    private List<JsonObject> publishedPosts() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("posts")) {
            if ("publish".equals(str(e.getAsJsonObject(), "status"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** A post as the app reads it: authorData, and categories and tags as {id, name}. */
    private JsonObject composePost(JsonObject raw) {
        JsonObject p = raw.deepCopy();
        String authorId = str(p, "author");
        p.remove("author");
        if (authorId != null && authors.containsKey(authorId)) {
            p.add("authorData", authors.get(authorId).deepCopy());
        }
        p.add("categories", idNames(raw.getAsJsonArray("categories"), categories));
        p.add("tags", idNames(raw.getAsJsonArray("tags"), tags));
        return p;
    }

    private static JsonArray idNames(JsonArray ids, Map<String, JsonObject> known) {
        JsonArray out = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject k = known.get(id.getAsString());
                if (k != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(k, "id"));
                    o.addProperty("name", str(k, "name"));
                    out.add(o);
                }
            }
        }
        return out;
    }

    /**
     * GET posts/: published posts filtered by search (in the title), author, filter[category]
     * (comma list; a category also takes its sub-categories' posts) and filter[post_tag] (comma
     * list), sorted asc, desc (by createdAt) or featured (featured first, then newest), then
     * skip/limit. The attributes list the categories and tags that the result offers for
     * filtering (each computed without its own filter).
     */
    private JsonObject queryPosts(Map<String, String> q) throws HttpError {
        String sorting = q.getOrDefault("sorting", "");
        if (sorting.isEmpty()) {
            sorting = "desc";
        }
        if (!SORTINGS.contains(sorting)) {
            throw new HttpError(400, "Unknown sorting \"" + sorting + "\"; use asc, desc or featured.");
        }
        int limit = intParam(q, "limit", 10, 1, MAX_LIMIT);
        int skip = intParam(q, "skip", 0, 0, Integer.MAX_VALUE);
        String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        String author = q.getOrDefault("author", "").trim();
        Set<String> categoryFilter = withSubCategories(idList(q.get("filter[category]")));
        Set<String> tagFilter = idList(q.get("filter[post_tag]"));

        List<JsonObject> base = new ArrayList<>();
        for (JsonObject p : publishedPosts()) {
            String title = str(p, "title");
            if (!search.isEmpty() && (title == null || !title.toLowerCase(Locale.ROOT).contains(search))) {
                continue;
            }
            if (!author.isEmpty() && !author.equals(str(p, "author"))) {
                continue;
            }
            base.add(p);
        }
        List<JsonObject> result = new ArrayList<>();
        Set<String> offeredCategories = new HashSet<>();
        Set<String> offeredTags = new HashSet<>();
        for (JsonObject p : base) {
            boolean inCategory = categoryFilter.isEmpty() || anyIn(p.getAsJsonArray("categories"), categoryFilter);
            boolean inTag = tagFilter.isEmpty() || anyIn(p.getAsJsonArray("tags"), tagFilter);
            if (inTag) {
                addIds(p.getAsJsonArray("categories"), offeredCategories);
            }
            if (inCategory) {
                addIds(p.getAsJsonArray("tags"), offeredTags);
            }
            if (inCategory && inTag) {
                result.add(p);
            }
        }
        Comparator<JsonObject> newestFirst = Comparator.comparing((JsonObject p) -> Instant.parse(str(p, "createdAt")))
                .reversed().thenComparing(p -> str(p, "id"));
        switch (sorting) {
            case "asc":
                result.sort(Comparator.comparing((JsonObject p) -> Instant.parse(str(p, "createdAt")))
                        .thenComparing(p -> str(p, "id")));
                break;
            case "featured":
                result.sort(Comparator.comparing((JsonObject p) -> !bool(p, "isFeatured")).thenComparing(newestFirst));
                break;
            default:
                result.sort(newestFirst);
                break;
        }
        JsonArray listposts = new JsonArray();
        for (int i = skip; i < result.size() && i < (long) skip + limit; i++) {
            listposts.add(composePost(result.get(i)));
        }
        JsonArray attributes = new JsonArray();
        attributes.add(attribute("category", offeredCategories, categories));
        attributes.add(attribute("post_tag", offeredTags, tags));
        JsonObject body = new JsonObject();
        body.add("listposts", listposts);
        body.add("attributes", attributes);
        body.addProperty("total", result.size());
        return body;
    }

    private static JsonObject attribute(String id, Set<String> offered, Map<String, JsonObject> known) {
        JsonArray values = new JsonArray();
        for (JsonObject k : known.values()) {
            if (offered.contains(str(k, "id"))) {
                JsonObject v = new JsonObject();
                v.addProperty("_id", str(k, "id"));
                v.addProperty("name", str(k, "name"));
                values.add(v);
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.add("values", values);
        return a;
    }

    private Set<String> withSubCategories(Set<String> ids) {
        Set<String> all = new HashSet<>(ids);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonObject c : categories.values()) {
                if (all.contains(str(c, "parent")) && all.add(str(c, "id"))) {
                    grew = true;
                }
            }
        }
        return all;
    }

    private static Set<String> idList(String value) {
        Set<String> ids = new LinkedHashSet<>();
        if (value != null) {
            for (String s : value.split(",")) {
                if (!s.trim().isEmpty()) {
                    ids.add(s.trim());
                }
            }
        }
        return ids;
    }

    private static boolean anyIn(JsonArray ids, Set<String> wanted) {
        if (ids != null) {
            for (JsonElement id : ids) {
                if (wanted.contains(id.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void addIds(JsonArray ids, Set<String> into) {
        if (ids != null) {
            for (JsonElement id : ids) {
                into.add(id.getAsString());
            }
        }
    }

    private static int intParam(Map<String, String> q, String name, int def, int min, int max) throws HttpError {
        String v = q.get(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        int n;
        try {
            n = Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "The " + name + " \"" + v + "\" is not a number.");
        }
        if (n < min || n > max) {
            throw new HttpError(400, "The " + name + " " + n + " is out of range " + min + ".." + max + ".");
        }
        return n;
    }

    // ---------------------------------------------------------------- /admin/

    private void handleAdmin(HttpExchange ex, String route) throws IOException, HttpError {
        if (!route.equals("user/user-app") && !route.equals("user/logout")) {
            throw new HttpError(404, "Not found");
        }
        requireMethod(ex, "POST");
        String token = bearer(ex);
        String userId = token == null ? null : adminTokens.get(token);
        if (userId == null) {
            throw new HttpError(401, "Unauthenticated.");
        }
        if (route.equals("user/logout")) {
            adminTokens.remove(token);
            deviceSignIns.values().removeIf(token::equals);
            JsonObject body = new JsonObject();
            body.addProperty("code", 200);
            body.addProperty("message", "Logged out");
            sendJson(ex, 200, body);
            return;
        }
        JsonObject request;
        try {
            JsonElement parsed = new JsonParser().parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (!parsed.isJsonObject()) {
                throw new HttpError(400, "The body must be a JSON object.");
            }
            request = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "The body is not JSON.");
        }
        int page = jsonInt(request, "page", 1, 1, Integer.MAX_VALUE);
        int pageSize = jsonInt(request, "pageSize", 20, 1, MAX_LIMIT);
        String search = jsonString(request, "search").trim().toLowerCase(Locale.ROOT);
        String productType = jsonString(request, "productType").trim();

        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement a : user(userId).getAsJsonArray("apps")) {
            JsonObject app = a.getAsJsonObject();
            if (!productType.isEmpty() && !productType.equals(str(app, "product_type"))) {
                continue;
            }
            if (!search.isEmpty() && !str(app, "app_name").toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            matches.add(app);
        }
        JsonArray list = new JsonArray();
        long from = (long) (page - 1) * pageSize;
        for (long i = from; i < matches.size() && i < from + pageSize; i++) {
            JsonObject app = matches.get((int) i);
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "app_name", "client_id", "client_secret", "image", "website_technology"}) {
                item.add(key, app.get(key));
            }
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.add("data", list);
        body.addProperty("page", page);
        body.addProperty("pageSize", pageSize);
        body.addProperty("total", matches.size());
        sendJson(ex, 200, body);
    }

    private JsonObject user(String id) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (id.equals(str(u.getAsJsonObject(), "id"))) {
                return u.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no user " + id);
    }

    private static int jsonInt(JsonObject o, String key, int def, int min, int max) throws HttpError {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        int n;
        try {
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
                throw new NumberFormatException();
            }
            double d = e.getAsDouble();
            if (d != Math.rint(d)) {
                throw new NumberFormatException();
            }
            n = e.getAsInt();
        } catch (RuntimeException ex) {
            throw new HttpError(400, "The " + key + " must be a whole number.");
        }
        if (n < min || n > max) {
            throw new HttpError(400, "The " + key + " " + n + " is out of range " + min + ".." + max + ".");
        }
        return n;
    }

    private static String jsonString(JsonObject o, String key) throws HttpError {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (!e.isJsonPrimitive()) {
            throw new HttpError(400, "The " + key + " must be text.");
        }
        return e.getAsString();
    }

    // ---------------------------------------------------------------- /portal/ (sign-in service)

    private void handlePortal(HttpExchange ex, String route) throws IOException, HttpError {
        Map<String, String> query = query(ex.getRequestURI());
        String method = ex.getRequestMethod();
        if ((route.isEmpty() || route.equals("sign-in")) && method.equals("GET")) {
            String device = deviceId(query);
            if (device == null) {
                sendHtml(ex, 400, simplePage("Sign in", "<p>The sign-in link has no device id.</p>"));
            } else {
                sendHtml(ex, 200, signInPage(device, null));
            }
            return;
        }
        if (route.equals("sign-in") && method.equals("POST")) {
            Map<String, String> form = new HashMap<>(query);
            form.putAll(parsePairs(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String device = deviceId(form);
            if (device == null) {
                sendHtml(ex, 400, simplePage("Sign in", "<p>The sign-in form has no device id.</p>"));
                return;
            }
            String email = form.getOrDefault("email", "").trim();
            String password = form.getOrDefault("password", "");
            for (JsonElement u : data.getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (email.equalsIgnoreCase(str(user, "email")) && password.equals(str(user, "password"))) {
                    signInDevice(device, str(user, "id"));
                    sendHtml(ex, 200, simplePage("Signed in",
                            "<p>You are signed in as " + escapeHtml(str(user, "name")) + ". You can return to the app.</p>"));
                    return;
                }
            }
            sendHtml(ex, 401, signInPage(device, "Wrong email or password."));
            return;
        }
        if (route.equals("token") && method.equals("GET")) {
            String device = deviceId(query);
            if (device == null) {
                throw new HttpError(400, "device_id is missing.");
            }
            String token = deviceSignIns.get(device);
            if (token == null) {
                throw new HttpError(404, "This device has not signed in.");
            }
            JsonObject body = new JsonObject();
            body.addProperty("token", token);
            sendJson(ex, 200, body);
            return;
        }
        if (route.isEmpty() || route.equals("sign-in") || route.equals("token")) {
            throw new HttpError(405, "Method " + method + " not allowed");
        }
        throw new HttpError(404, "Not found");
    }

    /** The app's link uses "deviceid"; the token lookup uses "device_id". Both are read. */
    private static String deviceId(Map<String, String> params) {
        String d = params.get("device_id");
        if (d == null || d.trim().isEmpty()) {
            d = params.get("deviceid");
        }
        return d == null || d.trim().isEmpty() ? null : d.trim();
    }

    private String signInPage(String device, String error) {
        String err = error == null ? "" : "<p class=\"error\" id=\"error\">" + escapeHtml(error) + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>Sign in</title></head><body>"
                + "<h1>Sign in to your apps</h1>" + err
                + "<form method=\"post\" action=\"" + baseUrl() + "portal/sign-in\">"
                + "<input type=\"hidden\" name=\"device_id\" value=\"" + escapeHtml(device) + "\">"
                + "<label>Email <input type=\"email\" name=\"email\" id=\"email\"></label><br>"
                + "<label>Password <input type=\"password\" name=\"password\" id=\"password\"></label><br>"
                + "<button type=\"submit\" id=\"sign-in\">Sign in</button></form></body></html>";
    }

    // ---------------------------------------------------------------- HTML pages

    private String termsPage() {
        JsonObject terms = data.getAsJsonObject("terms");
        StringBuilder body = new StringBuilder();
        for (JsonElement p : terms.getAsJsonArray("paragraphs")) {
            body.append("<p>").append(escapeHtml(p.getAsString())).append("</p>");
        }
        return simplePage(str(terms, "title"), body.toString());
    }

    /** A page of the web tab: header, sidebar, footer and the elements web_view_settings hides. */
    private String webPage(String name) {
        JsonObject pages = data.getAsJsonObject("web_pages");
        if (!pages.has(name)) {
            return null;
        }
        JsonObject page = pages.getAsJsonObject(name);
        JsonObject wvs = data.getAsJsonObject("site").getAsJsonObject("settings").getAsJsonObject("web_view_settings");
        StringBuilder nav = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : pages.entrySet()) {
            nav.append("<li><a href=\"/web/").append(e.getKey()).append("\">")
                    .append(escapeHtml(str(e.getValue().getAsJsonObject(), "title"))).append("</a></li>");
        }
        StringBuilder main = new StringBuilder();
        main.append("<h1>").append(escapeHtml(str(page, "title"))).append("</h1>");
        for (JsonElement p : page.getAsJsonArray("paragraphs")) {
            main.append("<p>").append(escapeHtml(p.getAsString())).append("</p>");
        }
        for (String cls : idList(str(wvs, "hide_html_element_by_class"))) {
            main.append("<div class=\"").append(escapeHtml(cls)).append("\">Element of class ")
                    .append(escapeHtml(cls)).append("</div>");
        }
        for (String id : idList(str(wvs, "hide_html_element_by_id"))) {
            main.append("<div id=\"").append(escapeHtml(id)).append("\">Element with id ")
                    .append(escapeHtml(id)).append("</div>");
        }
        main.append("<p><a id=\"new-screen-link\" href=\"/web/contact\" target=\"_blank\">Contact us in a new screen</a></p>");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + escapeHtml(str(page, "title"))
                + "</title></head><body>"
                + "<header id=\"site-header\"><a href=\"/web/home\">Eltavia</a></header>"
                + "<div class=\"layout\"><aside class=\"sidebar\" id=\"sidebar\"><ul>" + nav + "</ul></aside>"
                + "<main id=\"content\">" + main + "</main></div>"
                + "<footer id=\"site-footer\">Eltavia &middot; <a href=\"/terms\">Terms</a></footer>"
                + "</body></html>";
    }

    private static String simplePage(String title, String bodyHtml) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + escapeHtml(title) + "</title></head>"
                + "<body><h1>" + escapeHtml(title) + "</h1>" + bodyHtml + "</body></html>";
    }

    // ---------------------------------------------------------------- images

    /** A small solid PNG whose colour follows from the path, so different images look different. */
    private byte[] png(String path) {
        return pngCache.computeIfAbsent(path, p -> {
            int h = p.hashCode();
            Color c = Color.getHSBColor(((h >>> 8) & 0xFFFF) / 65536f, 0.45f, 0.80f);
            BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    // ---------------------------------------------------------------- helpers

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = auth.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    private static void requireMethod(HttpExchange ex, String method) throws HttpError {
        if (!ex.getRequestMethod().equals(method)) {
            throw new HttpError(405, "Method " + ex.getRequestMethod() + " not allowed");
        }
    }

    private static Map<String, String> query(URI uri) {
        return parsePairs(uri.getRawQuery());
    }

    private static Map<String, String> parsePairs(String raw) {
        Map<String, String> map = new TreeMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && ((JsonPrimitive) e).isBoolean() && e.getAsBoolean();
    }

    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        String json = gson.toJson(body).replace(BASE_PLACEHOLDER, baseUrl());
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void sendHtml(HttpExchange ex, int status, String html) throws IOException {
        send(ex, status, "text/html; charset=utf-8", html.replace(BASE_PLACEHOLDER, baseUrl()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** Usage: StandInBackend [port (default 8080; 0 = any free one)] [data file (default stubs/backend/site.json)]. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/backend/site.json");
        StandInBackend backend = new StandInBackend(file);
        backend.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
