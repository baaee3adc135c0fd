package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own server (QuickNoteApiService, base URL .../api/): keeps what it is sent in memory
 * and computes its replies from that, each wrapped as {code, message, data} (code 200 = success).
 * In tests: {@code int port = StubServer.start(0); ... StubServer.stop();} From a shell:
 * {@code java -cp gson.jar stubs/server/stubserver/StubServer.java 8080}.
 */
public final class StubServer {
    static final Gson GSON = new Gson();
    static final long MONTH = 30L * 24 * 3600 * 1000;
    private static HttpServer server;
    private static final List<Object[]> routes = new ArrayList<>();

    // What the server holds; new on each start.
    public static JsonObject config;
    public static JsonArray voices;
    public static final Map<String, Long> tokens = new HashMap<>();
    public static final Map<Long, JsonObject> users = new HashMap<>();
    public static final Map<String, JsonObject> devices = new HashMap<>();
    public static final List<JsonObject> events = new ArrayList<>();
    /** Usage per account ("u:id" or "d:deviceId"): voiceUsed, voiceFileUsed, documentUsed, textToSpeechUsed, periodStart. */
    public static final Map<String, JsonObject> usage = new HashMap<>();

    /** Knowledge base: notes (test setup adds them through addNote), folders and to-dos, each with its owner's userId. */
    public static final List<JsonObject> notes = new ArrayList<>();
    public static final List<JsonObject> folders = new ArrayList<>();
    public static final List<JsonObject> todos = new ArrayList<>();
    /** SMS codes sent, per phone number (each send makes a new one). */
    public static final Map<String, String> codes = new HashMap<>();
    /** Feedback and content reports as sent, each with the sender's userId. */
    public static final List<JsonObject> feedback = new ArrayList<>();
    public static final List<JsonObject> reports = new ArrayList<>();
    /** Payment orders by orderNo (a single payment's with its noteId), made when the cashier page is served; unpaid until a test calls markPaid. */
    public static final Map<String, JsonObject> orders = new HashMap<>();
    static long nextId;
    /** Tokens whose account has since logged in on another device (a test sets them): refused with 403. */
    public static final Set<String> kicked = new HashSet<>();
    /** The app's current release by appType, as a test records it (latestVersion, forceUpdate, apkDownloadUrl). */
    public static final Map<String, JsonObject> releases = new HashMap<>();

    /** A request as the handlers see it. */
    public static final class Req {
        public String method, body;
        public byte[] raw;
        public List<String> vars = new ArrayList<>();
        public Map<String, String> query = new HashMap<>();
        public Long userId;
        public String deviceId;
        public String token;

        public JsonObject json() { return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(); }

        public long user() {
            if (kicked.contains(token)) throw new Fail(403, "账号已在其他设备登录，请重新登录");
            if (userId == null) throw new Fail(401, "Token无效或已过期，请重新登录");
            return userId;
        }
    }

    /** An error reply: HTTP status and body code alike. */
    public static final class Fail extends RuntimeException {
        final int code;
        public Fail(int code, String message) { super(message); this.code = code; }
    }

