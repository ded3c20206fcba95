/*
 * Imitates the agency's Construct API, the ArcGIS map layers and a mail endpoint in one local HTTP
 * server that matches each path against regexes over in-memory JSON. Unlike the Construct API, it
 * reads no x-accela-appid, x-accela-agency or x-accela-environment header, so a request is
 * accepted on its access token alone.
 */
package agencyserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the agency's REST API (Accela Construct v4 style) for local runs and tests.
 *
 * Holds its data in memory, loaded at start from stubs/seed.json (relative to the working
 * directory, or -Dagency.seed=path); every reply is computed from that state and the request, and
 * every write changes it. Seed strings "@today", "@today+N", "@today-N" (optionally followed by
 * " HH:mm:ss") are turned into dates relative to the start day. Keys starting with "_" are
 * server-side only and never sent.
 *
 * Start: in-process {@code AgencyServer s = AgencyServer.start(0); s.url(); s.stop();} or
 * {@code java agencyserver.AgencyServer [port=8080]}. The app finds it through the system
 * property agency.host (AccelaConstants.AM_DEFAULT_API_HOST = agency.host + "/").
 *
 * Every call but the token, the app notice and the map layers needs "Authorization: <token>"
 * (raw token as the app sends it; "Bearer " is tolerated). JSON replies carry "status".
 * Routes (paths relative to the host; batch relativeUrls may start with one or more "/"):
 * <pre>
 *  POST oauth2/token                          password grant (id_provider=citizen: citizen users)
 *  GET  app/notice                            remote app notice ({} when none; setNotice())
 *  GET|POST mail/send                         list / send mail (multipart, form or JSON)
 *  GET  arcgis/rest/services/layers/MapServer[/ID|/export]   MapServer JSON, layer JSON, PNG
 *  POST v4/batch                              [{method,relativeUrl,body}] run in order
 *  GET  v4/settings/departments/D/staffs      department staff
 *  GET  v4/settings/comments/groups/G/comments  standard comments
 *  GET  v4/settings/inspections/types/T       inspection type (resultGroup)
 *  GET  v4/settings/inspections/statuses?group=G   {result:{results:[...]}}
 *  GET  v4/settings/contacts/types?module=M
 *  GET  v4/settings/timeAccounting/groups/G/types   time accounting types of group G
 *  GET  v4/users/U                            inspector detail
 *  POST v4/timeaccounting, v4/inspections/I/timeaccounting
 *  GET  v4/workflowTasks/mine   GET|PUT v4/records/R/workflowTasks/W[/statuses]
 *  GET  v4/records/mine   POST v4/search/records   POST v4/search/inspections   (offset, limit)
 *  GET|PUT v4/records/R   GET v4/records/R/{fees,conditions,trustAccounts,related,inspectionTypes}
 *  POST v4/records/R/contacts  PUT v4/records/R/contacts/C  PUT v4/records/R/addresses/A
 *  GET|POST v4/records/R/documents   GET v4/documents/D/download
 *  GET|PUT v4/records/R/customForms[/meta]  GET|PUT v4/records/R/customTables[/meta|/T]
 *  GET|DELETE v4/inspections/IDS  POST v4/inspections/schedule  PUT v4/inspections/I/{reschedule,result}
 *  GET  v4/inspections/availableDates?recordId&typeId&startDate&limit&offset
 *  GET|POST v4/inspections/I/documents
 *  GET  v4/inspections/I/checklists[/C/checklistItems[/K/{statuses,documents,customForms[/meta]}]]
 *  PUT  v4/inspections[/I]/checklists/C/checklistItems   PUT .../checklistItems/K/customForms
 *  POST .../checklistItems/K/documents?group&category
 *  POST v4/reports/REPORT?module=M            PDF made from the inspection (parameters.ID)
 * </pre>
 * Note: a search/inspections reply lists the found inspections under both "result"
 * and "inspections" (sequenceNumber = id), as every caller needs.
 */
