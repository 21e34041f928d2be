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

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInBackend {

  /** The message on which the app renews its master token. */
  public static final String INVALID_MASTER_TOKEN = "Unauthenticated. Invalid Master token.";

  /** The add-ons of settings.billing.subscription_add_ons. */
  public static final List<String> ADD_ONS = Arrays.asList("consent_form_feature", "multisite_support_feature", "customer_support_modules");

  private static final DateTimeFormatter MILLIS_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

  private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  private final SecureRandom random = new SecureRandom();
  private final JsonObject data, settings;
  /** client_id -> client: the site, the demo app, the connected stores, the users' apps. */
  private final Map<String, Client> clients = new LinkedHashMap<>();
  private final Map<String, JsonObject> authors = new HashMap<>(), categories = new LinkedHashMap<>(), tags = new LinkedHashMap<>();
  /** master token -> its client; admin token -> user id; device id -> admin token of its portal sign-in. */
  private final Map<String, Client> masterTokens = new ConcurrentHashMap<>();
  private final Map<String, String> adminTokens = new ConcurrentHashMap<>(), deviceSignIns = new ConcurrentHashMap<>();
  private final Set<String> addOnsOn = ConcurrentHashMap.newKeySet();
  private volatile String chatModule, initUpdatedAt, baseUrl;
  private volatile boolean bottomMenuOff;
  private HttpServer server;
  private ExecutorService executor;

  private record Client(String appId, String name, String secret) { }

  /** A refused request: its 4xx status and JSON message. */
  private static final class HttpError extends Exception {
    final int status;
    HttpError(int status, String message) { super(message); this.status = status; }
  }

  public StandInBackend(Path dataFile) throws IOException {
    data = new JsonParser().parse(Files.readString(dataFile)).getAsJsonObject();
    JsonObject defaults = data.getAsJsonObject("defaults"), site = data.getAsJsonObject("site");
    settings = site.getAsJsonObject("settings");
    addClient(site, "name");
    objects(data, "clients").forEach(c -> addClient(c, "name"));
    objects(data, "users").forEach(u -> objects(u, "apps").forEach(a -> addClient(withDefaults(a, defaults.getAsJsonObject("apps")), "app_name")));
    for (String list : List.of("posts", "pages")) objects(data, list).forEach(item -> withDefaults(item, defaults.getAsJsonObject(list)));
    objects(data, "authors").forEach(a -> authors.put(str(a, "id"), a));
    objects(data, "categories").forEach(c -> categories.put(str(c, "id"), c));
    objects(data, "tags").forEach(t -> tags.put(str(t, "id"), t));
    initUpdatedAt = str(settings, "init_updated_at");
  }

  private void addClient(JsonObject o, String nameKey) {
    clients.putIfAbsent(str(o, "client_id"), new Client(str(o, "id"), str(o, nameKey), str(o, "client_secret")));
  }

  /**
   * Gives the item each key of the data file's defaults that it lacks, {key} replaced by the item's
   * own value; the item's own content blocks replace the default ones of the same position.
   */
  private JsonObject withDefaults(JsonObject item, JsonObject defaults) {
    String text = gson.toJson(defaults);
    for (Map.Entry<String, JsonElement> e : item.entrySet()) {
      if (e.getValue().isJsonPrimitive()) {
        String value = gson.toJson(e.getValue().getAsString());
        text = text.replace("{" + e.getKey() + "}", value.substring(1, value.length() - 1));
      }
    }
    var filled = new JsonParser().parse(text).getAsJsonObject();
    if (item.has("content") && filled.has("content")) {
      var blocks = new TreeMap<Integer, JsonObject>();
      objects(filled, "content").forEach(b -> blocks.put(b.get("position").getAsInt(), b));
      objects(item, "content").forEach(b -> blocks.put(b.get("position").getAsInt(), b));
      item.add("content", array(blocks.values(), b -> b));
    }
    for (var e : filled.entrySet()) {
      if (!item.has(e.getKey())) item.add(e.getKey(), e.getValue());
    }
    return item;
  }

  // lifecycle

  /** Starts on 127.0.0.1 at the given port (0 = a free one) and returns the port. */
  public synchronized int start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setExecutor(executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r);
      t.setDaemon(true);
      return t;
    }));
    server.createContext("/", this::handle);
    server.start();
    baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    return server.getAddress().getPort();
  }

  /** "http://127.0.0.1:PORT/" once started. */
  public String baseUrl() {
    return baseUrl;
  }

  public synchronized void stop() {
    if (server == null) return;
    server.stop(0);
    executor.shutdownNow();
    server = null;
  }

  // test-only controls

  /** Records the billing add-on as paid (on) or unpaid (off). Only a test's own call does this. */
  public void setAddOn(String name, boolean on) {
    if (!ADD_ONS.contains(name)) throw new IllegalArgumentException("Unknown add-on " + name + "; known: " + ADD_ONS);
    if (on) addOnsOn.add(name);
    else addOnsOn.remove(name);
  }

  /**
   * The site owner's choice of support module: the named one (a "module" of customer_support_modules.data)
   * alone gets module_status 1; null restores the data file's choice. Paying for modules stays with setAddOn.
   */
  public void setChatModule(String module) {
    if (module != null && supportModules(settings).stream().noneMatch(m -> module.equals(str(m, "module")))) {
      throw new IllegalArgumentException("Unknown support module " + module);
    }
    chatModule = module;
  }

  /** The site owner's bottom-menu switch: off serves enable_bottom_menu 0; on, the data file's value. */
  public void setBottomMenu(boolean on) {
    bottomMenuOff = !on;
  }

  /** Forgets every issued master token, so a stored one gets 419. */
  public void forgetTokens() {
    masterTokens.clear();
  }

  /** Marks the settings as changed: init_updated_at moves on. */
  public synchronized void touchSettings() {
    Instant previous = Instant.parse(initUpdatedAt), now = Instant.ofEpochMilli(System.currentTimeMillis());
    initUpdatedAt = MILLIS_UTC.format(now.isAfter(previous) ? now : previous.plusMillis(1));
  }

  /** The portal sign-in of the data file's first user on this device; returns the admin token. */
  public String signIn(String deviceId) {
    return signInDevice(deviceId, str(objects(data, "users").get(0), "id"));
  }

  private String signInDevice(String deviceId, String userId) {
    String token = newToken();
    adminTokens.put(token, userId);
    Optional.ofNullable(deviceSignIns.put(deviceId, token)).ifPresent(adminTokens::remove);
    return token;
  }

  // dispatch

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    try {
      if (path.startsWith("/api/")) {
        send(ex, 200, handleApi(ex, path.substring(5)));
      } else if (path.startsWith("/admin/")) {
        send(ex, 200, handleAdmin(ex, path.substring(7)));
      } else if (path.equals("/portal") || path.startsWith("/portal/")) {
        handlePortal(ex, path.equals("/portal") ? "" : path.substring(8));
      } else if (path.equals("/terms")) {
        requireMethod(ex, "GET");
        var terms = data.getAsJsonObject("terms");
        send(ex, 200, simplePage(str(terms, "title"), paragraphs(terms)));
      } else if (path.startsWith("/web/")) {
        requireMethod(ex, "GET");
        String page = webPage(path.substring(5));
        send(ex, page == null ? 404 : 200, page != null ? page : simplePage("Not found", "<p>There is no page " + escapeHtml(path) + ".</p>"));
      } else if (path.startsWith("/images/") && path.endsWith(".png") && path.length() > "/images/.png".length()) {
        requireMethod(ex, "GET");
        send(ex, 200, png(path));
      } else {
        throw new HttpError(404, "Not found");
      }
    } catch (HttpError e) {
      var body = new JsonObject();
      if (path.startsWith("/admin/")) body.addProperty("code", e.status);
      body.addProperty("message", e.getMessage());
      send(ex, e.status, body);
    } catch (Exception e) {
      send(ex, 500, object("message", "Server error: " + e));
    } finally {
      ex.close();
    }
  }

  // /api/

  private JsonElement handleApi(HttpExchange ex, String route) throws HttpError {
    requireMethod(ex, "GET");
    if (route.equals("master-token")) {
      var client = clients.get(ex.getRequestHeaders().getFirst("client-id"));
      if (client == null || !client.secret().equals(ex.getRequestHeaders().getFirst("client-secret"))) {
        throw new HttpError(401, "Invalid client id or client secret.");
      }
      var token = newToken();
      masterTokens.put(token, client);
      return object("access_token", token);
    }
    String token = bearer(ex);
    Client client = token == null ? null : masterTokens.get(token);
    if (client == null) throw new HttpError(419, INVALID_MASTER_TOKEN);
    var query = parsePairs(ex.getRequestURI().getRawQuery());
    return switch (route) {
      case "settings" -> settingsFor(client);
      case "get-latest-timestamp" -> {
        var body = object("_id", "settings-" + client.appId());
        body.addProperty("init_updated_at", initUpdatedAt);
        yield body;
      }
      case "posts" -> array(published("posts"), this::composePost);
      case "posts/" -> queryPosts(query);
      case "pages" -> array(objects(data, "pages"), JsonObject::deepCopy);
      case "categories" -> array(categories.values(), JsonObject::deepCopy);
      case "tags" -> array(tags.values(), JsonObject::deepCopy);
      default -> { // posts/{id} or pages/{id}: a published one
        String kind = route.startsWith("posts/") ? "post" : route.startsWith("pages/") ? "page" : null;
        if (kind == null) throw new HttpError(404, "Not found");
        String id = route.substring(6);
        yield published(kind + "s").stream().filter(p -> id.equals(str(p, "id"))).findFirst()
            .map(p -> kind.equals("post") ? composePost(p) : p.deepCopy())
            .orElseThrow(() -> new HttpError(404, "No published " + kind + " with id " + id + "."));
      }
    };
  }

  /** The site's settings as this client sees them, with the add-ons' paid state. */
  private JsonObject settingsFor(Client client) {
    var s = settings.deepCopy();
    s.addProperty("_id", "settings-" + client.appId());
    s.addProperty("app_id", client.appId());
    s.addProperty("init_updated_at", initUpdatedAt);
    s.getAsJsonObject("general1").addProperty("title", client.name());
    var addOns = s.getAsJsonObject("billing").getAsJsonObject("subscription_add_ons");
    ADD_ONS.forEach(name -> addOns.getAsJsonObject(name).addProperty("status", addOnsOn.contains(name) ? 1 : 0));
    if (bottomMenuOff) s.getAsJsonObject("appearance").getAsJsonObject("bottom_menu").addProperty("enable_bottom_menu", 0);
    String module = chatModule;
    if (module != null) supportModules(s).forEach(m -> m.addProperty("module_status", module.equals(str(m, "module")) ? 1 : 0));
    return s;
  }

  private static List<JsonObject> supportModules(JsonObject settings) {
    return objects(settings.getAsJsonObject("billing").getAsJsonObject("subscription_add_ons")
        .getAsJsonObject("customer_support_modules"), "data");
  }

  // posts

  private List<JsonObject> published(String list) {
    return objects(data, list).stream().filter(p -> "publish".equals(str(p, "status"))).toList();
  }

  /** A post as the app reads it: authorData, and categories and tags as {id, name}. */
  private JsonObject composePost(JsonObject raw) {
    JsonObject p = raw.deepCopy(), author = authors.get(str(p, "author"));
    p.remove("author");
    if (author != null) p.add("authorData", author.deepCopy());
    p.add("categories", idNames(ids(raw.getAsJsonArray("categories")), categories, "id"));
    p.add("tags", idNames(ids(raw.getAsJsonArray("tags")), tags, "id"));
    return p;
  }

  private static JsonArray idNames(Collection<String> ids, Map<String, JsonObject> known, String idKey) {
    var out = new JsonArray();
    for (String id : ids) {
      if (!known.containsKey(id)) continue;
      var o = object(idKey, str(known.get(id), "id"));
      o.addProperty("name", str(known.get(id), "name"));
      out.add(o);
    }
    return out;
  }

  /**
   * GET posts/: published posts by search (title), author, filter[category] (with sub-categories) and
   * filter[post_tag] (comma lists), sorted asc/desc by createdAt or featured first, then skip/limit; the
   * attributes list the categories and tags the result offers (each computed without its own filter).
   */
  private JsonObject queryPosts(Map<String, String> q) throws HttpError {
    String sorting = q.getOrDefault("sorting", "").isEmpty() ? "desc" : q.get("sorting");
    if (!Set.of("asc", "desc", "featured").contains(sorting)) {
      throw new HttpError(400, "Unknown sorting \"" + sorting + "\"; use asc, desc or featured.");
    }
    int limit = intParam(q, "limit", 10, 1, 100), skip = intParam(q, "skip", 0, 0, Integer.MAX_VALUE);
    String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
    String author = q.getOrDefault("author", "").trim();
    var categoryFilter = withSubCategories(idList(q.get("filter[category]")));
    var tagFilter = idList(q.get("filter[post_tag]"));
    var result = new ArrayList<JsonObject>();
    Set<String> offeredCategories = new HashSet<>(), offeredTags = new HashSet<>();
    for (JsonObject p : published("posts")) {
      String title = str(p, "title");
      if (!search.isEmpty() && (title == null || !title.toLowerCase(Locale.ROOT).contains(search))
          || !author.isEmpty() && !author.equals(str(p, "author"))) {
        continue;
      }
      Set<String> postCategories = ids(p.getAsJsonArray("categories")), postTags = ids(p.getAsJsonArray("tags"));
      boolean inCategory = categoryFilter.isEmpty() || !Collections.disjoint(postCategories, categoryFilter);
      boolean inTag = tagFilter.isEmpty() || !Collections.disjoint(postTags, tagFilter);
      if (inTag) offeredCategories.addAll(postCategories);
      if (inCategory) offeredTags.addAll(postTags);
      if (inCategory && inTag) result.add(p);
    }
    var oldestFirst = Comparator.comparing((JsonObject p) -> Instant.parse(str(p, "createdAt")));
    var newestFirst = oldestFirst.reversed().thenComparing(p -> str(p, "id"));
    result.sort(switch (sorting) {
      case "asc" -> oldestFirst.thenComparing(p -> str(p, "id"));
      case "featured" -> Comparator.comparing((JsonObject p) -> !p.get("isFeatured").getAsBoolean()).thenComparing(newestFirst);
      default -> newestFirst;
    });
    var body = new JsonObject();
    body.add("listposts", array(result.stream().skip(skip).limit(limit).toList(), this::composePost));
    var attributes = new JsonArray();
    attributes.add(attribute("category", offeredCategories, categories));
    attributes.add(attribute("post_tag", offeredTags, tags));
    body.add("attributes", attributes);
    body.addProperty("total", result.size());
    return body;
  }

  /** A filter attribute: the offered ones of the known categories or tags. */
  private static JsonObject attribute(String id, Set<String> offered, Map<String, JsonObject> known) {
    var values = new ArrayList<>(known.keySet());
    values.retainAll(offered);
    var a = object("id", id);
    a.add("values", idNames(values, known, "_id"));
    return a;
  }

  private Set<String> withSubCategories(Set<String> ids) {
    var all = new HashSet<>(ids);
    for (boolean grew = true; grew; ) {
      grew = false;
      for (JsonObject c : categories.values()) grew |= all.contains(str(c, "parent")) && all.add(str(c, "id"));
    }
    return all;
  }

  private static Set<String> idList(String value) {
    var ids = new LinkedHashSet<String>();
    for (String s : value == null ? new String[0] : value.split(",")) {
      if (!s.trim().isEmpty()) ids.add(s.trim());
    }
    return ids;
  }

  private static Set<String> ids(JsonArray array) {
    var ids = new LinkedHashSet<String>();
    if (array != null) array.forEach(id -> ids.add(id.getAsString()));
    return ids;
  }

  private static int intParam(Map<String, String> q, String name, int def, int min, int max) throws HttpError {
    String v = q.get(name);
    if (v == null || v.isEmpty()) return def;
    try {
      return inRange(name, Integer.parseInt(v.trim()), min, max);
    } catch (NumberFormatException e) {
      throw new HttpError(400, "The " + name + " \"" + v + "\" is not a number.");
    }
  }

  private static int inRange(String name, int n, int min, int max) throws HttpError {
    if (n < min || n > max) throw new HttpError(400, "The " + name + " " + n + " is out of range " + min + ".." + max + ".");
    return n;
  }

  // /admin/

  private JsonObject handleAdmin(HttpExchange ex, String route) throws IOException, HttpError {
    if (!route.equals("user/user-app") && !route.equals("user/logout")) throw new HttpError(404, "Not found");
    requireMethod(ex, "POST");
    String token = bearer(ex), userId = token == null ? null : adminTokens.get(token);
    if (userId == null) throw new HttpError(401, "Unauthenticated.");
    var body = new JsonObject();
    body.addProperty("code", 200);
    if (route.equals("user/logout")) {
      adminTokens.remove(token);
      deviceSignIns.values().removeIf(token::equals);
      body.addProperty("message", "Logged out");
      return body;
    }
    JsonElement parsed;
    try {
      parsed = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
    } catch (RuntimeException e) {
      throw new HttpError(400, "The body is not JSON.");
    }
    if (!parsed.isJsonObject()) throw new HttpError(400, "The body must be a JSON object.");
    var request = parsed.getAsJsonObject();
    int page = jsonInt(request, "page", 1, 1, Integer.MAX_VALUE), pageSize = jsonInt(request, "pageSize", 20, 1, 100);
    String search = jsonString(request, "search").trim().toLowerCase(Locale.ROOT);
    String productType = jsonString(request, "productType").trim();
    var matches = objects(data, "users").stream().filter(u -> userId.equals(str(u, "id")))
        .flatMap(u -> objects(u, "apps").stream())
        .filter(app -> productType.isEmpty() || productType.equals(str(app, "product_type")))
        .filter(app -> search.isEmpty() || str(app, "app_name").toLowerCase(Locale.ROOT).contains(search)).toList();
    body.add("data", array(matches.stream().skip((long) (page - 1) * pageSize).limit(pageSize).toList(), app -> {
      var item = new JsonObject();
      List.of("id", "app_name", "client_id", "client_secret", "image", "website_technology").forEach(k -> item.add(k, app.get(k)));
      return item;
    }));
    body.addProperty("page", page);
    body.addProperty("pageSize", pageSize);
    body.addProperty("total", matches.size());
    return body;
  }

  private static int jsonInt(JsonObject o, String key, int def, int min, int max) throws HttpError {
    JsonElement e = o.get(key);
    if (e == null || e.isJsonNull()) return def;
    if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber() || e.getAsDouble() != Math.rint(e.getAsDouble())) {
      throw new HttpError(400, "The " + key + " must be a whole number.");
    }
    return inRange(key, e.getAsInt(), min, max);
  }

  private static String jsonString(JsonObject o, String key) throws HttpError {
    JsonElement e = o.get(key);
    if (e != null && !e.isJsonNull() && !e.isJsonPrimitive()) throw new HttpError(400, "The " + key + " must be text.");
    return e == null || e.isJsonNull() ? "" : e.getAsString();
  }

  // /portal/ (sign-in service)

  private void handlePortal(HttpExchange ex, String route) throws IOException, HttpError {
    var params = parsePairs(ex.getRequestURI().getRawQuery());
    String method = ex.getRequestMethod();
    boolean signInRoute = route.isEmpty() || route.equals("sign-in");
    if (signInRoute && method.equals("GET")) {
      String device = deviceId(params);
      send(ex, device == null ? 400 : 200, device == null
          ? simplePage("Sign in", "<p>The sign-in link has no device id.</p>") : signInPage(device, null));
    } else if (route.equals("sign-in") && method.equals("POST")) {
      params.putAll(parsePairs(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
      String device = deviceId(params), email = params.getOrDefault("email", "").trim();
      JsonObject user = objects(data, "users").stream().filter(u -> email.equalsIgnoreCase(str(u, "email"))
          && params.getOrDefault("password", "").equals(str(u, "password"))).findFirst().orElse(null);
      if (device == null) {
        send(ex, 400, simplePage("Sign in", "<p>The sign-in form has no device id.</p>"));
      } else if (user == null) {
        send(ex, 401, signInPage(device, "Wrong email or password."));
      } else {
        signInDevice(device, str(user, "id"));
        send(ex, 200, simplePage("Signed in", "<p>You are signed in as " + escapeHtml(str(user, "name")) + ". You can return to the app.</p>"));
      }
    } else if (route.equals("token") && method.equals("GET")) {
      String device = deviceId(params);
      if (device == null) throw new HttpError(400, "device_id is missing.");
      String token = deviceSignIns.get(device);
      if (token == null) throw new HttpError(404, "This device has not signed in.");
      send(ex, 200, object("token", token));
    } else {
      throw signInRoute || route.equals("token")
          ? new HttpError(405, "Method " + method + " not allowed") : new HttpError(404, "Not found");
    }
  }

  /** The app's link uses "deviceid"; the token lookup uses "device_id". Both are read. */
  private static String deviceId(Map<String, String> params) {
    String d = params.get("device_id");
    if (d == null || d.trim().isEmpty()) d = params.get("deviceid");
    return d == null || d.trim().isEmpty() ? null : d.trim();
  }

  private String signInPage(String device, String error) {
    return head("Sign in") + "<h1>Sign in to your apps</h1>"
        + (error == null ? "" : "<p class=\"error\" id=\"error\">" + escapeHtml(error) + "</p>")
        + "<form method=\"post\" action=\"" + baseUrl() + "portal/sign-in\">"
        + "<input type=\"hidden\" name=\"device_id\" value=\"" + escapeHtml(device) + "\">"
        + "<label>Email <input type=\"email\" name=\"email\" id=\"email\"></label><br>"
        + "<label>Password <input type=\"password\" name=\"password\" id=\"password\"></label><br>"
        + "<button type=\"submit\" id=\"sign-in\">Sign in</button></form></body></html>";
  }

  // HTML pages and images

  /** A page of the web tab: header, sidebar, footer and the elements web_view_settings hides. */
  private String webPage(String name) {
    JsonObject pages = data.getAsJsonObject("web_pages"), wvs = settings.getAsJsonObject("web_view_settings");
    if (!pages.has(name)) return null;
    var page = pages.getAsJsonObject(name);
    StringBuilder nav = new StringBuilder(), main = new StringBuilder();
    pages.entrySet().forEach(e -> nav.append("<li><a href=\"/web/").append(e.getKey()).append("\">")
        .append(escapeHtml(str(e.getValue().getAsJsonObject(), "title"))).append("</a></li>"));
    main.append("<h1>").append(escapeHtml(str(page, "title"))).append("</h1>").append(paragraphs(page));
    for (String kind : new String[]{"class", "id"}) {
      for (String v : idList(str(wvs, "hide_html_element_by_" + kind))) {
        main.append("<div " + kind + "=\"" + escapeHtml(v) + "\">Element " + (kind.equals("id") ? "with id " : "of class ") + escapeHtml(v) + "</div>");
      }
    }
    return head(str(page, "title"))
        + "<header id=\"site-header\"><a href=\"/web/home\">Eltavia</a></header>"
        + "<div class=\"layout\"><aside class=\"sidebar\" id=\"sidebar\"><ul>" + nav + "</ul></aside>"
        + "<main id=\"content\">" + main
        + "<p><a id=\"new-screen-link\" href=\"/web/contact\" target=\"_blank\">Contact us in a new screen</a></p></main></div>"
        + "<footer id=\"site-footer\">Eltavia &middot; <a href=\"/terms\">Terms</a></footer></body></html>";
  }

  private static String paragraphs(JsonObject o) {
    var html = new StringBuilder();
    o.getAsJsonArray("paragraphs").forEach(p -> html.append("<p>").append(escapeHtml(p.getAsString())).append("</p>"));
    return html.toString();
  }

  private static String head(String title) {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
        + "content=\"width=device-width, initial-scale=1\"><title>" + escapeHtml(title) + "</title></head><body>";
  }

  private static String simplePage(String title, String bodyHtml) {
    return head(title) + "<h1>" + escapeHtml(title) + "</h1>" + bodyHtml + "</body></html>";
  }

  /** A small solid PNG whose colour follows from the path. */
  private static byte[] png(String path) throws IOException {
    var img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
    var g = img.createGraphics();
    g.setColor(Color.getHSBColor(((path.hashCode() >>> 8) & 0xFFFF) / 65536f, 0.45f, 0.80f));
    g.fillRect(0, 0, 96, 64);
    var out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  // helpers

  private String newToken() {
    byte[] bytes = new byte[20];
    random.nextBytes(bytes);
    return HexFormat.of().formatHex(bytes);
  }

  private static String bearer(HttpExchange ex) {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
    String token = auth.substring(7).trim();
    return token.isEmpty() ? null : token;
  }

  private static void requireMethod(HttpExchange ex, String method) throws HttpError {
    if (!ex.getRequestMethod().equals(method)) throw new HttpError(405, "Method " + ex.getRequestMethod() + " not allowed");
  }

  private static Map<String, String> parsePairs(String raw) {
    var map = new TreeMap<String, String>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      if (!pair.isEmpty()) map.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
    }
    return map;
  }

  /** The (live, not copied) objects of the array o[key]. */
  private static List<JsonObject> objects(JsonObject o, String key) {
    var list = new ArrayList<JsonObject>();
    o.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
    return list;
  }

  private static JsonArray array(Collection<JsonObject> items, Function<JsonObject, JsonElement> map) {
    var array = new JsonArray();
    items.forEach(i -> array.add(map.apply(i)));
    return array;
  }

  private static String str(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static String escapeHtml(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static JsonObject object(String key, String value) {
    var o = new JsonObject();
    o.addProperty(key, value);
    return o;
  }

  /** Sends PNG bytes, a JsonElement or an HTML String; {{BASE}} in text becomes the base URL. */
  private void send(HttpExchange ex, int status, Object body) throws IOException {
    boolean png = body instanceof byte[], json = body instanceof JsonElement;
    byte[] bytes = png ? (byte[]) body : (json ? gson.toJson(body) : (String) body).replace("{{BASE}}", baseUrl()).getBytes(UTF_8);
    ex.getResponseHeaders().set("Content-Type", png ? "image/png" : json ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) ex.getResponseBody().write(bytes);
  }

  /** Usage: StandInBackend [port (default 8080; 0 = a free one)] [data file (default stubs/backend/site.json)]. */
  public static void main(String[] args) throws Exception {
    StandInBackend backend = new StandInBackend(Paths.get(args.length > 1 ? args[1] : "stubs/backend/site.json"));
    backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println(backend.baseUrl());
    Thread.currentThread().join();
  }
}
