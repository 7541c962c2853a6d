/*
 * Stand-in for the meeting server the app talks to, which can't be had. A JDK HttpServer on
 * 127.0.0.1 and a free port, holding its state in memory, seeded from stubs/server/seed.json. It
 * answers every command the app sends (form-encoded POST with a "cmd" field, JSON replies) from
 * that state; what the app adds, changes or deletes is kept and read back. Also serves document
 * downloads (POST <base>/dl/<documentId>), multipart uploads (cmd uploadFile), the OAuth2 token
 * and authorize endpoints (<base>/auth/OAuth/Token, /auth/OAuth/Authorize) and the site discovery
 * the app's ApiLocator asks (<base>/discovery). Started by the tests and by the start; the app
 * reaches it only through the API URL given at login (or the discovery URL setting).
 */
package host.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    private static final int WAITING = 1, APPROVED = 2, REJECTED = 3;

    private final HttpServer http;
    private final File dataDir;
    private final JsonObject seed;

    // state
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> documents = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, JsonObject> agendas = new LinkedHashMap<>();
    private final Map<String, JsonObject> folderRoots = new HashMap<>();
    private final Map<String, String> notes = new HashMap<>();
    /** filename -> owner user id -> annotations */
    private final Map<String, Map<String, List<JsonObject>>> annotations = new HashMap<>();
    /** filename -> owner user id -> [user ids, group ids] */
    private final Map<String, Map<String, JsonArray[]>> shares = new HashMap<>();
    private final Map<String, JsonObject> signings = new LinkedHashMap<>();
    private final Map<String, String[]> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private int tokenLifetime;
    private int nextId = 100;

    private StandInServer(File seedFile) throws IOException {
        this.dataDir = seedFile.getParentFile();
        this.seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        tokenLifetime = seed.get("tokenLifetimeSeconds").getAsInt();
        for (JsonElement u : seed.getAsJsonArray("users")) users.put(id(u, "Id"), u.getAsJsonObject());
        for (JsonElement d : seed.getAsJsonArray("documents")) {
            JsonObject doc = d.getAsJsonObject().deepCopy();
            byte[] bytes = Files.readAllBytes(new File(dataDir, doc.remove("content").getAsString()).toPath());
            contents.put(id(doc, "document_id"), bytes);
            documents.put(id(doc, "document_id"), doc);
        }
        for (JsonElement a : seed.getAsJsonArray("agendas")) agendas.put(id(a, "id"), a.getAsJsonObject().deepCopy());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("folders").entrySet())
            folderRoots.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
        for (JsonElement s : seed.getAsJsonArray("itemsignings")) signings.put(id(s, "id"), s.getAsJsonObject().deepCopy());

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server seeded from stubs/server/seed.json (relative to the working directory). */
    public static StandInServer start() throws IOException {
        return start(new File(System.getProperty("standin.seed", "stubs/server/seed.json")));
    }

    public static StandInServer start(File seedFile) throws IOException {
        return new StandInServer(seedFile);
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String getApiUrl() {
        return getBaseUrl() + "api";
    }

    public String getAuthUrl() {
        return getBaseUrl() + "auth/";
    }

    public String getDiscoveryUrl() {
        return getBaseUrl() + "discovery";
    }

    /** How many requests of this command (or "download", "token") the server has answered. */
    public int count(String cmd) {
        Integer c = counts.get(cmd);
        return c == null ? 0 : c;
    }

    /** Lifetime of tokens issued from now on. */
    public synchronized void setTokenLifetimeSeconds(int seconds) {
        tokenLifetime = seconds;
    }

    /** Forgets every refresh token, as when the sign-on ends all sessions. */
    public void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new HashMap<>();
            byte[][] file = new byte[1][];
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, file);
            } else {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
            }
            if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), params);

            synchronized (this) {
                if (path.startsWith("/dl/")) {
                    count("download", 1);
                    String user = authenticate(params);
                    byte[] content = contents.get(path.substring(4));
                    if (user == null || content == null) {
                        status = 404;
                        reply = new byte[0];
                    } else {
                        reply = content;
                        contentType = "application/octet-stream";
                    }
                } else if (path.equals("/auth/OAuth/Token")) {
                    count("token", 1);
                    JsonObject token = token(params, ex.getRequestHeaders().getFirst("Authorization"));
                    if (token == null) {
                        status = 400;
                        token = new JsonObject();
                        token.addProperty("error", "invalid_grant");
                    }
                    reply = bytes(token);
                } else if (path.equals("/auth/OAuth/Authorize")) {
                    count("authorize", 1);
                    String user = userFor(params.get("sitename"), params.get("username"), params.get("password"));
                    if (user == null) {
                        status = 401;
                        reply = new byte[0];
                    } else {
                        String code = UUID.randomUUID().toString();
                        codes.put(code, user + "|" + params.get("sitename"));
                        ex.getResponseHeaders().add("Location", params.get("redirect_uri") + "?code=" + code);
                        status = 302;
                        reply = new byte[0];
                    }
                } else if (path.equals("/discovery")) {
                    count("discovery", 1);
                    // A site name it does not know gets the default: this API and its sign-on.
                    JsonObject site = site(params.get("sitename"));
                    JsonObject info = new JsonObject();
                    info.addProperty("apiUrl", getApiUrl());
                    info.addProperty("authenticationUrl", site == null || site.get("oauth").getAsBoolean() ? getAuthUrl() : "");
                    reply = bytes(info);
                } else {
                    String cmd = params.get("cmd");
                    count(cmd, 1);
                    reply = bytes(command(cmd, params, file[0]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", contentType);
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(reply);
            out.close();
        }
        ex.close();
    }

    private void count(String cmd, int n) {
        counts.merge(String.valueOf(cmd), n, Integer::sum);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static byte[] bytes(JsonElement json) {
        return new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
    }

    private static void parseForm(String body, Map<String, String> params) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(k, v);
        }
    }

    /** Parts are "name" = value (URL-encoded, except password and e-mail) and the "file" part. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, byte[][] file) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (name.equals("file")) {
                file[0] = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.put(name, name.equals("password") || name.equals("emailaddress") ? value : URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    // ------------------------------------------------------------------ sign-in

    private JsonObject site(String name) {
        for (JsonElement s : seed.getAsJsonArray("sites")) {
            if (s.getAsJsonObject().get("site").getAsString().equalsIgnoreCase(String.valueOf(name))) return s.getAsJsonObject();
        }
        return null;
    }

    private String userFor(String siteName, String email, String password) {
        if (site(siteName) == null) return null;
        for (JsonObject u : users.values()) {
            if (u.get("EMailAddress").getAsString().equalsIgnoreCase(String.valueOf(email))
                    && u.get("password").getAsString().equals(password)) return u.get("Id").getAsString();
        }
        return null;
    }

    /** The user the request's credentials (site/e-mail/password or a live access token) name. */
    private String authenticate(Map<String, String> p) {
        if (p.containsKey("token")) {
            String[] t = accessTokens.get(p.get("token"));
            return t != null && Long.parseLong(t[1]) > System.currentTimeMillis() ? t[0] : null;
        }
        return userFor(p.get("site"), p.get("emailaddress"), p.get("password"));
    }

    private JsonObject token(Map<String, String> p, String authorization) {
        // user|site
        String holder = null;
        String grant = String.valueOf(p.get("grant_type"));
        if (grant.equals("password")) {
            String user = userFor(p.get("sitename"), p.get("username"), p.get("password"));
            holder = user == null ? null : user + "|" + p.get("sitename");
        } else if (grant.equals("authorization_code")) {
            holder = codes.remove(String.valueOf(p.get("code")));
        } else if (grant.equals("refresh_token")) {
            holder = refreshTokens.remove(String.valueOf(p.get("refresh_token")));
        }
        if (holder == null) return null;
        String[] us = holder.split("\\|", 2);
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new String[]{us[0], String.valueOf(System.currentTimeMillis() + tokenLifetime * 1000L), us[1]});
        refreshTokens.put(refresh, holder);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("refresh_token", refresh);
        t.addProperty("token_type", "bearer");
        t.addProperty("expires_in", tokenLifetime);
        return t;
    }

    // ------------------------------------------------------------------ commands

    private JsonObject command(String cmd, Map<String, String> p, byte[] file) throws Exception {
        String user = authenticate(p);
        if (user == null) {
            JsonObject denied = status("401");
            denied.getAsJsonObject("status").addProperty("message", "Invalid credentials");
            return denied;
        }
        JsonObject r = status("100");
        switch (String.valueOf(cmd)) {
            case "site": {
                JsonObject s = site(p.containsKey("token") ? accessTokens.get(p.get("token"))[2] : p.get("site"));
                JsonObject site = new JsonObject();
                site.addProperty("site_id", s.get("site_id").getAsString());
                site.addProperty("site", s.get("site").getAsString());
                site.addProperty("documentpath", getBaseUrl() + "dl/");
                site.addProperty("documentSearch", s.get("documentSearch").getAsBoolean());
                r.add("site", site);
                return r;
            }
            case "isclientallowedtocache":
                r.addProperty("canCache", true);
                return r;
            case "agendatypes": {
                JsonArray types = new JsonArray();
                for (JsonElement t : seed.getAsJsonArray("agendatypes")) {
                    JsonObject type = t.getAsJsonObject().deepCopy();
                    if (type.get("agendatype_id").getAsString().equals("-3")) {
                        int waiting = 0;
                        for (JsonObject s : signings.values()) if (stateOf(s, user) == WAITING) waiting++;
                        type.addProperty("unreadCount", waiting);
                    }
                    types.add(type);
                }
                r.add("agendatypes", types);
                return r;
            }
            case "agendas": {
                JsonArray list = new JsonArray();
                for (JsonObject a : agendas.values()) {
                    if (a.get("agendatype").getAsString().equals(p.get("agendatype"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", a.get("id").getAsString());
                        o.addProperty("vergaderdatum", dutchDate(a.get("vergaderdatum").getAsString()));
                        list.add(o);
                    }
                }
                r.add("agendas", list);
                return r;
            }
            case "agenda": {
                JsonObject a = agendas.get(p.get("gaagendacode"));
                if (a == null) return status("404");
                r.add("agenda", agendaJson(a, user));
                return r;
            }
            case "saveagendapuntnotitie": {
                JsonObject a = agendas.get(p.get("agendaId"));
                if (a == null || item(a, p.get("agendapuntId")) == null) return status("404");
                notes.put(user + "|" + p.get("agendaId") + "|" + p.get("agendapuntId"), p.get("notitie"));
                return r;
            }
            case "agendaauthorization": {
                JsonArray groups = new JsonArray();
                for (JsonElement g : seed.getAsJsonArray("groups")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.getAsJsonObject().get("id").getAsString());
                    o.addProperty("Omschrijving", g.getAsJsonObject().get("Omschrijving").getAsString());
                    groups.add(o);
                }
                JsonArray all = new JsonArray();
                for (String u : users.keySet()) if (!u.equals(user)) all.add(employee(u));
                r.add("groups", groups);
                r.add("allUsers", all);
                return r;
            }
            case "search": {
                String text = String.valueOf(p.get("text")).toLowerCase(Locale.ROOT);
                JsonArray list = new JsonArray();
                for (JsonObject a : agendas.values()) {
                    boolean typeOk = isEmpty(p.get("agendatype_id")) || a.get("agendatype").getAsString().equals(p.get("agendatype_id"));
                    boolean yearOk = isEmpty(p.get("year")) || a.get("vergaderdatum").getAsString().startsWith(p.get("year"));
                    if (typeOk && yearOk && valueContains(a, text)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("agenda_id", a.get("id").getAsString());
                        o.addProperty("agendatype", typeName(a.get("agendatype").getAsString()));
                        o.addProperty("vergaderdatum", dutchDate(a.get("vergaderdatum").getAsString()));
                        list.add(o);
                    }
                }
                r.add("agendas", list);
                return r;
            }
            case "komendeoverleggen":
            case "voorgaandeoverleggen": {
                // komendeoverleggen: the meetings on the given date; voorgaandeoverleggen: the
                // meetings before it, latest first.
                String date = p.get("vergaderdatum");
                boolean onDate = cmd.equals("komendeoverleggen");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject a : agendas.values()) {
                    int c = a.get("vergaderdatum").getAsString().compareTo(date);
                    if (onDate ? c == 0 : c < 0) found.add(a);
                }
                if (!onDate) Collections.reverse(found);
                JsonArray list = new JsonArray();
                for (JsonObject a : found) {
                    JsonObject m = new JsonObject();
                    JsonObject agenda = agendaJson(a, user);
                    m.add("agenda", agenda);
                    // A meeting of agenda type "-1" is one agenda item: the app reads it as "agendapunt".
                    if (a.get("agendatype").getAsString().equals("-1")) {
                        m.add("agendapunt", agenda.getAsJsonArray("agendapunten").get(0));
                    }
                    StringBuilder names = new StringBuilder();
                    for (JsonObject u : users.values()) names.append(names.length() > 0 ? ", " : "").append(u.get("HeleNaam").getAsString());
                    m.addProperty("medewerkers", names.toString());
                    list.add(m);
                }
                r.add("overleggen", list);
                return r;
            }
            case "fileannotations":
                return fileAnnotations(p.get("filename"), user, r);
            case "addannotation": {
                JsonObject ann = JsonParser.parseString(p.get("annotation")).getAsJsonObject();
                ownAnnotations(p.get("filename"), user).add(ann);
                return r;
            }
            case "modifyannotation": {
                List<JsonObject> own = ownAnnotations(p.get("filename"), user);
                String oldHash = p.get("oldAnnotation") == null || p.get("oldAnnotation").equals("null") ? null
                        : JsonParser.parseString(p.get("oldAnnotation")).getAsJsonObject().get("annotatieHash").getAsString();
                JsonObject replacement = JsonParser.parseString(p.get("newAnnotation")).getAsJsonObject();
                int i = indexOfHash(own, oldHash);
                if (i < 0) own.add(replacement); else own.set(i, replacement);
                return r;
            }
            case "deleteannotation": {
                List<JsonObject> own = ownAnnotations(p.get("filename"), user);
                int i = indexOfHash(own, JsonParser.parseString(p.get("annotation")).getAsJsonObject().get("annotatieHash").getAsString());
                if (i < 0) return status("404");
                own.remove(i);
                return r;
            }
            case "sharefileannotations": {
                shares.computeIfAbsent(p.get("filename"), k -> new HashMap<>()).put(user, new JsonArray[]{
                        JsonParser.parseString(p.get("medewerkerIds")).getAsJsonArray(),
                        JsonParser.parseString(p.get("groupIds")).getAsJsonArray()});
                return r;
            }
            case "getfoldertree": {
                r.add("root", folderJson(root(user), user));
                return r;
            }
            case "getdocumentbyid": {
                if (!documents.containsKey(p.get("documentId"))) return status("404");
                r.add("document", docJson(p.get("documentId"), user));
                return r;
            }
            case "createfolder": {
                JsonObject parent = findFolder(root(user), p.get("parentFolderId"));
                if (parent == null || isEmpty(p.get("folderName"))) return status("400");
                JsonObject folder = new JsonObject();
                folder.addProperty("id", "f" + (nextId++));
                folder.addProperty("FolderNaam", p.get("folderName"));
                folder.addProperty("IsRootFolder", false);
                folder.addProperty("ReadOnly", false);
                folder.add("Documents", new JsonArray());
                folder.add("Folders", new JsonArray());
                parent.getAsJsonArray("Folders").add(folder);
                r.addProperty("folderId", folder.get("id").getAsString());
                return r;
            }
            case "deletefolder": {
                JsonObject root = root(user);
                if (p.get("folderId").equals(root.get("id").getAsString()) || !removeFolder(root, p.get("folderId"))) return status("404");
                return r;
            }
            case "uploadFile": {
                JsonObject folder = findFolder(root(user), p.get("folderId"));
                if (folder == null || file == null) return status("400");
                String id = "d" + (nextId++);
                JsonObject doc = new JsonObject();
                doc.addProperty("document_id", id);
                doc.addProperty("originalId", id.toUpperCase(Locale.ROOT));
                doc.addProperty("document_titel", p.get("filename"));
                doc.addProperty("locatie", p.get("filename"));
                doc.addProperty("volgnummer", folder.getAsJsonArray("Documents").size());
                doc.addProperty("vertrouwelijk", false);
                documents.put(id, doc);
                contents.put(id, file);
                folder.getAsJsonArray("Documents").add(id);
                r.addProperty("documentId", id);
                return r;
            }
            case "deleteDocuments": {
                JsonObject root = root(user);
                for (String id : idList(p.get("documentIds"))) {
                    JsonObject folder = folderOfDocument(root, id);
                    if (folder == null) return status("404");
                    removeId(folder.getAsJsonArray("Documents"), id);
                }
                return r;
            }
            case "moveDocuments": {
                JsonObject root = root(user);
                JsonObject target = findFolder(root, p.get("destinationFolderId"));
                if (target == null) return status("404");
                for (String id : idList(p.get("documentIds"))) {
                    JsonObject folder = folderOfDocument(root, id);
                    if (folder == null) return status("404");
                    removeId(folder.getAsJsonArray("Documents"), id);
                    target.getAsJsonArray("Documents").add(id);
                }
                return r;
            }
            case "renameDocument": {
                JsonObject doc = documents.get(p.get("documentId"));
                if (doc == null || folderOfDocument(root(user), p.get("documentId")) == null || isEmpty(p.get("filename"))) return status("404");
                doc.addProperty("document_titel", p.get("filename"));
                return r;
            }
            case "convertDocuments": {
                // Each document becomes a PDF copy next to it, in the given folder.
                JsonObject root = root(user);
                JsonObject target = findFolder(root, p.get("folderId"));
                if (target == null) return status("404");
                for (String id : idList(p.get("documentIds"))) {
                    JsonObject doc = documents.get(id);
                    if (doc == null) return status("404");
                    String newId = "d" + (nextId++);
                    JsonObject pdf = doc.deepCopy();
                    String name = doc.get("locatie").getAsString();
                    pdf.addProperty("document_id", newId);
                    pdf.addProperty("originalId", newId.toUpperCase(Locale.ROOT));
                    pdf.addProperty("locatie", (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + ".pdf");
                    documents.put(newId, pdf);
                    contents.put(newId, contents.get(id));
                    target.getAsJsonArray("Documents").add(newId);
                }
                return r;
            }
            case "alleparafen": {
                JsonArray list = new JsonArray();
                for (JsonObject s : signings.values()) {
                    JsonObject me = signingUser(s, user);
                    if (me == null) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("InitialingId", s.get("id").getAsString());
                    o.addProperty("AgendaDate", s.get("AgendaDate").getAsString());
                    o.addProperty("Subject", s.get("Subject").getAsString());
                    o.addProperty("DossierOwnerUserId", s.get("DossierOwnerUserId").getAsString());
                    o.addProperty("DossierOwnerName", name(s.get("DossierOwnerUserId").getAsString()));
                    o.addProperty("UserState", me.get("state").getAsInt());
                    o.addProperty("UserRemark", me.get("Remarks").getAsString());
                    o.addProperty("InitialingState", overallState(s));
                    o.addProperty("AgendatypeDescription", s.get("AgendatypeDescription").getAsString());
                    list.add(o);
                }
                r.add("parafen", list);
                return r;
            }
            case "getparaaf": {
                JsonObject s = signings.get(p.get("id"));
                if (s == null || signingUser(s, user) == null) return status("404");
                JsonObject o = new JsonObject();
                o.addProperty("id", s.get("id").getAsString());
                o.addProperty("onderwerp", s.get("Subject").getAsString());
                o.addProperty("datumIn", s.get("datumIn").getAsString());
                o.addProperty("DossierOwnerName", name(s.get("DossierOwnerUserId").getAsString()));
                JsonArray us = new JsonArray();
                for (JsonElement e : s.getAsJsonArray("users")) {
                    JsonObject su = e.getAsJsonObject();
                    JsonObject u = new JsonObject();
                    u.addProperty("Level", su.get("Level").getAsInt());
                    u.addProperty("Id", su.get("Id").getAsString());
                    u.addProperty("Name", name(su.get("Id").getAsString()));
                    u.addProperty("IsCurrentUser", su.get("Id").getAsString().equals(user));
                    u.addProperty("InitialingStateInt", su.get("state").getAsInt());
                    u.add("ProcessData", su.get("ProcessData"));
                    u.addProperty("Remarks", su.get("Remarks").getAsString());
                    us.add(u);
                }
                JsonObject state = new JsonObject();
                state.add("Users", us);
                o.add("State", state);
                JsonObject agenda = agendaJson(agendas.get(s.get("agendaId").getAsString()), user);
                o.add("Agenda", agenda);
                o.add("Agendapunt", item(agenda, s.get("itemId").getAsString()));
                o.addProperty("akkoord", stateOf(s, user) == APPROVED);
                o.addProperty("toelichting", s.get("toelichting").getAsString());
                JsonArray docs = new JsonArray();
                for (JsonElement d : s.getAsJsonArray("documents")) docs.add(docJson(d.getAsString(), user));
                o.add("Documenten", docs);
                r.add("paraaf", o);
                return r;
            }
            case "verwerkparaaf": {
                JsonObject s = signings.get(p.get("id"));
                JsonObject me = s == null ? null : signingUser(s, user);
                if (me == null) return status("404");
                me.addProperty("state", Boolean.parseBoolean(p.get("akkoord")) ? APPROVED : REJECTED);
                me.addProperty("Remarks", p.get("opmerking") == null || p.get("opmerking").equals("null") ? "" : p.get("opmerking"));
                me.addProperty("ProcessData", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                return r;
            }
            case "lists":
                r.add("lists", seed.getAsJsonArray("lists"));
                return r;
            case "reports":
                r.add("reports", seed.getAsJsonObject("reports").has(p.get("listId"))
                        ? seed.getAsJsonObject("reports").get(p.get("listId")) : new JsonArray());
                return r;
            case "report": {
                JsonElement def = seed.getAsJsonObject("reportdefinitions").get(p.get("reportId"));
                if (def == null) return status("404");
                r.add("report", def);
                JsonObject tables = seed.getAsJsonObject("referencetables").getAsJsonObject(p.get("reportId"));
                if (tables != null) {
                    JsonObject filterValues = new JsonObject();
                    JsonArray keys = new JsonArray();
                    for (Map.Entry<String, JsonElement> e : tables.entrySet()) {
                        keys.add(e.getKey());
                        filterValues.add(e.getKey(), e.getValue());
                    }
                    filterValues.add("keys", keys);
                    r.add("filterValues", filterValues);
                }
                return r;
            }
            case "reportdata":
                return reportData(p, r);
            case "listentry":
                return listEntry(p.get("entryId"), r);
            case "getusernotification": {
                for (JsonElement n : seed.getAsJsonArray("notifications")) {
                    if (n.getAsJsonObject().get("id").getAsString().equals(p.get("notificationId"))) {
                        r.add("notification", n);
                        return r;
                    }
                }
                return status("404");
            }
            case "registerdevice": {
                devices.put(p.get("deviceId"), user);
                JsonObject reply = new JsonObject();
                reply.addProperty("code", "100");
                return reply;
            }
            default:
                return status("400");
        }
    }

    private static JsonObject status(String code) {
        JsonObject s = new JsonObject();
        s.addProperty("code", code);
        JsonObject r = new JsonObject();
        r.add("status", s);
        return r;
    }

    /** Whether a value in the JSON (not a key) holds the lower-case text. */
    private static boolean valueContains(JsonElement e, String text) {
        if (e.isJsonObject() || e.isJsonArray()) {
            Iterable<JsonElement> values = e.isJsonArray() ? e.getAsJsonArray() : e.getAsJsonObject().asMap().values();
            for (JsonElement c : values) {
                if (valueContains(c, text)) {
                    return true;
                }
            }
            return false;
        }
        return e.isJsonPrimitive() && e.getAsString().toLowerCase(Locale.ROOT).contains(text);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static String id(JsonElement e, String key) {
        return e.getAsJsonObject().get(key).getAsString();
    }

    private static String dutchDate(String iso) throws ParseException {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(iso));
    }

    /** "[a, b]" (a Java list's text) or a JSON array text. */
    private static List<String> idList(String text) {
        List<String> ids = new ArrayList<>();
        for (String s : String.valueOf(text).replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!s.trim().isEmpty()) ids.add(s.trim());
        }
        return ids;
    }

    private String name(String userId) {
        return users.get(userId).get("HeleNaam").getAsString();
    }

    private JsonObject employee(String userId) {
        JsonObject u = users.get(userId).deepCopy();
        u.remove("password");
        return u;
    }

    private JsonObject docJson(String id, String user) {
        JsonObject doc = documents.get(id).deepCopy();
        String filename = doc.get("locatie").getAsString();
        doc.addProperty("grootte", contents.get(id).length);
        doc.addProperty("annotatie_count", ownAnnotations(filename, user).size());
        int shared = 0;
        for (JsonElement e : sharedWith(filename, user)) shared += e.getAsJsonObject().getAsJsonArray("Annotations").size();
        doc.addProperty("shared_annotatie_count", shared);
        return doc;
    }

    private JsonArray docs(JsonArray ids, String user) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) out.add(docJson(id.getAsString(), user));
        return out;
    }

    private JsonObject agendaJson(JsonObject a, String user) throws ParseException {
        JsonObject o = a.deepCopy();
        o.addProperty("vergaderdatum", dutchDate(a.get("vergaderdatum").getAsString()));
        o.add("bundel", a.get("bundel").isJsonNull() ? JsonNull.INSTANCE : docJson(a.get("bundel").getAsString(), user));
        o.add("medewerker_documenten", docs(a.getAsJsonArray("medewerker_documenten"), user));
        o.add("documenten", docs(a.getAsJsonArray("documenten"), user));
        o.addProperty("agendatypebeschrijving", typeName(a.get("agendatype").getAsString()));
        for (JsonElement e : o.getAsJsonArray("agendapunten")) {
            JsonObject item = e.getAsJsonObject();
            String note = notes.get(user + "|" + a.get("id").getAsString() + "|" + item.get("agendapunt_id").getAsString());
            item.addProperty("notitie", note == null ? "" : note);
            item.add("documenten", docs(item.getAsJsonArray("documenten"), user));
        }
        return o;
    }

    /** The name of an agenda type (null for a type the seed does not have). */
    private String typeName(String typeId) {
        for (JsonElement t : seed.getAsJsonArray("agendatypes")) {
            if (id(t, "agendatype_id").equals(typeId)) return id(t, "agendatype");
        }
        return null;
    }

    private static JsonObject item(JsonObject agenda, String itemId) {
        for (JsonElement e : agenda.getAsJsonArray("agendapunten")) {
            if (id(e, "agendapunt_id").equals(itemId)) return e.getAsJsonObject();
        }
        return null;
    }

    // annotations

    private List<JsonObject> ownAnnotations(String filename, String user) {
        return annotations.computeIfAbsent(filename, k -> new HashMap<>()).computeIfAbsent(user, k -> new ArrayList<>());
    }

    private static int indexOfHash(List<JsonObject> list, String hash) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("annotatieHash").getAsString().equals(hash)) return i;
        }
        return -1;
    }

    private boolean inGroups(JsonArray groupIds, String user) {
        for (JsonElement g : seed.getAsJsonArray("groups")) {
            if (groupIds.contains(g.getAsJsonObject().get("id")) && g.getAsJsonObject().getAsJsonArray("members").toString().contains("\"" + user + "\"")) return true;
        }
        return false;
    }

    /** What other users shared of this file with the user: [{Medewerker, Annotations}]. */
    private JsonArray sharedWith(String filename, String user) {
        JsonArray out = new JsonArray();
        Map<String, JsonArray[]> byOwner = shares.getOrDefault(filename, Collections.emptyMap());
        for (Map.Entry<String, JsonArray[]> e : byOwner.entrySet()) {
            if (e.getKey().equals(user)) continue;
            boolean withMe = e.getValue()[0].toString().contains("\"" + user + "\"") || inGroups(e.getValue()[1], user);
            List<JsonObject> anns = ownAnnotations(filename, e.getKey());
            if (withMe && !anns.isEmpty()) {
                JsonObject o = new JsonObject();
                o.add("Medewerker", employee(e.getKey()));
                JsonArray list = new JsonArray();
                for (JsonObject a : anns) list.add(a);
                o.add("Annotations", list);
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject fileAnnotations(String filename, String user, JsonObject r) {
        JsonArray own = new JsonArray();
        for (JsonObject a : ownAnnotations(filename, user)) own.add(a);
        r.add("annotations", own);
        r.add("sharedAnnotations", sharedWith(filename, user));
        JsonArray[] mine = shares.getOrDefault(filename, Collections.emptyMap()).get(user);
        r.add("sharedWithUserList", mine == null ? new JsonArray() : mine[0]);
        r.add("sharedWithGroupList", mine == null ? new JsonArray() : mine[1]);
        return r;
    }

    // folders

    private JsonObject root(String user) {
        return folderRoots.computeIfAbsent(user, u -> {
            JsonObject root = new JsonObject();
            root.addProperty("id", "f" + (nextId++));
            root.addProperty("FolderNaam", "Mijn documenten");
            root.addProperty("IsRootFolder", true);
            root.addProperty("ReadOnly", false);
            root.add("Documents", new JsonArray());
            root.add("Folders", new JsonArray());
            return root;
        });
    }

    private JsonObject folderJson(JsonObject folder, String user) {
        JsonObject o = folder.deepCopy();
        o.add("Documents", docs(folder.getAsJsonArray("Documents"), user));
        JsonArray subs = new JsonArray();
        for (JsonElement f : folder.getAsJsonArray("Folders")) subs.add(folderJson(f.getAsJsonObject(), user));
        o.add("Folders", subs);
        return o;
    }

    private static JsonObject findFolder(JsonObject folder, String id) {
        if (folder.get("id").getAsString().equals(id)) return folder;
        for (JsonElement f : folder.getAsJsonArray("Folders")) {
            JsonObject found = findFolder(f.getAsJsonObject(), id);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean removeFolder(JsonObject folder, String id) {
        JsonArray subs = folder.getAsJsonArray("Folders");
        for (int i = 0; i < subs.size(); i++) {
            if (id(subs.get(i), "id").equals(id)) {
                subs.remove(i);
                return true;
            }
            if (removeFolder(subs.get(i).getAsJsonObject(), id)) return true;
        }
        return false;
    }

    private static JsonObject folderOfDocument(JsonObject folder, String docId) {
        for (JsonElement d : folder.getAsJsonArray("Documents")) if (d.getAsString().equals(docId)) return folder;
        for (JsonElement f : folder.getAsJsonArray("Folders")) {
            JsonObject found = folderOfDocument(f.getAsJsonObject(), docId);
            if (found != null) return found;
        }
        return null;
    }

    private static void removeId(JsonArray ids, String id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsString().equals(id)) {
                ids.remove(i);
                return;
            }
        }
    }

    // item signings

    private static JsonObject signingUser(JsonObject s, String user) {
        for (JsonElement u : s.getAsJsonArray("users")) if (id(u, "Id").equals(user)) return u.getAsJsonObject();
        return null;
    }

    private static int stateOf(JsonObject s, String user) {
        JsonObject me = signingUser(s, user);
        return me == null ? 0 : me.get("state").getAsInt();
    }

    /** Rejected when anyone rejected, approved when all approved, else waiting. */
    private static int overallState(JsonObject s) {
        boolean all = true;
        for (JsonElement u : s.getAsJsonArray("users")) {
            int st = u.getAsJsonObject().get("state").getAsInt();
            if (st == REJECTED) return REJECTED;
            all &= st == APPROVED;
        }
        return all ? APPROVED : WAITING;
    }

    // lists

    private JsonArray fields(String reportId) {
        return seed.getAsJsonObject("reportdefinitions").getAsJsonObject(reportId).getAsJsonArray("Fields");
    }

    private int column(String reportId, String fieldName) {
        JsonArray fields = fields(reportId);
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getAsJsonObject().getAsJsonObject("Field").get("Name").getAsString().equals(fieldName)) return i;
        }
        return -1;
    }

    private JsonObject reportData(Map<String, String> p, JsonObject r) {
        String reportId = p.get("reportId");
        JsonArray rows = seed.getAsJsonObject("reportrows").getAsJsonArray(reportId);
        if (rows == null) return status("404");
        String search = String.valueOf(p.get("searchText")).toLowerCase(Locale.ROOT);
        JsonObject conditions = isEmpty(p.get("conditions")) ? new JsonObject() : JsonParser.parseString(p.get("conditions")).getAsJsonObject();
        List<JsonArray> selected = new ArrayList<>();
        for (JsonElement row : rows) {
            JsonArray cells = row.getAsJsonObject().getAsJsonArray("cells");
            boolean ok = isEmpty(p.get("searchText")) || cells.toString().toLowerCase(Locale.ROOT).contains(search);
            for (Map.Entry<String, JsonElement> c : conditions.entrySet()) {
                int col = column(reportId, c.getKey());
                ok &= col >= 0 && matches(cells.get(col).getAsString(), c.getValue());
            }
            if (ok) selected.add(cells);
        }
        final int sortCol = column(reportId, String.valueOf(p.get("sortField")));
        if (sortCol >= 0) {
            Comparator<JsonArray> byCol = Comparator.comparing(c -> c.get(sortCol).getAsString());
            selected.sort("0".equals(p.get("sortAscending")) ? byCol.reversed() : byCol);
        }
        int size = Integer.parseInt(p.get("pageSize"));
        int from = Integer.parseInt(p.get("pageNumber")) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(selected.size(), from + size); i++) page.add(selected.get(i));
        JsonObject data = new JsonObject();
        data.add("rows", page);
        r.add("data", data);
        return r;
    }

    /**
     * A condition is a value (equal) or a list of {operator, value} with "=", ">=" or "<="; values
     * compare as text, so ISO dates compare by date (a date matches a "yyyy-MM-dd HH:mm" cell).
     */
    private static boolean matches(String cell, JsonElement condition) {
        if (!condition.isJsonArray()) return cell.equals(condition.getAsString());
        for (JsonElement e : condition.getAsJsonArray()) {
            String op = e.getAsJsonObject().get("operator").getAsString();
            String value = e.getAsJsonObject().get("value").getAsString();
            String head = cell.length() > value.length() ? cell.substring(0, value.length()) : cell;
            int c = head.compareTo(value);
            if (op.equals("=") ? !(cell.equals(value) || cell.startsWith(value + " ")) : op.equals(">=") ? c < 0 : op.equals("<=") ? c > 0 : !cell.contains(value)) return false;
        }
        return true;
    }

    private JsonObject listEntry(String entryId, JsonObject r) {
        for (Map.Entry<String, JsonElement> report : seed.getAsJsonObject("reportrows").entrySet()) {
            for (JsonElement row : report.getValue().getAsJsonArray()) {
                if (!id(row, "entryId").equals(entryId)) continue;
                JsonArray cells = row.getAsJsonObject().getAsJsonArray("cells");
                JsonArray fields = fields(report.getKey());
                JsonArray values = new JsonArray();
                for (int i = 0; i < fields.size(); i++) {
                    JsonObject value = new JsonObject();
                    value.addProperty("Index", 0);
                    value.addProperty("Value", cells.get(i).getAsString());
                    JsonArray vs = new JsonArray();
                    vs.add(value);
                    JsonObject fv = new JsonObject();
                    fv.add("Values", vs);
                    fv.add("ListField", fields.get(i).getAsJsonObject().get("Field"));
                    values.add(fv);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("Id", entryId);
                entry.add("List", seed.getAsJsonObject("reportdefinitions").getAsJsonObject(report.getKey()).get("List"));
                entry.add("Values", values);
                entry.add("DisplayValues", new JsonObject());
                r.add("entry", entry);
                return r;
            }
        }
        return status("404");
    }
}
