/*
 * Stand-in for the RCBox app's HTTP server (URLConst.HOST_NAME), which can't be had. It is written
 * from the app's callers (URLConst, the beans in bean/, the activities) and is not the real service.
 */
package rcboxserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory state, every answer computed from that state and the request, bound to 127.0.0.1 only.
 *
 * <p>Run alone: {@code java rcboxserver.StubServer PORT SEED.json}. In tests: {@code new
 * StubServer(0, seedFile).start()}, then {@code URLConst.init(server.getBaseUrl())}; the SMS code of
 * a phone is printed on the console and returned by {@link #getLastSmsCode(String)}.
 */
public class StubServer {

    /** Page sizes, as the screens expect them (search 20, home views 10, collection/new 15). */
    public static final int PAGE_LIST = 20, PAGE_VIEW = 10, PAGE_COLLECTION = 15, PAGE_NEW = 15;

    // Answer codes other than 0. 7 and 8 are the app's forced-logout codes, 3001 its duplicate code.
    public static final int CODE_BAD_PARAM = 1, CODE_BAD_SMS = 2, CODE_NO_TOKEN = 7, CODE_TOKEN_REPLACED = 8,
            CODE_EXISTS = 3001, CODE_NO_CANDIDATE = 3002, CODE_NO_HISTORY = 3003, CODE_NO_VIEW = 3004,
            CODE_NO_API = 404;

    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    /** Candidate fields /candidate/new and /candidate/update take (CandidateBean.makeCreateOrUpdateNewCandidateParams). */
    private static final String[] TEXT_FIELDS = {"realName", "mobile", "gender", "title", "company", "remark", "email"};
    private static final String[] INT_FIELDS = {"city", "degree", "yearExpr"};
    /** Kept in the records but not part of CandidateBean, so never sent. */
    private static final String[] INTERNAL = {"ownerId", "schoolType", "resumeText", "histories"};

    private final int requestedPort;
    private HttpServer http;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // ---- settings ----
    private int versionNo = 1;
    private String versionDescription = "1. 修复已知问题\n2. 优化搜索体验";
    private long packageSize = 3L * 1024 * 1024;

    // ---- state (guarded by this) ----
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Every candidate record by candidateId: the seed pool (type 1) and the accounts' own (type 2). */
    private final Map<Long, JSONObject> candidates = new LinkedHashMap<>();
    private final Map<String, byte[]> avatarFiles = new HashMap<>();
    private long nextAccountId = 1001, nextCandidateId = 1, nextResumeId = 1, nextHistoryId = 1, nextAvatarNo = 1;

    private static final class Account {
        long id;
        String phone, nickName, avatar;
        String token; // the one live token
        final Map<Long, JSONObject> overlays = new HashMap<>(); // this account's edits of pool candidates
        final LinkedHashMap<Long, Long> collections = new LinkedHashMap<>(); // candidateId -> time, oldest first
        final LinkedHashMap<Long, Long> views = new LinkedHashMap<>();
        final List<String> feedback = new ArrayList<>();

        String cid() {
            return "c" + id;
        }
    }

    private static final class Session {
        final Account account;
        boolean replaced, ended;

        Session(Account account) {
            this.account = account;
        }
    }

    /** An answer with a nonzero code; data is sent along (3001 carries the existing candidate). */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Object data;

        ApiError(int code, String msg) {
            this(code, msg, null);
        }

        ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    private static final class Reply {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        long patternLength = -1; // > -1: stream that many generated bytes instead of body
    }

    // ================================================================== life cycle and API

    /** An empty pool. port 0 = any free port. */
    public StubServer(int port) {
        this.requestedPort = port;
    }

    /** Loads the candidate pool from a JSON file (an array of candidates). */
    public StubServer(int port, File seed) throws IOException {
        this(port);
        try (InputStream in = new FileInputStream(seed)) {
            loadSeed(in);
        }
    }

    /** Adds the candidates of a seed (same format as the file) to the pool. */
    public synchronized void loadSeed(InputStream in) throws IOException {
        JSONArray list = JSON.parseArray(new String(readAll(in), StandardCharsets.UTF_8));
        for (Object o : list) {
            JSONObject c = new JSONObject(true);
            c.putAll((JSONObject) o);
            if (c.getLong("candidateId") == null) {
                c.put("candidateId", nextCandidateId);
            }
            long id = c.getLongValue("candidateId");
            nextCandidateId = Math.max(nextCandidateId, id + 1);
            c.put("type", 1);
            c.remove("candidateSn");
            c.remove("beCollect");
            c.remove("remark"); // remarks are each account's own
            if (c.getLong("updateTime") == null) {
                c.put("updateTime", System.currentTimeMillis());
            }
            if (c.getString("resumeName") != null) {
                if (c.getLong("resumeId") == null) {
                    c.put("resumeId", nextResumeId);
                }
                nextResumeId = Math.max(nextResumeId, c.getLongValue("resumeId") + 1);
            }
            JSONArray histories = new JSONArray();
            JSONArray seedHistories = c.getJSONArray("histories");
            if (seedHistories != null) {
                for (Object h : seedHistories) {
                    JSONObject snap = new JSONObject(true);
                    snap.putAll((JSONObject) h);
                    if (snap.getString("historyId") == null) {
                        snap.put("historyId", String.valueOf(nextHistoryId++));
                    }
                    histories.add(snap);
                }
            }
            c.put("histories", histories);
            candidates.put(id, c);
        }
    }

    public synchronized StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "rcbox-stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", what URLConst.init takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The code last sent to this phone and not yet used, or null. */
    public synchronized String getLastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** What /version/getLast reports; versionNo 1 means no update (the app offers one above 1). */
    public synchronized void setVersion(int versionNo, String description, long packageSize) {
        this.versionNo = versionNo;
        this.versionDescription = description;
        this.packageSize = packageSize;
    }

    /** Feedback texts posted by the account of this phone, oldest first. */
    public synchronized List<String> getFeedback(String phone) {
        Account a = accountsByPhone.get(phone);
        return a == null ? Collections.<String>emptyList() : new ArrayList<>(a.feedback);
    }

    /** The number of candidates in the seed pool. */
    public synchronized int getPoolSize() {
        int n = 0;
        for (JSONObject c : candidates.values()) {
            if (c.getIntValue("type") == 1) n++;
        }
        return n;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer PORT [SEED.json]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        StubServer s = args.length > 1 ? new StubServer(port, new File(args[1])) : new StubServer(port);
        s.start();
        System.out.println("RCBox server stand-in on " + s.getBaseUrl() + " (" + s.getPoolSize() + " candidates in the pool)");
        try {
            Thread.currentThread().join(); // serve until the process is stopped
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    // ================================================================== HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (ApiError e) {
            reply = envelope(e.code, e.getMessage(), e.data);
            if (e.code == CODE_NO_API) reply.status = 404;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(500, "服务器内部错误", null);
            reply.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        try (OutputStream out = ex.getResponseBody()) {
            if (reply.patternLength >= 0) {
                ex.sendResponseHeaders(reply.status, reply.patternLength == 0 ? -1 : reply.patternLength);
                byte[] chunk = new byte[8192];
                for (long left = reply.patternLength; left > 0; ) {
                    int n = (int) Math.min(chunk.length, left);
                    for (int i = 0; i < n; i++) chunk[i] = (byte) ((reply.patternLength - left + i) % 251);
                    out.write(chunk, 0, n);
                    left -= n;
                }
            } else {
                ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                out.write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        byte[] body = readAll(ex.getRequestBody());
        // Downloads (GET), answered outside the JSON envelope.
        if (path.startsWith("/account/avatar/")) return avatarFile(path.substring("/account/avatar/".length()));
        if (path.startsWith("/version/download/")) return packageFile(path.substring("/version/download/".length()));
        Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
        if (path.equals("/resume/view")) return resumePage(null, form);
        if (path.equals("/resume/download")) {
            try {
                synchronized (this) {
                    return resumePage(auth(ex), form);
                }
            } catch (ApiError e) { // not a page: the status says so, the body is the usual envelope
                Reply r = envelope(e.code, e.getMessage(), null);
                r.status = e.code == CODE_NO_TOKEN || e.code == CODE_TOKEN_REPLACED ? 401 : 404;
                return r;
            }
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            if (!path.equals("/account/updateAvatar")) throw new ApiError(CODE_BAD_PARAM, "不支持的请求格式");
            synchronized (this) {
                return updateAvatar(auth(ex), contentType, body);
            }
        }
        form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        synchronized (this) {
            switch (path) {
                case "/account/sendLoginSMSCode": return sendSmsCode(form);
                case "/account/login": return login(ex, form);
                default: return api(path, auth(ex), form);
            }
        }
    }

    private Reply api(String path, Account a, Map<String, String> f) {
        switch (path) {
            case "/account/getProfile": return ok(accountJson(a));
            case "/account/updateProfile": return updateProfile(a, f);
            case "/account/feedback": return feedback(a, f);
            case "/account/logout": return logout(a);
            case "/version/getLast": return versionInfo();
            case "/candidate/list": return candidateList(a, f);
            case "/candidate/detail": return candidateDetail(a, f);
            case "/candidate/historyDetail": return historyDetail(a, f);
            case "/candidate/listView": return listView(a, f);
            case "/candidate/deleteView": return deleteView(a, f);
            case "/collection/collect": return collect(a, f);
            case "/collection/cancel": return cancelCollection(a, f);
            case "/collection/list": return collectionList(a, f);
            case "/candidate/new": return newCandidate(a, f);
            case "/candidate/update": return updateCandidate(a, f);
            case "/candidate/listNew": return listNew(a, f);
            case "/candidate/deleteNew": return deleteNew(a, f);
            case "/candidate/getText": return resumeText(a, f);
            case "/candidate/displayLink": return displayLink(a, f);
            default: throw new ApiError(CODE_NO_API, "接口不存在");
        }
    }

    private static Reply envelope(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data);
        Reply r = new Reply();
        r.body = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply ok(Object data) {
        return envelope(0, "成功", data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The two halves of "Basic base64(a:b)", or null. */
    private static String[] basicCredentials(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = s.indexOf(':');
            return colon < 0 ? null : new String[]{s.substring(0, colon), s.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The account of "Basic base64(cid:token)": code 7 when unknown or ended, 8 when a newer login replaced it. */
    private Account auth(HttpExchange ex) {
        String[] cidAndToken = basicCredentials(ex);
        Session s = cidAndToken == null ? null : sessions.get(cidAndToken[1]);
        if (s == null || s.ended || !s.account.cid().equals(cidAndToken[0])) {
            throw new ApiError(CODE_NO_TOKEN, "登录已失效，请重新登录");
        }
        if (s.replaced) {
            throw new ApiError(CODE_TOKEN_REPLACED, "您的账号已在其他设备登录，请重新登录");
        }
        return s.account;
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.trim().isEmpty()) throw new ApiError(CODE_BAD_PARAM, "缺少参数：" + key);
        return v.trim();
    }

    private static int intParam(Map<String, String> f, String key, int dflt) {
        String v = f.get(key);
        if (v == null || v.trim().isEmpty()) return dflt;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(CODE_BAD_PARAM, "参数格式错误：" + key);
        }
    }

    private static long longParam(Map<String, String> f, String key) {
        try {
            return Long.parseLong(need(f, key));
        } catch (NumberFormatException e) {
            throw new ApiError(CODE_BAD_PARAM, "参数格式错误：" + key);
        }
    }

    // ================================================================== account

    private Reply sendSmsCode(Map<String, String> f) {
        String phone = f.get("userName");
        if (phone == null || !PHONE.matcher(phone.trim()).matches()) throw new ApiError(CODE_BAD_PARAM, "请输入正确的手机号");
        phone = phone.trim();
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(phone, code);
        System.out.println("[SMS] 发送到 " + phone + " 的验证码：" + code);
        return ok(null);
    }

    private Reply login(HttpExchange ex, Map<String, String> f) {
        String[] phoneAndCode = basicCredentials(ex);
        if (phoneAndCode == null || !PHONE.matcher(phoneAndCode[0]).matches()) throw new ApiError(CODE_BAD_PARAM, "请输入正确的手机号");
        String expected = smsCodes.get(phoneAndCode[0]);
        if (expected == null || !expected.equals(phoneAndCode[1])) throw new ApiError(CODE_BAD_SMS, "验证码错误，请重新输入");
        smsCodes.remove(phoneAndCode[0]);
        Account a = accountsByPhone.get(phoneAndCode[0]);
        if (a == null) {
            a = new Account();
            a.id = nextAccountId++;
            a.phone = phoneAndCode[0];
            accountsByPhone.put(a.phone, a);
        }
        if (a.token != null) sessions.get(a.token).replaced = true;
        a.token = newToken();
        sessions.put(a.token, new Session(a));
        JSONObject data = new JSONObject(true);
        data.put("account", accountJson(a));
        data.put("cid", a.cid());
        data.put("token", a.token);
        data.put("candidateCount", candidateCount(a));
        return ok(data);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** UserInfoData. */
    private JSONObject accountJson(Account a) {
        JSONObject o = new JSONObject(true);
        o.put("id", a.id);
        o.put("userName", a.phone);
        o.put("mobile", a.phone);
        if (a.nickName != null) o.put("nickName", a.nickName);
        if (a.avatar != null) o.put("avatar", a.avatar);
        o.put("candidateCount", candidateCount(a));
        return o;
    }

    /** What this account can see: the pool and its own candidates. */
    private int candidateCount(Account a) {
        int n = 0;
        for (JSONObject c : candidates.values()) {
            if (visible(a, c)) n++;
        }
        return n;
    }

    private Reply updateProfile(Account a, Map<String, String> f) {
        String nick = need(f, "nickName");
        if (nick.length() > 20) throw new ApiError(CODE_BAD_PARAM, "昵称不能超过20个字");
        a.nickName = nick;
        return ok(accountJson(a));
    }

    private Reply feedback(Account a, Map<String, String> f) {
        String content = f.get("content");
        if (content == null || content.trim().isEmpty()) throw new ApiError(CODE_BAD_PARAM, "反馈内容不能为空");
        a.feedback.add(content);
        return ok(null);
    }

    private Reply logout(Account a) {
        sessions.get(a.token).ended = true;
        a.token = null;
        return ok(null);
    }

    private Reply updateAvatar(Account a, String contentType, byte[] body) {
        byte[] img = multipartFile(contentType, body, "img");
        if (img == null || img.length == 0) throw new ApiError(CODE_BAD_PARAM, "请选择要上传的头像图片");
        String ext = img.length > 3 && (img[0] & 0xff) == 0x89 && img[1] == 'P' ? "png"
                : img.length > 3 && img[0] == 'G' && img[1] == 'I' ? "gif" : "jpg";
        String name = a.id + "_" + (nextAvatarNo++) + "." + ext;
        avatarFiles.put(name, img);
        a.avatar = baseUrl() + "/account/avatar/" + name;
        JSONObject data = new JSONObject(true);
        data.put("avatar", a.avatar);
        data.put("id", a.id);
        return ok(data);
    }

    /** The bytes of the first file part named field, or null. */
    private static byte[] multipartFile(String contentType, byte[] body, String field) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return null;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2; // past the boundary and its CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) return null;
            int next = indexOf(body, ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) return null;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            if (head.contains("name=\"" + field + "\"")) {
                byte[] part = new byte[next - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, part, 0, part.length);
                return part;
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private synchronized Reply avatarFile(String name) {
        byte[] img = avatarFiles.get(name);
        if (img == null) throw new ApiError(CODE_NO_API, "文件不存在");
        Reply r = new Reply();
        r.type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        r.body = img;
        return r;
    }

    // ================================================================== version

    private String packageName() {
        return "rcbox-" + versionNo + ".apk";
    }

    private Reply versionInfo() {
        JSONObject data = new JSONObject(true);
        data.put("versionNo", versionNo);
        data.put("description", versionDescription);
        data.put("fileSize", packageSize / 1024); // in KB: the app shows fileSize / 1024 as MB
        data.put("downloadUrl", baseUrl() + "/version/download/" + packageName());
        return ok(data);
    }

    private synchronized Reply packageFile(String name) {
        if (!name.equals(packageName())) throw new ApiError(CODE_NO_API, "文件不存在");
        Reply r = new Reply();
        r.type = "application/vnd.android.package-archive";
        r.patternLength = packageSize;
        return r;
    }

    // ================================================================== candidates

    private boolean visible(Account a, JSONObject c) {
        return c.getIntValue("type") == 1 || c.getLongValue("ownerId") == a.id;
    }

    /** The record a candidateSn ("candidateId_type") names, if this account can see it. */
    private JSONObject bySn(Account a, String sn) {
        JSONObject c = null;
        int cut = sn == null ? -1 : sn.lastIndexOf('_');
        if (cut > 0) {
            try {
                c = candidates.get(Long.parseLong(sn.substring(0, cut)));
                if (c != null && !sn.substring(cut + 1).equals(c.getString("type"))) c = null;
            } catch (NumberFormatException ignored) {
                // unknown below
            }
        }
        if (c == null || !visible(a, c)) throw new ApiError(CODE_NO_CANDIDATE, "该候选人不存在或已被删除");
        return c;
    }

    private JSONObject byId(Account a, long id) {
        JSONObject c = candidates.get(id);
        if (c == null || !visible(a, c)) throw new ApiError(CODE_NO_CANDIDATE, "该候选人不存在或已被删除");
        return c;
    }

    /** A candidate as this account sees it (CandidateBean fields only). */
    private JSONObject view(Account a, JSONObject c, boolean withHistories) {
        long id = c.getLongValue("candidateId");
        JSONObject v = new JSONObject(true);
        v.putAll(c);
        JSONObject overlay = a.overlays.get(id);
        if (overlay != null) v.putAll(overlay);
        for (String k : INTERNAL) v.remove(k);
        v.put("candidateSn", id + "_" + c.getIntValue("type"));
        v.put("beCollect", a.collections.containsKey(id) ? 1 : 0);
        if (c.getString("resumeName") != null) {
            v.put("resumeUrl", baseUrl() + "/resume/download?resumeId=" + c.getLongValue("resumeId"));
            v.put("resumeSize", resumeHtml(c).length);
        }
        if (withHistories) {
            JSONArray hs = new JSONArray();
            for (Object h : c.getJSONArray("histories")) hs.add(historyView(c, (JSONObject) h));
            v.put("histories", hs);
        }
        return v;
    }

    private JSONObject historyView(JSONObject c, JSONObject snap) {
        JSONObject v = new JSONObject(true);
        v.putAll(snap);
        for (String k : INTERNAL) v.remove(k);
        v.put("candidateId", c.getLongValue("candidateId"));
        v.put("candidateSn", c.getLongValue("candidateId") + "_" + c.getIntValue("type"));
        v.put("type", c.getIntValue("type"));
        return v;
    }

    /** {totalCount, recordList} of one page. */
    private JSONObject page(Account a, List<JSONObject> all, Map<String, String> f, int size) {
        int offset = Math.max(0, intParam(f, "offset", 0));
        JSONArray records = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + size; i++) records.add(view(a, all.get(i), false));
        JSONObject data = new JSONObject(true);
        data.put("totalCount", all.size());
        data.put("recordList", records);
        return data;
    }

    private static boolean contains(JSONObject v, String key, String needle) {
        String s = v.getString(key);
        return s != null && s.toLowerCase().contains(needle.toLowerCase());
    }

    private static void sortByUpdateTime(List<JSONObject> list) {
        list.sort((x, y) -> {
            int cmp = Long.compare(y.getLongValue("updateTime"), x.getLongValue("updateTime"));
            return cmp != 0 ? cmp : Long.compare(y.getLongValue("candidateId"), x.getLongValue("candidateId"));
        });
    }

    /**
     * sw matches name, title, company or major; company matches company; degree and schoolType are
     * exact; exprStart..exprEnd is [start, end) in years with -1 an open end; -1 and -2 mean no limit.
     */
    private Reply candidateList(Account a, Map<String, String> f) {
        String sw = f.get("sw") == null ? "" : f.get("sw").trim();
        String company = f.get("company") == null ? "" : f.get("company").trim();
        int degree = intParam(f, "degree", -2), schoolType = intParam(f, "schoolType", -2);
        int exprStart = intParam(f, "exprStart", -2), exprEnd = intParam(f, "exprEnd", -2);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject c : candidates.values()) {
            if (!visible(a, c)) continue;
            JSONObject v = new JSONObject();
            v.putAll(c);
            if (a.overlays.get(c.getLongValue("candidateId")) != null) v.putAll(a.overlays.get(c.getLongValue("candidateId")));
            if (!sw.isEmpty() && !(contains(v, "realName", sw) || contains(v, "title", sw)
                    || contains(v, "company", sw) || contains(v, "major", sw))) continue;
            if (!company.isEmpty() && !contains(v, "company", company)) continue;
            if (degree >= 0 && v.getIntValue("degree") != degree) continue;
            if (schoolType >= 0 && (v.getInteger("schoolType") == null || v.getIntValue("schoolType") != schoolType)) continue;
            Integer years = v.getInteger("yearExpr");
            if (exprStart >= 0 && (years == null || years < exprStart)) continue;
            if (exprEnd >= 0 && (years == null || years >= exprEnd)) continue;
            v.put("__record", c);
            hits.add(v);
        }
        sortByUpdateTime(hits);
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject v : hits) records.add((JSONObject) v.get("__record"));
        return ok(page(a, records, f, PAGE_LIST));
    }

    private Reply candidateDetail(Account a, Map<String, String> f) {
        JSONObject c = bySn(a, f.get("candidateSn"));
        long id = c.getLongValue("candidateId");
        a.views.remove(id);
        a.views.put(id, System.currentTimeMillis());
        return ok(view(a, c, true));
    }

    private Reply historyDetail(Account a, Map<String, String> f) {
        JSONObject c = bySn(a, f.get("candidateSn"));
        String historyId = need(f, "historyId");
        for (Object h : c.getJSONArray("histories")) {
            if (historyId.equals(((JSONObject) h).getString("historyId"))) {
                JSONObject v = historyView(c, (JSONObject) h);
                v.put("beCollect", a.collections.containsKey(c.getLongValue("candidateId")) ? 1 : 0);
                return ok(v);
            }
        }
        throw new ApiError(CODE_NO_HISTORY, "该历史记录不存在");
    }

    /** Newest first, of an insertion-ordered id map; ids of records gone are dropped. */
    private List<JSONObject> latestFirst(Account a, LinkedHashMap<Long, Long> ids) {
        List<JSONObject> list = new ArrayList<>();
        for (Iterator<Long> it = ids.keySet().iterator(); it.hasNext(); ) {
            JSONObject c = candidates.get(it.next());
            if (c == null || !visible(a, c)) it.remove();
            else list.add(c);
        }
        Collections.reverse(list);
        return list;
    }

    private Reply listView(Account a, Map<String, String> f) {
        return ok(page(a, latestFirst(a, a.views), f, PAGE_VIEW).getJSONArray("recordList"));
    }

    private Reply deleteView(Account a, Map<String, String> f) {
        if (a.views.remove(longParam(f, "candidateId")) == null) throw new ApiError(CODE_NO_VIEW, "该浏览记录不存在");
        return ok(null);
    }

    private Reply collect(Account a, Map<String, String> f) {
        JSONObject c = bySn(a, f.get("candidateSn"));
        long id = c.getLongValue("candidateId");
        a.collections.remove(id);
        a.collections.put(id, System.currentTimeMillis());
        return ok(id);
    }

    private Reply cancelCollection(Account a, Map<String, String> f) {
        JSONArray sns;
        try {
            sns = JSON.parseArray(need(f, "candidateSns"));
        } catch (RuntimeException e) {
            throw new ApiError(CODE_BAD_PARAM, "参数格式错误：candidateSns");
        }
        long removed = 0;
        for (Object sn : sns) {
            int cut = String.valueOf(sn).lastIndexOf('_');
            try {
                if (cut > 0 && a.collections.remove(Long.parseLong(String.valueOf(sn).substring(0, cut))) != null) removed++;
            } catch (NumberFormatException ignored) {
                // not one of ours
            }
        }
        return ok(removed);
    }

    private Reply collectionList(Account a, Map<String, String> f) {
        return ok(page(a, latestFirst(a, a.collections), f, PAGE_COLLECTION));
    }

    /** Copies the candidate fields present in the form into target (ints checked). */
    private static void applyFields(JSONObject target, Map<String, String> f) {
        for (String k : TEXT_FIELDS) {
            if (f.containsKey(k)) target.put(k, f.get(k));
        }
        for (String k : INT_FIELDS) {
            if (f.containsKey(k)) target.put(k, intParam(f, k, 0));
        }
    }

    private Reply newCandidate(Account a, Map<String, String> f) {
        String mobile = need(f, "mobile");
        need(f, "realName");
        if (!PHONE.matcher(mobile).matches()) throw new ApiError(CODE_BAD_PARAM, "请输入正确的手机号");
        int update = intParam(f, "update", 0);
        JSONObject existing = null;
        for (JSONObject c : candidates.values()) {
            if (c.getLongValue("ownerId") == a.id && c.getIntValue("type") == 2 && mobile.equals(c.getString("mobile"))) {
                existing = c;
                break;
            }
        }
        long now = System.currentTimeMillis();
        if (existing != null && update != 1) {
            throw new ApiError(CODE_EXISTS, "该手机号的候选人已存在", view(a, existing, false));
        }
        if (existing != null) {
            JSONObject snap = new JSONObject(true);
            snap.putAll(existing);
            snap.remove("histories");
            snap.remove("ownerId");
            snap.put("historyId", String.valueOf(nextHistoryId++));
            existing.getJSONArray("histories").add(0, snap);
            for (String k : TEXT_FIELDS) existing.remove(k);
            for (String k : INT_FIELDS) existing.remove(k);
            applyFields(existing, f);
            existing.put("updateTime", now);
            return ok(view(a, existing, false));
        }
        JSONObject c = new JSONObject(true);
        c.put("candidateId", nextCandidateId++);
        c.put("type", 2);
        c.put("ownerId", a.id);
        applyFields(c, f);
        c.put("updateTime", now);
        c.put("histories", new JSONArray());
        candidates.put(c.getLongValue("candidateId"), c);
        return ok(view(a, c, false));
    }

    /** Own candidates change in place; a pool candidate's changes stay this account's own. */
    private Reply updateCandidate(Account a, Map<String, String> f) {
        JSONObject c = bySn(a, f.get("candidateSn"));
        if (f.containsKey("mobile") && !PHONE.matcher(f.get("mobile")).matches()) throw new ApiError(CODE_BAD_PARAM, "请输入正确的手机号");
        if (f.containsKey("realName") && f.get("realName").trim().isEmpty()) throw new ApiError(CODE_BAD_PARAM, "姓名不能为空");
        JSONObject target = c;
        if (c.getIntValue("type") == 1) {
            target = a.overlays.computeIfAbsent(c.getLongValue("candidateId"), k -> new JSONObject(true));
        }
        applyFields(target, f);
        target.put("updateTime", System.currentTimeMillis());
        return ok(view(a, c, false));
    }

    private Reply listNew(Account a, Map<String, String> f) {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject c : candidates.values()) {
            if (c.getIntValue("type") == 2 && c.getLongValue("ownerId") == a.id) own.add(c);
        }
        sortByUpdateTime(own);
        return ok(page(a, own, f, PAGE_NEW));
    }

    private Reply deleteNew(Account a, Map<String, String> f) {
        JSONObject c = bySn(a, f.get("candidateSn"));
        if (c.getIntValue("type") != 2) throw new ApiError(CODE_BAD_PARAM, "只能删除自己新建的候选人");
        long id = c.getLongValue("candidateId");
        candidates.remove(id);
        a.collections.remove(id);
        a.views.remove(id);
        return ok(null);
    }

    // ================================================================== resumes

    /** The candidate holding the resume, checked against candidateId (and the account when given). */
    private JSONObject resumeOwner(Account a, Map<String, String> f, boolean byCandidate) {
        long resumeId = longParam(f, "resumeId");
        JSONObject c = byCandidate ? byId(a, longParam(f, "candidateId")) : null;
        if (c == null) {
            for (JSONObject x : candidates.values()) {
                if (x.getString("resumeName") != null && x.getLongValue("resumeId") == resumeId) c = x;
            }
        }
        if (c == null || (a != null && !visible(a, c)) || c.getString("resumeName") == null
                || c.getLongValue("resumeId") != resumeId) {
            return null;
        }
        return c;
    }

    private Reply resumeText(Account a, Map<String, String> f) {
        JSONObject c = resumeOwner(a, f, true);
        String text = c == null ? null : c.getString("resumeText");
        return ok(text == null ? "" : text);
    }

    private Reply displayLink(Account a, Map<String, String> f) {
        JSONObject c = resumeOwner(a, f, true);
        return ok(c == null ? "" : baseUrl() + "/resume/view?resumeId=" + c.getLongValue("resumeId"));
    }

    /** GET /resume/download (signed in) and /resume/view (the display link): the resume as a page. */
    private synchronized Reply resumePage(Account a, Map<String, String> f) {
        JSONObject c = resumeOwner(a, f, false);
        if (c == null) throw new ApiError(CODE_NO_API, "简历不存在");
        Reply r = new Reply();
        r.type = "text/html;charset=UTF-8";
        r.body = resumeHtml(c);
        return r;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] resumeHtml(JSONObject c) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                .append(esc(c.getString("resumeName"))).append("</title></head>\n<body>\n<h1>")
                .append(esc(c.getString("realName"))).append("</h1>\n<p>")
                .append(esc(c.getString("title"))).append(" · ").append(esc(c.getString("company"))).append("</p>\n");
        if (c.getString("major") != null) b.append("<p>专业：").append(esc(c.getString("major"))).append("</p>\n");
        if (c.get("yearExpr") != null) b.append("<p>工作年限：").append(c.getIntValue("yearExpr")).append("年</p>\n");
        String text = c.getString("resumeText");
        if (text != null) {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) b.append("<p>").append(esc(line)).append("</p>\n");
            }
        }
        return b.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }
}