public final class AgencyServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern RELATIVE_DATE = Pattern.compile("@today(?:([+-])(\\d+))?(.*)");

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject db;
    private final JsonObject seed;
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(90000);
    private final List<Route> routes = new ArrayList<>();
    private final LocalDate today = LocalDate.now();

    // ------------------------------------------------------------------ start / stop

    private AgencyServer(int port, JsonObject seed) throws IOException {
        this.db = seed;
        resolveDates(db);
        loadSeedFiles();
        linkRecordChildren();
        this.seed = db.deepCopy();
        defineRoutes();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "agency-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts on the port (0 = any free one) with the seed file stubs/seed.json. */
    public static AgencyServer start(int port) throws IOException {
        return start(port, seedFile());
    }

    public static AgencyServer start(int port, File seed) throws IOException {
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        return new AgencyServer(port, JsonParser.parseString(text).getAsJsonObject());
    }

    private static File seedFile() {
        String prop = System.getProperty("agency.seed");
        if (prop != null && !prop.isEmpty()) {
            return new File(prop);
        }
        File dir = new File("").getAbsoluteFile();
        for (int i = 0; i < 4 && dir != null; i++, dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/seed.json");
            if (f.isFile()) {
                return f;
            }
        }
        return new File("stubs/seed.json");
    }

    private volatile long lastRequest;

    /** Milliseconds since the last request came in, so tests can wait for the app to settle. */
    public long quietFor() {
        return System.currentTimeMillis() - lastRequest;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL without trailing slash, e.g. http://localhost:8080 (the agency.host value). */
    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Sets the remote app notice (null or {} = none). */
    public synchronized void setNotice(JsonObject notice) {
        db.add("notice", notice == null ? new JsonObject() : notice.deepCopy());
    }

    /** Copies of the mails sent so far. */
    public synchronized JsonArray mails() {
        return arr(db, "mails").deepCopy();
    }

    /** Adds a copy of the item to a list of the state (records, inspections, ...), for tests. */
    public synchronized void add(String list, JsonObject item) {
        arr(db, list).add(item.deepCopy());
    }

    /** Removes the items of a list of the state whose "id" is the given one, for tests. */
    public synchronized void remove(String list, String id) {
        for (java.util.Iterator<JsonElement> it = arr(db, list).iterator(); it.hasNext(); ) {
            if (s(it.next().getAsJsonObject(), "id").equals(id)) {
                it.remove();
            }
        }
    }

    /** Replaces a top-level entry of the state (e.g. "scheduling") with a copy, for tests. */
    public synchronized void set(String key, JsonElement value) {
        db.add(key, value.deepCopy());
    }

    /** Puts the state back to the seed's, for tests. */
    public synchronized void reset() {
        for (String key : new ArrayList<>(db.keySet())) {
            db.remove(key);
        }
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            db.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    /** A copy of the whole state (records, inspections, documents, ...), for tests. */
    public synchronized JsonObject state() {
        return db.deepCopy();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AgencyServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("Agency stand-in server on " + server.url() + " (seed " + seedFile() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One reply: JSON or bytes. */
    static final class Reply {
        final int code;
        final JsonObject json;
        final byte[] bytes;
        final String type;

        Reply(int code, JsonObject json) {
            this.code = code;
            this.json = json;
            this.bytes = null;
            this.type = "application/json; charset=utf-8";
        }

        Reply(int code, byte[] bytes, String type) {
            this.code = code;
            this.json = null;
            this.bytes = bytes;
            this.type = type;
        }

        byte[] body() {
            return json != null ? GSON.toJson(json).getBytes(StandardCharsets.UTF_8) : bytes;
        }
    }

    /** One request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        Map<String, String> query;
        byte[] body;
        String contentType;
        String token;
        JsonObject user;
        Matcher m;

        String g(int i) {
            return m.group(i);
        }

        JsonElement json() {
            if (body == null || body.length == 0) {
                return null;
            }
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) {
                return null;
            }
            try {
                return JsonParser.parseString(s);
            } catch (Exception e) {
                throw new BadRequest("The body is not valid JSON.");
            }
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            if (e == null) {
                return new JsonObject();
            }
            if (!e.isJsonObject()) {
                throw new BadRequest("A JSON object was expected.");
            }
            return e.getAsJsonObject();
        }

        JsonArray jsonArray() {
            JsonElement e = json();
            if (e == null || !e.isJsonArray()) {
                throw new BadRequest("A JSON array was expected.");
            }
            return e.getAsJsonArray();
        }

        String q(String k) {
            String v = query.get(k);
            return v == null ? "" : v;
        }
    }

    static final class BadRequest extends RuntimeException {
        final int code;

        BadRequest(String message) {
            this(400, message);
        }

        BadRequest(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Reply handle(Req r);
    }

    static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String regex, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        lastRequest = System.currentTimeMillis();
        Reply reply;
        try {
            String raw = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            String path = java.net.URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
            reply = dispatch(ex.getRequestMethod(), path, Forms.urlEncoded(rawQuery), body, ct, auth);
        } catch (Exception e) {
            reply = error(500, "internal_error", String.valueOf(e));
        }
        byte[] out = reply.body();
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Routes one request (also used for batch entries). path may start with "/". */
    private synchronized Reply dispatch(String method, String path, Map<String, String> query, byte[] body,
                                        String contentType, String auth) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        method = method.toUpperCase(Locale.ROOT);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            Req r = new Req();
            r.method = method;
            r.path = path;
            r.query = query;
            r.body = body;
            r.contentType = contentType;
            r.m = m;
            if (route.auth) {
                String token = auth == null ? "" : auth.trim();
                if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
                    token = token.substring(7).trim();
                }
                r.user = tokens.get(token);
                if (r.user == null) {
                    return error(401, "invalid_token", token.isEmpty()
                            ? "The Authorization header is missing." : "The access token is not valid.");
                }
                r.token = token;
            }
            try {
                return route.handler.handle(r);
            } catch (BadRequest e) {
                return error(e.code, e.code == 404 ? "not_found" : "bad_request", e.getMessage());
            }
        }
        return pathKnown ? error(405, "method_not_allowed", method + " is not allowed on " + path)
                : error(404, "not_found", "No such resource: " + path);
    }

    private static Reply error(int code, String errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        o.addProperty("code", errorCode);
        o.addProperty("message", message);
        o.addProperty("errorMessage", message);
        return new Reply(code, o);
    }

    private static Reply ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.add("result", result);
        return new Reply(200, o);
    }

    /** An item without custom forms answers with no "result" at all, as the agency does. */
    private static Reply okOrNone(JsonArray result) {
        Reply reply = ok(result);
        if (result.size() == 0) {
            reply.json.remove("result");
        }
        return reply;
    }

    private static Reply okPaged(List<JsonObject> all, Req r) {
        int offset = intParam(r.q("offset"), 0);
        int limit = intParam(r.q("limit"), 25);
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            page.add(all.get(i));
        }
        Reply reply = ok(page);
        reply.json.add("page", page(offset, limit, all.size()));
        return reply;
    }

    private static JsonObject page(int offset, int limit, int total) {
        JsonObject p = new JsonObject();
        p.addProperty("offset", offset);
        p.addProperty("limit", limit);
        p.addProperty("total", total);
        p.addProperty("hasmore", offset + limit < total);
        return p;
    }

    private static JsonObject success(String id, boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("isSuccess", ok);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    // ------------------------------------------------------------------ routes

    private void defineRoutes() {
        String id = "([^/]+)";
        add("POST", "oauth2/token", false, this::token);
        add("GET", "app/notice", false, r -> new Reply(200, obj(db, "notice").deepCopy()));
        add("POST", "mail/send", true, this::sendMail);
        add("GET", "mail/send", true, r -> ok(arr(db, "mails").deepCopy()));
        add("GET", "arcgis/rest/services/layers/MapServer", false, r -> new Reply(200, mapServer()));
        add("GET", "arcgis/rest/services/layers/MapServer/export", false, this::mapExport);
        add("GET", "arcgis/rest/services/layers/MapServer/(\\d+)", false, this::mapLayer);
        add("POST", "v4/batch", true, this::batch);

        add("GET", "v4/settings/departments/" + id + "/staffs", true, this::departmentStaff);
        add("GET", "v4/settings/comments/groups/" + id + "/comments", true, this::standardComments);
        add("GET", "v4/settings/inspections/types/" + id, true, this::inspectionTypeSetting);
        add("GET", "v4/settings/inspections/statuses", true, this::inspectionResultStatuses);
        add("GET", "v4/settings/contacts/types", true, this::contactTypes);
        add("GET", "v4/settings/timeAccounting/groups/" + id + "/types", true, this::timeAccountingTypes);
        add("GET", "v4/users/" + id, true, this::userDetail);

        add("POST", "v4/timeaccounting", true, this::addTimeAccounting);
        add("POST", "v4/inspections/" + id + "/timeaccounting", true, this::addTimeAccounting);

        add("GET", "v4/workflowTasks/mine", true, this::myWorkflowTasks);
        add("GET", "v4/records/" + id + "/workflowTasks/" + id + "/statuses", true, this::workflowStatuses);
        add("GET", "v4/records/" + id + "/workflowTasks/" + id, true, r -> ok(one(workflowTask(r.g(1), r.g(2)))));
        add("PUT", "v4/records/" + id + "/workflowTasks/" + id, true, this::updateWorkflowTask);

        add("GET", "v4/records/mine", true, this::myRecords);
        add("POST", "v4/search/records", true, this::searchRecords);
        add("POST", "v4/search/inspections", true, this::searchInspections);

        add("GET", "v4/records/" + id + "/fees", true, r -> ok(clean(byRecord("fees", record(r.g(1))))));
        add("GET", "v4/records/" + id + "/conditions", true, r -> ok(clean(byRecord("conditions", record(r.g(1))))));
        add("GET", "v4/records/" + id + "/trustAccounts", true, r -> ok(clean(byRecord("trustAccounts", record(r.g(1))))));
        add("GET", "v4/records/" + id + "/related", true, this::related);
        add("GET", "v4/records/" + id + "/inspectionTypes", true, this::recordInspectionTypes);
        add("POST", "v4/records/" + id + "/contacts", true, this::addContacts);
        add("GET", "v4/records/" + id + "/contacts", true, r -> ok(arr(record(r.g(1)), "contacts").deepCopy()));
        add("PUT", "v4/records/" + id + "/contacts/" + id, true, r -> updateChild(r, "contacts"));
        add("PUT", "v4/records/" + id + "/addresses/" + id, true, r -> updateChild(r, "addresses"));
        add("GET", "v4/records/" + id + "/documents", true, r -> ok(documents("RECORD", record(r.g(1)).get("id").getAsString())));
        add("POST", "v4/records/" + id + "/documents", true, r -> upload(r, "RECORD", record(r.g(1)).get("id").getAsString(), record(r.g(1))));
        add("GET", "v4/records/" + id + "/customForms/meta", true, r -> ok(meta("customFormsMeta", record(r.g(1)))));
        add("GET", "v4/records/" + id + "/customForms", true, r -> ok(arr(record(r.g(1)), "customForms").deepCopy()));
        add("PUT", "v4/records/" + id + "/customForms", true, this::updateCustomForms);
        add("GET", "v4/records/" + id + "/customTables/meta", true, r -> ok(meta("customTablesMeta", record(r.g(1)))));
        add("GET", "v4/records/" + id + "/customTables", true, r -> ok(arr(record(r.g(1)), "customTables").deepCopy()));
        add("GET", "v4/records/" + id + "/customTables/" + id, true, this::customTable);
        add("PUT", "v4/records/" + id + "/customTables", true, this::updateCustomTables);
        add("GET", "v4/records/" + id, true, this::recordsByIds);
        add("PUT", "v4/records/" + id, true, this::updateRecord);

        add("GET", "v4/documents/" + id + "/download", true, this::download);

        add("POST", "v4/inspections/schedule", true, this::schedule);
        add("GET", "v4/inspections/availableDates", true, this::availableDates);
        add("PUT", "v4/inspections/checklists/" + id + "/checklistItems", true, r -> updateChecklistItems(r, null, r.g(1)));
        add("PUT", "v4/inspections/" + id + "/checklists/" + id + "/checklistItems", true, r -> updateChecklistItems(r, r.g(1), r.g(2)));
        String item = "v4/inspections/" + id + "/checklists/" + id + "/checklistItems/" + id;
        add("GET", item + "/statuses", true, this::checklistItemStatuses);
        add("GET", item + "/documents", true, r -> ok(documents("CHECKLISTITEM", checklistItem(r).get("id").getAsString())));
        add("POST", item + "/documents", true, r -> upload(r, "CHECKLISTITEM", checklistItem(r).get("id").getAsString(), null));
        add("GET", item + "/customForms/meta", true, r -> okOrNone(arr(checklistItem(r), "_customFormsMeta").deepCopy()));
        add("GET", item + "/customForms", true, r -> okOrNone(arr(checklistItem(r), "_customForms").deepCopy()));
        add("PUT", item + "/customForms", true, this::updateChecklistItemForms);
        add("GET", item, true, r -> ok(one(clean(checklistItem(r)))));
        add("GET", "v4/inspections/" + id + "/checklists/" + id + "/checklistItems", true, this::checklistItems);
        add("GET", "v4/inspections/" + id + "/checklists", true, this::checklists);
        // unknown inspection: no documents (an error reply here crashes the app)
        add("GET", "v4/inspections/" + id + "/documents", true, r -> ok(documents("INSPECTION", r.g(1))));
        add("POST", "v4/inspections/" + id + "/documents", true, r -> upload(r, "INSPECTION", inspection(r.g(1)).get("id").getAsString(), null));
        add("PUT", "v4/inspections/" + id + "/reschedule", true, this::reschedule);
        add("PUT", "v4/inspections/" + id + "/result", true, this::result);
        add("GET", "v4/inspections/" + id, true, this::inspectionsByIds);
        add("DELETE", "v4/inspections/" + id, true, this::cancel);

        add("POST", "v4/reports/" + id, true, this::report);
    }

    private void add(String method, String regex, boolean auth, Handler h) {
        routes.add(new Route(method, regex, auth, h));
    }

    // ------------------------------------------------------------------ login, notice, mail, map

    private Reply token(Req r) {
        Map<String, String> f = Forms.urlEncoded(new String(r.body, StandardCharsets.UTF_8));
        // Only the password grant is served here. The Construct API also takes authorization_code
        // and refresh_token grants; both get unsupported_grant_type from this stub.
        if (!"password".equals(f.get("grant_type"))) {
            return oauthError(400, "unsupported_grant_type", "Only the password grant is supported.");
        }
        JsonObject client = null;
        for (JsonObject c : list(arr(db, "clients"))) {
            if (s(c, "clientId").equals(f.get("client_id"))) {
                client = c;
            }
        }
        if (client == null || !s(client, "clientSecret").equals(f.get("client_secret"))) {
            return oauthError(401, "invalid_client", "The client id or client secret is not valid.");
        }
        String agency = f.get("agency_name");
        if (agency != null && !agency.isEmpty() && !agency.equalsIgnoreCase(s(db, "agency"))) {
            return oauthError(400, "invalid_request", "Unknown agency " + agency + ".");
        }
        String provider = "citizen".equalsIgnoreCase(f.get("id_provider")) ? "citizen" : "agency";
        String userName = f.getOrDefault("username", "").trim();
        JsonObject user = null;
        for (JsonObject u : list(arr(db, "users"))) {
            if (s(u, "userName").equalsIgnoreCase(userName) && s(u, "idProvider").equals(provider)) {
                user = u;
            }
        }
        if (userName.isEmpty() || f.getOrDefault("password", "").isEmpty()) {
            return oauthError(400, "invalid_request", "User name and password are required.");
        }
        if (user == null || !s(user, "password").equals(f.get("password"))) {
            return oauthError(400, "invalid_grant", "The user name or password is incorrect.");
        }
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        JsonObject session = user.deepCopy();
        session.remove("password");
        session.addProperty("_clientId", s(client, "clientId"));
        tokens.put(token, session);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        // The reply says the token lasts 86400 seconds, but the tokens map never drops an entry,
        // so a token stays valid until the server stops. Real OAuth tokens stop working once
        // expires_in has passed.
        o.addProperty("expires_in", "86400");
        // This refresh token is random and is never stored. Because of the grant check at the top
        // of this method, it can never be exchanged for a new access token.
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        // The scope is echoed back and never checked in dispatch, so any token reaches every route
        // that needs authorization. In the Construct API, the granted scopes limit which endpoints
        // a token may call.
        o.addProperty("scope", f.getOrDefault("scope", ""));
        o.addProperty("status", 200);
        return new Reply(200, o);
    }

    private static Reply oauthError(int code, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        o.addProperty("status", code);
        return new Reply(code, o);
    }

    private Reply sendMail(Req r) {
        Map<String, String> f = new LinkedHashMap<>();
        String ct = r.contentType == null ? "" : r.contentType.toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/")) {
            for (Forms.Part p : Forms.multipart(r.contentType, r.body)) {
                if (p.fileName == null) {
                    f.put(p.name, p.text());
                }
            }
        } else if (ct.contains("json")) {
            for (Map.Entry<String, JsonElement> e : r.jsonObject().entrySet()) {
                f.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            f.putAll(Forms.urlEncoded(new String(r.body, StandardCharsets.UTF_8)));
        }
        String to = f.getOrDefault("to", "").trim();
        if (to.isEmpty()) {
            Reply reply = error(400, "bad_request", "A recipient (to) is required.");
            reply.json.add("success", new JsonArray());
            return reply;
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("id", String.valueOf(ids.incrementAndGet()));
        mail.addProperty("to", to);
        mail.addProperty("from", f.getOrDefault("from", ""));
        mail.addProperty("fromName", f.getOrDefault("from_name", ""));
        mail.addProperty("subject", f.getOrDefault("subject", ""));
        mail.addProperty("body", f.getOrDefault("body", ""));
        mail.addProperty("sentBy", s(r.user, "userName"));
        mail.addProperty("sentDate", LocalDateTime.now().format(STAMP));
        // The mail is only appended to the mails list, which mails() and GET mail/send read back;
        // nothing is delivered, unlike a real mail service.
        arr(db, "mails").add(mail);
        JsonArray done = new JsonArray();
        for (String address : to.split("[,;]")) {
            if (!address.trim().isEmpty()) {
                done.add(address.trim());
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("id", s(mail, "id"));
        o.add("success", done);
        return new Reply(200, o);
    }

    /**
     * The f parameter is ignored and this JSON is always returned. A real ArcGIS MapServer
     * resource answers f=json with JSON and, without f, with an HTML page.
     */
    private JsonObject mapServer() {
        JsonObject map = obj(db, "map");
        JsonObject sr = new JsonObject();
        sr.addProperty("wkid", map.has("spatialRef") ? map.get("spatialRef").getAsInt() : 3857);
        sr.addProperty("latestWkid", sr.get("wkid").getAsInt());
        JsonObject extent = new JsonObject();
        extent.add("xmin", map.get("xMin"));
        extent.add("ymin", map.get("yMin"));
        extent.add("xmax", map.get("xMax"));
        extent.add("ymax", map.get("yMax"));
        extent.add("spatialReference", sr);
        JsonArray layers = new JsonArray();
        for (JsonObject l : list(arr(db, "mapLayers"))) {
            JsonObject o = new JsonObject();
            o.add("id", l.get("id"));
            o.add("name", l.get("name"));
            o.addProperty("parentLayerId", -1);
            o.add("defaultVisibility", l.has("defaultVisibility") ? l.get("defaultVisibility") : new JsonPrimitive(true));
            o.add("subLayerIds", null);
            o.addProperty("minScale", 0);
            o.addProperty("maxScale", 0);
            layers.add(o);
        }
        JsonObject o = new JsonObject();
        // The version, units, image limits and capabilities are fixed values here, not ones
        // reported by a real map server.
        o.addProperty("currentVersion", 10.81);
        o.addProperty("serviceDescription", s(db, "agency") + " map layers");
        o.addProperty("mapName", "Layers");
        o.add("layers", layers);
        o.add("tables", new JsonArray());
        o.add("spatialReference", sr);
        o.addProperty("singleFusedMapCache", false);
        o.add("initialExtent", extent);
        o.add("fullExtent", extent.deepCopy());
        o.addProperty("units", "esriMeters");
        o.addProperty("supportedImageFormatTypes", "PNG32,PNG24,PNG");
        o.addProperty("capabilities", "Map,Query,Data");
        o.addProperty("supportsDynamicLayers", false);
        o.addProperty("maxImageHeight", 4096);
        o.addProperty("maxImageWidth", 4096);
        return o;
    }

    private Reply mapLayer(Req r) {
        for (JsonObject l : list(arr(db, "mapLayers"))) {
            if (s(l, "id").equals(r.g(1))) {
                JsonObject o = l.deepCopy();
                o.addProperty("type", "Feature Layer");
                // Every layer is reported as a polygon feature layer whatever the seed holds; a
                // real layer reports its own geometry type.
                o.addProperty("geometryType", "esriGeometryPolygon");
                o.addProperty("parentLayer", (String) null);
                o.add("subLayers", new JsonArray());
                o.add("extent", mapServer().get("fullExtent"));
                return new Reply(200, o);
            }
        }
        throw new BadRequest(404, "No layer " + r.g(1) + ".");
    }

    /** Transparent PNG of the requested size (the layers have no drawable geometry). */
    private Reply mapExport(Req r) {
        int w = 256;
        int h = 256;
        String[] size = r.q("size").split(",");
        if (size.length == 2) {
            w = Math.max(1, Math.min(4096, intParam(size[0], 256)));
            h = Math.max(1, Math.min(4096, intParam(size[1], 256)));
        }
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return new Reply(200, out.toByteArray(), "image/png");
        } catch (IOException e) {
            throw new BadRequest(500, e.toString());
        }
    }

    // ------------------------------------------------------------------ batch

    private Reply batch(Req r) {
        JsonArray requests = r.jsonArray();
        JsonArray results = new JsonArray();
        boolean anyPage = false;
        boolean hasMore = false;
        for (JsonElement e : requests) {
            if (!e.isJsonObject() || s(e.getAsJsonObject(), "relativeUrl").isEmpty()) {
                results.add(error(400, "bad_request", "Each batch entry needs a relativeUrl.").json);
                continue;
            }
            JsonObject entry = e.getAsJsonObject();
            String url = s(entry, "relativeUrl").trim();
            String query = "";
            int q = url.indexOf('?');
            if (q >= 0) {
                query = url.substring(q + 1);
                url = url.substring(0, q);
            }
            String method = s(entry, "method").isEmpty() ? "GET" : s(entry, "method");
            JsonElement b = entry.get("body");
            byte[] body = b == null || b.isJsonNull() ? new byte[0] : GSON.toJson(b).getBytes(StandardCharsets.UTF_8);
            Reply sub = dispatch(method, url, Forms.urlEncoded(query), body, "application/json", r.token);
            JsonObject json = sub.json != null ? sub.json : new JsonObject();
            if (sub.json == null) {
                json.addProperty("status", sub.code);
            }
            if (json.has("page") && json.get("page").isJsonObject()) {
                anyPage = true;
                hasMore |= json.getAsJsonObject("page").has("hasmore") && json.getAsJsonObject("page").get("hasmore").getAsBoolean();
            }
            results.add(json);
        }
        Reply reply = ok(results);
        if (anyPage) {
            JsonObject p = new JsonObject();
            p.addProperty("hasmore", hasMore);
            reply.json.add("page", p);
        }
        return reply;
    }

    // ------------------------------------------------------------------ settings

    private Reply departmentStaff(Req r) {
        JsonObject dept = find(arr(db, "departments"), "id", r.g(1));
        if (dept == null) {
            throw new BadRequest(404, "No department " + r.g(1) + ".");
        }
        JsonArray out = new JsonArray();
        for (JsonObject st : list(arr(db, "staff"))) {
            if (s(st, "department").equals(s(dept, "id"))) {
                out.add(clean(st));
            }
        }
        return ok(out);
    }

    private Reply standardComments(Req r) {
        JsonArray out = new JsonArray();
        boolean groupKnown = false;
        for (JsonObject c : list(arr(db, "standardComments"))) {
            if (s(c, "group").equalsIgnoreCase(r.g(1))) {
                groupKnown = true;
                out.add(clean(c));
            }
        }
        if (!groupKnown) {
            throw new BadRequest(404, "No comment group " + r.g(1) + ".");
        }
        return ok(out);
    }

    private Reply inspectionTypeSetting(Req r) {
        JsonArray out = new JsonArray();
        for (String id : r.g(1).split(",")) {
            JsonObject type = find(arr(db, "inspectionTypes"), "id", id.trim());
            if (type == null) {
                throw new BadRequest(404, "No inspection type " + id + ".");
            }
            out.add(clean(type));
        }
        return ok(out);
    }

    private Reply inspectionResultStatuses(Req r) {
        String group = r.q("group");
        JsonObject groups = obj(db, "inspectionResultGroups");
        if (!groups.has(group)) {
            throw new BadRequest(404, "No inspection result group " + group + ".");
        }
        JsonArray results = new JsonArray();
        for (JsonObject st : list(groups.getAsJsonArray(group))) {
            JsonObject o = clean(st);
            o.addProperty("group", group);
            results.add(o);
        }
        JsonObject result = new JsonObject();
        result.addProperty("group", group);
        result.add("results", results);
        return ok(result);
    }

    private Reply timeAccountingTypes(Req r) {
        JsonObject byGroup = obj(db, "timeAccountingTypes");
        if (!byGroup.has(r.g(1))) {
            throw new BadRequest(404, "No time accounting group " + r.g(1) + ".");
        }
        return ok(byGroup.getAsJsonArray(r.g(1)).deepCopy());
    }

    private Reply contactTypes(Req r) {
        String module = r.q("module");
        JsonArray out = new JsonArray();
        for (JsonObject t : list(arr(db, "contactTypes"))) {
            if (module.isEmpty() || s(t, "module").isEmpty() || s(t, "module").equalsIgnoreCase(module)) {
                JsonObject o = new JsonObject();
                o.add("value", t.get("value"));
                o.add("text", t.get("text"));
                out.add(o);
            }
        }
        return ok(out);
    }

    private Reply userDetail(Req r) {
        JsonObject staff = staffOf(r.g(1));
        if (staff == null) {
            throw new BadRequest(404, "No user " + r.g(1) + ".");
        }
        JsonObject o = clean(staff);
        JsonObject dept = find(arr(db, "departments"), "id", s(staff, "department"));
        if (dept != null) {
            o.add("department", clean(dept));
        }
        return ok(one(o));
    }

    /** Staff member by staff id or by the user name of a user linked to one. */
    private JsonObject staffOf(String userOrStaffId) {
        if (userOrStaffId == null || userOrStaffId.isEmpty()) {
            return null;
        }
        JsonObject st = findIgnoreCase(arr(db, "staff"), "id", userOrStaffId);
        if (st == null) {
            JsonObject u = findIgnoreCase(arr(db, "users"), "userName", userOrStaffId);
            if (u != null) {
                st = findIgnoreCase(arr(db, "staff"), "id", s(u, "staffId"));
            }
        }
        return st;
    }

    private String staffIdOf(JsonObject user) {
        return s(user, "staffId").isEmpty() ? s(user, "userName") : s(user, "staffId");
    }

    // ------------------------------------------------------------------ time accounting, workflow

    private Reply addTimeAccounting(Req r) {
        JsonObject inspection = r.m.groupCount() >= 1 ? inspection(r.g(1)) : null;
        JsonArray entries = r.jsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement e : entries) {
            if (!e.isJsonObject()) {
                throw new BadRequest("Each time accounting entry must be an object.");
            }
            JsonObject t = e.getAsJsonObject().deepCopy();
            if (s(t, "duration").isEmpty() && s(t, "totalMinutes").isEmpty()) {
                throw new BadRequest("A duration or totalMinutes is required.");
            }
            String id = String.valueOf(ids.incrementAndGet());
            t.addProperty("id", id);
            if (inspection != null) {
                t.addProperty("entityType", "INSPECTION");
                t.addProperty("entityId", s(inspection, "id"));
                if (!t.has("recordId")) {
                    t.add("recordId", inspection.get("recordId").deepCopy());
                }
            }
            t.addProperty("recordedBy", s(r.user, "userName"));
            t.addProperty("recordedDate", LocalDateTime.now().format(STAMP));
            arr(db, "timeAccountings").add(t);
            out.add(success(id, true, null));
        }
        return ok(out);
    }

    private Reply myWorkflowTasks(Req r) {
        String me = staffIdOf(r.user);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : list(arr(db, "workflowTasks"))) {
            if (s(obj(t, "assignedUser"), "value").equalsIgnoreCase(me) && "Y".equals(s(t, "isActive"))
                    && !"Y".equals(s(t, "isCompleted"))) {
                mine.add(clean(t));
            }
        }
        mine.sort((a, b) -> s(a, "dueDate").compareTo(s(b, "dueDate")));
        return okPaged(mine, r);
    }

    private JsonObject workflowTask(String recordId, String taskId) {
        JsonObject rec = record(recordId);
        for (JsonObject t : list(arr(db, "workflowTasks"))) {
            if (s(t, "id").equals(taskId) && s(obj(t, "recordId"), "id").equals(s(rec, "id"))) {
                return t;
            }
        }
        throw new BadRequest(404, "No workflow task " + taskId + " on record " + recordId + ".");
    }

    private Reply workflowStatuses(Req r) {
        return ok(arr(workflowTask(r.g(1), r.g(2)), "_statuses").deepCopy());
    }

    private Reply updateWorkflowTask(Req r) {
        JsonObject task = workflowTask(r.g(1), r.g(2));
        JsonObject body = r.jsonObject();
        if (body.has("status")) {
            JsonObject status = body.get("status").isJsonObject() ? body.getAsJsonObject("status") : valueText(s(body, "status"));
            boolean allowed = false;
            for (JsonObject st : list(arr(task, "_statuses"))) {
                allowed |= s(st, "value").equalsIgnoreCase(s(status, "value"));
            }
            if (!allowed) {
                throw new BadRequest("Status " + s(status, "value") + " is not allowed for this task.");
            }
            task.add("status", status.deepCopy());
            task.addProperty("isCompleted", "Y");
            task.addProperty("isActive", "N");
            task.addProperty("statusDate", LocalDateTime.now().format(STAMP));
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("status") && !e.getKey().equals("id") && !e.getKey().equals("recordId")
                    && !e.getKey().startsWith("_")) {
                task.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return ok(clean(task));
    }

    // ------------------------------------------------------------------ records

    private JsonObject record(String idOrCustomId) {
        for (JsonObject rec : list(arr(db, "records"))) {
            if (s(rec, "id").equals(idOrCustomId) || s(rec, "customId").equals(idOrCustomId)) {
                return rec;
            }
        }
        throw new BadRequest(404, "No record " + idOrCustomId + ".");
    }

    private JsonObject recordOrNull(String idOrCustomId) {
        try {
            return record(idOrCustomId);
        } catch (BadRequest e) {
            return null;
        }
    }

    private Reply recordsByIds(Req r) {
        JsonArray out = new JsonArray();
        for (String id : r.g(1).split(",")) {
            JsonObject rec = recordOrNull(id.trim());
            if (rec != null) {
                out.add(clean(rec));
            }
        }
        if (out.size() == 0) {
            throw new BadRequest(404, "No record " + r.g(1) + ".");
        }
        return ok(out);
    }

    private Reply myRecords(Req r) {
        String me = staffIdOf(r.user);
        String email = s(r.user, "email");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject rec : list(arr(db, "records"))) {
            boolean isMine = s(rec, "createdBy").equalsIgnoreCase(me) || s(rec, "assignedUser").equalsIgnoreCase(me);
            for (JsonObject c : list(arr(rec, "contacts"))) {
                isMine |= !email.isEmpty() && s(c, "email").equalsIgnoreCase(email);
            }
            for (JsonObject insp : list(arr(db, "inspections"))) {
                isMine |= s(obj(insp, "recordId"), "id").equals(s(rec, "id")) && s(insp, "inspectorId").equalsIgnoreCase(me);
            }
            if (isMine) {
                mine.add(clean(rec));
            }
        }
        sortByOpened(mine);
        return okPaged(mine, r);
    }

    private static void sortByOpened(List<JsonObject> records) {
        records.sort((a, b) -> s(b, "openedDate").compareTo(s(a, "openedDate")));
    }

    private Reply searchRecords(Req r) {
        JsonObject f = r.jsonObject();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rec : list(arr(db, "records"))) {
            if (recordMatches(rec, f)) {
                found.add(clean(rec));
            }
        }
        sortByOpened(found);
        return okPaged(found, r);
    }

    private boolean recordMatches(JsonObject rec, JsonObject f) {
        if (f.has("id") && !s(f, "id").isEmpty() && !anyOf(s(f, "id")).contains(s(rec, "id"))) {
            return false;
        }
        if (!s(f, "customId").isEmpty() && !like(s(rec, "customId"), s(f, "customId"))) {
            return false;
        }
        if (!s(f, "name").isEmpty() && !like(s(rec, "name"), s(f, "name"))) {
            return false;
        }
        if (!s(f, "module").isEmpty() && !s(rec, "module").equalsIgnoreCase(s(f, "module"))) {
            return false;
        }
        if (!typeMatches(obj(rec, "type"), f.get("types")) || !typeMatches(obj(rec, "type"), f.get("type"))) {
            return false;
        }
        JsonElement status = f.get("status");
        if (status != null && !valueMatches(obj(rec, "status"), status)) {
            return false;
        }
        String opened = day(s(rec, "openedDate"));
        if (!s(f, "openedDateFrom").isEmpty() && opened.compareTo(day(s(f, "openedDateFrom"))) < 0) {
            return false;
        }
        if (!s(f, "openedDateTo").isEmpty() && opened.compareTo(day(s(f, "openedDateTo"))) > 0) {
            return false;
        }
        String from = day(s(f, "scheduleDateFrom"));
        String to = day(s(f, "scheduleDateTo"));
        if (!from.isEmpty() || !to.isEmpty()) {
            // the home screen's date range: the record was opened, or has an inspection, in it
            boolean inRange = inRange(opened, from, to);
            for (JsonObject insp : inspectionsOf(rec)) {
                inRange |= inRange(day(s(insp, "scheduleDate")), from, to);
            }
            if (!inRange) {
                return false;
            }
        }
        if (f.has("address") && f.get("address").isJsonObject()) {
            boolean any = false;
            for (JsonObject a : list(arr(rec, "addresses"))) {
                any |= addressMatches(a, f.getAsJsonObject("address"));
            }
            if (!any) {
                return false;
            }
        }
        return parcelMatches(rec, f);
    }

    private boolean parcelMatches(JsonObject rec, JsonObject f) {
        String parcel = s(obj(f, "parcel"), "parcelNumber");
        if (parcel.isEmpty()) {
            return true;
        }
        for (JsonObject p : list(arr(rec, "parcels"))) {
            if (like(s(p, "parcelNumber"), parcel) || like(s(p, "parcelNumber").replace("-", ""), parcel.replace("-", ""))) {
                return true;
            }
        }
        return false;
    }

    /** Types filter: an array of {id} / {value} or one such object; absent = any. */
    private static boolean typeMatches(JsonObject type, JsonElement filter) {
        if (filter == null || filter.isJsonNull()) {
            return true;
        }
        List<JsonElement> wanted = new ArrayList<>();
        if (filter.isJsonArray()) {
            filter.getAsJsonArray().forEach(wanted::add);
        } else {
            wanted.add(filter);
        }
        if (wanted.isEmpty()) {
            return true;
        }
        for (JsonElement w : wanted) {
            if (w.isJsonObject()) {
                JsonObject o = w.getAsJsonObject();
                if ((!s(o, "id").isEmpty() && s(o, "id").equalsIgnoreCase(s(type, "id")))
                        || (!s(o, "value").isEmpty() && s(o, "value").equalsIgnoreCase(s(type, "value")))) {
                    return true;
                }
            } else if (w.isJsonPrimitive() && (w.getAsString().equalsIgnoreCase(s(type, "id"))
                    || w.getAsString().equalsIgnoreCase(s(type, "value")))) {
                return true;
            }
        }
        return false;
    }

    /** A status filter: {"value":..} or a string; blank = any. */
    private static boolean valueMatches(JsonObject status, JsonElement filter) {
        String want = filter.isJsonObject() ? s(filter.getAsJsonObject(), "value")
                : filter.isJsonPrimitive() ? filter.getAsString() : "";
        want = want.trim();
        return want.isEmpty() || want.equalsIgnoreCase(s(status, "value")) || want.equalsIgnoreCase(s(status, "text"));
    }

    private static boolean addressMatches(JsonObject a, JsonObject f) {
        if (a == null) {
            return false;
        }
        if (!s(f, "city").isEmpty() && !like(s(a, "city"), s(f, "city"))) {
            return false;
        }
        if (!s(f, "postalCode").isEmpty() && !s(a, "postalCode").startsWith(s(f, "postalCode"))) {
            return false;
        }
        String suffix = s(f, "streetSuffix");
        if (!suffix.isEmpty() && !suffix.equalsIgnoreCase(s(obj(a, "streetSuffix"), "value"))
                && !suffix.equalsIgnoreCase(s(obj(a, "streetSuffix"), "text"))) {
            return false;
        }
        String name = s(f, "streetName");
        String start = s(f, "streetStart");
        boolean nameOk = name.isEmpty() || like(s(a, "streetName"), name);
        boolean startOk = start.isEmpty() || s(a, "streetStart").equals(start);
        if (!name.isEmpty() && !start.isEmpty()) {
            // the app sends its one "street" field as both; either may match
            return nameOk || startOk;
        }
        return nameOk && startOk;
    }

    private Reply updateRecord(Req r) {
        JsonObject rec = record(r.g(1));
        JsonObject body = r.jsonObject();
        if (body.entrySet().isEmpty()) {
            throw new BadRequest("Nothing to update.");
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            if (k.equals("id") || k.equals("customId") || k.startsWith("_")) {
                continue;
            }
            rec.add(k, e.getValue().deepCopy());
        }
        return ok(one(clean(rec)));
    }

    private Reply addContacts(Req r) {
        JsonObject rec = record(r.g(1));
        JsonArray out = new JsonArray();
        for (JsonElement e : r.jsonArray()) {
            if (!e.isJsonObject()) {
                throw new BadRequest("Each contact must be an object.");
            }
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (s(c, "firstName").isEmpty() && s(c, "lastName").isEmpty() && s(c, "fullName").isEmpty()
                    && s(c, "organizationName").isEmpty()) {
                throw new BadRequest("A contact needs a name or an organization.");
            }
            String id = String.valueOf(ids.incrementAndGet());
            c.addProperty("id", id);
            c.add("recordId", recordRef(rec));
            if (s(c, "fullName").isEmpty()) {
                c.addProperty("fullName", (s(c, "firstName") + " " + s(c, "lastName")).trim());
            }
            if (!c.has("status")) {
                c.add("status", valueText("A", "Active"));
            }
            arr(rec, "contacts").add(c);
            out.add(success(id, true, null));
        }
        return ok(out);
    }

    /** PUT on a record's contact or address: merges the body into it. */
    private Reply updateChild(Req r, String key) {
        JsonObject rec = record(r.g(1));
        JsonObject child = find(arr(rec, key), "id", r.g(2));
        if (child == null) {
            throw new BadRequest(404, "No " + key.substring(0, key.length() - 1) + " " + r.g(2) + " on record " + r.g(1) + ".");
        }
        JsonObject body = r.jsonObject();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("recordId")) {
                child.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        if (key.equals("contacts") && (body.has("firstName") || body.has("lastName")) && !body.has("fullName")) {
            child.addProperty("fullName", (s(child, "firstName") + " " + s(child, "lastName")).trim());
        }
        if ("Y".equals(s(body, "isPrimary"))) {
            for (JsonObject other : list(arr(rec, key))) {
                if (other != child) {
                    other.addProperty("isPrimary", "N");
                }
            }
        }
        return ok(child.deepCopy());
    }

    private List<JsonObject> byRecord(String collection, JsonObject rec) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(arr(db, collection))) {
            String rid = o.has("recordId") && o.get("recordId").isJsonObject() ? s(obj(o, "recordId"), "id") : s(o, "_recordId");
            if (rid.equals(s(rec, "id"))) {
                out.add(o);
            }
        }
        return out;
    }

    private Reply related(Req r) {
        JsonObject rec = record(r.g(1));
        String want = r.q("relationship").toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonObject rel : list(arr(db, "relations"))) {
            String other = null;
            String kind = null;
            if (s(rel, "child").equals(s(rec, "id"))) {
                other = s(rel, "parent");
                kind = "parent";
            } else if (s(rel, "parent").equals(s(rec, "id"))) {
                other = s(rel, "child");
                kind = "child";
            }
            JsonObject o = other == null ? null : recordOrNull(other);
            if (o != null && (want.isEmpty() || want.equals(kind))) {
                JsonObject ref = new JsonObject();
                ref.add("id", o.get("id"));
                ref.add("customId", o.get("customId"));
                ref.add("serviceProviderCode", o.get("serviceProviderCode"));
                ref.add("type", o.get("type"));
                ref.addProperty("relationship", kind);
                out.add(ref);
            }
        }
        return ok(out);
    }

    private Reply recordInspectionTypes(Req r) {
        JsonObject rec = record(r.g(1));
        JsonObject wrapper = new JsonObject();
        wrapper.add("recordId", recordRef(rec));
        wrapper.add("inspectionTypes", typesFor(rec));
        return ok(one(wrapper));
    }

    private JsonArray typesFor(JsonObject rec) {
        JsonArray out = new JsonArray();
        String typeId = s(obj(rec, "type"), "id");
        for (JsonObject t : list(arr(db, "inspectionTypes"))) {
            for (JsonElement rt : arr(t, "_recordTypes")) {
                if (rt.getAsString().equals(typeId)) {
                    out.add(clean(t));
                }
            }
        }
        return out;
    }

    private JsonArray meta(String key, JsonObject rec) {
        JsonObject byType = obj(db, key);
        String typeId = s(obj(rec, "type"), "id");
        return byType.has(typeId) ? byType.getAsJsonArray(typeId).deepCopy() : new JsonArray();
    }

    private Reply updateCustomForms(Req r) {
        JsonObject rec = record(r.g(1));
        JsonArray metas = meta("customFormsMeta", rec);
        JsonArray out = new JsonArray();
        for (JsonElement e : r.jsonArray()) {
            JsonObject change = e.getAsJsonObject();
            String formId = s(change, "id");
            JsonObject meta = find(metas, "id", formId);
            if (meta == null) {
                out.add(success(formId, false, "No custom form " + formId + " for this record type."));
                continue;
            }
            JsonObject form = find(arr(rec, "customForms"), "id", formId);
            if (form == null) {
                form = new JsonObject();
                form.addProperty("id", formId);
                arr(rec, "customForms").add(form);
            }
            String bad = null;
            for (Map.Entry<String, JsonElement> f : change.entrySet()) {
                if (f.getKey().equals("id")) {
                    continue;
                }
                if (find(arr(meta, "fields"), "id", f.getKey()) == null) {
                    bad = "Unknown field " + f.getKey() + ".";
                    continue;
                }
                form.addProperty(f.getKey(), f.getValue().isJsonNull() ? "" : f.getValue().getAsString());
            }
            out.add(success(formId, bad == null, bad));
        }
        Reply reply = ok(out);
        boolean partial = false;
        for (JsonElement e : out) {
            partial |= !e.getAsJsonObject().get("isSuccess").getAsBoolean();
        }
        if (partial) {
            reply.json.addProperty("status", 206);
        }
        return reply;
    }

    private Reply customTable(Req r) {
        JsonObject rec = record(r.g(1));
        JsonObject table = find(arr(rec, "customTables"), "id", r.g(2));
        if (table == null) {
            if (find(meta("customTablesMeta", rec), "id", r.g(2)) == null) {
                throw new BadRequest(404, "No custom table " + r.g(2) + ".");
            }
            table = new JsonObject();
            table.addProperty("id", r.g(2));
            table.add("rows", new JsonArray());
        }
        return ok(one(table.deepCopy()));
    }

    private Reply updateCustomTables(Req r) {
        JsonObject rec = record(r.g(1));
        JsonArray metas = meta("customTablesMeta", rec);
        JsonArray out = new JsonArray();
        for (JsonElement e : r.jsonArray()) {
            JsonObject change = e.getAsJsonObject();
            String tableId = s(change, "id");
            if (find(metas, "id", tableId) == null) {
                throw new BadRequest(404, "No custom table " + tableId + " for this record type.");
            }
            JsonObject table = find(arr(rec, "customTables"), "id", tableId);
            if (table == null) {
                table = new JsonObject();
                table.addProperty("id", tableId);
                table.add("rows", new JsonArray());
                arr(rec, "customTables").add(table);
            }
            JsonArray rows = arr(table, "rows");
            for (JsonObject row : list(arr(change, "rows"))) {
                String action = s(row, "action").toLowerCase(Locale.ROOT);
                JsonObject fields = obj(row, "fields");
                if (action.equals("add")) {
                    JsonObject nr = new JsonObject();
                    nr.addProperty("id", String.valueOf(ids.incrementAndGet()));
                    nr.add("fields", stringFields(fields));
                    rows.add(nr);
                } else if (action.equals("update")) {
                    JsonObject existing = find(rows, "id", s(row, "id"));
                    if (existing == null) {
                        throw new BadRequest(404, "No row " + s(row, "id") + " in table " + tableId + ".");
                    }
                    for (Map.Entry<String, JsonElement> f : stringFields(fields).entrySet()) {
                        obj(existing, "fields").add(f.getKey(), f.getValue());
                    }
                } else {
                    // "delete", or a row sent without id/action:
                    // the row with that id, else the row whose fields are the same, goes
                    JsonObject existing = s(row, "id").isEmpty() ? null : find(rows, "id", s(row, "id"));
                    if (existing == null) {
                        for (JsonObject candidate : list(rows)) {
                            if (stringFields(obj(candidate, "fields")).equals(stringFields(fields))) {
                                existing = candidate;
                                break;
                            }
                        }
                    }
                    if (existing == null) {
                        throw new BadRequest(404, "No such row to delete in table " + tableId + ".");
                    }
                    rows.remove(existing);
                }
            }
            out.add(success(tableId, true, null));
        }
        return ok(out);
    }

    private static JsonObject stringFields(JsonObject fields) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
            o.addProperty(f.getKey(), f.getValue().isJsonNull() ? "" : f.getValue().getAsString());
        }
        return o;
    }

    private static JsonObject recordRef(JsonObject rec) {
        JsonObject ref = new JsonObject();
        ref.add("id", rec.get("id"));
        ref.add("customId", rec.get("customId"));
        ref.add("serviceProviderCode", rec.get("serviceProviderCode"));
        ref.add("value", rec.get("customId"));
        return ref;
    }

    // ------------------------------------------------------------------ documents

    private JsonArray documents(String entityType, String entityId) {
        JsonArray out = new JsonArray();
        for (JsonObject d : list(arr(db, "documents"))) {
            if (s(d, "entityType").equals(entityType) && s(d, "entityId").equals(entityId)) {
                out.add(clean(d));
            }
        }
        return out;
    }

    private Reply upload(Req r, String entityType, String entityId, JsonObject rec) {
        List<Forms.Part> parts = Forms.multipart(r.contentType, r.body);
        Forms.Part file = null;
        JsonObject info = new JsonObject();
        for (Forms.Part p : parts) {
            if ("uploadedFile".equals(p.name) || (file == null && p.fileName != null)) {
                file = p;
            } else if ("fileInfo".equals(p.name)) {
                try {
                    JsonElement e = JsonParser.parseString(p.text());
                    info = e.isJsonArray() && e.getAsJsonArray().size() > 0 ? e.getAsJsonArray().get(0).getAsJsonObject()
                            : e.isJsonObject() ? e.getAsJsonObject() : info;
                } catch (Exception ex) {
                    throw new BadRequest("fileInfo is not valid JSON.");
                }
            }
        }
        if (file == null) {
            throw new BadRequest("A multipart part named uploadedFile is required.");
        }
        String fileName = s(info, "fileName").isEmpty() ? file.fileName : s(info, "fileName");
        if (fileName == null || fileName.isEmpty()) {
            throw new BadRequest("The file has no name.");
        }
        String id = String.valueOf(ids.incrementAndGet());
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("fileName", fileName);
        d.addProperty("type", !s(info, "type").isEmpty() ? s(info, "type")
                : file.contentType != null ? file.contentType : "application/octet-stream");
        d.addProperty("description", s(info, "description"));
        d.addProperty("entityType", entityType);
        d.addProperty("entityId", entityId);
        d.addProperty("serviceProviderCode", s(db, "agency"));
        d.addProperty("size", file.data.length);
        d.addProperty("uploadedDate", LocalDateTime.now().format(STAMP));
        d.addProperty("uploadedBy", s(r.user, "userName"));
        d.add("status", valueText("Uploaded", "Uploaded"));
        d.add("group", valueText(r.q("group"), r.q("group")));
        d.add("category", valueText(r.q("category"), r.q("category")));
        if (rec != null) {
            d.add("recordId", recordRef(rec));
        }
        arr(db, "documents").add(d);
        files.put(id, file.data);
        return ok(one(success(id, true, null)));
    }

    private Reply download(Req r) {
        JsonObject d = find(arr(db, "documents"), "id", r.g(1));
        if (d == null || !files.containsKey(r.g(1))) {
            throw new BadRequest(404, "No document " + r.g(1) + ".");
        }
        return new Reply(200, files.get(r.g(1)), s(d, "type").isEmpty() ? "application/octet-stream" : s(d, "type"));
    }

    /** Seed documents carry their content as "_text" (plain bytes), "_pdfText" (lines) or "_base64". */
    /** As the agency does, a record's contacts and addresses name their record (recordId). */
    private void linkRecordChildren() {
        for (JsonObject rec : list(arr(db, "records"))) {
            for (String key : new String[]{"contacts", "addresses"}) {
                for (JsonObject child : list(arr(rec, key))) {
                    if (!child.has("recordId")) {
                        child.add("recordId", recordRef(rec));
                    }
                }
            }
        }
    }

    private void loadSeedFiles() {
        for (JsonObject d : list(arr(db, "documents"))) {
            byte[] data;
            if (d.has("_base64")) {
                data = Base64.getDecoder().decode(s(d, "_base64"));
            } else if (d.has("_pdfText")) {
                List<String> lines = new ArrayList<>();
                for (JsonElement e : arr(d, "_pdfText")) {
                    lines.add(e.getAsString());
                }
                data = Forms.pdf(lines);
            } else {
                data = s(d, "_text").getBytes(StandardCharsets.UTF_8);
            }
            d.addProperty("size", data.length);
            files.put(s(d, "id"), data);
        }
        long max = 90000;
        for (String c : new String[]{"inspections", "documents", "checklists"}) {
            for (JsonObject o : list(arr(db, c))) {
                try {
                    max = Math.max(max, Long.parseLong(s(o, "id")));
                } catch (NumberFormatException ignored) {
                    // non-numeric ids do not matter for the counter
                }
            }
        }
        ids.set(max);
    }

    // ------------------------------------------------------------------ inspections

    private JsonObject inspection(String id) {
        JsonObject i = find(arr(db, "inspections"), "id", id);
        if (i == null) {
            throw new BadRequest(404, "No inspection " + id + ".");
        }
        return i;
    }

    private List<JsonObject> inspectionsOf(JsonObject rec) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : list(arr(db, "inspections"))) {
            if (s(obj(i, "recordId"), "id").equals(s(rec, "id"))) {
                out.add(i);
            }
        }
        return out;
    }

    private Reply inspectionsByIds(Req r) {
        JsonArray out = new JsonArray();
        for (String id : r.g(1).split(",")) {
            JsonObject i = find(arr(db, "inspections"), "id", id.trim());
            if (i != null) {
                out.add(clean(i));
            }
        }
        if (out.size() == 0) {
            throw new BadRequest(404, "No inspection " + r.g(1) + ".");
        }
        return ok(out);
    }

    /**
     * Two body shapes: the search screen's {status:{value}, inspectorId, recordId:{customId|id},
     * recordTypes, scheduleDateFrom/To, address, parcel} and {filter:{recordId:<customId>,
     * status, startDate, endDate}}. A blank status means any.
     */
    private Reply searchInspections(Req r) {
        JsonObject body = r.jsonObject();
        JsonObject f = body.has("filter") && body.get("filter").isJsonObject() ? body.getAsJsonObject("filter") : body;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject i : list(arr(db, "inspections"))) {
            if (inspectionMatches(i, f)) {
                found.add(clean(i));
            }
        }
        found.sort((a, b) -> {
            int c = s(a, "scheduleDate").compareTo(s(b, "scheduleDate"));
            return c != 0 ? c : s(a, "id").compareTo(s(b, "id"));
        });
        Reply reply = okPaged(found, r);
        JsonArray summary = new JsonArray();
        for (JsonElement e : reply.json.getAsJsonArray("result")) {
            JsonObject i = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("sequenceNumber", i.get("id"));
            o.add("id", i.get("id"));
            o.add("status", i.get("status"));
            o.add("scheduleDate", i.get("scheduleDate"));
            o.add("recordId", i.get("recordId"));
            summary.add(o);
        }
        reply.json.add("inspections", summary);
        return reply;
    }

    private boolean inspectionMatches(JsonObject i, JsonObject f) {
        JsonElement status = f.get("status");
        if (status != null && !valueMatches(obj(i, "status"), status)) {
            return false;
        }
        if (!s(f, "inspectorId").isEmpty() && !s(i, "inspectorId").equalsIgnoreCase(s(f, "inspectorId"))) {
            return false;
        }
        JsonObject rid = obj(i, "recordId");
        JsonElement recFilter = f.get("recordId");
        if (recFilter != null && !recFilter.isJsonNull()) {
            if (recFilter.isJsonObject()) {
                JsonObject rf = recFilter.getAsJsonObject();
                if (!s(rf, "id").isEmpty() && !s(rf, "id").equals(s(rid, "id"))) {
                    return false;
                }
                if (!s(rf, "customId").isEmpty() && !like(s(rid, "customId"), s(rf, "customId"))) {
                    return false;
                }
            } else {
                String v = recFilter.getAsString();
                if (!v.equals(s(rid, "customId")) && !v.equals(s(rid, "id"))) {
                    return false;
                }
            }
        }
        JsonObject rec = recordOrNull(s(rid, "id"));
        if (!typeMatches(rec == null ? new JsonObject() : obj(rec, "type"), f.get("recordTypes"))) {
            return false;
        }
        if (!typeMatches(obj(i, "type"), f.get("types"))) {
            return false;
        }
        String date = day(s(i, "completedDate").isEmpty() ? s(i, "scheduleDate") : s(i, "completedDate"));
        String schedule = day(s(i, "scheduleDate"));
        if (!inRange(schedule, day(s(f, "scheduleDateFrom")), day(s(f, "scheduleDateTo")))) {
            return false;
        }
        if (!inRange(date, day(s(f, "startDate")), day(s(f, "endDate")))) {
            return false;
        }
        if (f.has("address") && f.get("address").isJsonObject() && !addressMatches(obj(i, "address"), f.getAsJsonObject("address"))) {
            return false;
        }
        return rec == null ? s(obj(f, "parcel"), "parcelNumber").isEmpty() : parcelMatches(rec, f);
    }

    private Reply availableDates(Req r) {
        JsonObject rec = record(r.q("recordId"));
        JsonObject type = find(typesFor(rec), "id", r.q("typeId"));
        if (type == null) {
            throw new BadRequest("Inspection type " + r.q("typeId") + " is not available for record " + r.q("recordId") + ".");
        }
        LocalDate start;
        try {
            start = r.q("startDate").isEmpty() ? today : LocalDate.parse(day(r.q("startDate")), DAY);
        } catch (Exception e) {
            throw new BadRequest("startDate must be yyyy-MM-dd.");
        }
        int limit = intParam(r.q("limit"), 30);
        int offset = intParam(r.q("offset"), 0);
        JsonObject rules = obj(db, "scheduling");
        int horizon = rules.has("maxDaysAhead") ? rules.get("maxDaysAhead").getAsInt() : 90;
        LocalDate earliest = today;
        if ("true".equals(r.q("validateCutOffTime"))) {
            earliest = today.plusDays(1);
            if (LocalTime.now().isAfter(LocalTime.parse(rules.has("cutOffTime") ? s(rules, "cutOffTime") : "16:00"))) {
                earliest = today.plusDays(2);
            }
        }
        LocalDate last = "true".equals(r.q("validateScheduleNumOfDays")) ? today.plusDays(horizon) : start.plusDays(366);
        JsonArray out = new JsonArray();
        int skipped = 0;
        // Open days come only from the seed's scheduling rules. These are closed weekdays,
        // holidays, a daily cap of Scheduled inspections (8 when unset), a horizon of maxDaysAhead
        // (90 when unset) and a cut-off time (16:00 when unset). Inspectors' own workloads play no
        // part.
        for (LocalDate d = start.isBefore(earliest) ? earliest : start; !d.isAfter(last) && out.size() < limit; d = d.plusDays(1)) {
            if (dayAvailable(d, null) == null) {
                if (skipped++ >= offset) {
                    out.add(d.format(DAY));
                }
            }
        }
        return ok(out);
    }

    /** Why a day cannot take one more inspection (null = it can). */
    private String dayAvailable(LocalDate d, JsonObject except) {
        JsonObject rules = obj(db, "scheduling");
        for (JsonElement w : arr(rules, "closedWeekdays")) {
            if (d.getDayOfWeek() == DayOfWeek.valueOf(w.getAsString().toUpperCase(Locale.ROOT))) {
                return d + " is a " + d.getDayOfWeek().toString().toLowerCase(Locale.ROOT) + "; no inspections that day.";
            }
        }
        for (JsonElement h : arr(rules, "holidays")) {
            if (day(h.getAsString()).equals(d.format(DAY))) {
                return d + " is a holiday.";
            }
        }
        int capacity = rules.has("dailyCapacity") ? rules.get("dailyCapacity").getAsInt() : 8;
        int booked = 0;
        for (JsonObject i : list(arr(db, "inspections"))) {
            if (i != except && "Scheduled".equalsIgnoreCase(s(obj(i, "status"), "value")) && day(s(i, "scheduleDate")).equals(d.format(DAY))) {
                booked++;
            }
        }
        return booked >= capacity ? d + " is fully booked." : null;
    }

    private LocalDate scheduleDay(JsonObject body, JsonObject except) {
        LocalDate d;
        try {
            d = LocalDate.parse(day(s(body, "scheduleDate")), DAY);
        } catch (Exception e) {
            throw new BadRequest("scheduleDate must be yyyy-MM-dd.");
        }
        if (d.isBefore(today)) {
            throw new BadRequest("The schedule date " + d + " is in the past.");
        }
        String why = dayAvailable(d, except);
        if (why != null) {
            throw new BadRequest(why);
        }
        return d;
    }

    private Reply schedule(Req r) {
        JsonObject body = r.jsonObject();
        JsonObject rec = record(s(obj(body, "recordId"), "id").isEmpty() ? s(obj(body, "recordId"), "customId") : s(obj(body, "recordId"), "id"));
        JsonObject type = find(typesFor(rec), "id", s(obj(body, "type"), "id"));
        if (type == null) {
            throw new BadRequest("Inspection type " + s(obj(body, "type"), "id") + " is not available for record " + s(rec, "customId") + ".");
        }
        LocalDate d = scheduleDay(body, null);
        JsonObject fullType = find(arr(db, "inspectionTypes"), "id", s(type, "id"));
        String id = String.valueOf(ids.incrementAndGet());
        JsonObject i = new JsonObject();
        i.addProperty("id", id);
        i.add("type", clean(fullType));
        i.add("status", valueText("Scheduled", "Scheduled"));
        i.add("recordId", recordRef(rec));
        i.add("recordType", obj(rec, "type").deepCopy());
        JsonObject address = primaryAddress(rec);
        if (address != null) {
            i.add("address", address.deepCopy());
        }
        i.addProperty("scheduleDate", d.format(DAY) + " 00:00:00");
        i.addProperty("requestDate", s(body, "requestDate").isEmpty() ? today.format(DAY) : day(s(body, "requestDate")));
        i.addProperty("submitDate", s(body, "submitDate").isEmpty() ? today.format(DAY) : day(s(body, "submitDate")));
        i.addProperty("serviceProviderCode", s(db, "agency"));
        for (String k : new String[]{"requestComment", "requestorFirstName", "requestorMiddleName", "requestorLastName",
                "requestorFullName", "vehicleId", "requestTime", "requestAMPM"}) {
            if (body.has(k)) {
                i.add(k, body.get(k).deepCopy());
            }
        }
        assignInspector(i, s(body, "inspectorId"));
        i.addProperty("priority", 0);
        i.addProperty("units", 1);
        arr(db, "inspections").add(i);
        for (JsonObject guide : list(arr(fullType, "_guideSheets"))) {
            JsonObject c = new JsonObject();
            String cid = String.valueOf(ids.incrementAndGet());
            c.addProperty("id", cid);
            c.addProperty("group", s(guide, "group"));
            c.addProperty("serviceProviderCode", s(db, "agency"));
            c.addProperty("entityType", "INSPECTION");
            c.addProperty("inspectionId", id);
            c.add("recordId", recordRef(rec));
            c.add("guideType", obj(guide, "guideType").deepCopy());
            JsonArray items = new JsonArray();
            for (JsonObject it : list(arr(guide, "items"))) {
                JsonObject ni = it.deepCopy();
                ni.addProperty("id", String.valueOf(ids.incrementAndGet()));
                ni.addProperty("checklistId", cid);
                items.add(ni);
            }
            c.add("_items", items);
            arr(db, "checklists").add(c);
        }
        Reply reply = ok(one(success(id, true, null)));
        reply.json.add("inspection", clean(i));
        return reply;
    }

    private void assignInspector(JsonObject i, String inspectorId) {
        if (inspectorId == null || inspectorId.isEmpty()) {
            return;
        }
        JsonObject st = staffOf(inspectorId);
        if (st == null) {
            throw new BadRequest("No inspector " + inspectorId + ".");
        }
        i.addProperty("inspectorId", s(st, "id"));
        i.addProperty("inspectorFullName", s(st, "fullName"));
    }

    private Reply reschedule(Req r) {
        JsonObject i = inspection(r.g(1));
        if (!"Scheduled".equalsIgnoreCase(s(obj(i, "status"), "value"))) {
            throw new BadRequest("Inspection " + r.g(1) + " is " + s(obj(i, "status"), "value") + " and cannot be rescheduled.");
        }
        JsonObject body = r.jsonObject();
        if (!s(body, "scheduleDate").isEmpty()) {
            i.addProperty("scheduleDate", scheduleDay(body, i).format(DAY) + " 00:00:00");
        }
        assignInspector(i, s(body, "inspectorId"));
        for (String k : new String[]{"requestComment", "requestorFirstName", "requestorMiddleName", "requestorLastName",
                "requestorFullName"}) {
            if (body.has(k)) {
                i.add(k, body.get(k).deepCopy());
            }
        }
        i.addProperty("requestDate", s(body, "requestDate").isEmpty() ? today.format(DAY) : day(s(body, "requestDate")));
        i.addProperty("submitDate", s(body, "submitDate").isEmpty() ? today.format(DAY) : day(s(body, "submitDate")));
        JsonObject o = new JsonObject();
        o.addProperty("id", s(i, "id"));
        o.addProperty("scheduleDate", day(s(i, "scheduleDate")));
        o.addProperty("requestDate", s(i, "requestDate"));
        o.addProperty("submitDate", s(i, "submitDate"));
        for (String k : new String[]{"requestorFirstName", "requestorLastName", "inspectorFullName", "inspectorId"}) {
            if (i.has(k)) {
                o.add(k, i.get(k));
            }
        }
        return ok(o);
    }

    private Reply result(Req r) {
        JsonObject i = inspection(r.g(1));
        JsonObject body = r.jsonObject();
        JsonObject status = body.has("status") && body.get("status").isJsonObject() ? body.getAsJsonObject("status") : null;
        if (status == null || s(status, "value").isEmpty()) {
            throw new BadRequest("A result status {value,text} is required.");
        }
        String group = s(obj(i, "type"), "resultGroup");
        JsonObject groups = obj(db, "inspectionResultGroups");
        JsonObject known = null;
        for (JsonObject st : list(groups.has(group) ? groups.getAsJsonArray(group) : new JsonArray())) {
            if (s(obj(st, "result"), "value").equalsIgnoreCase(s(status, "value"))) {
                known = st;
            }
        }
        if (known == null) {
            throw new BadRequest("Result " + s(status, "value") + " is not in result group " + group + ".");
        }
        i.add("status", valueText(s(obj(known, "result"), "value"), s(obj(known, "result"), "text")));
        i.addProperty("resultType", s(known, "resultType"));
        String comment = s(body, "resultComment");
        if (comment.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (JsonObject c : list(arr(body, "comments"))) {
                sb.append(sb.length() > 0 ? "\n" : "").append(s(c, "content"));
            }
            comment = sb.toString();
        }
        i.addProperty("resultComment", comment);
        String completed = !s(body, "completedDate").isEmpty() ? day(s(body, "completedDate"))
                : !s(body, "resultDate").isEmpty() ? day(s(body, "resultDate")) : today.format(DAY);
        i.addProperty("completedDate", completed + " 00:00:00");
        i.addProperty("resultDate", s(body, "resultDate").isEmpty() ? LocalDateTime.now().format(STAMP) : s(body, "resultDate"));
        for (String k : new String[]{"completedTime", "completedAMPM", "totalTime", "vehicleId", "submitTime", "submitAMPM"}) {
            if (body.has(k)) {
                i.add(k, body.get(k).deepCopy());
            }
        }
        String inspector = s(obj(body, "inspector"), "inspector");
        if (!inspector.isEmpty() && staffOf(inspector) != null) {
            assignInspector(i, inspector);
        }
        return ok(one(success(s(i, "id"), true, null)));
    }

    private Reply cancel(Req r) {
        JsonArray out = new JsonArray();
        for (String id : r.g(1).split(",")) {
            JsonObject i = find(arr(db, "inspections"), "id", id.trim());
            if (i == null) {
                out.add(success(id, false, "No inspection " + id + "."));
            } else if (!"Scheduled".equalsIgnoreCase(s(obj(i, "status"), "value"))) {
                out.add(success(id, false, "Inspection " + id + " is " + s(obj(i, "status"), "value") + " and cannot be cancelled."));
            } else {
                arr(db, "inspections").remove(i);
                JsonArray checklists = arr(db, "checklists");
                for (JsonObject c : list(checklists)) {
                    if (s(c, "inspectionId").equals(s(i, "id"))) {
                        checklists.remove(c);
                    }
                }
                out.add(success(id, true, null));
            }
        }
        return ok(out);
    }

    private JsonObject primaryAddress(JsonObject rec) {
        JsonArray addresses = arr(rec, "addresses");
        for (JsonObject a : list(addresses)) {
            if ("Y".equals(s(a, "isPrimary"))) {
                return a;
            }
        }
        return addresses.size() > 0 ? addresses.get(0).getAsJsonObject() : null;
    }

    // ------------------------------------------------------------------ checklists

    private JsonObject checklist(String inspectionId, String checklistId) {
        for (JsonObject c : list(arr(db, "checklists"))) {
            if (s(c, "id").equals(checklistId) && (inspectionId == null || s(c, "inspectionId").equals(inspectionId))) {
                return c;
            }
        }
        throw new BadRequest(404, "No checklist " + checklistId + (inspectionId == null ? "" : " on inspection " + inspectionId) + ".");
    }

    private JsonObject checklistItem(Req r) {
        inspection(r.g(1));
        JsonObject item = find(arr(checklist(r.g(1), r.g(2)), "_items"), "id", r.g(3));
        if (item == null) {
            throw new BadRequest(404, "No checklist item " + r.g(3) + ".");
        }
        return item;
    }

    private Reply checklists(Req r) {
        JsonObject i = inspection(r.g(1));
        JsonArray out = new JsonArray();
        for (JsonObject c : list(arr(db, "checklists"))) {
            if (s(c, "inspectionId").equals(s(i, "id"))) {
                out.add(clean(c));
            }
        }
        return ok(out);
    }

    private Reply checklistItems(Req r) {
        inspection(r.g(1));
        JsonArray out = new JsonArray();
        List<JsonObject> items = list(arr(checklist(r.g(1), r.g(2)), "_items"));
        items.sort((a, b) -> Integer.compare(intParam(s(a, "displayOrder"), 0), intParam(s(b, "displayOrder"), 0)));
        for (JsonObject it : items) {
            out.add(clean(it));
        }
        return ok(out);
    }

    private Reply checklistItemStatuses(Req r) {
        checklistItem(r);
        JsonObject byGroup = obj(db, "checklistItemStatuses");
        String group = s(checklist(r.g(1), r.g(2)), "group");
        return ok(byGroup.has(group) ? byGroup.getAsJsonArray(group).deepCopy() : new JsonArray());
    }

    private Reply updateChecklistItems(Req r, String inspectionId, String checklistId) {
        JsonObject c = checklist(inspectionId, checklistId);
        JsonObject byGroup = obj(db, "checklistItemStatuses");
        JsonArray allowed = byGroup.has(s(c, "group")) ? byGroup.getAsJsonArray(s(c, "group")) : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.jsonArray()) {
            JsonObject change = e.getAsJsonObject();
            JsonObject item = find(arr(c, "_items"), "id", s(change, "id"));
            if (item == null) {
                out.add(success(s(change, "id"), false, "No checklist item " + s(change, "id") + "."));
                continue;
            }
            if (change.has("status") && change.get("status").isJsonObject()) {
                JsonObject st = change.getAsJsonObject("status");
                if (find(allowed, "value", s(st, "value")) == null && find(allowed, "text", s(st, "text")) == null) {
                    out.add(success(s(change, "id"), false, "Status " + s(st, "value") + " is not allowed."));
                    continue;
                }
                item.add("status", st.deepCopy());
            }
            if (change.has("comment")) {
                JsonElement cm = change.get("comment");
                item.add("comment", cm.isJsonObject() ? cm.deepCopy() : valueText(cm.getAsString(), cm.getAsString()));
            }
            out.add(success(s(item, "id"), true, null));
        }
        return ok(out);
    }

    private Reply updateChecklistItemForms(Req r) {
        JsonObject item = checklistItem(r);
        JsonArray metas = arr(item, "_customFormsMeta");
        JsonArray out = new JsonArray();
        for (JsonElement e : r.jsonArray()) {
            JsonObject change = e.getAsJsonObject();
            String formId = s(change, "id");
            JsonObject form = find(arr(item, "_customForms"), "id", formId);
            if (form == null) {
                if (find(metas, "id", formId) == null) {
                    out.add(success(formId, false, "No custom form " + formId + " on this item."));
                    continue;
                }
                form = new JsonObject();
                form.addProperty("id", formId);
                arr(item, "_customForms").add(form);
            }
            for (Map.Entry<String, JsonElement> f : change.entrySet()) {
                if (!f.getKey().equals("id")) {
                    form.addProperty(f.getKey(), f.getValue().isJsonNull() ? "" : f.getValue().getAsString());
                }
            }
            out.add(success(formId, true, null));
        }
        return ok(out);
    }

    // ------------------------------------------------------------------ report

    private Reply report(Req r) {
        JsonObject rep = find(arr(db, "reports"), "id", r.g(1));
        if (rep == null) {
            throw new BadRequest(404, "No report " + r.g(1) + ".");
        }
        if (!r.q("module").isEmpty() && !s(rep, "module").isEmpty() && !s(rep, "module").equalsIgnoreCase(r.q("module"))) {
            throw new BadRequest("Report " + r.g(1) + " belongs to module " + s(rep, "module") + ".");
        }
        JsonObject params = obj(r.jsonObject(), "parameters");
        JsonObject i = inspection(s(params, "ID"));
        JsonObject rec = recordOrNull(s(obj(i, "recordId"), "id"));
        List<String> lines = new ArrayList<>();
        lines.add(s(db, "agencyDisplayName").isEmpty() ? s(db, "agency") : s(db, "agencyDisplayName"));
        lines.add(s(rep, "name"));
        lines.add("");
        lines.add("Record: " + s(obj(i, "recordId"), "customId") + (rec == null ? "" : "  " + s(rec, "name")));
        if (rec != null) {
            lines.add("Record type: " + s(obj(rec, "type"), "value"));
        }
        JsonObject a = obj(i, "address");
        lines.add("Address: " + (s(a, "streetStart") + " " + s(a, "streetName") + " " + s(obj(a, "streetSuffix"), "text")).trim()
                + ", " + s(a, "city") + " " + s(a, "postalCode"));
        lines.add("Inspection: " + s(i, "id") + "  " + s(obj(i, "type"), "text"));
        lines.add("Status: " + s(obj(i, "status"), "text"));
        lines.add("Scheduled: " + day(s(i, "scheduleDate")));
        lines.add("Completed: " + day(s(i, "completedDate")));
        lines.add("Inspector: " + s(i, "inspectorFullName"));
        lines.add("Result comment: " + s(i, "resultComment"));
        if (!"N".equalsIgnoreCase(s(params, "Guidesheets"))) {
            for (JsonObject c : list(arr(db, "checklists"))) {
                if (s(c, "inspectionId").equals(s(i, "id"))) {
                    lines.add("");
                    lines.add("Checklist: " + s(obj(c, "guideType"), "text"));
                    for (JsonObject it : list(arr(c, "_items"))) {
                        lines.add("  " + s(obj(it, "checklistItem"), "text") + ": " + s(obj(it, "status"), "text")
                                + (s(obj(it, "comment"), "text").isEmpty() ? "" : " - " + s(obj(it, "comment"), "text")));
                    }
                }
            }
        }
        lines.add("");
        lines.add("Generated " + LocalDateTime.now().format(STAMP) + " for " + s(r.user, "userName"));
        // The PDF is built here from plain text lines about the inspection, and only the ID and
        // Guidesheets parameters are read. A report run through the Construct API comes from the
        // agency's own report definition.
        return new Reply(200, Forms.pdf(lines), "application/pdf");
    }

    // ------------------------------------------------------------------ JSON helpers

    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The object under k, created empty (and stored) when absent. */
    static JsonObject obj(JsonObject o, String k) {
        if (o == null) {
            return new JsonObject();
        }
        if (!o.has(k) || !o.get(k).isJsonObject()) {
            if (o.has(k) && !o.get(k).isJsonNull()) {
                return new JsonObject();
            }
            JsonObject n = new JsonObject();
            o.add(k, n);
            return n;
        }
        return o.getAsJsonObject(k);
    }

    /** The array under k, created empty (and stored) when absent. */
    static JsonArray arr(JsonObject o, String k) {
        if (o == null) {
            return new JsonArray();
        }
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            JsonArray n = new JsonArray();
            o.add(k, n);
            return n;
        }
        return o.getAsJsonArray(k);
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonObject o : list(a)) {
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    static JsonObject findIgnoreCase(JsonArray a, String key, String value) {
        for (JsonObject o : list(a)) {
            if (s(o, key).equalsIgnoreCase(value)) {
                return o;
            }
        }
        return null;
    }

    static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static JsonObject valueText(String value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", text);
        return o;
    }

    static JsonObject valueText(String value) {
        return valueText(value, value);
    }

    /** A deep copy without the server-only "_" keys. */
    static JsonObject clean(JsonObject o) {
        return (JsonObject) cleanElement(o);
    }

    static JsonArray clean(List<JsonObject> objects) {
        JsonArray a = new JsonArray();
        for (JsonObject o : objects) {
            a.add(clean(o));
        }
        return a;
    }

    private static JsonElement cleanElement(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) {
                    out.add(en.getKey(), cleanElement(en.getValue()));
                }
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(cleanElement(x));
            }
            return out;
        }
        return e.deepCopy();
    }

    /** SQL-like match: % is a wildcard, case-insensitive; no % = equal ignoring case. */
    static boolean like(String value, String pattern) {
        String p = pattern.trim();
        if (!p.contains("%")) {
            return value.equalsIgnoreCase(p);
        }
        StringBuilder regex = new StringBuilder();
        for (String piece : p.split("%", -1)) {
            regex.append(Pattern.quote(piece)).append(".*");
        }
        regex.setLength(regex.length() - 2);
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    private static List<String> anyOf(String ids) {
        List<String> out = new ArrayList<>();
        for (String s : ids.split(",")) {
            out.add(s.trim());
        }
        return out;
    }

    static String day(String date) {
        return date == null || date.length() < 10 ? (date == null ? "" : date) : date.substring(0, 10);
    }

    private static boolean inRange(String d, String from, String to) {
        if (d.isEmpty()) {
            return from.isEmpty() && to.isEmpty();
        }
        return (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0);
    }

    static int intParam(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Replaces "@today[+-N][ rest]" strings throughout the seed. */
    private void resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    en.setValue(new JsonPrimitive(resolveDate(v.getAsString())));
                } else {
                    resolveDates(v);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    a.set(i, new JsonPrimitive(resolveDate(v.getAsString())));
                } else {
                    resolveDates(v);
                }
            }
        }
    }

    private String resolveDate(String s) {
        Matcher m = RELATIVE_DATE.matcher(s);
        if (!m.matches()) {
            return s;
        }
        long n = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
        LocalDate d = "-".equals(m.group(1)) ? today.minusDays(n) : today.plusDays(n);
        return d.format(DAY) + m.group(3);
    }
}
