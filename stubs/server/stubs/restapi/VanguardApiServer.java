// Stands in for the Vanguard REST API (the company's server) for the Robolectric tests and the example: a small HTTP
// server on 127.0.0.1 that answers the paths the SDK calls from its own state (registered users, tokens it issued,
// devices, settings, uploaded journeys, badges). The licence check (driver/apikey) always refuses.
package stubs.restapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests run on a daemon thread pool: handle splits the path with ROUTE into a prefix and a
 * path, then routes the request and records it in received while holding the server's monitor. The
 * synchronized test controls take the same lock, so all state is read and changed under one lock.
 * Every known path except token and apikey first passes authenticate, and a refresh grant issues a
 * new access token under the same refresh string. Bad bodies answer 400, other runtime failures
 * 500 and unknown paths 404. getsettings returns only settings changed after the caller's
 * timestamp, and badges/get sends definitions only when they changed after it.
 */
public final class VanguardApiServer implements AutoCloseable {
    /** resultcode that tells the SDK the account is deactivated (SdkSetting.USER_DEACTIVATE_CODE default). */
    public static final int USER_DEACTIVATED = -27;
    /** Service paths under /driver/ or /<prefix>/sdk/driver/; the token endpoint under /oauth2/v1/ or /<prefix>/sdk/oauth2/. */
    private static final Pattern ROUTE = Pattern.compile("^/(?:([^/]+)/sdk/(?:driver/(.+)|oauth2/(token))|driver/(.+)|oauth2/v1/(token))$");
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter UTC_ZONED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);

    /** One request as received; path is the part after the driver/oauth2 base ("user/me", "apikey", "token"). */
    public record Received(String method, String prefix, String path, Map<String, String> query,
                           Map<String, List<String>> headers, byte[] body, int status) {
        public String header(String name) {
            return headers.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name))
                    .map(e -> e.getValue().get(0)).findFirst().orElse(null);
        }

        public String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    /** A JSON body the server kept (settings pings, invalid-journey reports), with who sent it. */
    public record Posted(String username, String deviceId, JsonObject body) {}

    /** An uploaded file (upload?ft=&fn=&md5=); csv is the decoded text, null if it could not be read (encrypted). */
    public record Upload(String username, int fileType, String fileName, String md5, byte[] bytes, String csv) {}

    /** A device/log upload: the logDetails JSON part and the logFile part. */
    public record LogUpload(String username, JsonObject details, String fileName, byte[] file) {}

    public record Badge(int id, int type, List<Double> levels) {
        public static final int TOTAL_DISTANCE = 1, JOURNEY_COUNT = 2, LONGEST_JOURNEY = 3;
    }

    public static final class User {
        public final long id;
        public final String username, telematicsId;
        public String password, firstname, surname, email, region, postcode, pushToken, pushTokenType;
        public boolean deactivated, cancelled;
        public final List<JsonObject> vehicles = new ArrayList<>();

        User(long id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.telematicsId = UUID.randomUUID().toString();
            this.email = username.contains("@") ? username : username + "@example.com";
        }
    }

    private static final class Token {
        String access, refresh, deviceId;
        User user;
        long expiresAt;
        boolean revoked;
    }

    private record Reply(int status, String body, Map<String, String> headers) {}

    private record Part(String filename, byte[] data) {}

    private static final class Bad extends RuntimeException {
        Bad(String message) { super(message); }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;
    private final byte[] signingKey = new byte[32];

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, JsonElement> settings = new LinkedHashMap<>();
    private final Map<String, Long> settingChanged = new HashMap<>();
    private final Map<Integer, Badge> badges = new TreeMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<Long, Integer> roles = new LinkedHashMap<>();
    private final List<Posted> pings = new ArrayList<>(), invalidReports = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<LogUpload> logs = new ArrayList<>();
    private final List<UploadedJourney> journeys = new ArrayList<>();
    private final List<Received> received = new ArrayList<>();
    private int tokenLifetimeSeconds = 3600;
    private long lastSettingChange, badgesChanged, nextJourneyId = 1001, nextUserId = 1, nextVehicleId = 1;

    private VanguardApiServer() throws IOException {
        new SecureRandom().nextBytes(signingKey);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vanguard-api-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // what the company's server hands out before a test changes it (the SDK's own defaults)
        putSetting("collecttrips", true);
        putSetting("minjourneyduration", 60);
        putSetting("minjourneydistance", 1000);
        putSetting("minjourneyspeed", 5);
        putSetting("minjourneypulsescount", 3);
        putSetting("autostoptime", 120);
        putSetting("sendsettingspingintervalsecs", 7200);
        putSetting("adnaenabled", false);
        putSetting("adnapostthreshold", false);
        defineBadge(1, Badge.TOTAL_DISTANCE, 10_000);
        defineBadge(2, Badge.JOURNEY_COUNT, 1);
        defineBadge(3, Badge.JOURNEY_COUNT, 10);
        http.start();
    }

    public static VanguardApiServer start() {
        try {
            return new VanguardApiServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL to give Vanguard.initialize, "http://127.0.0.1:<port>". */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    @Override
    public void close() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- test controls and state

    public synchronized User registerUser(String username, String password) {
        if (users.containsKey(username)) throw new IllegalArgumentException("User exists: " + username);
        User u = new User(nextUserId++, username, password);
        users.put(username, u);
        return u;
    }

    public synchronized User user(String username) { return users.get(username); }

    /** expires_in of the tokens issued from now on (0 or a few seconds gives short-lived tokens). */
    public synchronized void setTokenLifetime(int seconds) { tokenLifetimeSeconds = seconds; }

    /** The user's access tokens issued so far are treated as expired (401 invalid_token); refresh still works. */
    public synchronized void expireAccessTokens(String username) {
        accessTokens.values().stream().filter(t -> t.user.username.equals(username)).forEach(t -> t.expiresAt = 0);
    }

    /** The user's tokens issued so far are revoked: calls answer 401/400 with X-AuthNextActionCode: 1 and access_denied. */
    public synchronized void revokeTokens(String username) {
        accessTokens.values().stream().filter(t -> t.user.username.equals(username)).forEach(t -> t.revoked = true);
    }

    /** From now on getsettings and upload answer resultcode USER_DEACTIVATED for this user. */
    public synchronized void deactivate(String username) { users.get(username).deactivated = true; }

    public synchronized void putSetting(String name, Object value) {
        settings.put(name, gson.toJsonTree(value));
        lastSettingChange = Math.max(System.currentTimeMillis(), lastSettingChange + 1);
        settingChanged.put(name, lastSettingChange);
    }

    public synchronized Map<String, JsonElement> settings() { return new LinkedHashMap<>(settings); }

    public synchronized void defineBadge(int id, int type, double... levels) {
        badges.put(id, new Badge(id, type, Arrays.stream(levels).boxed().toList()));
        badgesChanged = Math.max(System.currentTimeMillis(), badgesChanged + 1);
    }

    public synchronized Map<Integer, Badge> badges() { return new TreeMap<>(badges); }

    /** Adds a vehicle to the user's account (driver/users/me/vehicles); returns its id. */
    public synchronized int addVehicle(String username, String make, String model, String manufacturedYear, String licensePlateNo) {
        JsonObject v = new JsonObject();
        int id = (int) nextVehicleId++;
        v.addProperty("id", id);
        v.addProperty("make", make);
        v.addProperty("model", model);
        v.addProperty("manufacturedYear", manufacturedYear);
        v.addProperty("licensePlateNo", licensePlateNo);
        v.addProperty("vehicleUUID", UUID.randomUUID().toString());
        users.get(username).vehicles.add(v);
        return id;
    }

    public synchronized List<Received> requests() { return List.copyOf(received); }

    public synchronized List<Received> requests(String path) {
        return received.stream().filter(r -> r.path().equals(path)).toList();
    }

    /** Devices by deviceid: the last device/update body merged over earlier ones, plus "username" and push token. */
    public synchronized Map<String, JsonObject> devices() { return new LinkedHashMap<>(devices); }

    public synchronized List<Posted> pings() { return List.copyOf(pings); }

    public synchronized List<Posted> invalidReports() { return List.copyOf(invalidReports); }

    /** journey/setrole: phoneJourneyId to journeyUserRole. */
    public synchronized Map<Long, Integer> roles() { return new LinkedHashMap<>(roles); }

    public synchronized List<Upload> uploads() { return List.copyOf(uploads); }

    public synchronized List<LogUpload> logs() { return List.copyOf(logs); }

    public synchronized List<UploadedJourney> journeys(String username) { return journeysOf(username); }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Matcher m = ROUTE.matcher(ex.getRequestURI().getPath());
            boolean known = m.matches();
            String prefix = known && m.group(1) != null ? m.group(1) : "";
            String path = !known ? ex.getRequestURI().getPath()
                    : m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            Reply reply;
            synchronized (this) {
                try {
                    reply = known ? route(ex.getRequestMethod(), path, query, ex.getRequestHeaders(), body)
                            : fail(404, "Unknown path " + path);
                } catch (Bad e) {
                    reply = fail(400, e.getMessage());
                } catch (RuntimeException e) {
                    reply = fail(500, String.valueOf(e));
                }
                Map<String, List<String>> headers = new LinkedHashMap<>();
                ex.getRequestHeaders().forEach((k, v) -> headers.put(k, List.copyOf(v)));
                received.add(new Received(ex.getRequestMethod(), prefix, path, query, headers, body, reply.status()));
            }
            reply.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.getResponseHeaders().add("Cache-Control", "no-store");
            if (reply.body() == null) {
                ex.sendResponseHeaders(reply.status(), -1);
            } else {
                byte[] out = reply.body().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(reply.status(), out.length);
                ex.getResponseBody().write(out);
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> q, Headers h, byte[] body) {
        if (path.equals("token")) return "POST".equals(method) ? token(form(new String(body, StandardCharsets.UTF_8))) : fail(405, "POST only");
        if (path.equals("apikey")) return apiKey(h);
        Object auth = authenticate(h);
        if (auth instanceof Reply refused) return refused;
        Token s = (Token) auth;
        User u = s.user;
        switch (method + " " + path) {
            case "GET user/me":
                return ok(profile(u));
            case "POST user/logout":
                accessTokens.values().removeIf(t -> t.refresh.equals(s.refresh));
                refreshTokens.remove(s.refresh);
                return ok(result(1, "Logged out"));
            case "POST users/me/cancel_driver":
                u.cancelled = true;
                accessTokens.values().removeIf(t -> t.user == u);
                refreshTokens.values().removeIf(t -> t.user == u);
                return ok(result(1, "Driver cancelled"));
            case "POST user/deactivate":
                json(body);
                u.deactivated = true;
                return ok(result(1, "User deactivated"));
            case "POST device/update": {
                JsonObject d = json(body);
                String id = d.has("deviceid") ? d.get("deviceid").getAsString() : s.deviceId;
                if (id == null) return ok(result(0, "Missing deviceid"));
                JsonObject device = devices.computeIfAbsent(id, k -> new JsonObject());
                d.entrySet().forEach(e -> device.add(e.getKey(), e.getValue()));
                device.addProperty("username", u.username);
                return ok(result(1, "Device updated"));
            }
            case "POST device/getsettings":
                return getSettings(u, json(body));
            case "POST devices/current/events/settingsping":
                pings.add(new Posted(u.username, s.deviceId, json(body)));
                return new Reply(204, null, Map.of());
            case "POST user/updatepush": {
                JsonObject p = json(body);
                if (!p.has("pushtoken")) return ok(result(0, "Missing pushtoken"));
                u.pushToken = p.get("pushtoken").getAsString();
                u.pushTokenType = p.has("pushTokenType") ? p.get("pushTokenType").getAsString() : null;
                JsonObject device = s.deviceId == null ? null : devices.get(s.deviceId);
                if (device != null) {
                    device.addProperty("pushtoken", u.pushToken);
                    device.addProperty("pushTokenType", u.pushTokenType);
                }
                return ok(result(1, "Push token updated"));
            }
            case "GET user/me/notifications": {
                JsonObject n = new JsonObject();
                n.addProperty("journeysPendingConfirm", journeysOf(u.username).stream().filter(j -> role(j) < 5).count());
                JsonObject o = new JsonObject();
                o.add("notifications", n);
                return ok(o);
            }
            case "POST badges/get":
                return getBadges(u, json(body));
            case "GET users/me/vehicles":
                return ok(gson.toJsonTree(u.vehicles));
            case "GET user/me/stats":
                return ok(stats(u, q.getOrDefault("stats", "")));
            case "GET user/me/driverscore":
                return driverScore(u);
            case "GET user/me/journeys":
                return ok(journeyList(u, q));
            case "GET user/me/badges":
                return ok(userBadges(u));
            case "POST journey/reportinvalid": {
                JsonObject r = json(body);
                if (!r.has("phoneJourneyId")) return ok(result(0, "Missing phoneJourneyId"));
                invalidReports.add(new Posted(u.username, s.deviceId, r));
                return ok(result(1, "Invalid journey recorded"));
            }
            case "POST journey/setrole": {
                JsonObject r = json(body);
                if (!r.has("phoneJourneyId") || !r.has("journeyUserRole")) return ok(result(0, "Missing phoneJourneyId or journeyUserRole"));
                roles.put(r.get("phoneJourneyId").getAsLong(), r.get("journeyUserRole").getAsInt());
                return ok(result(1, "Journey role set"));
            }
            case "POST upload":
                return upload(u, q, multipart(h, body).get("file"));
            case "POST device/log": {
                Map<String, Part> parts = multipart(h, body);
                Part details = parts.get("logDetails"), file = parts.get("logFile");
                if (details == null || file == null) return fail(400, "Expected logDetails and logFile parts");
                logs.add(new LogUpload(u.username, json(details.data()), file.filename(), file.data()));
                return new Reply(204, null, Map.of());
            }
        }
        if (method.equals("GET") && path.startsWith("users/me/journeys/")) {
            String id = path.substring("users/me/journeys/".length());
            return journeysOf(u.username).stream().filter(j -> String.valueOf(j.id).equals(id)).findFirst()
                    .map(j -> ok(j.details())).orElse(fail(404, "No journey " + id));
        }
        if (method.equals("GET") && path.matches("user/me/leaderboard/[^/]+/[^/]+")) {
            return leaderboard(u, path.substring(path.lastIndexOf('/') + 1), q);
        }
        return fail(404, "Unknown path " + method + " " + path);
    }

    // ---------------------------------------------------------------- OAuth and the licence check

    private Reply token(Map<String, String> f) {
        String grant = f.get("grant_type");
        if ("password".equals(grant)) {
            User u = users.get(f.get("username"));
            if (u == null || u.cancelled || !Objects.equals(u.password, f.get("password"))) {
                return oauthError(400, "invalid_grant", "Invalid username or password", false);
            }
            return issue(u, f.get("device_id"), jwt(u));
        }
        if ("refresh_token".equals(grant)) {
            Token old = refreshTokens.get(f.get("refresh_token"));
            if (old == null) return oauthError(400, "invalid_grant", "Unknown refresh token", false);
            if (old.revoked) return oauthError(400, "access_denied", "Refresh token revoked", true);
            return issue(old.user, f.getOrDefault("device_id", old.deviceId), old.refresh);
        }
        return oauthError(400, "unsupported_grant_type", "Unsupported grant_type " + grant, false);
    }

    private Reply issue(User u, String deviceId, String refresh) {
        Token t = new Token();
        t.access = UUID.randomUUID().toString().replace("-", "");
        t.refresh = refresh;
        t.user = u;
        t.deviceId = deviceId;
        t.expiresAt = System.currentTimeMillis() + tokenLifetimeSeconds * 1000L;
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.access);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", tokenLifetimeSeconds);
        o.addProperty("refresh_token", t.refresh);
        o.addProperty("scope", "DRV");
        return ok(o);
    }

    /** Refresh token as a signed JWT whose payload carries "telematicsId" (read by VGDTelematicsId.fromRefreshToken). */
    private String jwt(User u) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", u.username);
        payload.addProperty("telematicsId", u.telematicsId);
        payload.addProperty("jti", UUID.randomUUID().toString());
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(gson.toJson(payload).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The token behind "Authorization: Bearer <access token>", or the 401 Reply refusing the call. */
    private Object authenticate(Headers h) {
        String a = h.getFirst("Authorization");
        Token t = a != null && a.regionMatches(true, 0, "Bearer ", 0, 7) ? accessTokens.get(a.substring(7).trim()) : null;
        if (t == null) return oauthError(401, "invalid_token", a == null ? "Missing bearer token" : "Unknown access token", false);
        if (t.revoked) return oauthError(401, "access_denied", "Access revoked", true);
        if (t.expiresAt <= System.currentTimeMillis()) return oauthError(401, "invalid_token", "Access token expired", false);
        return t;
    }

    /** Licence check: this stand-in holds no valid API key, so every key is refused. */
    private Reply apiKey(Headers h) {
        boolean sent = h.getFirst("X-Api-Key") != null;
        JsonObject o = result(0, sent ? "API key not recognised" : "Missing API key");
        o.addProperty("error", sent ? "invalid_api_key" : "missing_api_key");
        return new Reply(sent ? 403 : 401, gson.toJson(o), Map.of());
    }

    private Reply oauthError(int status, String error, String description, boolean forceLogout) {
        JsonObject o = result(0, description);
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        Map<String, String> headers = new LinkedHashMap<>();
        if (status == 401) headers.put("WWW-Authenticate", "Bearer error=\"" + error + "\"");
        if (forceLogout) headers.put("X-AuthNextActionCode", "1");
        return new Reply(status, gson.toJson(o), headers);
    }

    // ---------------------------------------------------------------- answers worked out from the state

    private JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("loginId", u.username);
        o.addProperty("telematicsid", u.telematicsId);
        o.addProperty("firstname", u.firstname);
        o.addProperty("surname", u.surname);
        o.addProperty("email", u.email);
        o.addProperty("region", u.region);
        o.addProperty("postcode", u.postcode);
        return o;
    }

    private Reply getSettings(User u, JsonObject request) {
        if (u.deactivated) return ok(result(USER_DEACTIVATED, "User deactivated"));
        long since = utc(request.has("timestamp") ? request.get("timestamp").getAsString() : null);
        JsonObject s = new JsonObject();
        s.addProperty("timestamp", UTC.format(Instant.ofEpochMilli(lastSettingChange)));
        settings.forEach((k, v) -> {
            if (settingChanged.get(k) > since) s.add(k, v);
        });
        JsonObject o = result(1, "OK");
        o.add("settings", s);
        return ok(o);
    }

    private Reply upload(User u, Map<String, String> q, Part file) {
        if (u.deactivated) return ok(result(USER_DEACTIVATED, "User deactivated"));
        if (file == null) return ok(result(0, "Missing file part"));
        String md5;
        try {
            md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file.data())));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        if (!md5.equalsIgnoreCase(q.getOrDefault("md5", ""))) return ok(result(0, "MD5 mismatch"));
        int fileType = Integer.parseInt(q.getOrDefault("ft", "0"));
        String csv = UploadedJourney.decode(file.data());
        uploads.add(new Upload(u.username, fileType, q.get("fn"), md5, file.data(), csv));
        UploadedJourney j = fileType == 1 && csv != null ? UploadedJourney.parse(nextJourneyId, u.username, csv) : null;
        if (j != null && journeysOf(u.username).stream().noneMatch(o -> o.phoneJourneyId == j.phoneJourneyId)) {
            journeys.add(j);
            nextJourneyId++;
        }
        return ok(result(1, "File received"));
    }

    private int role(UploadedJourney j) { return roles.getOrDefault(j.phoneJourneyId, j.csvRole); }

    private List<UploadedJourney> journeysOf(String username) {
        return journeys.stream().filter(j -> j.username.equals(username))
                .sorted(Comparator.comparing(j -> j.start().time().toInstant())).toList();
    }

    /** Journeys that count for score, statistics and badges: not marked as driven by someone else (roles 15 and up). */
    private List<UploadedJourney> driven(User u) {
        return journeysOf(u.username).stream().filter(j -> role(j) < 15).toList();
    }

    private Double driverScore(List<UploadedJourney> js) {
        if (js.isEmpty()) return null;
        return UploadedJourney.score(js.stream().mapToInt(j -> j.hardBrakes.size()).sum(), js.stream().mapToDouble(j -> j.distanceMeters).sum(),
                js.stream().mapToLong(j -> j.nightSeconds).sum(), js.stream().mapToLong(j -> j.durationSeconds).sum());
    }

    private JsonArray stats(User u, String wanted) {
        List<UploadedJourney> js = driven(u);
        JsonArray out = new JsonArray();
        for (String key : wanted.split(",")) {
            if (key.isBlank()) continue;
            int k = Integer.parseInt(key.trim());
            Double score = driverScore(js);
            double value = switch (k) {
                case 1 -> score == null ? -99 : score / 100;
                case 2 -> js.stream().mapToDouble(j -> j.distanceMeters).sum();
                case 5 -> js.stream().map(j -> j.start().time().toLocalDate()).distinct().count();
                case 6 -> js.size();
                default -> -99; // "N/A" for a statistic this server does not keep
            };
            JsonObject s = new JsonObject();
            s.addProperty("key", k);
            s.addProperty("value", value);
            out.add(s);
        }
        return out;
    }

    private Reply driverScore(User u) {
        List<UploadedJourney> js = driven(u);
        if (js.isEmpty()) return fail(404, "No score yet");
        int brakes = js.stream().mapToInt(j -> j.hardBrakes.size()).sum();
        double metres = js.stream().mapToDouble(j -> j.distanceMeters).sum();
        long night = js.stream().mapToLong(j -> j.nightSeconds).sum(), duration = js.stream().mapToLong(j -> j.durationSeconds).sum();
        JsonObject d = new JsonObject();
        d.addProperty("driverScore", driverScore(js));
        d.addProperty("adjHardBraking", brakes * 100_000.0 / Math.max(metres, 1000));
        d.addProperty("nightTimeDriving", duration == 0 ? 0 : (double) night / duration);
        d.addProperty("uiPctAdjHardBraking", UploadedJourney.brakingPct(brakes, metres));
        d.addProperty("uiPctNightTimeDriving", UploadedJourney.nightPct(night, duration));
        JsonObject o = new JsonObject();
        o.addProperty("scoreType", "TD02");
        o.addProperty("subScoreType", "TD02");
        o.addProperty("uiDriverScore", driverScore(js));
        o.addProperty("createDate", UTC.format(js.get(js.size() - 1).end().time().toInstant()));
        o.add("scoreDetails", d);
        return ok(o);
    }

    private JsonArray journeyList(User u, Map<String, String> q) {
        boolean local = !"UTC".equalsIgnoreCase(q.getOrDefault("date_type", "Local"));
        LocalDate from = q.containsKey("start_date") ? LocalDate.parse(q.get("start_date")) : LocalDate.MIN;
        LocalDate to = q.containsKey("end_date") ? LocalDate.parse(q.get("end_date")) : LocalDate.MAX;
        List<UploadedJourney> js = new ArrayList<>(journeysOf(u.username));
        Collections.reverse(js); // newest first
        JsonArray out = new JsonArray();
        js.stream().filter(j -> {
                    LocalDate d = local ? j.start().time().toLocalDate() : j.start().time().withOffsetSameInstant(ZoneOffset.UTC).toLocalDate();
                    return !d.isBefore(from) && !d.isAfter(to);
                })
                .limit(Long.parseLong(q.getOrDefault("max_results", String.valueOf(Integer.MAX_VALUE))))
                .forEach(j -> out.add(j.metadata(Boolean.parseBoolean(q.getOrDefault("return_polyline", "false")))));
        return out;
    }

    private Reply leaderboard(User me, String metric, Map<String, String> q) {
        if (!metric.equals("Score")) return fail(404, "No leaderboard " + metric);
        Map<User, Double> values = new LinkedHashMap<>();
        for (User u : users.values()) {
            List<UploadedJourney> js = driven(u);
            if (!u.cancelled && !js.isEmpty()) {
                values.put(u, driverScore(js));
            }
        }
        List<User> ranked = values.keySet().stream().sorted(Comparator.comparing((User x) -> values.get(x)).reversed()).toList();
        JsonArray top = new JsonArray(), around = new JsonArray();
        int tops = Integer.parseInt(q.getOrDefault("max_top_results", "10")), near = Integer.parseInt(q.getOrDefault("max_neighbour_results", "2"));
        int mine = ranked.indexOf(me);
        JsonObject myRank = null;
        for (int i = 0; i < ranked.size(); i++) {
            User u = ranked.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("telematicsId", u.telematicsId);
            r.addProperty("userId", u.id);
            r.addProperty("leaderboardAlias", u.firstname != null ? u.firstname : u.username);
            r.addProperty("region", u.region);
            r.addProperty("Rank", i + 1);
            r.addProperty("topPercentage", (i + 1) * 100f / ranked.size());
            r.addProperty("Value", values.get(u).floatValue());
            r.addProperty("Name", u.firstname == null ? u.username : (u.firstname + " " + Objects.toString(u.surname, "")).trim());
            r.addProperty("isUser", u == me);
            if (i < tops) top.add(r);
            if (mine >= 0 && Math.abs(i - mine) <= near) around.add(r);
            if (u == me) myRank = r;
        }
        JsonObject o = new JsonObject();
        o.add("TopRanks", top);
        o.add("UserRanks", around);
        o.add("UserRank", myRank);
        o.addProperty("LeaderboardSize", ranked.size());
        return ok(o);
    }

    /** A badge's progress over the user's journeys in order, and the journey that reached its last level so far. */
    private Map.Entry<Double, UploadedJourney> progress(Badge b, User u) {
        double value = 0;
        UploadedJourney reached = null;
        for (UploadedJourney j : driven(u)) {
            double before = value;
            value = switch (b.type()) {
                case Badge.TOTAL_DISTANCE -> value + j.distanceMeters;
                case Badge.JOURNEY_COUNT -> value + 1;
                case Badge.LONGEST_JOURNEY -> Math.max(value, j.distanceMeters);
                default -> value;
            };
            for (double level : b.levels()) {
                if (before < level && value >= level) reached = j;
            }
        }
        return new AbstractMap.SimpleEntry<>(value, reached);
    }

    private Reply getBadges(User u, JsonObject request) {
        String ts = request.has("latestBadgeTimestamp") ? request.get("latestBadgeTimestamp").getAsString() : "0";
        JsonArray definitions = new JsonArray(), progress = new JsonArray();
        boolean changed = badgesChanged > ("0".equals(ts) ? 0 : utc(ts));
        for (Badge b : badges.values()) {
            if (changed) {
                JsonObject d = new JsonObject();
                d.addProperty("BadgeID", b.id());
                d.addProperty("BadgeType", b.type());
                d.addProperty("IsImperial", false);
                d.add("BadgeDependencies", new JsonArray());
                d.add("BadgeLevels", gson.toJsonTree(b.levels()));
                definitions.add(d);
            }
            Map.Entry<Double, UploadedJourney> p = progress(b, u);
            JsonObject o = new JsonObject();
            o.addProperty("BadgeID", b.id());
            o.addProperty("Progress", p.getKey());
            if (p.getValue() != null) {
                o.addProperty("LastLevelJourneyID", p.getValue().phoneJourneyId);
                o.addProperty("LastLevelAchievedDTM", UTC.format(p.getValue().end().time().toInstant()));
            }
            progress.add(o);
        }
        JsonObject o = result(1, "OK");
        o.addProperty("badgeDefinitionsTimestamp", UTC.format(Instant.ofEpochMilli(badgesChanged)));
        o.add("badgeDefinitions", definitions);
        o.add("badgeProgress", progress);
        return ok(o);
    }

    private JsonArray userBadges(User u) {
        JsonArray out = new JsonArray();
        for (Badge b : badges.values()) {
            Map.Entry<Double, UploadedJourney> p = progress(b, u);
            double top = b.levels().isEmpty() ? 0 : b.levels().get(b.levels().size() - 1);
            JsonObject o = new JsonObject();
            o.addProperty("BadgeID", b.id());
            o.addProperty("BadgeType", b.type());
            o.addProperty("Progress", p.getKey());
            o.addProperty("PctComplete", top <= 0 ? 100 : (int) Math.min(100, p.getKey() * 100 / top));
            if (p.getValue() != null) {
                o.addProperty("LastLevelJourneyID", p.getValue().id);
                o.addProperty("LastLevelSourceJourneyId", p.getValue().phoneJourneyId);
                o.addProperty("LastLevelAchievedDTM", UTC_ZONED.format(p.getValue().end().time().toInstant()));
            }
            o.add("BadgeLevels", gson.toJsonTree(b.levels()));
            o.add("BadgeDependencies", new JsonArray());
            o.addProperty("IsImperial", false);
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultcode", code);
        o.addProperty("resultmessage", message);
        return o;
    }

    private Reply ok(JsonElement body) { return new Reply(200, gson.toJson(body), Map.of()); }

    private Reply fail(int status, String message) { return new Reply(status, gson.toJson(result(0, message)), Map.of()); }

    /** A JSON object body (gzip-compressed bodies, as HTTPUtils sends with compressData, are unpacked). */
    private static JsonObject json(byte[] body) {
        try {
            if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.isBlank()) throw new Bad("Expected a JSON body");
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw e instanceof Bad bad ? bad : new Bad("Invalid JSON body: " + e.getMessage());
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** 0 for "0", null or a time that does not read as yyyy-MM-dd'T'HH:mm:ss.SSS (UTC). */
    private static long utc(String s) {
        try {
            return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, Part> multipart(Headers h, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(Objects.toString(h.getFirst("Content-Type"), ""));
        if (!b.find()) throw new Bad("Expected a multipart body");
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