    /** Adds an endpoint; {x} in the path matches one segment, handed to the handler in order. */
    public static void route(String method, String path, Function<Req, Object> handler) {
        routes.add(new Object[]{method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), handler});
    }

    static {
        // None recorded: no data.
        route("GET", "v2/app/version", r -> releases.get(r.query.get("appType")));
        route("POST", "v2/app/config", r -> {
            JsonObject b = r.json();
            String fingerprint = b.has("fingerprint") ? b.get("fingerprint").getAsString() : "";
            if (fingerprint.length() < 8 || !b.has("timestamp")) throw new Fail(400, "fingerprint and timestamp required");
            return encrypt(GSON.toJson(config), deriveKey(b.get("timestamp").getAsLong(), fingerprint));
        });
        route("GET", "v2/users/me", r -> users.get(r.user()));
        route("GET", "v2/users/me/quota", r -> quota("u:" + r.user(), users.get(r.userId).get("memberType").getAsString()));
        route("GET", "quota/device", r -> quota("d:" + r.query.get("deviceId"), "FREE"));
        // Usage counted on the phone and reported later (a cut-off recording with no note): the user's, else the device's.
        route("POST", "quota/device/usage", r -> {
            String account = r.userId != null ? "u:" + r.userId : "d:" + r.query.get("deviceId");
            String memberType = r.userId != null ? users.get(r.userId).get("memberType").getAsString() : "FREE";
            addUsage(account, memberType, "voiceUsed", Long.parseLong(r.query.get("voiceSeconds")));
            addUsage(account, memberType, "documentUsed", Long.parseLong(r.query.get("documentCount")));
            return null;
        });
        // Voice seconds a phone counted with nobody signed in: the device's.
        route("POST", "quota/update", r -> {
            addUsage("d:" + r.query.get("deviceId"), "FREE", "voiceUsed", Long.parseLong(r.query.get("voiceSeconds")));
            return null;
        });
        // The device's usage moves to the signed-in user's.
        route("POST", "quota/sync", r -> {
            JsonObject device = quota("d:" + r.query.get("deviceId"), "FREE");
            for (String k : new String[]{"voiceUsed", "documentUsed"})
                addUsage("u:" + r.user(), users.get(r.userId).get("memberType").getAsString(), k, device.get(k).getAsLong());
            usage.remove("d:" + r.query.get("deviceId"));
            return null;
        });
        route("POST", "v2/users/me/update-timestamp", r -> {
            JsonObject u = users.get(r.user());
            u.addProperty("lastActiveAt", System.currentTimeMillis());
            u.addProperty("lastDeviceId", r.query.get("deviceId"));
            return null;
        });
        route("POST", "v2/analytics/device", r -> {
            JsonObject d = r.json();
            if (!d.has("deviceId")) throw new Fail(400, "deviceId required");
            d.addProperty("reportedAt", System.currentTimeMillis());
            devices.put(d.get("deviceId").getAsString(), d);
            return null;
        });
        route("POST", "v2/analytics/events", r -> {
            for (JsonElement e : r.json().getAsJsonArray("events")) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("deviceId", r.query.getOrDefault("deviceId", r.deviceId));
                if (r.userId != null) o.addProperty("userId", r.userId);
                events.add(o);
            }
            return null;
        });
        route("GET", "v2/text-to-speech/voices/commercial", r -> voices);
    }

    static {
        route("GET", "v2/notes", r -> {
            Map<String, String> q = r.query;
            List<JsonObject> list = notesOf(r.user(), q);
            String sort = q.getOrDefault("sort", "updated_desc").toLowerCase();
            String key = sort.contains("created") ? "createdAt" : "updatedAt";
            list.sort((a, b) -> a.get(key).getAsString().compareTo(b.get(key).getAsString()) * (sort.contains("asc") ? 1 : -1));
            int page = Integer.parseInt(q.getOrDefault("page", "1")), size = Integer.parseInt(q.getOrDefault("size", "10"));
            JsonObject p = new JsonObject();
            p.add("content", GSON.toJsonTree(list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size)).stream().map(StubServer::listed).toArray()));
            p.addProperty("totalPages", (list.size() + size - 1) / size);
            p.addProperty("totalElements", list.size());
            return p;
        });
        route("GET", "v2/notes/pinned", r -> notesOf(r.user(), Map.of()).stream().filter(n -> n.get("isPinned").getAsBoolean()).toArray());
        route("GET", "v2/notes/{id}", r -> withSegments(listed(note(r))));
        route("PUT", "v2/notes/{id}", r -> {
            JsonObject n = note(r), b = r.json();
            for (String k : b.keySet()) if (!k.equals("id") && !k.equals("userId")) n.add(k, b.get(k));
            n.addProperty("updatedAt", now());
            return n;
        });
        route("POST", "v2/notes/{id}/archive", r -> { note(r).addProperty("isArchived", true); return null; });
        route("POST", "v2/notes/{id}/pin", r -> { note(r).addProperty("isPinned", true); return null; });
        route("DELETE", "v2/notes/{id}/pin", r -> { note(r).addProperty("isPinned", false); return null; });
        route("GET", "v2/folders", r -> folders.stream().filter(f -> f.get("userId").getAsLong() == r.user()).map(f -> {
            JsonObject o = f.deepCopy();
            o.addProperty("noteCount", notesOf(r.userId, Map.of("folderId", f.get("id").getAsString())).size());
            return o;
        }).toArray());
        route("POST", "v2/folders", r -> {
            JsonObject b = r.json(), f = new JsonObject();
            if (!b.has("name") || b.get("name").getAsString().isBlank()) throw new Fail(400, "name required");
            f.addProperty("id", String.valueOf(++nextId));
            f.addProperty("userId", r.user());
            f.add("name", b.get("name"));
            f.add("color", b.get("color"));
            f.addProperty("noteCount", 0);
            folders.add(f);
            return f;
        });
        route("PUT", "v2/folders/{id}", r -> {
            JsonObject f = folder(r), b = r.json();
            if (b.has("name")) f.add("name", b.get("name"));
            if (b.has("color")) f.add("color", b.get("color"));
            return f;
        });
        route("DELETE", "v2/folders/{id}", r -> {
            folders.remove(folder(r));
            for (JsonObject n : notes) n.getAsJsonArray("folderIds").remove(GSON.toJsonTree(Long.parseLong(r.vars.get(0))));
            return null;
        });
        route("GET", "v2/todos/filtered-groups", r -> {
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject n : notesOf(r.user(), r.query)) {
                JsonArray t = new JsonArray();
                todos.stream().filter(x -> x.get("noteId").getAsString().equals(n.get("id").getAsString())).forEach(t::add);
                if (t.isEmpty()) continue;
                JsonObject g = new JsonObject();
                g.add("noteId", n.get("id"));
                g.add("noteTitle", n.get("title"));
                g.add("todos", t);
                groups.add(g);
            }
            int page = Integer.parseInt(r.query.getOrDefault("page", "1")), size = Integer.parseInt(r.query.getOrDefault("size", "20"));
            JsonObject p = new JsonObject();
            p.add("content", GSON.toJsonTree(groups.subList(Math.min(groups.size(), (page - 1) * size), Math.min(groups.size(), page * size))));
            p.addProperty("totalPages", (groups.size() + size - 1) / size);
            p.addProperty("totalElements", groups.size());
            return p;
        });
        // A to-do added by hand to a note (CreateTodoRequest): kept for the user, returned as the app's TodoItemDTO.
        route("POST", "v2/todos", r -> {
            JsonObject b = r.json(), x = new JsonObject();
            if (!b.has("noteId") || b.get("noteId").isJsonNull()) throw new Fail(400, "缺少笔记");
            x.addProperty("id", ++nextId);
            x.addProperty("userId", r.user());
            for (String k : new String[]{"noteId", "content", "dueDate", "reminderTime"}) if (b.has(k)) x.add(k, b.get(k));
            x.addProperty("sourceType", "MANUAL");
            x.addProperty("isCompleted", false);
            x.addProperty("createdAt", now());
            todos.add(x);
            return x;
        });
        route("PUT", "v2/todos/{id}", r -> {
            JsonObject t = todo(r), b = r.json();
            // UpdateTodoRequest sends the content as title and the due date as dueTime
            for (String k : b.keySet()) if (!k.equals("id") && !k.equals("noteId")) t.add(k.equals("title") ? "content" : k.equals("dueTime") ? "dueDate" : k, b.get(k));
            return t;
        });
        route("DELETE", "v2/todos/{id}", r -> { todos.remove(todo(r)); return null; });

        // Log in and out: an SMS code per phone number; one-tap tokens from the NetEase stand-in ("yidun-" + the phone's number).
        route("POST", "v2/auth/send-code", r -> {
            String phone = r.json().get("phoneNumber").getAsString();
            codes.put(phone, String.format("%06d", new java.util.Random().nextInt(1000000)));
            return null;
        });
        route("POST", "v2/auth/login", r -> {
            JsonObject b = r.json();
            String phone = b.get("phone").getAsString();
            if (!b.get("code").getAsString().equals(codes.get(phone))) throw new Fail(400, "验证码错误");
            codes.remove(phone);
            return loginReply(phone);
        });
        route("POST", "v2/auth/yidun-login", r -> {
            String t = r.json().get("accessToken").getAsString();
            if (!t.startsWith("yidun-")) throw new Fail(400, "一键登录校验失败");
            return loginReply(t.substring(6));
        });
        route("POST", "v2/auth/wechat-login", r -> loginReply("wx" + r.json().get("code").getAsString()));
        route("POST", "v2/auth/logout", r -> {
            JsonObject b = r.json();
            String memberType = users.get(r.user()).get("memberType").getAsString();
            if (b.has("voiceSeconds")) addUsage("u:" + r.userId, memberType, "voiceUsed", b.get("voiceSeconds").getAsLong());
            if (b.has("documentCount")) addUsage("u:" + r.userId, memberType, "documentUsed", b.get("documentCount").getAsLong());
            if (b.has("voiceSeconds")) addQuotaLog(r.userId, "VOICE_RECORDING", b.get("voiceSeconds").getAsInt(), null, "CONSUME", "录音消耗");
            if (b.has("documentCount")) addQuotaLog(r.userId, "DOCUMENT_ANALYSIS", null, b.get("documentCount").getAsInt(), "CONSUME", "文档分析");
            tokens.remove(r.token);
            return null;
        });
    }

    /** Quota log entries {id, deviceId, userId, actionType, durationSeconds, count, noteId, remark, operationType, createdAt}, newest last. */
    public static final List<JsonObject> quotaLogs = new ArrayList<>();

    /** Records one change of the user's quota (used, refunded or allocated). */
    public static synchronized JsonObject addQuotaLog(long user, String actionType, Integer seconds, Integer count, String operationType, String remark) {
        JsonObject l = new JsonObject();
        l.addProperty("id", ++nextId);
        l.addProperty("deviceId", "");
        l.addProperty("userId", user);
        l.addProperty("actionType", actionType);
        l.addProperty("durationSeconds", seconds);
        l.addProperty("count", count);
        l.addProperty("remark", remark);
        l.addProperty("operationType", operationType);
        l.addProperty("createdAt", now());
        quotaLogs.add(l);
        return l;
    }

    static {
        route("GET", "quota/logs", r -> {
            long user = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (int i = quotaLogs.size() - 1; i >= 0; i--) if (quotaLogs.get(i).get("userId").getAsLong() == user) list.add(quotaLogs.get(i));
            int page = Integer.parseInt(r.query.getOrDefault("page", "1")), size = Integer.parseInt(r.query.getOrDefault("size", "20"));
            JsonObject p = new JsonObject();
            p.add("content", GSON.toJsonTree(list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))));
            p.addProperty("totalPages", (list.size() + size - 1) / size);
            p.addProperty("totalElements", list.size());
            return p;
        });
        route("GET", "v2/users/me/sync-settings", r -> {
            JsonObject u = users.get(r.user()), o = new JsonObject();
            o.addProperty("userId", r.userId);
            for (String k : new String[]{"syncRecordingFiles", "syncDocumentFiles", "syncTextToSpeechFiles"}) o.addProperty(k, u.has(k) && u.get(k).getAsBoolean());
            return o;
        });
        route("PUT", "v2/users/me/sync-settings", r -> {
            JsonObject u = users.get(r.user()), b = r.json();
            for (String k : new String[]{"syncRecordingFiles", "syncDocumentFiles", "syncTextToSpeechFiles"}) u.addProperty(k, b.has(k) && b.get(k).getAsBoolean());
            return u;
        });
        route("POST", "v2/users/me/avatar", r -> {
            // The multipart body is kept as sent, under the OSS stand-in's objects
            String key = "notes/avatars/" + r.user() + "-" + (++nextId) + ".jpg";
            StubServer.ossObjects.put(key, r.body);
            JsonObject o = new JsonObject();
            o.addProperty("avatarUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/oss/" + key);
            users.get(r.userId).add("avatarUrl", o.get("avatarUrl"));
            return o;
        });
    }

    /** Transcripts of notes by note id: segments {id, speakerId, speakerName, speakerColor, text, startTime, endTime, confidence}. */
    public static final Map<String, List<JsonObject>> transcripts = new HashMap<>();

    /** Test setup: appends a transcript segment to a note and returns it. */
    public static synchronized JsonObject addSegment(String noteId, String speakerId, String speakerName, String text, long startTime) {
        JsonObject g = new JsonObject();
        g.addProperty("id", ++nextId);
        g.addProperty("speakerId", speakerId);
        g.addProperty("speakerName", speakerName);
        g.addProperty("speakerColor", "#3B82F6");
        g.addProperty("text", text);
        g.addProperty("startTime", startTime);
        g.addProperty("endTime", startTime + 5);
        g.addProperty("confidence", 0.9);
        transcripts.computeIfAbsent(noteId, k -> new ArrayList<>()).add(g);
        return g;
    }

    static List<JsonObject> segments(Req r, String noteId) {
        r.vars.add(0, noteId);
        note(r);
        return transcripts.getOrDefault(noteId, new ArrayList<>());
    }

    static {
        route("GET", "v2/transcriptions", r -> {
            List<JsonObject> all = segments(r, r.query.get("noteId"));
            int page = Integer.parseInt(r.query.getOrDefault("page", "0")), size = Integer.parseInt(r.query.getOrDefault("size", "20"));
            JsonArray content = new JsonArray();
            // this list's rows are snake_case: the transcript tab shows them as they come
            for (JsonObject g : all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size))) {
                JsonObject c = new JsonObject();
                for (String k : new String[]{"id", "speakerId", "speakerName", "speakerColor", "text", "startTime", "endTime", "confidence"})
                    c.add(k.equals("text") ? "segment_text" : k.replaceAll("([A-Z])", "_$1").toLowerCase(), g.get(k));
                content.add(c);
            }
            JsonObject p = new JsonObject();
            p.add("content", content);
            p.addProperty("total", all.size());
            return p;
        });
        route("GET", "v2/notes/{id}/transcriptions", r -> segments(r, r.vars.get(0)));
        route("PUT", "v2/notes/{id}/transcriptions/speaker-name", r -> {
            JsonObject b = r.json();
            int n = 0;
            for (JsonObject g : segments(r, r.vars.get(0)))
                if (g.get("speakerId").getAsString().equals(b.get("speakerId").getAsString())) { g.add("speakerName", b.get("speakerName")); n++; }
            return Map.of("updatedCount", n);
        });
        route("PUT", "v2/notes/{id}/transcriptions/{seg}", r -> {
            for (JsonObject g : segments(r, r.vars.get(0)))
                if (g.get("id").getAsString().equals(r.vars.get(2))) { g.add("text", r.json().get("segmentText")); return null; }
            throw new Fail(404, "not found");
        });
        route("PUT", "v2/notes/{id}/title", r -> {
            note(r).add("title", r.json().get("title"));
            return Map.of("title", note(r).get("title").getAsString());
        });
        route("PATCH", "v2/notes/{id}/speaker-display", r -> {
            note(r).add("speakerDisplayEnabled", r.json().get("enabled"));
            return note(r);
        });
        // Home: the user's open to-dos grouped by note, at most 5 groups, ordered as the app orders its local copy:
        // URGENT newest to-do first, RECENT earliest due date first (none last).
        route("GET", "v2/todos/recent", r -> {
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject n : notesOf(r.user(), Map.of()))
                todos.stream().filter(x -> x.get("noteId").getAsString().equals(n.get("id").getAsString()) && !x.get("isCompleted").getAsBoolean()).forEach(open::add);
            open.sort("RECENT".equals(r.query.get("sortType"))
                    ? java.util.Comparator.comparing((JsonObject x) -> x.has("dueDate") ? x.get("dueDate").getAsString() : "~")
                    : java.util.Comparator.comparing((JsonObject x) -> x.get("createdAt").getAsString()).reversed());
            Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
            for (JsonObject x : open) {
                String id = x.get("noteId").getAsString();
                if (groups.size() == 5 && !groups.containsKey(id)) continue;
                groups.computeIfAbsent(id, k -> {
                    JsonObject g = new JsonObject();
                    g.addProperty("noteId", k);
                    JsonObject n = notes.stream().filter(x2 -> x2.get("id").getAsString().equals(k)).findFirst().get();
                    g.add("noteTitle", n.get("title"));
                    // the note's last change, epoch milliseconds
                    g.addProperty("noteTime", java.time.LocalDateTime.parse(n.get("updatedAt").getAsString())
                            .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
                    g.add("todos", new JsonArray());
                    return g;
                }).getAsJsonArray("todos").add(x);
            }
            return groups.values().toArray();
        });
    }

    static {
        // The Me tab: feedback, content reports, account deletion (the user and their tokens go).
        route("POST", "v2/feedback", r -> {
            JsonObject b = r.json();
            if (!b.has("content") || b.get("content").getAsString().isBlank()) throw new Fail(400, "反馈内容不能为空");
            b.addProperty("userId", r.user());
            feedback.add(b);
            return null;
        });
        route("POST", "v2/reports/create", r -> {
            JsonObject b = r.json();
            if (!b.has("problemType") || !b.has("contactInfo")) throw new Fail(400, "problemType and contactInfo required");
            b.addProperty("id", ++nextId);
            b.addProperty("reporterUserId", r.userId);
            b.addProperty("status", 0);
            b.addProperty("createdAt", now());
            reports.add(b);
            return b;
        });
        route("POST", "v2/users/me/delete-account", r -> {
            long user = r.user();
            users.remove(user);
            tokens.values().removeIf(u -> u == user);
            return null;
        });
        route("GET", "v2/notes/{id}/single-payment-status", r -> {
            long user = r.user();
            JsonObject o = new JsonObject();
            o.addProperty("noteId", r.vars.get(0));
            o.addProperty("singlePaymentStatus", orders.values().stream().anyMatch(x -> x.get("userId").getAsLong() == user
                    && r.vars.get(0).equals(x.has("noteId") ? x.get("noteId").getAsString() : null) && x.get("status").getAsString().equals("PAID")) ? "PAID" : "UNPAID");
            return o;
        });
        route("GET", "v2/payments/{orderNo}", r -> {
            JsonObject o = orders.get(r.vars.get(0));
            if (o == null || o.get("userId").getAsLong() != r.user()) throw new Fail(404, "订单不存在");
            return o;
        });
    }

    /** The H5 cashier (billing is not rebuilt): makes an unpaid order for the user u and a page whose button asks the app to check it. */
    static void cashier(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getQuery(), user = q == null ? "" : q.replaceAll("(^|.*&)u=([^&]*).*", "$2");
        JsonObject o = new JsonObject();
        synchronized (StubServer.class) {
            o.addProperty("orderNo", "O" + (++nextId));
            o.addProperty("status", "PENDING");
            o.addProperty("userId", Long.parseLong(user));
            // A single payment for one note (sp=1) names its note
            if (q.contains("sp=1")) o.addProperty("noteId", URLDecoder.decode(q.replaceAll("(^|.*&)sp_note_id=([^&]*).*", "$2"), StandardCharsets.UTF_8));
            orders.put(o.get("orderNo").getAsString(), o);
        }
        byte[] out = ("<html><body><p>订单 " + o.get("orderNo").getAsString() + "</p><button onclick=\"AndroidApp.showPaymentConfirmDialog('"
                + o.get("orderNo").getAsString() + "')\">已支付</button></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Test only, for the payment provider's notice: the order is paid, and unless it pays for one note its user a professional member for a month. */
    public static synchronized void markPaid(String orderNo) {
        JsonObject o = orders.get(orderNo), u = users.get(o.get("userId").getAsLong());
        o.addProperty("status", "PAID");
        if (o.has("noteId")) return;
        u.addProperty("memberType", "PROFESSIONAL");
        u.addProperty("memberExpireTime", java.time.LocalDateTime.now().plusDays(30).withNano(0).toString());
    }

    /**
     * The note's AI summary, a plain stand-in for the AI made from its transcript: the first two sentences as brief, the first
     * three as core points, sentences with "决定" as key decisions and those with to-do words as to-dos (stored once as the note's
     * to-dos). An edited summary (PUT) replaces it; no transcript gives "failed".
     */
    static JsonObject summary(Req r) {
        JsonObject n = note(r), out = new JsonObject();
        if (!n.has("summaryData")) {
            List<String> s = new ArrayList<>();
            for (JsonObject g : transcripts.getOrDefault(n.get("id").getAsString(), List.of()))
                for (String t : g.get("text").getAsString().split("(?<=[。！？.!?])")) if (!t.isBlank()) s.add(t.trim());
            if (s.isEmpty()) { out.addProperty("status", "failed"); return out; }
            JsonObject d = new JsonObject();
            d.addProperty("brief", String.join("", s.subList(0, Math.min(2, s.size()))));
            d.add("core_points", GSON.toJsonTree(s.subList(0, Math.min(3, s.size()))));
            d.add("key_decisions", GSON.toJsonTree(s.stream().filter(t -> t.contains("决定")).toArray()));
            List<String> todo = s.stream().filter(t -> t.matches(".*(需要|记得|待办|负责|截止).*")).collect(java.util.stream.Collectors.toList());
            d.add("todos", GSON.toJsonTree(todo));
            for (String t : todo) {
                JsonObject x = new JsonObject();
                x.addProperty("id", ++nextId);
                x.add("userId", n.get("userId"));
                x.add("noteId", n.get("id"));
                x.addProperty("content", t);
                x.addProperty("sourceType", "AI_EXTRACTED");
                x.addProperty("isCompleted", false);
                x.addProperty("createdAt", now());
                todos.add(x);
            }
            n.addProperty("summaryData", d.toString());
            n.addProperty("sumStatus", "yes");
        }
        out.addProperty("status", "ready");
        out.addProperty("model", "stub");
        out.add("data", n.get("summaryData"));
        return out;
    }

    static {
        route("GET", "v2/notes/{id}/summary", StubServer::summary);
        route("POST", "v2/notes/{id}/summarize", r -> { note(r).remove("summaryData"); summary(r); return "ok"; });
        route("PUT", "v2/notes/{id}/summary", r -> {
            note(r).add("summaryData", r.json().get("summary_data"));
            return Map.of("summary_data", note(r).get("summaryData").getAsString());
        });
        route("GET", "v2/todos/by-note/{id}", r -> { note(r); return todos.stream().filter(x -> x.get("noteId").getAsString().equals(r.vars.get(0))).toArray(); });
    }

    /** Test setup (the app has no endpoint that makes a note): stores a note of the token's user and returns it. */
    public static synchronized JsonObject addNote(String token, String title, String noteType) {
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(++nextId));
        n.addProperty("userId", tokens.get(token));
        n.addProperty("title", title);
        n.addProperty("noteType", noteType);
        n.addProperty("isPinned", false);
        n.addProperty("isArchived", false);
        n.addProperty("todoCount", 0);
        n.addProperty("createdAt", now());
        n.addProperty("updatedAt", now());
        n.add("folderIds", new JsonArray());
        notes.add(n);
        return n;
    }

    /** A note as the lists and its detail show it: a document's carries its analysis status and role, an audio file's its transcription status. */
    static JsonObject listed(JsonObject n) {
        JsonObject o = n.deepCopy(), d = documents.get(n.get("id").getAsString());
        if (d != null) { o.add("analysisStatus", d.get("analysisStatus")); o.add("analysisRole", d.get("analysisRole")); }
        for (JsonObject f : recordingFiles.values())
            if (f.get("noteId").getAsString().equals(o.get("id").getAsString()) && f.has("transcriptionStatus")) o.add("transcriptionStatus", f.get("transcriptionStatus"));
        return o;
    }

    static String now() { return java.time.LocalDateTime.now().withNano(0).toString(); }

    /** The user's notes that match the list filters: archived, folderId, type, keyword, startDate, endDate (ISO dates). */
    static List<JsonObject> notesOf(long user, Map<String, String> q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : notes) {
            String day = n.get("createdAt").getAsString().substring(0, 10), kw = q.get("keyword");
            if (n.get("userId").getAsLong() != user
                    || n.get("isArchived").getAsBoolean() != Boolean.parseBoolean(q.getOrDefault("archived", "false"))
                    || q.containsKey("folderId") && !n.getAsJsonArray("folderIds").contains(GSON.toJsonTree(Long.parseLong(q.get("folderId"))))
                    || q.containsKey("type") && !n.get("noteType").getAsString().equalsIgnoreCase(q.get("type"))
                    || kw != null && !n.get("title").getAsString().contains(kw)
                    || q.containsKey("startDate") && day.compareTo(q.get("startDate")) < 0
                    || q.containsKey("endDate") && day.compareTo(q.get("endDate")) > 0) continue;
            out.add(n);
        }
        return out;
    }

    static JsonObject owned(List<JsonObject> list, Req r, String key) {
        long user = r.user();
        for (JsonObject o : list)
            if (o.get(key).getAsString().equals(r.vars.get(0)) && o.get("userId").getAsLong() == user) return o;
        throw new Fail(404, "not found");
    }

    static JsonObject note(Req r) { return owned(notes, r, "id"); }
    static JsonObject folder(Req r) { return owned(folders, r, "id"); }
    static JsonObject todo(Req r) { return owned(todos, r, "id"); }

    /** Starts on 127.0.0.1 (port 0 = any free one) with fresh data; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", StubServer::handle);
        server.createContext("/cashier", StubServer::cashier);
        server.createContext("/api/notes/", StubServer::deleteNote);
        server.createContext("/tts-audio/", StubServer::ttsAudio);
        if (!config.has("urls")) config.add("urls", new JsonObject());
        config.getAsJsonObject("urls").addProperty("paymentCustomUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/cashier");
        server.start();
        config.add("oss", JsonParser.parseString("{endpoint:'http://127.0.0.1:" + server.getAddress().getPort() + "/api/oss',accessKeyId:'local',"
                + "accessKeySecret:'local',bucketName:'notes',audioFolder:'audio',docFolder:'docs'}"));
        config.add("aliyunContentSecurity", JsonParser.parseString("{endpoint:'http://127.0.0.1:" + server.getAddress().getPort() + "/api/green',accessKeyId:'local',accessKeySecret:'local'}"));
        return server.getAddress().getPort();
    }

    public static void stop() {
        HttpServer s;
        // Not stopped under the lock: stop waits for a request in handle, which takes it.
        synchronized (StubServer.class) { s = server; server = null; }
        if (s != null) s.stop(0);
    }

    /** Makes the user of this phone number (once) and issues a new token for them. */
    public static synchronized String login(String phone) {
        JsonObject u = users.values().stream().filter(x -> phone.equals(x.get("phoneNumber").getAsString())).findFirst().orElse(null);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", users.size() + 1L);
            u.addProperty("phoneNumber", phone);
            u.addProperty("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            u.addProperty("memberType", "FREE");
            u.addProperty("createdAt", now());
            users.put(u.get("id").getAsLong(), u);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.get("id").getAsLong());
        return token;
    }

    /** A login reply: a new token for the phone's user, and the user (createdAt as a date-time). */
    static JsonObject loginReply(String phone) {
        String token = login(phone);
        JsonObject o = new JsonObject(), u = users.get(tokens.get(token)).deepCopy();
        u.addProperty("createdAt", now());
        o.addProperty("token", token);
        o.addProperty("refreshToken", "refresh-" + token);
        o.add("user", u);
        return o;
    }

    /** Adds [amount] to the account's [key] usage this period (opened first, or the next quota read starts one and drops it). */
    static void addUsage(String account, String memberType, String key, long amount) {
        quota(account, memberType);
        JsonObject used = usage.get(account);
        used.addProperty(key, (used.has(key) ? used.get(key).getAsLong() : 0) + amount);
    }

    /** Totals from the stored config for the member type, usage from what the account has used this period. */
    static JsonObject quota(String account, String memberType) {
        JsonObject used = usage.computeIfAbsent(account, k -> new JsonObject());
        long now = System.currentTimeMillis();
        if (!used.has("periodStart") || now >= used.get("periodStart").getAsLong() + MONTH) {
            for (String k : new ArrayList<>(used.keySet())) used.remove(k);
            used.addProperty("periodStart", now);
        }
        JsonObject q = new JsonObject();
        String[][] names = {{"voice", "VoiceRecording", "voiceMinutesTotal"}, {"voiceFile", "VoiceFileRecording", "voiceFileMinutesTotal"},
                {"document", "DocumentAnalysis", "documentCountTotal"}, {"textToSpeech", "TextToSpeech", "textToSpeechTotal"}};
        for (String[] n : names) {
            long total = "FREE".equals(memberType)
                    ? config.getAsJsonObject("userQuota").get(n[2]).getAsLong() * (n[2].contains("Minutes") ? 60 : 1)
                    : config.getAsJsonObject("membershipQuota").get(memberType.toLowerCase() + n[1]).getAsLong();
            q.addProperty(n[0] + "Used", used.has(n[0] + "Used") ? used.get(n[0] + "Used").getAsLong() : 0);
            q.addProperty(n[0] + "Total", total);
        }
        q.addProperty("nextResetTime", used.get("periodStart").getAsLong() + MONTH);
        return q;
    }

    static String sha256Hex(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same key the app derives from the request's timestamp and fingerprint (app.voice.DeviceFingerprintManager). */
    static String deriveKey(long seed, String fingerprint) {
        String first = sha256Hex(fingerprint + "MASTER_SECRET_PLACEHOLDER");
        return sha256Hex(first.substring(0, 16) + seed + "MASTER_SECRET_PLACEHOLDER").substring(0, 32);
    }

    /** AES/ECB/PKCS5Padding with the key's UTF-8 bytes, Base64: what app.voice.ConfigDecryptor reads. */
    static String encrypt(String json, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void seed() {
        tokens.clear(); users.clear(); devices.clear(); events.clear(); usage.clear();
        notes.clear(); folders.clear(); todos.clear(); nextId = 0;
        codes.clear(); feedback.clear(); reports.clear();
        orders.clear(); releases.clear();
        transcripts.clear(); audits.clear(); riskWords.clear();
        ossObjects.clear(); recordingFiles.clear(); kicked.clear();
        quotaLogs.clear();
        transcribeFailures = 0; scenarioConfirmFailures = 0;
        ttsAudio.clear(); freeTtsUploads = 3;
        ossObjects.clear(); recordingFiles.clear(); documents.clear();
        downloadTasks.clear(); ossFiles.clear();
        config = JsonParser.parseString("{azureSpeech:{subscriptionKey:'local',region:'local',language:'zh-CN'},"
                + "userQuota:{voiceMinutesTotal:60,voiceFileMinutesTotal:60,documentCountTotal:2,textToSpeechTotal:5000},"
                + "membershipQuota:{professionalVoiceRecording:36000,professionalVoiceFileRecording:36000,professionalDocumentAnalysis:30,"
                + "professionalTextToSpeech:200000,flagshipVoiceRecording:2147483647,flagshipVoiceFileRecording:2147483647,"
                + "flagshipDocumentAnalysis:2147483647,flagshipTextToSpeech:2147483647},"
                + "payPerUsePrice:{voiceRecordingPer30Min:3.0,voiceFilePer60Min:5.0,documentAnalysisPerUnit:2.0,textToSpeechPerUnit:1.0,stepMinutes:30,"
                + "voiceRecordingId:11,voiceFileId:12,documentAnalysisId:13,textToSpeechId:14},"
                + "membershipPrice:{professionalMonthly:9.9,professionalHalfYear:50.49,professionalYearly:83.16,flagshipMonthly:19.9,flagshipHalfYear:101.49,flagshipYearly:167.16,halfYearDiscount:0.15,yearlyDiscount:0.3,professionalMonthlyId:1,professionalHalfYearId:2,professionalYearlyId:3,flagshipMonthlyId:4,flagshipHalfYearId:5,flagshipYearlyId:6},"
                + "contentSecurity:{realtimeVoiceCheckEnabled:false,transcriptionAndDocumentCheckEnabled:false},adDisabledChannels:'',yidun:{businessId:'local',secretId:'local',secretKey:'local'}}").getAsJsonObject();
        voices = JsonParser.parseString("[{voiceId:'zh-CN-XiaoxiaoNeural',displayName:'Xiaoxiao',localName:'晓晓',shortName:'zh-CN-XiaoxiaoNeural',"
                + "language:'Chinese',locale:'zh-CN',gender:'Female',voiceType:'COMMERCIAL'},{voiceId:'zh-CN-YunxiNeural',displayName:'Yunxi',"
                + "localName:'云希',shortName:'zh-CN-YunxiNeural',language:'Chinese',locale:'zh-CN',gender:'Male',voiceType:'COMMERCIAL'}]").getAsJsonArray();
    }

    @SuppressWarnings("unchecked")
    static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply = new JsonObject();
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.body = new String(r.raw = ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                r.query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.deviceId = ex.getRequestHeaders().getFirst("X-Device-Id");
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            Object data = null;
            boolean found = false;
            synchronized (StubServer.class) {
                if (auth != null && auth.startsWith("Bearer ")) r.userId = tokens.get(r.token = auth.substring(7));
                for (Object[] route : routes) {
                    Matcher m = ((Pattern) route[1]).matcher(path);
                    if (!route[0].equals(r.method) || !m.matches()) continue;
                    for (int i = 1; i <= m.groupCount(); i++) r.vars.add(URLDecoder.decode(m.group(i), StandardCharsets.UTF_8));
                    data = ((Function<Req, Object>) route[2]).apply(r);
                    found = true;
                    break;
                }
            }
            if (!found) throw new Fail(404, "no endpoint " + r.method + " " + path);
            if (data instanceof byte[]) { // a file (GET oss/...): its bytes as they are
                byte[] b = (byte[]) data;
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
                return;
            }
            reply.addProperty("code", 200);
            reply.addProperty("message", "success");
            reply.add("data", GSON.toJsonTree(data));
        } catch (Fail f) {
            status = f.code;
            reply.addProperty("code", f.code);
            reply.addProperty("message", f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply.addProperty("code", 500);
            reply.addProperty("message", String.valueOf(e));
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Live recording: content-security audits reported, and the words the text-moderation stand-in calls high risk. */
    public static final List<JsonObject> audits = new ArrayList<>();
    public static final List<String> riskWords = new ArrayList<>();

    static {
        // A live recording's note, transcript (its transcriptionJson segments) and voice usage
        route("POST", "quota/device/usage-with-transcription", r -> {
            JsonObject b = r.json();
            long user = r.userId != null ? r.userId : b.get("userId").getAsLong();
            String noteId = b.get("noteId").getAsString();
            JsonObject n = notes.stream().filter(x -> x.get("id").getAsString().equals(noteId)).findFirst().orElse(null);
            if (n == null) {
                n = addNote(r.token, b.get("title").getAsString(), "VOICE");
                n.addProperty("id", noteId);
                n.addProperty("userId", user);
                transcripts.remove(noteId);
                for (var e : JsonParser.parseString(b.get("transcriptionJson").getAsString()).getAsJsonArray()) {
                    JsonObject g = e.getAsJsonObject();
                    // kept under the id the phone gave it, which its later edits name
                    addSegment(noteId, g.get("speakerId").getAsString(), g.get("speakerName").getAsString(), g.get("text").getAsString(), g.get("startTime").getAsLong())
                            .add("id", g.get("id"));
                }
            }
            n.addProperty("scenario", b.get("scenario").getAsString());
            // a live recording, transcribed as it was said, from its start to its end
            n.addProperty("recordingType", "REALTIME");
            n.addProperty("transcriptionStatus", "COMPLETED");
            for (String k : new String[]{"startTime", "endTime"})
                if (b.has(k) && !b.get(k).isJsonNull()) n.addProperty(k, java.time.LocalDateTime.ofInstant(
                        java.time.Instant.ofEpochMilli(b.get(k).getAsLong()), java.time.ZoneId.systemDefault()).withNano(0).toString());
            if (b.has("ossFileUrl")) n.addProperty("ossFileUrl", b.get("ossFileUrl").getAsString());
            addUsage("u:" + user, users.get(user).get("memberType").getAsString(), "voiceUsed", b.get("voiceSeconds").getAsLong());
            return null;
        });
        // Aliyun text moderation stand-in (the config's aliyunContentSecurity endpoint): high risk when the content holds a risk word
        route("POST", "green/?", r -> {
            String content = JsonParser.parseString(r.query.get("ServiceParameters")).getAsJsonObject().get("content").getAsString();
            JsonObject d = new JsonObject();
            String hit = riskWords.stream().filter(content::contains).findFirst().orElse(null);
            d.addProperty("riskLevel", hit == null ? "none" : "high");
            if (hit != null) d.add("result", JsonParser.parseString("[{riskWords:'" + hit + "'}]"));
            return d;
        });
        route("POST", "v2/content-security/audit", r -> { audits.add(r.json()); return null; });
    }

    /** The OSS stand-in's objects by path (bucket/key), and the recording files made from them by id. */
    public static final Map<String, String> ossObjects = new HashMap<>();
    public static final Map<String, JsonObject> recordingFiles = new HashMap<>();
    /** The speech-recognition stand-in cuts a file into segments of this many characters of its bytes. */
    static final int SEGMENT_CHARS = 64;
    /** The next this many transcription starts fail (the recogniser busy), as a test sets. */
    public static int transcribeFailures;
    /** The next this many document type confirmations fail, as a test sets. */
    public static int scenarioConfirmFailures;

    static JsonObject recordingFile(Req r) { return owned(new ArrayList<>(recordingFiles.values()), r, "id"); }

    static {
        route("PUT", "oss/(.+)", r -> { ossObjects.put(r.vars.get(0), r.body); return null; });
        route("POST", "v2/recording-files/upload", r -> {
            String url = r.query.get("ossFileUrl"), key = url.substring(url.indexOf("/api/oss/") + 9);
            if (!ossObjects.containsKey(key)) throw new Fail(400, "file not uploaded");
            JsonObject n = addNote(r.token, r.query.get("title"), "VOICE");
            n.addProperty("id", r.query.get("noteId"));
            n.addProperty("recordingType", "FILE");
            JsonObject f = new JsonObject();
            f.addProperty("id", ++nextId);
            f.addProperty("userId", r.user());
            for (String k : new String[]{"noteId", "fileName", "transcriptionScenario"}) f.addProperty(k, r.query.get(k));
            f.addProperty("fileUrl", url);
            f.addProperty("fileSize", Long.parseLong(r.query.get("fileSize")));
            if (r.query.containsKey("fileDuration")) f.addProperty("fileDuration", Integer.parseInt(r.query.get("fileDuration")));
            f.addProperty("transcriptionStatus", "UPLOADED");
            f.addProperty("createdAt", now());
            recordingFiles.put(f.get("id").getAsString(), f);
            return f;
        });
        route("GET", "v2/recording-files/note/{noteId}", r -> {
            for (JsonObject f : recordingFiles.values())
                if (f.get("noteId").getAsString().equals(r.vars.get(0)) && f.get("userId").getAsLong() == r.user()) return f;
            throw new Fail(404, "not found");
        });
        // Transcribes the uploaded file: one segment per SEGMENT_CHARS of it, its text the printable characters there.
        route("POST", "v2/recording-files/{id}/transcribe", r -> {
            JsonObject f = recordingFile(r);
            if (transcribeFailures > 0 && transcribeFailures-- > 0) throw new Fail(503, "转写服务繁忙");
            String noteId = f.get("noteId").getAsString(), body = ossObjects.get(f.get("fileUrl").getAsString().split("/api/oss/")[1]);
            transcripts.remove(noteId);
            for (int i = 0; i < body.length(); i += SEGMENT_CHARS) {
                String text = body.substring(i, Math.min(body.length(), i + SEGMENT_CHARS)).replaceAll("[^\\p{L}\\p{N}\\p{P} ]", "").trim();
                if (!text.isEmpty()) addSegment(noteId, "speaker_1", "", text, i / SEGMENT_CHARS * 5L);
            }
            f.addProperty("transcriptionJobId", "job-" + f.get("id").getAsString());
            f.addProperty("transcriptionStatus", "TRANSCRIBING");
            f.addProperty("transcriptionStartedAt", now());
            return f.get("transcriptionJobId").getAsString();
        });
        // Each read of a file in transcription reports TRANSCRIBING once, then it is COMPLETED.
        route("GET", "v2/recording-files/{id}/status", r -> {
            JsonObject f = recordingFile(r), out = f.deepCopy();
            if ("TRANSCRIBING".equals(f.get("transcriptionStatus").getAsString())) {
                f.addProperty("transcriptionStatus", "COMPLETED");
                f.addProperty("transcriptionCompletedAt", now());
            }
            return out;
        });
    }


    /** Synthesised speech by note id (WAV bytes), served at /tts-audio/{noteId}.wav. */
    public static final Map<String, byte[]> ttsAudio = new HashMap<>();
    /** Audio files a non-member may send for speech before GET v2/tts-risk/check-upload refuses (a test lowers it). */
    public static int freeTtsUploads;
    static final JsonArray ENTERTAINMENT_VOICES = JsonParser.parseString("[{voiceId:'luoli',displayName:'萝莉'},{voiceId:'dashu',displayName:'大叔'},"
            + "{voiceId:'jingsong',displayName:'惊悚'},{voiceId:'gaoguai',displayName:'搞怪'},{voiceId:'kongling',displayName:'空灵'},"
            + "{voiceId:'dianliu',displayName:'电流'},{voiceId:'feizai',displayName:'肥仔'},{voiceId:'zhongjinshu',displayName:'重金属'}]").getAsJsonArray();

    /** The commercial voice stand-in: 16 kHz 16-bit mono WAV, a 150 ms tone per character, its pitch from the character and the voice. */
    public static byte[] speak(String text, String voiceId) {
        int n = 16000 * 150 / 1000, data = text.length() * n * 2, shift = Math.abs(voiceId.hashCode()) % 200;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        for (char c : text.toCharArray())
            for (int i = 0; i < n; i++) b.putShort((short) (Character.isWhitespace(c) ? 0 : Math.sin(2 * Math.PI * (200 + shift + c % 600) * i / 16000) * 8000));
        return b.array();
    }

    /** A text-to-speech note of the token's user, with its text as content; no synthesis yet. */
    static JsonObject ttsNote(Req r, String title, String text) {
        JsonObject n = addNote(r.token, title == null || title.isBlank() ? text.substring(0, Math.min(20, text.length())) : title, "TEXTVIEO");
        if (text != null) n.addProperty("content", text);
        return n;
    }

    /** A text-to-speech note made from an audio file carries the file's recognised text as its segments. */
    static JsonObject withSegments(JsonObject n) {
        if (!"TEXTVIEO".equals(n.get("noteType").getAsString()) || !transcripts.containsKey(n.get("id").getAsString())) return n;
        JsonObject o = n.deepCopy();
        JsonArray segs = new JsonArray();
        for (JsonObject g : transcripts.get(n.get("id").getAsString())) {
            JsonObject x = new JsonObject();
            x.add("id", g.get("id"));
            x.addProperty("noteId", n.get("id").getAsString());
            x.add("segmentText", g.get("text"));
            segs.add(x);
        }
        o.add("transcriptionSegments", segs);
        return o;
    }

    /** The multipart request's one file part (a WAV: refused when shorter than its header). */
    static byte[] uploadedWav(Req r) {
        String all = new String(r.raw, StandardCharsets.ISO_8859_1), boundary = all.substring(0, all.indexOf("\r\n"));
        int from = all.indexOf("\r\n\r\n") + 4, to = all.indexOf("\r\n" + boundary, from);
        if (from < 4 || to < 0 || to - from < 44) throw new Fail(400, "音频文件无效");
        return java.util.Arrays.copyOfRange(r.raw, from, to);
    }

    static String audioUrl(String noteId) { return "http://127.0.0.1:" + server.getAddress().getPort() + "/tts-audio/" + noteId + ".wav"; }

    /** Text-to-speech usage: the characters are taken from the user's quota, or refused when it can't cover them. */
    static void chargeTts(Req r, int chars) {
        JsonObject q = quota("u:" + r.user(), users.get(r.userId).get("memberType").getAsString()), used = usage.get("u:" + r.userId);
        if (q.get("textToSpeechTotal").getAsLong() - q.get("textToSpeechUsed").getAsLong() < chars) throw new Fail(400, "文字转语音配额不足");
        used.addProperty("textToSpeechUsed", q.get("textToSpeechUsed").getAsLong() + chars);
    }

    static {
        route("GET", "v2/text-to-speech/voices/entertainment", r -> ENTERTAINMENT_VOICES);
        route("GET", "v2/voice/aliyun-token", r -> Map.of("appKey", "local", "token", "nls-" + r.user(), "expireTime", System.currentTimeMillis() + 3600_000L));
        route("POST", "v2/text-to-speech/create-from-text", r -> {
            JsonObject b = r.json();
            String text = b.has("textContent") ? b.get("textContent").getAsString() : "";
            if (text.isBlank()) throw new Fail(400, "文字内容不能为空");
            r.user();
            return ttsNote(r, b.has("title") && !b.get("title").isJsonNull() ? b.get("title").getAsString() : null, text).get("id").getAsString();
        });
        route("POST", "v2/text-to-speech/{noteId}/select-voice-only", r -> {
            JsonObject n = note(r), b = r.json(), rec = new JsonObject();
            rec.addProperty("noteId", n.get("id").getAsString());
            for (String k : new String[]{"voiceType", "voiceId", "voiceName"}) rec.add(k, b.get(k));
            n.add("textToSpeechRecord", rec);
            n.addProperty("textToSpeechStatus", "PENDING");
            return "ok";
        });
        // A commercial voice's sample, spoken at once and served as synthesis results are; a voice not listed is refused.
        route("POST", "v2/text-to-speech/voices/{voiceId}/preview", r -> {
            String voiceId = r.vars.get(0);
            boolean listed = false;
            for (var v : voices) listed |= v.getAsJsonObject().get("voiceId").getAsString().equals(voiceId);
            if (!listed) throw new Fail(404, "音色不存在");
            ttsAudio.put("preview-" + voiceId, speak("试听音色", voiceId));
            JsonObject o = new JsonObject();
            o.addProperty("previewUrl", audioUrl("preview-" + voiceId));
            return o;
        });
        // Commercial voices are spoken here at once; entertainment ones are spoken on the phone and uploaded.
        route("POST", "v2/text-to-speech/{noteId}/start-synthesis", r -> {
            JsonObject n = note(r);
            if (!n.has("textToSpeechRecord")) throw new Fail(400, "请先选择音效");
            String text = n.get("content").getAsString(), noteId = n.get("id").getAsString();
            JsonObject rec = n.getAsJsonObject("textToSpeechRecord");
            chargeTts(r, text.length());
            n.addProperty("ttsCharged", text.length());
            n.addProperty("textToSpeechStatus", "PROCESSING");
            if ("COMMERCIAL".equals(rec.get("voiceType").getAsString())) {
                ttsAudio.put(noteId, speak(text, rec.get("voiceId").getAsString()));
                n.addProperty("resultUrl", audioUrl(noteId));
                n.addProperty("textToSpeechStatus", "COMPLETED");
            }
            return "ok";
        });
        route("POST", "v2/text-to-speech/{noteId}/upload-entertainment", r -> {
            JsonObject n = note(r);
            ttsAudio.put(n.get("id").getAsString(), uploadedWav(r));
            n.addProperty("resultUrl", audioUrl(n.get("id").getAsString()));
            n.addProperty("textToSpeechStatus", "COMPLETED");
            return "ok";
        });
        // An entertainment voice's sample made on a phone and uploaded, kept by voice and type; its URL for the next preview.
        route("POST", "v2/text-to-speech/voices/{voiceId}/upload-preview", r -> {
            String key = "sample-" + r.vars.get(0) + "-" + r.query.get("voiceType");
            ttsAudio.put(key, uploadedWav(r));
            return audioUrl(key);
        });
        route("GET", "v2/text-to-speech/voices/{voiceId}/preview-url", r -> {
            String key = "sample-" + r.vars.get(0) + "-" + r.query.get("voiceType");
            return ttsAudio.containsKey(key) ? audioUrl(key) : null;
        });
        route("GET", "v2/text-to-speech/notes/{noteId}/signed-url", r -> {
            JsonObject n = note(r);
            if (!n.has("resultUrl")) throw new Fail(404, "音频未生成");
            return n.get("resultUrl").getAsString() + "?sig=" + sha256Hex(r.token + n.get("id").getAsString()).substring(0, 16);
        });
        route("POST", "v2/text-to-speech/{noteId}/mark-as-failed", r -> {
            JsonObject n = note(r);
            n.addProperty("textToSpeechStatus", "FAILED");
            n.addProperty("textToSpeechError", r.query.getOrDefault("reason", "合成失败"));
            return "ok";
        });
        route("POST", "v2/text-to-speech/{noteId}/refund-quota", r -> {
            JsonObject n = note(r), used = usage.get("u:" + r.user());
            if (n.has("ttsCharged") && used != null && used.has("textToSpeechUsed")) {
                used.addProperty("textToSpeechUsed", Math.max(0, used.get("textToSpeechUsed").getAsLong() - n.get("ttsCharged").getAsLong()));
                n.remove("ttsCharged");
            }
            return "ok";
        });
        // An audio file (already in OSS) to speech: its note and recording file; recognised by the transcribe route.
        route("POST", "v2/text-to-speech/initiate-file-synthesis", r -> {
            String url = r.query.get("ossFileUrl"), key = url.substring(url.indexOf("/api/oss/") + 9);
            if (!ossObjects.containsKey(key)) throw new Fail(400, "file not uploaded");
            JsonObject n = ttsNote(r, r.query.get("fileName"), null), f = new JsonObject();
            f.addProperty("id", ++nextId);
            f.addProperty("userId", r.user());
            f.addProperty("noteId", n.get("id").getAsString());
            f.addProperty("fileName", r.query.get("fileName"));
            f.addProperty("fileUrl", url);
            f.addProperty("fileSize", Long.parseLong(r.query.get("fileSize")));
            f.addProperty("transcriptionStatus", "UPLOADED");
            f.addProperty("createdAt", now());
            recordingFiles.put(f.get("id").getAsString(), f);
            JsonObject u = users.get(r.user());
            u.addProperty("ttsFileUploads", (u.has("ttsFileUploads") ? u.get("ttsFileUploads").getAsInt() : 0) + 1);
            return f;
        });
        // Whether the user may send another audio file for speech: members always, others for their first freeTtsUploads.
        route("GET", "v2/tts-risk/check-upload", r -> {
            JsonObject u = users.get(r.user()), o = new JsonObject();
            boolean allowed = !"FREE".equals(u.get("memberType").getAsString())
                    || (u.has("ttsFileUploads") ? u.get("ttsFileUploads").getAsInt() : 0) < freeTtsUploads;
            o.addProperty("allowed", allowed);
            if (!allowed) o.addProperty("message", "免费上传次数已用完，升级会员即可继续上传音频配音");
            return o;
        });
    }

    /** DELETE notes/{id} (an older path whose reply is a bare JSON string): the user's note goes. */
    static void deleteNote(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization"), id = ex.getRequestURI().getPath().replaceAll(".*/", "");
        boolean gone;
        synchronized (StubServer.class) {
            Long user = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
            gone = "DELETE".equals(ex.getRequestMethod()) && notes.removeIf(n -> n.get("id").getAsString().equals(id) && user != null && n.get("userId").getAsLong() == user);
        }
        byte[] out = (gone ? "\"已删除\"" : "\"笔记不存在\"").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(gone ? 200 : 404, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static void ttsAudio(HttpExchange ex) throws IOException {
        byte[] out;
        synchronized (StubServer.class) { out = ttsAudio.get(ex.getRequestURI().getPath().replaceAll(".*/|\\.wav$", "")); }
        if (out == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // ---- Documents (issue 10): analysis, report, questions and answers ----
    /** Documents sent for analysis by note id: their text, file, chosen and detected type, role and status. */
    public static final Map<String, JsonObject> documents = new HashMap<>();

    static JsonObject document(Req r) { return owned(new ArrayList<>(documents.values()), r, "noteId"); }

    /** The document, if its Q&A session has not been closed. */
    static JsonObject openQa(Req r) {
        JsonObject d = document(r);
        if (d.has("qaClosed")) throw new Fail(403, "问答会话已关闭");
        return d;
    }

    static List<String> sentences(String text) {
        List<String> s = new ArrayList<>();
        for (String t : text.split("(?<=[。！？.!?\\n])")) if (!t.isBlank()) s.add(t.trim());
        return s;
    }

    /** A plain stand-in for the AI's type check: a text about a contract ("合同") is a contract whatever was chosen. */
    static String detectType(String text, String chosen) {
        return text.contains("合同") && !chosen.equals("CONTRACT_REVIEW") && !chosen.equals("GENERAL_ANALYSIS") ? "CONTRACT_REVIEW" : chosen;
    }

    /**
     * The report, a plain stand-in for the AI made from the document's text: the first two sentences as summary, the first
     * three as key points, each line as a part of its structure, and sentences with to-do words as to-dos (stored once).
     */
    static void analyse(JsonObject d) {
        List<String> s = sentences(d.get("text").getAsString());
        if (s.isEmpty()) { d.addProperty("analysisStatus", "FAILED"); d.addProperty("analysisError", "文档内容为空"); return; }
        d.addProperty("summary", String.join("", s.subList(0, Math.min(2, s.size()))));
        JsonArray sections = new JsonArray();
        String[][] parts = {{"key_points", "核心要点"}, {"structure", "文档结构"}, {"todos", "待办事项"}};
        List<String> lines = new ArrayList<>();
        for (String l : d.get("text").getAsString().split("\\n")) if (!l.isBlank()) lines.add(l.trim());
        List<List<String>> items = List.of(s.subList(0, Math.min(3, s.size())), lines, List.of());
        for (int i = 0; i < parts.length; i++) {
            JsonObject x = new JsonObject(), c = new JsonObject();
            x.addProperty("type", parts[i][0]);
            x.addProperty("title", parts[i][1]);
            x.addProperty("order", i);
            c.add("items", GSON.toJsonTree(items.get(i)));
            x.add("content", c);
            sections.add(x);
        }
        d.add("sections", sections);
        int n = 0;
        for (String t : s) if (t.matches(".*(需要|记得|待办|负责|截止).*")) {
            JsonObject x = new JsonObject();
            x.addProperty("id", ++nextId);
            x.add("userId", d.get("userId"));
            x.add("noteId", d.get("noteId"));
            x.addProperty("content", t);
            x.addProperty("sourceType", "AI_EXTRACTED");
            x.addProperty("isCompleted", false);
            x.addProperty("createdAt", now());
            todos.add(x);
            n++;
        }
        JsonObject report = new JsonObject(), extra = new JsonObject();
        report.addProperty("overallScore", Math.min(100, 60 + s.size() * 5));
        extra.addProperty("wordCount", d.get("text").getAsString().length());
        report.add("extraData", extra);
        d.add("analysisReport", report);
        d.addProperty("todoCount", n);
        d.addProperty("analysisStatus", "COMPLETED");
        d.addProperty("analysisCompletedAt", now());
    }

    static {
        // Takes the document from the OSS stand-in (a file or a link put there), counts it against the document quota.
        route("POST", "v2/document-analysis/upload", r -> {
            JsonObject q = quota("u:" + r.user(), users.get(r.userId).get("memberType").getAsString());
            if (q.get("documentUsed").getAsLong() >= q.get("documentTotal").getAsLong()) throw new Fail(403, "文档分析配额已用完");
            String url = r.query.get("ossFileUrl"), key = url.contains("/api/oss/") ? url.substring(url.indexOf("/api/oss/") + 9) : url;
            if (!ossObjects.containsKey(key)) throw new Fail(400, "无法读取文档");
            JsonObject used = usage.get("u:" + r.user());
            used.addProperty("documentUsed", q.get("documentUsed").getAsLong() + 1);
            JsonObject n = addNote(r.token, r.query.get("title"), "DOCUMENT");
            n.addProperty("id", r.query.get("noteId"));
            JsonObject d = new JsonObject();
            d.addProperty("userId", r.user());
            for (String k : new String[]{"noteId", "fileName", "title", "scenario"}) d.addProperty(k, r.query.get(k));
            d.addProperty("analysisRole", r.query.get("role"));
            d.addProperty("fileUrl", url);
            d.addProperty("fileSize", Long.parseLong(r.query.get("fileSize")));
            d.addProperty("text", ossObjects.get(key));
            d.addProperty("detectedScenario", detectType(ossObjects.get(key), r.query.get("scenario")));
            d.addProperty("analysisStatus", "ANALYZING");
            d.addProperty("todoCount", 0);
            d.addProperty("createdAt", now());
            d.addProperty("analysisStartedAt", now());
            documents.put(r.query.get("noteId"), d);
            return d;
        });
        // A read of a document in analysis reports it once, then it is analysed (or stops at a type mismatch).
        route("GET", "v2/document-analysis/{id}", r -> {
            JsonObject d = document(r), out = d.deepCopy();
            if ("ANALYZING".equals(d.get("analysisStatus").getAsString())) {
                if (!d.get("detectedScenario").equals(d.get("scenario"))) d.addProperty("analysisStatus", "TYPE_MISMATCH");
                else analyse(d);
            }
            out.remove("text");
            return out;
        });
        route("POST", "v2/document-analysis/{id}/confirm-scenario", r -> {
            JsonObject d = document(r);
            if (scenarioConfirmFailures > 0 && scenarioConfirmFailures-- > 0) throw new Fail(503, "服务繁忙");
            d.addProperty("scenario", r.query.get("scenario"));
            d.addProperty("detectedScenario", r.query.get("scenario"));
            d.addProperty("analysisStatus", "ANALYZING");
            return null;
        });
        route("POST", "v2/document-analysis/{id}/retry", r -> { document(r).addProperty("analysisStatus", "ANALYZING"); return null; });
        // A Q&A session closed for high-risk content: the document takes no more questions.
        route("POST", "v2/qa/{id}/close-high-risk", r -> { document(r).addProperty("qaClosed", true); return null; });
        route("GET", "v2/qa/{id}/init", r -> {
            document(r);
            JsonObject o = new JsonObject();
            o.addProperty("expired", false);
            o.addProperty("expiryDays", 30);
            o.add("questionExamples", GSON.toJsonTree(List.of("这篇文档讲了什么？", "有哪些待办事项？")));
            return o;
        });
        // Answers from the document: its sentences sharing the most characters with the question, best first (at most two).
        route("POST", "v2/qa/{id}/ask", r -> {
            String question = r.json().get("question").getAsString();
            List<String> s = sentences(openQa(r).get("text").getAsString());
            s.sort(java.util.Comparator.comparingLong((String t) -> -t.chars().filter(c -> question.indexOf(c) >= 0 && !Character.isWhitespace(c)).count()));
            return Map.of("answer", String.join("", s.subList(0, Math.min(2, s.size()))));
        });
    }

    // ---- Summary export and source download (issues 9 and 10): v2/downloads tasks, files served from the OSS stand-in ----
    /** Export tasks by taskId: noteId, type, userId, status (PENDING until first read, then COMPLETED) and fileUrl. */
    public static final Map<String, JsonObject> downloadTasks = new HashMap<>();
    /** Generated files by OSS path (bucket/key), served with the stored objects by GET oss/{path}. */
    public static final Map<String, byte[]> ossFiles = new HashMap<>();

    /** What an export holds: a document's summary and report parts, a voice note's summary, or (transcription) its segments. */
    static List<String> exportLines(Req r, String type) {
        JsonObject n = note(r), d = documents.get(n.get("id").getAsString());
        List<String> out = new ArrayList<>(List.of(n.get("title").getAsString()));
        if ("transcription".equals(type)) {
            for (JsonObject g : transcripts.getOrDefault(n.get("id").getAsString(), List.of()))
                out.add(g.get("speakerName").getAsString() + "：" + g.get("text").getAsString());
        } else if (d != null && d.has("summary")) {
            out.add(d.get("summary").getAsString());
            for (JsonElement x : d.getAsJsonArray("sections")) {
                out.add(x.getAsJsonObject().get("title").getAsString());
                for (JsonElement i : x.getAsJsonObject().getAsJsonObject("content").getAsJsonArray("items")) out.add(i.getAsString());
            }
        } else {
            JsonObject s = summary(r);
            if (!s.has("data")) return null;
            JsonObject data = JsonParser.parseString(s.get("data").getAsString()).getAsJsonObject();
            if (data.has("brief")) out.add(data.get("brief").getAsString());
            String[][] parts = {{"core_points", "核心要点"}, {"key_decisions", "关键决策"}, {"todos", "待办事项"}};
            for (String[] p : parts) {
                out.add(p[1]);
                if (data.get(p[0]) instanceof JsonArray) for (JsonElement i : data.getAsJsonArray(p[0])) out.add(String.valueOf(i.isJsonPrimitive() ? i.getAsString() : i));
            }
        }
        return out;
    }

    /** A Word file (WordprocessingML in a zip, as a .docx holds it): one paragraph per line. */
    static byte[] docx(List<String> lines) {
        StringBuilder body = new StringBuilder();
        for (String l : lines) body.append("<w:p><w:r><w:t xml:space=\"preserve\">")
                .append(l.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</w:t></w:r></w:p>");
        String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"><Default Extension=\"rels\" "
                        + "ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                        + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" "
                        + "Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
                {"word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>" + body + "</w:body></w:document>"}};
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (String[] p : parts) {
                zip.putNextEntry(new java.util.zip.ZipEntry(p[0]));
                zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + p[1]).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static JsonObject completedTask(long user, String noteId, String type) {
        for (JsonObject t : downloadTasks.values())
            if (t.get("userId").getAsLong() == user && t.get("noteId").getAsString().equals(noteId)
                    && t.get("type").getAsString().equals(type) && "COMPLETED".equals(t.get("status").getAsString())) return t;
        return null;
    }

    static {
        route("GET", "v2/downloads/{id}/cache", r -> {
            note(r);
            JsonObject t = completedTask(r.user(), r.vars.get(0), r.query.get("type")), o = new JsonObject();
            o.addProperty("hasCache", t != null);
            o.add("fileUrl", t == null ? null : t.get("fileUrl"));
            return o;
        });
        // A new task each time (PENDING), named by its note and type as the app names it; its file is made from the note when the task is first read.
        route("POST", "v2/downloads/{id}/generate", r -> {
            note(r);
            JsonObject t = new JsonObject();
            t.addProperty("taskId", r.vars.get(0) + "_" + r.query.get("type"));
            t.addProperty("noteId", r.vars.get(0));
            t.addProperty("type", r.query.get("type"));
            t.addProperty("userId", r.user());
            t.addProperty("status", "PENDING");
            t.addProperty("progress", 0);
            t.addProperty("createdAt", now());
            downloadTasks.put(t.get("taskId").getAsString(), t);
            return Map.of("taskId", t.get("taskId").getAsString(), "status", "PENDING");
        });
        route("GET", "v2/downloads/tasks/{taskId}", r -> {
            JsonObject t = downloadTasks.get(r.vars.get(0));
            if (t == null || t.get("userId").getAsLong() != r.user()) throw new Fail(404, "任务不存在");
            if ("PENDING".equals(t.get("status").getAsString())) {
                String type = t.get("type").getAsString(), key = "notes/exports/" + t.get("noteId").getAsString() + "_" + type + ".docx";
                r.vars.set(0, t.get("noteId").getAsString());
                List<String> lines = exportLines(r, type);
                if (lines == null) {
                    t.addProperty("status", "FAILED");
                    t.addProperty("errorMessage", "暂无可导出的内容");
                } else {
                    ossFiles.put(key, docx(lines));
                    t.addProperty("status", "COMPLETED");
                    t.addProperty("progress", 100);
                    t.addProperty("fileUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/oss/" + key);
                }
            }
            JsonObject o = t.deepCopy();
            o.remove("userId");
            return o;
        });
        // The OSS stand-in's objects (generated files and what was put there), as raw bytes.
        route("GET", "oss/(.+)", r -> {
            String key = r.vars.get(0);
            if (ossFiles.containsKey(key)) return ossFiles.get(key);
            if (ossObjects.containsKey(key)) return ossObjects.get(key).getBytes(StandardCharsets.UTF_8);
            throw new Fail(404, "NoSuchKey");
        });
    }

    // ---- Documents (issue 10, hq): the separate Q&A screen's v2/document-analysis/{id}/qa, answered as v2/qa/{id}/ask ----
    /** Questions asked on the Q&A screen by note id, newest first. */
    public static final Map<String, List<JsonObject>> documentQa = new HashMap<>();

    static {
        route("POST", "v2/document-analysis/{id}/qa", r -> {
            String question = r.query.get("question");
            List<String> s = sentences(openQa(r).get("text").getAsString());
            s.sort(java.util.Comparator.comparingLong((String t) -> -t.chars().filter(c -> question.indexOf(c) >= 0 && !Character.isWhitespace(c)).count()));
            JsonObject o = new JsonObject();
            o.addProperty("id", ++nextId);
            o.addProperty("question", question);
            o.addProperty("answer", String.join("", s.subList(0, Math.min(2, s.size()))));
            o.addProperty("riskLevel", "low");
            o.addProperty("createdAt", now());
            documentQa.computeIfAbsent(r.vars.get(0), k -> new ArrayList<>()).add(0, o);
            return o;
        });
        route("GET", "v2/document-analysis/{id}/qa", r -> { document(r); return documentQa.getOrDefault(r.vars.get(0), List.of()); });
    }

    // ---- Documents (issue 10, docs): the price of paying once for an export ----
    static {
        // The config's payPerUsePrice: a recording's export per started 30 minutes of audio, a document's per unit, speech audio per unit.
        route("POST", "v2/payments/calculate-single-payment-price", r -> {
            r.user();
            JsonObject b = r.json(), o = new JsonObject();
            String type = b.get("operationType").getAsString();
            JsonElement secs = b.get("audioDurationSeconds");
            double price = type.startsWith("EXPORT_RECORDING") ? 3.0 * Math.max(1, Math.ceil((secs == null || secs.isJsonNull() ? 0 : secs.getAsInt()) / 1800.0))
                    : type.equals("DOWNLOAD_TTS_AUDIO") ? 1.0 : 2.0;
            o.addProperty("price", price);
            o.addProperty("unit", "元");
            o.addProperty("description", "单次付费");
            o.addProperty("priceCalculationDescription", "单次付费 ¥" + price);
            return o;
        });
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + port + "/api/");
    }
}
