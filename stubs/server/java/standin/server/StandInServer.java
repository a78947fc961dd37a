/*
 * Stand-in for the app's enterprise server (the HTTP back end behind AppConfig.getServerUrl() and
 * AppConfig.getBaseUrl()), for the tests and the start harness only. It runs in-process on
 * 127.0.0.1 under the context path /hbzy_access/ and serves:
 *   remote/user/login, remote/user/loginLog (which also refreshes the auth token),
 *   the data-sync URLs of MetaUrlRegistry (commons/..., users/..., contacts/updateVersionId.action,
 *   contacts/updateContacts.action), remote/errorLog/uploadErrorLog,
 *   remote/preInstruction/getPreInstruction, remote/apprunlog/logfileupload, remote/sysSet/checkAppViesion and the package that its
 *   answer points at (remote/sysSet/downloadApp; an H5 module's zip at remote/sysSet/appVersionDownload),
 *   the contacts directory files contacts/<basedeptment|baseemployee|baseemployeedeptment|basetel>.action
 *   (a data set's records as a gzipped multi-row INSERT, one row a line), each user's favourite
 *   contacts (remote/tel/getMyTelGroupList, remote/tel/updateMyTelGroup), the home configuration and
 *   the user's apps (remote/func/getHomeConfig, remote/func/getUserApps) and the marketing unread
 *   counts (remote/readstatus/count/getMarkting/<empCode>).
 * Users, data sets, pre-instructions, app versions, the home configuration (funcs, roles, each user's
 * home page) and the marketing documents with their readers come from server-data.json on the classpath
 * (stubs/server/data); what clients send (login logs, error logs, posted records) is kept in memory
 * and seen by later requests. Request values are read as they arrive (AseUtils.encrypt must leave
 * them readable). Uses only the JDK's com.sun.net.httpserver and Gson.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public final class StandInServer {
    private static final String CONTEXT = "/hbzy_access/";
    private static final String MIDDLEWARE = "/hbmiddleware/"; // the middleware's calls (ApiUrls), on the same port
    private static final List<String> COMMON_PARAMS = Arrays.asList("token", "authToken", "empCode");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final long startedAt = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();

    // loaded from the data file
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final List<DataSet> dataSets = new ArrayList<DataSet>();
    private final JsonObject preInstructions;
    private final JsonArray appVersions;
    private final JsonObject homeConfig;
    private final JsonArray marketingDocs;
    private final long authTokenMillis;
    private int dataVersion; // the last change number over all data sets

    // what clients did
    private final Map<String, String> sessionTokens = new HashMap<String, String>(); // token -> empCode
    private final Map<String, Object[]> authTokens = new HashMap<String, Object[]>(); // authToken -> {empCode, expiry}
    private final List<Map<String, String>> loginLogs = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> errorLogs = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> logUploads = new ArrayList<Map<String, String>>();
    private final JsonObject feedbackContact;
    private final JsonArray documents;
    private final JsonObject userAreas;
    private final List<Map<String, String>> attendance = new ArrayList<Map<String, String>>();
    private final Map<String, DataSet> lastFetched = new HashMap<String, DataSet>(); // empCode -> data set last fetched whole
    private final Map<String, Set<String>> telGroups = new HashMap<String, Set<String>>(); // empCode -> favourite empCodes
    private final JsonObject middlewareNews; // news/detail: id -> the article
    private final List<Map<String, String>> friendRequests = new ArrayList<Map<String, String>>(); // requestuser, frienduser, randomcode, status

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** For a run by hand: java -cp test-classes:gson.jar standin.server.StandInServer [port] */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.sleep(Long.MAX_VALUE); // its threads are daemons
    }

    /** e.g. "http://127.0.0.1:PORT/hbzy_access/", with the trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (imServer != null) {
            imServer.stop();
        }
        if (pushBroker != null) {
            pushBroker.stop();
        }
    }

    /** Every remote/user/loginLog received: its form fields plus empCode and receivedAt. */
    public synchronized List<Map<String, String>> loginLogs() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(loginLogs));
    }

    /** Every remote/errorLog/uploadErrorLog received: its form fields plus empCode and receivedAt. */
    public synchronized List<Map<String, String>> errorLogs() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(errorLogs));
    }

    /** Every log file uploaded (remote/apprunlog/logfileupload): its form fields, empCode, fileName, file (its text) and receivedAt. */
    public synchronized List<Map<String, String>> logUploads() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(logUploads));
    }

    /** Every attendance record received (remote/marketing/HBZYSALE/AM_ATTENDANCE_CLOCK_ADD): its jsonData fields plus receivedAt. */
    public synchronized List<Map<String, String>> attendanceRecords() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(attendance));
    }

    private StandInServer(int port) throws IOException {
        JsonObject data;
        InputStream in = StandInServer.class.getResourceAsStream("/server-data.json");
        if (in == null) {
            throw new IOException("server-data.json is not on the classpath");
        }
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            in.close();
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(str(u.getAsJsonObject(), "empCode"), u.getAsJsonObject());
        }
        for (JsonElement s : data.getAsJsonArray("dataSets")) {
            DataSet set = new DataSet(s.getAsJsonObject());
            for (JsonElement r : s.getAsJsonObject().getAsJsonArray("records")) {
                JsonObject o = r.getAsJsonObject();
                Rec rec = new Rec(str(o, "scope"), o.get("version").getAsInt(),
                        o.has("time") ? parseIso(str(o, "time")) : startedAt, o.getAsJsonObject("values"));
                set.records.add(rec);
                dataVersion = Math.max(dataVersion, rec.version);
            }
            dataSets.add(set);
        }
        for (Map.Entry<String, JsonElement> g : data.getAsJsonObject("telGroups").entrySet()) {
            Set<String> favourites = new LinkedHashSet<String>();
            for (JsonElement e : g.getValue().getAsJsonArray()) favourites.add(e.getAsString());
            telGroups.put(g.getKey(), favourites);
        }
        preInstructions = data.getAsJsonObject("preInstructions");
        appVersions = data.getAsJsonArray("appVersions");
        homeConfig = data.has("homeConfig") ? data.getAsJsonObject("homeConfig") : new JsonObject();
        marketingDocs = data.has("marketingDocs") ? data.getAsJsonArray("marketingDocs") : new JsonArray();
        userAreas = data.has("userAreas") ? data.getAsJsonObject("userAreas") : new JsonObject();
        feedbackContact = data.has("feedbackContact") ? data.getAsJsonObject("feedbackContact") : new JsonObject();
        documents = data.has("documents") ? data.getAsJsonArray("documents") : new JsonArray();
        knowledge = data.has("knowledge") ? data.getAsJsonArray("knowledge") : new JsonArray();
        feedbackFormat = data.has("feedbackFormat") ? data.get("feedbackFormat").getAsString() : "";
        mail = data.has("mail") ? data.getAsJsonObject("mail") : new JsonObject();
        authTokenMillis = data.get("authTokenSeconds").getAsLong() * 1000L;
        noticeKinds = data.has("noticeKinds") ? data.getAsJsonArray("noticeKinds") : new JsonArray();
        deviceBinding = data.has("deviceBinding") ? data.getAsJsonObject("deviceBinding") : new JsonObject();
        featureManual = data.has("featureManual") ? data.getAsJsonObject("featureManual") : new JsonObject();
        saleReport = data.has("saleReport") ? data.getAsJsonObject("saleReport").getAsJsonArray("sales") : new JsonArray();
        sendPictures = data.has("sendPictures") ? data.getAsJsonArray("sendPictures") : new JsonArray();
        approvals = data.has("approvals") ? data.getAsJsonArray("approvals") : new JsonArray();
        approvalNodes = data.has("approvalNodes") ? data.getAsJsonObject("approvalNodes") : new JsonObject();
        marketingCms = data.has("marketingCms") ? data.getAsJsonObject("marketingCms") : new JsonObject();
        visits = data.has("visits") ? data.getAsJsonObject("visits") : new JsonObject();
        legacyScreens = data.has("legacyScreens") ? data.getAsJsonObject("legacyScreens") : new JsonObject();
        hhlSales = data.has("hhlSales") ? data.getAsJsonObject("hhlSales") : new JsonObject();
        clubs = data.has("imClubs") ? data.getAsJsonArray("imClubs") : new JsonArray();
        faces = data.has("faces") ? data.getAsJsonObject("faces") : new JsonObject();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(CONTEXT, this::handle);
        http.createContext(MIDDLEWARE, this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
        ecmNews = data.has("ecmNews") ? data.getAsJsonObject("ecmNews") : new JsonObject();
        middlewareNews = data.has("middlewareNews") ? data.getAsJsonObject("middlewareNews") : new JsonObject();
        for (Rec x : find("ecm", "tupdate").records) x.values.addProperty("URL", ecmUrl(x.values));
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (this) {
                reply = route(req);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    private Reply route(Req r) {
        String p = r.path;
        if (p.equals("remote/user/login")) return login(r);
        if (p.startsWith("hbdcweb/dc/overview/")) return legacyScreens(r);
        if (p.equals("hbdcweb/dc/favreport") || p.equals("hbdcweb/dc/favreport/delete")) return favouriteReports(r);
        if (p.startsWith("hbdcweb/dc/")) return dataCenterRequest(r);
        if (p.equals("remote/user/loginLog")) return loginLog(r);
        if (p.equals("remote/errorLog/uploadErrorLog")) return uploadErrorLog(r);
        if (p.equals("remote/preInstruction/getPreInstruction")) return preInstruction(r);
        if (p.equals("remote/apprunlog/logfileupload")) return uploadLogFile(r);
        if (p.equals("remote/sysSet/checkAppViesion")) return checkAppVersion(r);
        if (p.equals("remote/sysSet/downloadApp")) return downloadApp(r);
        if (p.equals("remote/sysSet/appVersionDownload")) return h5Package(r);
        if (p.equals("remote/tel/getMyTelGroupList")) return myTelGroupList(r);
        if (p.equals("remote/tel/updateMyTelGroup")) return updateMyTelGroup(r);
        if (p.matches("contacts/base[a-z]+\\.action")) return contactsFile(r);
        if (p.equals("remote/func/getHomeConfig")) return homeConfig(r, false);
        if (p.equals("remote/func/getUserApps")) return homeConfig(r, true);
        if (p.startsWith("remote/readstatus/count/getMarkting/")) return marketingUnreadCounts(r);
        if (p.equals("remote/document/getMyDocumenCenterMenu")) return documentCentreMenu(r);
        if (p.equals("remote/document/getDocContentListByPageAndSearch")) return documentCentreDocs(r);
        if (p.equals("remote/document/updateMyDocMenuMessage")) return documentMenuOrder(r);
        if (p.startsWith("remote/user/info/")) return personalInfo(r);
        if (p.equals("remote/user/modifyUserPass")) return modifyPassword(r);
        if (p.startsWith("remote/user/updateAllInfo/")) return updateAllInfo(r);
        if (p.matches("remote/user/updateDefaultTel/[^/]+/[^/]+")) return updateDefaultTel(r);
        if (p.startsWith("remote/user/uploadImg/")) return uploadAvatar(r);
        if (p.startsWith("remote/user/headImg/")) return avatar(r);
        if (p.startsWith("remote/pushInfo/getNoticeStatus/")) return noticeStatus(r);
        if (p.matches("remote/pushInfo/updateNoticeStatus/[^/]+/[0-9]+/[01]")) return updateNoticeStatus(r);
        if (p.equals("remote/deviceBind")) return deviceBind(r);
        if (p.startsWith("remote/pushInfo/getSendPicture/") || p.startsWith("remote/pushInfo/sendPicture/")) return sendPictures(r);
        if (p.startsWith("remote/pushInfo/")) return featureManual(r);
        if (p.equals("remote/users/mail/imap/queryAllBox")) return mailFolders(r);
        if (p.equals("remote/users/mail/imap/list")) return mailList(r);
        if (p.equals("remote/users/mail/imap/CONTENT/attms")) return mailContent(r, "emailIndex", r.param("emailIdex"));
        if (p.equals("remote/users/mail/imap/CONTENT/attms/msgid")) return mailContent(r, "messageId", r.param("messageId"));
        if (p.equals("remote/users/mail/imap/sign")) return mailChange(r, "status", "1".equals(r.param("signType")) ? "READ" : "UNREAD");
        if (p.equals("remote/users/mail/imap/delete")) return mailChange(r, "folder", "Trash");
        if (p.equals("remote/users/mail/imap/send")) return mailSend(r);
        if (p.equals("remote/users/mail/imap/attname/attms")) return mailAttachment(r);
        if (p.equals("remote/marketing/HBZYSALE/CUST_SALE_REPORT_DATE_QUERY/QUERY")) return saleReportDates(r);
        if (p.equals("remote/marketing/HBZYSALE/MARKETING_COM_SALE_QUERY/QUERY")) return saleReport(r);
        if (p.equals("remote/marketing/HBZYSALE/M_REPORT_SALE_DAILY/QUERY")) return dailySalesReport(r);
        if (p.equals("remote/marketing/HBZYSALE/MARKETING_SALE_SUMMARY_QUERY/QUERY")) return saleSummary(r);
        if (p.equals("remote/marketing/HBZYSALE/SALE_DAY_ORDER/QUERY")) return saleDayOrder(r);
        if (p.equals("remote/marketing/HBZYSALE/SALE_DAY/QUERY")) return saleDay(r);
        if (p.startsWith("users/clientapp/") && p.endsWith("/pms")) return clientAppPms(r);
        if (p.startsWith("commons/app/") || p.equals("dc/agreement")) return legacyScreens(r);
        if (p.matches("users/[^/]+/oa/[^/]+/get(Work|Worked)ItemDetails/[^/]+")) return oaWorkItem(r);
        if (p.startsWith("contacts/") || p.startsWith("commons/") || p.startsWith("users/")) return dataSync(r);
        if (p.startsWith("remote/document/getFeedback/")) return feedbackInfo(r);
        if (p.startsWith("remote/document/getList/")) return documentList(r);
        if (p.startsWith("remote/document/detail/")) return documentDetail(r);
        if (p.startsWith("remote/document/saveFeedbackPictureAndOpinion/")) return saveFeedback(r);
        if (p.equals("remote/marketing/HBZYSALE/MARKETING_CMS_DETAIL_QUERY/QUERY")) return marketingCmsDetail(r);
        if (p.equals("remote/marketing/HBZYSALE/getContent/QUERY")) return knowledgeDetail(r);
        if (p.startsWith("remote/userArea/area/")) return userAreas(r);
        if (p.equals("remote/marketing/HBZYSALE/AM_ATTENDANCE_CLOCK_ADD/QUERY")) return attendanceClock(r);
        if (p.matches("remote/aipFace/match/[^/]+")) return matchFace(r);
        if (p.matches("remote/marketing/HBZYSALE/AM_ATTENDANCE_(DAY|MONTH|USER)_QUERY/QUERY")) return attendanceQuery(r, r.segments.get(3));
        if (p.matches("remote/approveRest/get(Task|Read|Apply)List/[01]/[^/]+")) return approvalList(r);
        if (p.matches("remote/approveRest/getTaskDetail/[^/]+/[0-9]+/[^/]+")) return approvalDetail(r);
        if (p.equals("remote/approveRest/doNextTask")) return doNextTask(r);
        if (p.equals("remote/marketing/HBZYSALE/MARKETING_CMS_QUERY/QUERY")
                || p.equals("remote/marketing/HBZYSALE/MARKETING_CMS_SEARCH_QUERY/QUERY")) return marketingCmsList(r);
        if (p.matches("remote/retailers/HBZYSALE/MIM_(INQUIRY_VISIT|CELEBRATION)_[A-Z_]+/QUERY")) return pictureCall(r, p.split("/")[3]);
        if (p.startsWith("remote/ecm/news/")) return ecmNewsContent(p.substring("remote/ecm/news/".length()));
        if (p.equals("ecmapp/tecmeai/search")) return ecmSearch(r);
        if (p.startsWith("remote/appinterface/club/") || p.startsWith("remote/appinterface/file/")) return club(r, p.substring("remote/appinterface/".length()));
        if (p.startsWith("appinterface/friends/")) return friends(r, p.substring("appinterface/friends/".length()));
        if (p.equals("appinterface/news/detail")) return newsDetail(r.param("id"));
        return new Reply(404, "text/plain; charset=UTF-8", ("no such path: " + p).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The middleware's friend verification: add (requestuser asks frienduser; the reply's randomcode goes to him in a
     * FRIENDS chat message), sure/status (the newest request of requestuser to frienduser: status 0 open, 1 agreed,
     * 2 refused) and sure (frienduser answers the request of randomcode, issure 1 or 2; once).
     */
    private Reply friends(Req r, String call) {
        JsonObject o = new JsonObject();
        Map<String, String> found = null;
        for (Map<String, String> f : friendRequests) {
            if (call.equals("sure") ? f.get("randomcode").equals(r.param("randomcode"))
                    : f.get("requestuser").equals(r.param("requestuser")) && f.get("frienduser").equals(r.param("frienduser"))) found = f;
        }
        if (call.equals("add") && users.containsKey(r.param("requestuser")) && users.containsKey(r.param("frienduser"))) {
            found = new HashMap<String, String>();
            found.put("requestuser", r.param("requestuser"));
            found.put("frienduser", r.param("frienduser"));
            found.put("randomcode", newToken());
            found.put("status", "0");
            friendRequests.add(found);
            o.addProperty("randomcode", found.get("randomcode"));
        } else if (call.equals("sure") && found != null && found.get("status").equals("0")
                && (r.param("issure").equals("1") || r.param("issure").equals("2"))) {
            found.put("status", r.param("issure"));
        } else if (!call.equals("sure/status") || found == null) {
            o.addProperty("result", "0");
            o.addProperty("errormsg", found != null ? "该请求已处理" : call.equals("add") ? "用户不存在" : "没有这个好友请求");
            return Reply.json(o);
        }
        o.addProperty("result", "1");
        o.addProperty("status", found.get("status"));
        return Reply.json(o);
    }

    /** The middleware's news article (news/detail): the data file's middlewareNews entry of that id; result 0 for none. */
    private Reply newsDetail(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("result", id != null && middlewareNews.has(id) ? "1" : "0");
        if (id != null && middlewareNews.has(id)) o.add("newsDetail", middlewareNews.get(id));
        return Reply.json(o);
    }

    /** The user of a remote/* request: its session token (from login) must be valid and match empCode. */
    private String sessionUser(Req r) {
        String user = sessionTokens.get(r.param("token"));
        String emp = r.param("empCode");
        if (user == null || (emp != null && !emp.equals("null") && !emp.equals(user))) {
            return null;
        }
        return user;
    }

    private static Reply refusal(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("status", "400");
        o.addProperty("code", "401");
        o.addProperty("msg", msg);
        return Reply.json(o);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String issueAuthToken(String user) {
        String t = newToken();
        authTokens.put(t, new Object[] {user, System.currentTimeMillis() + authTokenMillis});
        return t;
    }

    // ---------------------------------------------------------------- login, tokens, logs

    private Reply login(Req r) {
        String name = r.param("username");
        String password = r.param("password");
        if ((name == null || password == null) && r.param("token") != null) {
            String pair = new String(Base64.getDecoder().decode(r.param("token")), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            if (colon > 0) {
                name = pair.substring(0, colon);
                password = pair.substring(colon + 1);
            }
        }
        JsonObject user = name == null ? null : users.get(name);
        JsonObject o = new JsonObject();
        if (user == null || password == null || !password.equals(str(user, "password"))) {
            o.addProperty("boolean", false);
            o.addProperty("message", "用户名或密码错误");
            return Reply.json(o);
        }
        if (user.has("enabled") && !user.get("enabled").getAsBoolean()) {
            o.addProperty("boolean", false);
            o.addProperty("message", "该账户已停用");
            return Reply.json(o);
        }
        String token = newToken();
        sessionTokens.put(token, name);
        o.addProperty("boolean", true);
        o.addProperty("message", "登录成功");
        o.addProperty("token", token);
        o.addProperty("authToken", issueAuthToken(name));
        o.addProperty("empCode", name);
        JsonObject model = new JsonObject(); // shaped like agents.UserModel
        model.addProperty("userid", name);
        model.addProperty("username", str(user, "name"));
        model.addProperty("usertel", str(user, "mobile"));
        model.addProperty("useremail", str(user, "email"));
        model.addProperty("userdeptname", str(user, "deptName"));
        model.addProperty("useraddress", str(user, "address"));
        model.addProperty("parentPartmentId", str(user, "deptId"));
        model.addProperty("avatarUrl", str(user, "avatarUrl"));
        o.add("user", model);
        return Reply.json(o);
    }

    /** Logs the login and refreshes the auth token: answers a new one as its text and retires the old one. */
    private Reply loginLog(Req r) {
        String user = sessionUser(r);
        String name = r.param("username");
        if (user == null || (name != null && !name.equals(user))) {
            return refusal("登录已失效，请重新登录");
        }
        loginLogs.add(record(r, user));
        String old = r.authToken();
        if (old != null && authTokens.containsKey(old) && user.equals(authTokens.get(old)[0])) {
            authTokens.remove(old);
        }
        return Reply.text(issueAuthToken(user));
    }

    private Reply uploadErrorLog(Req r) {
        String user = sessionUser(r);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        JsonObject o = new JsonObject();
        String log = r.param("errorLog");
        if (log == null || log.trim().isEmpty()) {
            o.addProperty("result", false);
            o.addProperty("msg", "errorLog is empty");
            return Reply.json(o);
        }
        errorLogs.add(record(r, user));
        o.addProperty("result", true);
        o.addProperty("msg", "ok");
        o.addProperty("id", errorLogs.size());
        return Reply.json(o);
    }

    /** A log file (the multipart form's file) with the app's version: kept; {result 1, msg}, result 0 without a file. */
    private Reply uploadLogFile(Req r) {
        String user = sessionUser(r);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        JsonObject o = new JsonObject();
        if (!r.files.containsKey("file")) {
            o.addProperty("result", 0);
            o.addProperty("msg", "没有日志文件");
            return Reply.json(o);
        }
        Map<String, String> log = record(r, user);
        log.put("fileName", r.fileNames.get("file").get(0));
        log.put("file", new String(r.files.get("file").get(0), StandardCharsets.UTF_8));
        logUploads.add(log);
        o.addProperty("result", 1);
        o.addProperty("msg", "ok");
        return Reply.json(o);
    }

    private static Map<String, String> record(Req r, String user) {
        Map<String, String> m = new LinkedHashMap<String, String>(r.params);
        m.remove("token");
        m.remove("authToken");
        m.put("empCode", user);
        m.put("receivedAt", formatIso(System.currentTimeMillis()));
        return m;
    }

    private Reply preInstruction(Req r) {
        String user = sessionUser(r);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        JsonObject o = new JsonObject();
        JsonObject d = preInstructions.has(user) ? preInstructions.getAsJsonObject(user)
                : preInstructions.has("*") ? preInstructions.getAsJsonObject("*") : null;
        o.addProperty("result", d != null);
        if (d == null) {
            o.add("data", JsonNull.INSTANCE);
        } else {
            JsonObject copy = d.deepCopy();
            copy.addProperty("empCode", user);
            o.add("data", copy);
        }
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- app versions

    private Reply checkAppVersion(Req r) {
        if (r.param("token") != null && sessionUser(r) == null) {
            return refusal("登录已失效，请重新登录");
        }
        String system = r.param("appSystem"), module = r.param("moduleType"), current = r.param("versionNo");
        JsonObject o = new JsonObject();
        JsonObject latest = null;
        for (JsonElement e : appVersions) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "appSystem").equals(system) && str(v, "moduleType").equals(module)
                    && (latest == null || compareVersions(str(v, "versionNo"), str(latest, "versionNo")) > 0)) {
                latest = v;
            }
        }
        if (latest == null || current == null) {
            o.addProperty("result", false);
            o.add("json", JsonNull.INSTANCE);
            o.addProperty("msg", current == null ? "缺少 versionNo" : "没有该应用的版本信息");
            return Reply.json(o);
        }
        String latestNo = str(latest, "versionNo");
        JsonObject j = new JsonObject(); // shaped like LatestAppInfo.JsonBean
        j.addProperty("id", latest.get("id").getAsInt());
        j.addProperty("type", system);
        j.addProperty("moduleType", module);
        j.addProperty("versionNo", latestNo);
        j.addProperty("content", str(latest, "content"));
        j.addProperty("updateFlag", compareVersions(current, latestNo) < 0);
        j.addProperty("hardUpdate", below(current, str(latest, "forceBelow")) ? 1 : 0);
        j.addProperty("uninstall", below(current, str(latest, "uninstallBelow")) ? 1 : 0);
        j.addProperty("url", baseUrl + ("h5".equals(system) ? "remote/sysSet/appVersionDownload?id=" : "remote/sysSet/downloadApp?id=")
                + latest.get("id").getAsInt());
        j.addProperty("md5", md5(content(latest.getAsJsonObject("package"))));
        o.addProperty("result", true);
        o.add("json", j);
        return Reply.json(o);
    }

    private Reply downloadApp(Req r) {
        if (r.param("token") != null && sessionUser(r) == null) {
            return refusal("登录已失效，请重新登录");
        }
        for (JsonElement e : appVersions) {
            if (String.valueOf(e.getAsJsonObject().get("id").getAsInt()).equals(r.param("id"))) {
                return new Reply(200, "application/vnd.android.package-archive",
                        content(e.getAsJsonObject().getAsJsonObject("package")));
            }
        }
        return new Reply(404, "text/plain; charset=UTF-8", "no such package".getBytes(StandardCharsets.UTF_8));
    }

    private static boolean below(String version, String bound) {
        return bound != null && !bound.isEmpty() && compareVersions(version, bound) < 0;
    }

    /** Compares "V4.3350", "4.3360", "1.2" part by part as numbers. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        String[] y = b.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    // ---------------------------------------------------------------- contacts directory (ContactsRestApi)

    /**
     * contacts/<code>.action: the whole data set as the file ContactsInitializer loads, gzipped and named
     * <code>_<latest change number>.gz: a line "INSERT INTO <table> (<columns>) VALUES", then one line a
     * record "('text',1,null),", the last ending with ';'. Text is quoted with '' for a quote inside.
     */
    private Reply contactsFile(Req r) {
        if (sessionUser(r) == null) {
            return refusal("登录已失效，请重新登录");
        }
        String code = r.path.substring("contacts/".length(), r.path.length() - ".action".length());
        DataSet set = find(code, null);
        if (set == null || set.file == null) {
            return notFound();
        }
        List<String> columns = new ArrayList<String>();
        for (JsonElement c : set.file.getAsJsonArray("columns")) columns.add(c.getAsString());
        StringBuilder text = new StringBuilder("INSERT INTO ").append(str(set.file, "table"))
                .append(" (").append(String.join(",", columns).toUpperCase(Locale.ROOT)).append(") VALUES");
        int version = 0;
        for (int i = 0; i < set.records.size(); i++) {
            Rec x = set.records.get(i);
            version = Math.max(version, x.version);
            text.append('\n').append('(');
            for (int j = 0; j < columns.size(); j++) {
                JsonElement v = x.values.get(columns.get(j));
                text.append(j > 0 ? "," : "");
                if (v == null || v.isJsonNull()) {
                    text.append("null");
                } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    text.append(v.getAsString());
                } else {
                    text.append('\'').append(v.getAsString().replace("'", "''")).append('\'');
                }
            }
            text.append(i < set.records.size() - 1 ? ")," : ");");
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(gz)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "application/x-gzip", gz.toByteArray())
                .header("Content-Disposition", "attachment; filename=\"" + code + "_" + version + ".gz\"");
    }

    /** remote/tel/getMyTelGroupList: the session user's favourite contacts {result, data: [{telEmpCode}]}. */
    private Reply myTelGroupList(Req r) {
        String user = sessionUser(r);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        JsonArray data = new JsonArray();
        Set<String> favourites = telGroups.get(user);
        if (favourites != null) {
            for (String empCode : favourites) {
                JsonObject item = new JsonObject();
                item.addProperty("telEmpCode", empCode);
                data.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("data", data);
        return Reply.json(o);
    }

    /**
     * remote/tel/updateMyTelGroup: operationflag "add" or "delete" the contacts of jsonData
     * ([{telEmpCode, empCode}]) to or from the session user's favourites; each must be in the directory.
     */
    private Reply updateMyTelGroup(Req r) {
        String user = sessionUser(r);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        String flag = r.param("operationflag");
        JsonObject o = new JsonObject();
        List<String> empCodes = new ArrayList<String>();
        DataSet employees = find("baseemployee", null);
        for (JsonElement e : JsonParser.parseString(r.param("jsonData") == null ? "[]" : r.param("jsonData")).getAsJsonArray()) {
            String empCode = str(e.getAsJsonObject(), "telEmpCode");
            boolean known = false;
            for (Rec x : employees.records) known |= x.values.has("EMPCODE") && x.values.get("EMPCODE").getAsString().equals(empCode);
            if (!known || !("add".equals(flag) || "delete".equals(flag))) {
                o.addProperty("result", false);
                o.addProperty("msg", known ? "operationflag 应为 add 或 delete" : "通讯录中没有 " + empCode);
                return Reply.json(o);
            }
            empCodes.add(empCode);
        }
        Set<String> favourites = telGroups.get(user);
        if (favourites == null) {
            favourites = new LinkedHashSet<String>();
            telGroups.put(user, favourites);
        }
        if ("add".equals(flag)) {
            favourites.addAll(empCodes);
        } else {
            favourites.removeAll(empCodes);
        }
        o.addProperty("result", true);
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- home configuration, apps, unread counts

    /** The role ids of a user (homeConfig.userRoles). */
    private List<String> rolesOf(String user) {
        List<String> roles = new ArrayList<String>();
        JsonObject all = homeConfig.has("userRoles") ? homeConfig.getAsJsonObject("userRoles") : new JsonObject();
        if (all.has(user)) {
            for (JsonElement e : all.getAsJsonArray(user)) roles.add(e.getAsString());
        }
        return roles;
    }

    /**
     * remote/func/getHomeConfig: HomeConfigBean's shape {result "1", errormsg, funcs, userRole}. Every func, with
     * hasAuth "1" where the user holds one of its roles (a func listing none is everyone's), and hasShow and
     * showSortNum from the user's home page (homeConfig.homepage, in order); userRole: the user's roles.
     * remote/func/getUserApps (appsOnly): the same funcs, only those the user may use, without the roles.
     */
    private Reply homeConfig(Req r, boolean appsOnly) {
        String user = sessionUser(r);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        List<String> roles = rolesOf(user);
        List<String> home = new ArrayList<String>();
        JsonObject homepages = homeConfig.has("homepage") ? homeConfig.getAsJsonObject("homepage") : new JsonObject();
        if (homepages.has(user)) {
            for (JsonElement e : homepages.getAsJsonArray(user)) home.add(e.getAsString());
        }
        JsonArray funcs = new JsonArray();
        JsonArray all = homeConfig.has("funcs") ? homeConfig.getAsJsonArray("funcs") : new JsonArray();
        for (JsonElement e : all) {
            JsonObject func = e.getAsJsonObject().deepCopy();
            JsonArray needed = func.has("roles") ? func.remove("roles").getAsJsonArray() : new JsonArray();
            boolean auth = needed.size() == 0;
            for (JsonElement role : needed) auth |= roles.contains(role.getAsString());
            if (appsOnly && !auth) continue;
            int at = home.indexOf(str(func, "funcCode"));
            func.addProperty("hasAuth", auth ? "1" : "0");
            func.addProperty("hasShow", at >= 0 ? "1" : "0");
            func.addProperty("showSortNum", at + 1);
            funcs.add(func);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        o.addProperty("errormsg", "");
        o.add("funcs", funcs);
        if (!appsOnly) {
            JsonArray userRole = new JsonArray();
            JsonArray defined = homeConfig.has("roles") ? homeConfig.getAsJsonArray("roles") : new JsonArray();
            for (JsonElement e : defined) {
                JsonObject role = e.getAsJsonObject();
                if (roles.contains(str(role, "roleid"))) {
                    JsonObject item = role.deepCopy();
                    item.addProperty("userid", user);
                    userRole.add(item);
                }
            }
            o.add("userRole", userRole);
        }
        return Reply.json(o);
    }

    /**
     * remote/readstatus/count/getMarkting/<empCode>: ScyxUnreadCounts' shape; the marketing documents of 信息通报
     * (XXTB) and 营销公告 (YXGG) that the user is not among the readers of. Only the user's own counts.
     */
    private Reply marketingUnreadCounts(Req r) {
        String user = sessionUser(r);
        String owner = r.segments.get(r.segments.size() - 1);
        if (user == null || !user.equals(owner)) {
            return refusal("登录已失效，请重新登录");
        }
        int xxtb = 0, yxgg = 0;
        for (JsonElement e : marketingDocs) {
            JsonObject doc = e.getAsJsonObject();
            boolean read = false;
            for (JsonElement reader : doc.getAsJsonArray("readBy")) read |= reader.getAsString().equals(user);
            if (read) continue;
            if ("XXTB".equals(str(doc, "funcCode"))) xxtb++;
            if ("YXGG".equals(str(doc, "funcCode"))) yxgg++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("xxtbUnread", String.valueOf(xxtb));
        o.addProperty("yxggUnread", String.valueOf(yxgg));
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- data sync (MetaUrlRegistry)

    static final class Rec {
        final String scope;   // owner uid, channel code, app id ... (null: everyone)
        final int version;    // change number at which this state of the record appeared
        final long time;      // when it changed
        final JsonObject values;

        Rec(String scope, int version, long time, JsonObject values) {
            this.scope = scope;
            this.version = version;
            this.time = time;
            this.values = values;
        }
    }

    static final class DataSet {
        final String code, via, messageCode, identity;
        final boolean perUser;
        final List<Rec> records = new ArrayList<Rec>();
        final JsonArray attachments;
        final JsonObject file; // {table, columns}: the set as the contacts directory file, or null

        DataSet(JsonObject o) {
            code = str(o, "code");
            via = str(o, "via");
            messageCode = str(o, "messageCode");
            identity = str(o, "identity");
            perUser = o.has("perUser") && o.get("perUser").getAsBoolean();
            attachments = o.has("attachments") ? o.getAsJsonArray("attachments") : new JsonArray();
            file = o.has("file") ? o.getAsJsonObject("file") : null;
        }
    }

    private Reply dataSync(Req r) {
        String auth = r.authToken();
        Object[] grant = auth == null ? null : authTokens.get(auth);
        if (grant == null) {
            return new Reply(401, "text/plain; charset=UTF-8", new byte[0]).header("returncode", "#3010");
        }
        if ((Long) grant[1] < System.currentTimeMillis()) {
            return new Reply(401, "text/plain; charset=UTF-8", new byte[0])
                    .header("result", "false").header("status", "401").header("msg", "authToken expired");
        }
        String user = (String) grant[0];
        List<String> seg = r.segments;
        if (seg.get(0).equals("contacts")) {
            if (r.path.equals("contacts/updateVersionId.action")) {
                return versionInfo(user);
            }
            DataSet set = r.path.equals("contacts/updateContacts.action") ? find(r.param("tableType"), null) : null;
            if (set == null) {
                return notFound();
            }
            return changesFlat(set, inScope(set, Collections.<String>emptyList()), intParam(r.param("versionId")));
        }
        // <commons|users>/<qualifiers...>/<code>/<op>/<args...>; the code may span segments ("notify/4")
        int at = -1, end = -1;
        for (int i = 1; i < seg.size() && at < 0; i++) {
            for (int j = seg.size(); j > i; j--) {
                if (find(join(seg.subList(i, j)), null) != null) {
                    at = i;
                    end = j;
                    break;
                }
            }
        }
        if (at < 0) {
            return notFound();
        }
        String code = join(seg.subList(at, end));
        List<String> qualifiers = new ArrayList<String>();
        for (String q : seg.subList(1, at)) {
            for (String s : q.split(",")) if (!s.isEmpty()) qualifiers.add(s);
        }
        List<String> rest = new ArrayList<String>(seg.subList(end, seg.size()));
        String op = rest.isEmpty() ? "all" : rest.remove(0);
        if (!rest.isEmpty() && rest.get(rest.size() - 1).equals("appmenu")) { // users/<code>/<appId>/appmenu
            qualifiers.add(op);
            op = "appmenu";
            rest.clear();
        }
        int amp = op.indexOf('&'); // ".../vrange&versionId=N": the client appends its query with '&'
        if (amp > 0) {
            r.addQuery(op.substring(amp + 1));
            op = op.substring(0, amp);
        }
        DataSet set = find(code, op);
        if (set == null) {
            return notFound();
        }
        if (op.equals("all")) lastFetched.put(user, set);
        if (set.perUser && !(qualifiers.size() == 1 && qualifiers.get(0).equals(user))) {
            return new Reply(403, "text/plain; charset=UTF-8", new byte[0]).header("returncode", "#3005");
        }
        List<Rec> recs = inScope(set, qualifiers);
        String arg0 = rest.size() > 0 ? rest.get(0) : null, arg1 = rest.size() > 1 ? rest.get(1) : null;
        if (op.equals("metadata") || op.equals("version") || op.equals("vmeta")) {
            return versionMeta(set, recs, arg0 != null ? intParam(arg0) : intParam(r.param("version")), op);
        } else if (op.equals("range")) {
            int from = Math.max(1, arg0 == null ? 1 : intParam(arg0));
            int size = arg1 == null ? 512 : intParam(arg1);
            int to = Math.min(recs.size(), from - 1 + Math.max(0, size));
            return response(set, op, from - 1 < to ? recs.subList(from - 1, to) : new ArrayList<Rec>(), recs);
        } else if (op.equals("all") || op.equals("thirdapps") || op.equals("appmenu")) {
            return response(set, op, recs, recs);
        } else if (op.equals("vrange")) {
            return changesFlat(set, recs, intParam(r.param("versionId")));
        } else if (op.equals("vupdate")) {
            return response(set, op, changedSince(recs, intParam(r.param("version"))), recs);
        } else if (op.equals("tupdate") || op.equals("datainfo")) {
            long since = r.param("queryDateTime") == null ? 0 : Long.parseLong(r.param("queryDateTime"));
            boolean older = op.equals("tupdate") && r.param("queryType") != null && !r.param("queryType").equals("UP");
            List<Rec> out = new ArrayList<Rec>();
            for (Rec x : recs) {
                if (since <= 0 || (older ? x.time < since : x.time > since)) out.add(x);
            }
            return response(set, op, out, recs);
        } else if (op.equals("id") || op.equals("exist")) {
            Rec found = arg0 == null ? null : byIdentity(set, recs, arg0);
            if (op.equals("exist")) {
                return Reply.text(found == null ? "0" : "1");
            }
            return response(set, op, found == null ? new ArrayList<Rec>() : Collections.singletonList(found), recs);
        } else if (op.equals("attms") && arg0 != null && arg1 != null) {
            for (JsonElement e : set.attachments) {
                JsonObject a = e.getAsJsonObject();
                String id = str(a, "dataId"), name = str(a, "name");
                if ((id.equals(arg0) && name.equals(arg1)) || (id.equals(arg1) && name.equals(arg0))) {
                    return new Reply(200, "application/octet-stream", content(a));
                }
            }
            return notFound();
        } else if (op.equals("search")) {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec x : recs) {
                boolean match = true;
                for (Map.Entry<String, String> p : r.params.entrySet()) {
                    if (COMMON_PARAMS.contains(p.getKey())) continue;
                    JsonElement v = x.values.get(p.getKey());
                    match &= v != null && !v.isJsonNull() && v.getAsString().equals(p.getValue());
                }
                if (match) out.add(x);
            }
            return response(set, op, out, recs);
        } else if (op.equals("post")) {
            return post(set, r, set.perUser ? user : qualifiers.size() == 1 ? qualifiers.get(0) : null);
        }
        return notFound();
    }

    /** Creates or replaces one record (same identity and scope) from the form fields; it gets a new change number. */
    private Reply post(DataSet set, Req r, String scope) {
        JsonObject values = new JsonObject();
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (!COMMON_PARAMS.contains(p.getKey())) values.addProperty(p.getKey(), p.getValue());
        }
        if (!values.has(set.identity)) {
            long max = 0;
            for (Rec x : set.records) {
                try {
                    max = Math.max(max, Long.parseLong(x.values.get(set.identity).getAsString()));
                } catch (RuntimeException ignored) {
                }
            }
            values.addProperty(set.identity, String.valueOf(Math.max(max, set.records.size()) + 1));
        }
        List<String> scopes = scope == null ? Collections.<String>emptyList() : Collections.singletonList(scope);
        Rec old = byIdentity(set, inScope(set, scopes), values.get(set.identity).getAsString());
        Rec rec = new Rec(scope, ++dataVersion, System.currentTimeMillis(), values);
        if (old != null) {
            set.records.set(set.records.indexOf(old), rec);
        } else {
            set.records.add(rec);
        }
        return response(set, "post", Collections.singletonList(rec), inScope(set, scopes));
    }

    /**
     * contacts/updateVersionId.action: the version of a data set: {result, versionId, dateTime, s: [{v: its meta},
     * each record flat]}, read both as the version row (s[0].v) and as the records to save (the flat rows). The URL
     * names no set: the one the user last fetched whole (op all, as DataSyncDaemon does just before it asks for the
     * version of a set it has not synced yet, e.g. the word centre's channels), else the data file's first (client apps).
     */
    private Reply versionInfo(String user) {
        DataSet set = lastFetched.getOrDefault(user, dataSets.get(0));
        JsonObject v = meta(set, set.records, 0);
        JsonObject row = new JsonObject();
        row.add("v", v);
        JsonArray s = new JsonArray();
        s.add(row);
        for (Rec x : set.records) s.add(x.values);
        JsonObject o = envelope(set, "version", s, set.records);
        o.addProperty("result", true);
        o.addProperty("versionId", v.get("v").getAsInt());
        o.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(v.get("t").getAsLong() * 1000L)));
        return Reply.json(o);
    }

    private Reply versionMeta(DataSet set, List<Rec> recs, int since, String op) {
        JsonObject row = new JsonObject();
        row.add("v", meta(set, recs, since));
        JsonArray s = new JsonArray();
        s.add(row);
        return Reply.json(envelope(set, op, s, recs));
    }

    /** {c: message code, v: latest change number, t: its time in epoch seconds, count: records changed after since} */
    private JsonObject meta(DataSet set, List<Rec> recs, int since) {
        int version = 0;
        long time = 0;
        for (Rec x : recs) {
            version = Math.max(version, x.version);
            time = Math.max(time, x.time);
        }
        JsonObject v = new JsonObject();
        v.addProperty("c", set.messageCode);
        v.addProperty("v", String.valueOf(version));
        v.addProperty("t", String.valueOf(time / 1000L));
        v.addProperty("count", changedSince(recs, since).size());
        return v;
    }

    /** The ServerResponse shape: {m, t, c, k, s: [{v: record}]} */
    private Reply response(DataSet set, String op, List<Rec> out, List<Rec> scope) {
        JsonArray s = new JsonArray();
        for (Rec x : out) {
            JsonObject row = new JsonObject();
            row.add("v", x.values);
            s.add(row);
        }
        return Reply.json(envelope(set, op, s, scope));
    }

    /** DatabaseSyncTask.processPage's shape: {result, versionId, c, s: [record]} with the records changed after since. */
    private Reply changesFlat(DataSet set, List<Rec> recs, int since) {
        JsonArray s = new JsonArray();
        int version = 0;
        for (Rec x : recs) version = Math.max(version, x.version);
        for (Rec x : changedSince(recs, since)) s.add(x.values);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("versionId", version);
        o.addProperty("c", set.messageCode);
        o.add("s", s);
        return Reply.json(o);
    }

    private JsonObject envelope(DataSet set, String op, JsonArray s, List<Rec> scope) {
        int version = 0;
        for (Rec x : scope) version = Math.max(version, x.version);
        JsonObject o = new JsonObject();
        o.addProperty("m", formatIso(System.currentTimeMillis()));
        o.addProperty("t", op);
        o.addProperty("c", set.messageCode);
        o.addProperty("k", String.valueOf(version));
        o.add("s", s);
        return o;
    }

    private static List<Rec> changedSince(List<Rec> recs, int since) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec x : recs) if (x.version > since) out.add(x);
        return out;
    }

    private static List<Rec> inScope(DataSet set, List<String> qualifiers) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec x : set.records) {
            if (qualifiers.isEmpty() || (x.scope != null && qualifiers.contains(x.scope))) out.add(x);
        }
        return out;
    }

    private static Rec byIdentity(DataSet set, List<Rec> recs, String id) {
        for (Rec x : recs) {
            JsonElement v = x.values.get(set.identity);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(id)) return x;
        }
        return null;
    }

    /** The set named by code; among sets sharing a code, the one reached "via" op, else the one without. */
    private DataSet find(String code, String op) {
        DataSet fallback = null;
        for (DataSet s : dataSets) {
            if (code != null && s.code.equalsIgnoreCase(code)) {
                if (op != null && op.equals(s.via)) return s;
                if (fallback == null && (s.via == null || op == null)) fallback = s;
            }
        }
        return fallback;
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=UTF-8", new byte[0]);
    }

    // ---------------------------------------------------------------- small helpers

    private static String join(List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) b.append(b.length() > 0 ? "/" : "").append(p);
        return b.toString();
    }

    private static int intParam(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A file held in the data file: {"text": "..."}, {"base64": "..."} or {"zip": {"path/in/zip": "text", ...}}. */
    private static byte[] content(JsonObject o) {
        return o.has("base64") ? Base64.getDecoder().decode(str(o, "base64"))
                : o.has("zip") ? zip(o.getAsJsonObject("zip"))
                : str(o, "text").getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) s.append(String.format("%02x", b));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String formatIso(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(millis));
    }

    private static long parseIso(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad time in server-data.json: " + s);
        }
    }

    static final class Req {
        final String path;              // after /hbzy_access/, e.g. "remote/user/login"
        final List<String> segments = new ArrayList<String>();
        final Map<String, String> params = new LinkedHashMap<String, String>(); // query, then form fields
        final Map<String, List<byte[]>> files = new LinkedHashMap<String, List<byte[]>>(); // a multipart form's files
        final Map<String, List<String>> fileNames = new LinkedHashMap<String, List<String>>(); // and their names
        private final String authHeader;

        Req(HttpExchange ex) throws IOException {
            String raw = ex.getRequestURI().getRawPath().substring(ex.getHttpContext().getPath().length());
            StringBuilder p = new StringBuilder();
            for (String s : raw.split("/")) {
                if (s.isEmpty()) continue;
                segments.add(decode(s));
                p.append(p.length() > 0 ? "/" : "").append(decode(s));
            }
            path = p.toString();
            if (segments.isEmpty()) segments.add("");
            addQuery(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                addQuery(new String(body.toByteArray(), StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                addParts(ex.getRequestBody(), type.substring(type.indexOf("boundary=") + 9).split(";")[0]); // a charset may follow
            }
            authHeader = ex.getRequestHeaders().getFirst("authToken");
        }

        void addQuery(String q) {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!k.isEmpty() && !params.containsKey(k)) params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** A multipart form: its text fields into params, its files into files. */
        void addParts(InputStream in, String boundary) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String all = new String(body.toByteArray(), StandardCharsets.ISO_8859_1); // one char a byte
            for (String part : all.split("--" + boundary.replace("\"", ""))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.endsWith("\r\n")) continue;
                String headers = part.substring(0, head);
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) continue;
                if (headers.contains("filename=")) {
                    files.computeIfAbsent(name.group(1), k -> new ArrayList<byte[]>()).add(value);
                    java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                    fileNames.computeIfAbsent(name.group(1), k -> new ArrayList<String>())
                            .add(file.find() ? new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "");
                } else if (!params.containsKey(name.group(1))) {
                    params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        }

        String param(String key) {
            return params.get(key);
        }

        String authToken() {
            return authHeader != null ? authHeader : param("authToken");
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        static Reply json(JsonObject o) {
            return new Reply(200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- hub

    /** The user of a remote/* request whose path ends in (or, with a format id, is followed by) the user's own code. */
    private String ownUser(Req r, int fromEnd) {
        String user = sessionUser(r);
        String owner = r.segments.get(r.segments.size() - 1 - fromEnd);
        return user != null && user.equals(owner) ? user : null;
    }

    /** remote/document/getFeedback/<empCode>: FeedbackInfoBean {result, phone, wechat} (feedbackContact). */
    private Reply feedbackInfo(Req r) {
        if (ownUser(r, 0) == null) {
            return refusal("登录已失效，请重新登录");
        }
        JsonObject o = feedbackContact.deepCopy();
        o.addProperty("result", true);
        return Reply.json(o);
    }

    /**
     * remote/document/getList/<empCode>/<formatId>: FeedbackDocListBean; the documents of that format (documents)
     * whose name holds the keyword, newest first, page pageNo (from 1) of pageSize, readStatus 1 where the user
     * is among readBy; docNum: all that match.
     */
    private Reply documentList(Req r) {
        String user = ownUser(r, 1);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        String format = r.segments.get(r.segments.size() - 1);
        String keyword = r.param("keyword") == null ? "" : r.param("keyword");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : documents) {
            JsonObject doc = e.getAsJsonObject();
            if (format.equals(str(doc, "docFormat")) && str(doc, "docName").contains(keyword)) found.add(doc);
        }
        found.sort((a, b) -> str(b, "docDate").compareTo(str(a, "docDate")));
        int size = Math.max(1, intParam(r.param("pageSize")));
        int from = (Math.max(1, intParam(r.param("pageNo"))) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            JsonObject item = found.get(i).deepCopy();
            item.remove("contentText");
            item.addProperty("readStatus", item.remove("readBy").getAsJsonArray().contains(new JsonPrimitive(user)) ? 1 : 0);
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("docNum", found.size());
        o.addProperty("size", list.size());
        o.add("list", list);
        return Reply.json(o);
    }

    /** remote/document/detail/<empCode>/<formatId> docId: FeedbackDetailBean {result, documentVO}; the user has read it. */
    private Reply documentDetail(Req r) {
        String user = ownUser(r, 1);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        String format = r.segments.get(r.segments.size() - 1);
        for (JsonElement e : documents) {
            JsonObject doc = e.getAsJsonObject();
            if (format.equals(str(doc, "docFormat")) && str(doc, "docId").equals(r.param("docId"))) {
                if (!doc.getAsJsonArray("readBy").contains(new JsonPrimitive(user))) doc.getAsJsonArray("readBy").add(user);
                int clicks = doc.has("clickTimes") ? doc.get("clickTimes").getAsInt() + 1 : 1;
                doc.addProperty("clickTimes", clicks);
                JsonObject vo = new JsonObject();
                vo.addProperty("contentName", str(doc, "docName"));
                vo.addProperty("contentText", str(doc, "contentText"));
                vo.addProperty("creator", str(doc, "creatorName"));
                vo.addProperty("clickTimes", clicks);
                vo.addProperty("createDate", str(doc, "docDate"));
                JsonObject o = new JsonObject();
                o.addProperty("result", true);
                o.add("documentVO", vo);
                return Reply.json(o);
            }
        }
        JsonObject centreDoc = documentCentreDoc(format, r.param("docId"), user);
        if (centreDoc != null) return Reply.json(centreDoc);
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("msg", "文档不存在");
        return Reply.json(o);
    }

    /**
     * remote/userArea/area/<empCode> (form empCode, the same user): the areas (customers) the user works in,
     * {result, data {rows [{CUST_NAME}]}} from the data file's userAreas; an unknown user gets none.
     */
    private Reply userAreas(Req r) {
        String owner = r.segments.get(r.segments.size() - 1);
        if (!users.containsKey(owner) || !owner.equals(r.param("empCode"))) {
            return refusal("用户不存在");
        }
        JsonArray rows = new JsonArray();
        if (userAreas.has(owner)) {
            for (JsonElement e : userAreas.getAsJsonArray(owner)) {
                JsonObject row = new JsonObject();
                row.addProperty("CUST_NAME", e.getAsString());
                rows.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("rows", rows);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("data", data);
        return Reply.json(o);
    }

    /**
     * remote/marketing/HBZYSALE/AM_ATTENDANCE_CLOCK_ADD/QUERY (form jsonData, empCode, token): keeps the session user's
     * clock-in (CHECK_TYPE 1) or leave (2) record; {result, json {STATUS "0" kept / "1" refused, STATUS_DESC}}.
     */
    private Reply attendanceClock(Req r) {
        String user = sessionUser(r);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        JsonObject record = JsonParser.parseString(r.param("jsonData")).getAsJsonObject();
        String type = str(record, "CHECK_TYPE");
        String address = str(record, "CHECK_ADDRESS");
        String refused = !user.equals(str(record, "USER_CODE")) ? "考勤人与登录用户不符"
                : !"1".equals(type) && !"2".equals(type) ? "考勤类型有误"
                : address == null || address.isEmpty() ? "缺少考勤地点" : null;
        if (refused == null) {
            Map<String, String> kept = new LinkedHashMap<String, String>();
            for (Map.Entry<String, JsonElement> e : record.entrySet()) {
                kept.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
            kept.put("receivedAt", formatIso(System.currentTimeMillis()));
            attendance.add(kept);
        }
        JsonObject json = new JsonObject();
        json.addProperty("STATUS", refused == null ? "0" : "1");
        json.addProperty("STATUS_DESC", refused == null ? ("1".equals(type) ? "打卡成功" : "请假成功") : refused);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("json", json);
        return Reply.json(o);
    }

    // ---- face recognition (a plain stand-in for the vendor's service)

    private final JsonObject faces; // empCode -> the user's reference face photo
    private final Map<String, byte[]> keptFaces = new HashMap<String, byte[]>(); // img_id -> a matched photo kept

    /**
     * remote/aipFace/match/<empCode>: the photo of jsonData matches when it shows the same picture as the user's reference
     * photo (faces in the data file); a match gets an img_id, under which the photo is kept when needUpload is true.
     * {result, msg, img_id}.
     */
    private Reply matchFace(Req r) {
        String user = sessionUser(r);
        if (user == null || !user.equals(r.segments.get(3))) {
            return refusal("登录已失效，请重新登录");
        }
        String photo = str(JsonParser.parseString(r.param("jsonData")).getAsJsonObject(), "photo");
        byte[] bytes = photo == null ? new byte[0] : Base64.getDecoder().decode(photo);
        boolean same = faces.has(user) && samePicture(content(faces.getAsJsonObject(user)), bytes);
        JsonObject o = new JsonObject();
        o.addProperty("result", same);
        o.addProperty("msg", same ? "人脸验证通过" : faces.has(user) ? "人脸不匹配，请重试" : "没有该用户的人脸照片");
        if (same) {
            String id = newToken();
            if ("true".equals(r.param("needUpload"))) keptFaces.put(id, bytes);
            o.addProperty("img_id", id);
        }
        return Reply.json(o);
    }

    /** Whether two pictures show the same: their 8x8 samples, at one of four quarter turns, within 24 a channel on average. */
    private static boolean samePicture(byte[] a, byte[] b) {
        int[][] x = samples(a), y = samples(b);
        for (int turn = 0; x != null && y != null && turn < 4; turn++) {
            long diff = 0;
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    int q = turn == 0 ? y[i][j] : turn == 1 ? y[7 - j][i] : turn == 2 ? y[7 - i][7 - j] : y[j][7 - i];
                    for (int shift = 0; shift < 24; shift += 8) diff += Math.abs((x[i][j] >> shift & 255) - (q >> shift & 255));
                }
            }
            if (diff < 24 * 3 * 64) return true;
        }
        return false;
    }

    /** A picture's colours at the centres of an 8x8 grid over it, or null when it is no picture. */
    private static int[][] samples(byte[] picture) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
            if (image == null) return null;
            int[][] s = new int[8][8];
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    s[i][j] = image.getRGB((2 * j + 1) * image.getWidth() / 16, (2 * i + 1) * image.getHeight() / 16);
                }
            }
            return s;
        } catch (IOException e) {
            return null;
        }
    }

    /** A user's reference face photo (faces in the data file), or null. */
    public synchronized byte[] face(String user) {
        return faces.has(user) ? content(faces.getAsJsonObject(user)) : null;
    }

    /** The face photo kept under this img_id (a match with needUpload), or null. */
    public synchronized byte[] keptFace(String imgId) {
        return keptFaces.get(imgId);
    }

    // ---- msg

    private JsonObject documentCentre;

    /** server-data.json's documentCentre: {menus: [DocumentTagBean], docs: [DocumentSummaryBean + homepage]}. */
    private synchronized JsonObject documentCentre() {
        if (documentCentre == null) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/server-data.json")) {
                JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                documentCentre = data.has("documentCentre") ? data.getAsJsonObject("documentCentre") : new JsonObject();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return documentCentre;
    }

    /** remote/document/getMyDocumenCenterMenu: the document centre's columns, {result: "1", mydocmenu}. */
    private Reply documentCentreMenu(Req r) {
        String user = sessionUser(r);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        o.add("mydocmenu", documentMenusOf(user));
        return Reply.json(o);
    }

    /**
     * remote/document/getDocContentListByPageAndSearch: {docData}, the documents of the columns docIds (comma
     * separated; all when empty) or, with isIndex=1, those shown on the home page, whose name holds the keyword,
     * newest first, page pageNo (from 1) of pageSize; doc_READSTATE tells whether this user has read it.
     */
    private Reply documentCentreDocs(Req r) {
        String user = sessionUser(r);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        String ids = r.param("docIds") == null ? "" : r.param("docIds");
        List<String> columns = ids.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(ids.split(","));
        boolean homepage = "1".equals(r.param("isIndex"));
        String keyword = r.param("keyword") == null ? "" : r.param("keyword");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : documentCentre().getAsJsonArray("docs")) {
            JsonObject doc = e.getAsJsonObject();
            boolean inColumns = homepage ? doc.has("homepage") && doc.get("homepage").getAsBoolean()
                    : columns.isEmpty() || columns.contains(str(doc, "folder_ID"));
            if (inColumns && str(doc, "doc_NAME").contains(keyword)) found.add(doc);
        }
        found.sort((a, b) -> str(b, "doc_DATE").compareTo(str(a, "doc_DATE")));
        int size = Math.max(1, intParam(r.param("pageSize")));
        int from = (Math.max(1, intParam(r.param("pageNo"))) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            JsonObject item = found.get(i).deepCopy();
            boolean read = false;
            if (item.has("readBy")) {
                for (JsonElement reader : item.getAsJsonArray("readBy")) read |= reader.getAsString().equals(user);
                item.remove("readBy");
            }
            item.remove("homepage");
            item.addProperty("doc_READSTATE", read ? 1 : 0);
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("docData", list);
        return Reply.json(o);
    }

    // ---- contacts
    // Sales report of the data notice screen (DataNotice.TableActivity): daily sales per brand in server-data.json's
    // saleReport.sales [{date: yyyy-MM-dd, band, qty}]; the report of a day sums them up to that day.
    private final JsonArray saleReport;

    /** remote/marketing/HBZYSALE/CUST_SALE_REPORT_DATE_QUERY/QUERY: the latest and earliest days with sales. */
    private Reply saleReportDates(Req r) {
        if (sessionUser(r) == null) return refusal("登录已失效，请重新登录");
        String recent = null, min = null;
        for (JsonElement e : saleReport) {
            String d = str(e.getAsJsonObject(), "date");
            if (recent == null || d.compareTo(recent) > 0) recent = d;
            if (min == null || d.compareTo(min) < 0) min = d;
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", recent != null);
        JsonObject json = new JsonObject();
        json.addProperty("recent_date", recent);
        json.addProperty("min_date", min);
        o.add("json", json);
        return Reply.json(o);
    }

    /**
     * remote/marketing/HBZYSALE/MARKETING_COM_SALE_QUERY/QUERY, jsonData {sale_date: yyyyMMdd}: per brand the day's
     * sales, the month's and the year's up to that day, and their change against the same days of the month and year before.
     */
    private Reply saleReport(Req r) {
        if (sessionUser(r) == null) return refusal("登录已失效，请重新登录");
        String day = JsonParser.parseString(r.param("jsonData")).getAsJsonObject().get("sale_date").getAsString();
        String date = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8);
        Map<String, long[]> bands = salesByBand(date);
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, long[]> b : bands.entrySet()) {
            long[] v = b.getValue();
            if (v[1] == 0 && v[3] == 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("band_name", b.getKey());
            row.addProperty("day_qty", v[0]);
            row.addProperty("month_qty", v[1]);
            row.addProperty("month_on_month", v[2] == 0 ? "0" : String.valueOf((v[1] - v[2]) * 100 / v[2]));
            row.addProperty("year_qty", v[3]);
            row.addProperty("year_on_year", v[4] == 0 ? "0" : String.valueOf((v[3] - v[4]) * 100 / v[4]));
            rows.add(row);
        }
        JsonObject json = new JsonObject();
        json.addProperty("data_time", day);
        json.addProperty("title", day.substring(0, 4) + "年" + day.substring(4, 6) + "月" + day.substring(6, 8) + "日");
        json.add("rows", rows);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("json", json);
        return Reply.json(o);
    }

    /**
     * Per brand of saleReport's sales: the day's, the month's up to the day, the month before's up to the same day, the
     * year's up to the day and the year before's up to the same day.
     */
    private Map<String, long[]> salesByBand(String date) {
        String prevMonth = shiftMonth(date, -1), prevYear = shiftMonth(date, -12);
        Map<String, long[]> bands = new LinkedHashMap<String, long[]>();
        for (JsonElement e : saleReport) {
            JsonObject sale = e.getAsJsonObject();
            String d = str(sale, "date");
            long qty = sale.get("qty").getAsLong();
            long[] sums = bands.get(str(sale, "band"));
            if (sums == null) bands.put(str(sale, "band"), sums = new long[5]);
            if (d.equals(date)) sums[0] += qty;
            if (d.startsWith(date.substring(0, 7)) && d.compareTo(date) <= 0) sums[1] += qty;
            if (d.startsWith(prevMonth.substring(0, 7)) && d.compareTo(prevMonth) <= 0) sums[2] += qty;
            if (d.startsWith(date.substring(0, 4)) && d.compareTo(date) <= 0) sums[3] += qty;
            if (d.startsWith(prevYear.substring(0, 4)) && d.compareTo(prevYear) <= 0) sums[4] += qty;
        }
        return bands;
    }

    /** yyyy-MM-dd moved by whole months (the day kept, or the month's last day). */
    private static String shiftMonth(String date, int months) {
        java.time.LocalDate d = java.time.LocalDate.parse(date).plusMonths(months);
        return d.toString();
    }

    // ---- main

    private final JsonArray noticeKinds;

    /** remote/user/info/<uid>: the logged user's personal information (PersonalInfo) from the users of the data file. */
    private Reply personalInfo(Req r) {
        String user = sessionUser(r);
        String owner = r.segments.get(r.segments.size() - 1);
        if (user == null || !user.equals(owner)) {
            return refusal("登录已失效，请重新登录");
        }
        JsonObject u = users.get(user);
        JsonObject person = new JsonObject();
        person.addProperty("empCode", user);
        person.addProperty("pname", str(u, "name"));
        person.addProperty("mobile", str(u, "mobile"));
        person.addProperty("email", str(u, "email"));
        person.addProperty("address", str(u, "address"));
        person.addProperty("headImg", str(u, "avatarUrl"));
        person.addProperty("organId", str(u, "deptId"));
        JsonObject dep = new JsonObject();
        dep.addProperty("organId", str(u, "deptId"));
        dep.addProperty("organAlias", str(u, "deptName"));
        JsonObject tel = new JsonObject();
        tel.addProperty("tel", str(u, "mobile"));
        tel.addProperty("empcode", user);
        tel.addProperty("isdefaul", 1);
        JsonArray tels = u.has("tels") ? u.getAsJsonArray("tels") : new JsonArray();
        if (!u.has("tels")) tels.add(tel);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("person", person);
        o.add("dep", dep);
        o.add("tel", tels);
        // the user's mail token, if the mail server has an account for the user's address
        String email = str(u, "email");
        String mailToken = email != null && mail.has("accounts") ? str(mail.getAsJsonObject("accounts"), email) : null;
        o.addProperty("mailToken", mailToken);
        o.addProperty("mailTokenResult", mailToken != null);
        return Reply.json(o);
    }

    /** remote/pushInfo/getNoticeStatus/<uid>: each kind of push message and whether this user receives it. */
    private Reply noticeStatus(Req r) {
        String user = sessionUser(r);
        String owner = r.segments.get(r.segments.size() - 1);
        if (user == null || !user.equals(owner)) {
            return refusal("登录已失效，请重新登录");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : noticeKinds) {
            JsonObject kind = e.getAsJsonObject();
            boolean closed = false;
            for (JsonElement c : kind.getAsJsonArray("closedFor")) closed |= c.getAsString().equals(user);
            JsonObject item = new JsonObject();
            item.add("id", kind.get("id"));
            item.add("nameZh", kind.get("nameZh"));
            item.addProperty("isOpen", closed ? 0 : 1);
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("list", list);
        return Reply.json(o);
    }

    // ---- personal info: what a user changed of himself
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>(); // empCode -> uploaded picture

    /** remote/user/modifyUserPass (form userId, password_old, password): the user's password, when the old one is right. {result, tip}. */
    private Reply modifyPassword(Req r) {
        String user = sessionUser(r);
        if (user == null || !user.equals(r.param("userId"))) return refusal("登录已失效，请重新登录");
        JsonObject o = new JsonObject();
        String password = r.param("password");
        boolean ok = str(users.get(user), "password").equals(r.param("password_old")) && password != null && !password.isEmpty();
        if (ok) users.get(user).addProperty("password", password);
        o.addProperty("result", ok);
        o.addProperty("tip", ok ? "密码修改成功，请重新登录" : "原密码错误");
        return Reply.json(o);
    }

    /** remote/user/uploadImg/<uid> (multipart, the picture as attaList): keeps it as the user's avatar (avatarUrl). {result, msg}. */
    private Reply uploadAvatar(Req r) {
        String user = ownUser(r, 0);
        if (user == null) return refusal("登录已失效，请重新登录");
        byte[] picture = r.files.containsKey("attaList") ? r.files.get("attaList").get(0) : null;
        JsonObject o = new JsonObject();
        o.addProperty("result", picture != null && picture.length > 0);
        if (picture == null || picture.length == 0) {
            o.addProperty("msg", "没有收到图片");
            return Reply.json(o);
        }
        avatars.put(user, picture);
        users.get(user).addProperty("avatarUrl", baseUrl + "remote/user/headImg/" + user + "?v=" + avatars.size());
        o.addProperty("msg", "上传成功");
        return Reply.json(o);
    }

    /** remote/user/headImg/<uid>: the user's uploaded avatar. */
    private Reply avatar(Req r) {
        byte[] picture = avatars.get(r.segments.get(r.segments.size() - 1));
        return picture == null ? notFound() : new Reply(200, "image/png", picture);
    }

    /** A user's password as the server holds it. */
    public synchronized String passwordOf(String user) {
        return str(users.get(user), "password");
    }

    /** A user's uploaded avatar, or null. */
    public synchronized byte[] avatarOf(String user) {
        return avatars.get(user);
    }

    /**
     * remote/pushInfo/updateNoticeStatus/<uid>/<kind id>/<1 receive | 0 not>: the user's choice for that kind of push
     * message (its closedFor); a kind marked fixed in the data file can't be turned off. {result}.
     */
    private Reply updateNoticeStatus(Req r) {
        String user = ownUser(r, 2);
        if (user == null) return refusal("登录已失效，请重新登录");
        boolean open = r.segments.get(5).equals("1"), done = false;
        for (JsonElement e : noticeKinds) {
            JsonObject kind = e.getAsJsonObject();
            if (!kind.get("id").getAsString().equals(r.segments.get(4)) || (!open && kind.has("fixed") && kind.get("fixed").getAsBoolean())) continue;
            JsonArray closedFor = kind.getAsJsonArray("closedFor");
            closedFor.remove(new JsonPrimitive(user));
            if (!open) closedFor.add(user);
            done = true;
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", done);
        return Reply.json(o);
    }

    /** Whether a user receives this kind of push message. */
    public synchronized boolean receivesNotice(String user, int kind) {
        for (JsonElement e : noticeKinds) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("id").getAsInt() == kind) return !k.getAsJsonArray("closedFor").contains(new JsonPrimitive(user));
        }
        return false;
    }

    // ---- sales dashboards

    /**
     * remote/marketing/HBZYSALE/SALE_DAY_ORDER/QUERY, jsonData {USER_CODE, DATE: yyyyMMdd or empty: the latest sales day}
     * (OTTableActivity): the brands of saleReport.sales (not the 合计 rows) ranked by that day's sales, each with its
     * month and year to date, their growth over the same period a year before (tb, %), its share of the year (fe, %) and
     * that share's change (fezj, points). {result, json: {date, data_list: [{pm, data_name, day_sale, month_sale,
     * month_tb, year_sale, year_tb, year_fe, year_fezj}]}}.
     */
    private Reply saleDayOrder(Req r) {
        if (sessionUser(r) == null) return refusal("登录已失效，请重新登录");
        String day = str(JsonParser.parseString(r.param("jsonData")).getAsJsonObject(), "DATE");
        String date = day != null && day.length() == 8 ? day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6) : latestSaleDate();
        JsonObject o = new JsonObject();
        o.addProperty("result", date != null);
        if (date == null) return Reply.json(o);
        String lastYear = shiftMonth(date, -12);
        Map<String, long[]> bands = new LinkedHashMap<String, long[]>(); // day, month, year, last month, last year
        long yearAll = 0, lastYearAll = 0;
        for (JsonElement e : saleReport) {
            JsonObject sale = e.getAsJsonObject();
            String d = str(sale, "date"), band = str(sale, "band");
            long qty = sale.get("qty").getAsLong();
            if (band.endsWith("合计")) continue;
            if (!bands.containsKey(band)) bands.put(band, new long[5]);
            long[] b = bands.get(band);
            boolean now = d.compareTo(date) <= 0 && d.startsWith(date.substring(0, 4));
            boolean before = d.compareTo(lastYear) <= 0 && d.startsWith(lastYear.substring(0, 4));
            if (d.equals(date)) b[0] += qty;
            if (now && d.startsWith(date.substring(0, 7))) b[1] += qty;
            if (now) { b[2] += qty; yearAll += qty; }
            if (before && d.startsWith(lastYear.substring(0, 7))) b[3] += qty;
            if (before) { b[4] += qty; lastYearAll += qty; }
        }
        List<Map.Entry<String, long[]>> ranked = new ArrayList<Map.Entry<String, long[]>>(bands.entrySet());
        ranked.sort((x, y) -> Long.compare(y.getValue()[0], x.getValue()[0]));
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, long[]> e : ranked) {
            long[] b = e.getValue();
            double share = yearAll == 0 ? 0 : 100.0 * b[2] / yearAll, lastShare = lastYearAll == 0 ? 0 : 100.0 * b[4] / lastYearAll;
            JsonObject row = new JsonObject();
            row.addProperty("pm", rows.size() + 1);
            row.addProperty("data_name", e.getKey());
            row.addProperty("day_sale", b[0]);
            row.addProperty("month_sale", b[1]);
            row.addProperty("month_tb", growth(b[1], b[3]));
            row.addProperty("year_sale", b[2]);
            row.addProperty("year_tb", growth(b[2], b[4]));
            row.addProperty("year_fe", String.format(Locale.ROOT, "%.1f", share));
            row.addProperty("year_fezj", String.format(Locale.ROOT, "%.1f", share - lastShare));
            rows.add(row);
        }
        JsonObject json = new JsonObject();
        json.addProperty("date", date.replace("-", ""));
        json.add("data_list", rows);
        o.add("json", json);
        return Reply.json(o);
    }

    /** (now - before) / before in percent, one decimal; "-" without a base. */
    private static String growth(long now, long before) {
        return before == 0 ? "-" : String.format(Locale.ROOT, "%.1f", 100.0 * (now - before) / before);
    }

    // ---- device

    /** deviceBinding of the data file: notice, requiredFor (users who must bind a device), bindings (user -> device) */
    private JsonObject deviceBinding;

    /** remote/deviceBind, by its form field type: deviceBind (is this user's device bound?) and getUnBind (the binding to release) */
    private Reply deviceBind(Req r) {
        String emp = r.param("empcode");
        JsonObject user = emp == null ? null : users.get(emp);
        JsonObject binding = null;
        if (deviceBinding.has("bindings")) {
            for (JsonElement b : deviceBinding.getAsJsonArray("bindings")) {
                if (str(b.getAsJsonObject(), "empCode").equals(emp)) binding = b.getAsJsonObject();
            }
        }
        String notice = deviceBinding.has("notice") ? str(deviceBinding, "notice") : "";
        JsonObject o = new JsonObject();
        String type = String.valueOf(r.param("type"));
        if (type.equals("getUnBind")) {
            if (user == null || binding == null) {
                o.addProperty("tip", "noNeedUnbind");
                o.addProperty("result", "当前账号没有绑定设备");
                return Reply.json(o);
            }
            JsonObject info = new JsonObject();
            info.addProperty("EMP_CODE", emp);
            info.addProperty("PNAME", str(user, "name"));
            info.addProperty("DEVICE_CODE", str(binding, "deviceCode"));
            info.addProperty("PHONE_NO", str(user, "mobile"));
            info.addProperty("BIND_TIME", binding.has("bindTime") ? binding.get("bindTime").getAsLong() : 0L);
            info.addProperty("STATUS", 1);
            info.addProperty("UNBIND_STATUS", binding.has("unbindStatus") ? binding.get("unbindStatus").getAsInt() : 0);
            o.addProperty("tip", "unBindInfo");
            o.addProperty("result", "");
            o.addProperty("notice", notice);
            o.add("info", info);
            return Reply.json(o);
        }
        if (!type.equals("deviceBind")) return deviceBindStep(r, type, emp, user, binding);
        if (user == null) {
            o.addProperty("tip", "errorBind");
            o.addProperty("result", "账号不存在");
            return Reply.json(o);
        }
        String device = String.valueOf(r.param("deviceCode"));
        boolean required = false;
        if (deviceBinding.has("requiredFor")) {
            for (JsonElement e : deviceBinding.getAsJsonArray("requiredFor")) required |= e.getAsString().equals(emp);
        }
        o.addProperty("name", str(user, "name"));
        o.addProperty("empcode", emp);
        o.addProperty("notice", notice);
        o.addProperty("mobile", str(user, "mobile"));
        if (binding != null && str(binding, "deviceCode").equals(device)) {
            o.addProperty("tip", "hadBind");
            o.addProperty("result", "设备已绑定");
        } else if (binding != null) {
            o.addProperty("tip", "errorBind");
            o.addProperty("result", "该账号已绑定其他设备，请在绑定的设备上登录或申请解绑");
            o.addProperty("deviceCode", device);
        } else if (!required) {
            o.addProperty("tip", "dontNeedBind");
            o.addProperty("result", "无需绑定设备");
        } else if (str(user, "mobile").isEmpty()) {
            o.addProperty("tip", "registPhone");
            o.addProperty("result", "账号未登记手机号码，请联系管理员登记");
        } else {
            o.addProperty("tip", "needBind");
            o.addProperty("result", "请绑定本设备");
            o.addProperty("deviceCode", device);
        }
        return Reply.json(o);
    }

    // the SMS codes sent (securityCode) and not yet used: empCode -> code
    private final Map<String, String> smsCodes = new HashMap<String, String>();

    /**
     * remote/deviceBind's other types: securityCode (an SMS code to the user's registered mobile, phoneNo), bind (this
     * deviceCode bound with that code), unBind (asks, with a code, to release the user's binding), unBindList (the
     * asked releases, for the approvers of deviceBinding), unBindApprove (approveStatus 1 releases, 0 keeps, the
     * bindings of empcodeList). Answers {tip, result} in DeviceBindingBeans' shapes.
     */
    private Reply deviceBindStep(Req r, String type, String emp, JsonObject user, JsonObject binding) {
        JsonObject o = new JsonObject();
        boolean approver = false;
        if (deviceBinding.has("approvers")) {
            for (JsonElement e : deviceBinding.getAsJsonArray("approvers")) approver |= e.getAsString().equals(emp);
        }
        boolean codeRight = emp != null && smsCodes.containsKey(emp) && smsCodes.get(emp).equals(r.param("securityCode"));
        if (user == null) {
            return refusal("账号不存在");
        } else if (type.equals("securityCode")) {
            boolean registered = str(user, "mobile").equals(r.param("phoneNo"));
            if (registered) smsCodes.put(emp, String.format("%06d", random.nextInt(1000000)));
            o.addProperty("tip", registered ? "sendSmsSuccess" : "phoneNoValid");
            o.addProperty("result", registered ? "验证码已发送" : "手机号码与登记的不一致");
        } else if (type.equals("bind")) {
            if (codeRight && binding == null) {
                JsonObject b = new JsonObject();
                b.addProperty("empCode", emp);
                b.addProperty("deviceCode", r.param("deviceCode"));
                b.addProperty("bindTime", System.currentTimeMillis());
                deviceBinding.getAsJsonArray("bindings").add(b);
                smsCodes.remove(emp);
            }
            o.addProperty("tip", !codeRight ? "securityCodeFail" : binding == null ? "saveBindSuccess" : "saveBindFail");
            o.addProperty("result", !codeRight ? "验证码错误" : binding == null ? "设备绑定成功" : "该账号已绑定设备");
        } else if (type.equals("unBind")) {
            if (codeRight && binding != null) {
                binding.addProperty("unbindStatus", 1);
                smsCodes.remove(emp);
            }
            o.addProperty("tip", !codeRight ? "securityCodeFail" : binding != null ? "unBindSuccess" : "unBindFail");
            o.addProperty("result", !codeRight ? "验证码错误" : binding != null ? "解绑申请已提交，请等待审批" : "当前账号没有绑定设备");
        } else if (type.equals("unBindList")) {
            JsonArray info = new JsonArray();
            for (JsonElement e : approver ? deviceBinding.getAsJsonArray("bindings") : new JsonArray()) {
                JsonObject b = e.getAsJsonObject();
                if (!b.has("unbindStatus") || b.get("unbindStatus").getAsInt() != 1) continue;
                JsonObject asker = users.get(str(b, "empCode")), row = new JsonObject();
                row.addProperty("EMP_CODE", str(b, "empCode"));
                row.addProperty("PNAME", str(asker, "name"));
                row.addProperty("dept", str(asker, "deptName"));
                row.addProperty("DEVICE_CODE", str(b, "deviceCode"));
                row.addProperty("PHONE_NO", str(asker, "mobile"));
                row.addProperty("BIND_TIME", b.get("bindTime").getAsLong());
                row.addProperty("STATUS", 1);
                row.addProperty("UNBIND_STATUS", 1);
                info.add(row);
            }
            o.addProperty("tip", approver ? "unBindList" : "noAuth");
            o.addProperty("result", approver ? "" : "没有审批权限");
            o.addProperty("notice", deviceBinding.has("notice") ? str(deviceBinding, "notice") : "");
            o.add("info", info);
        } else if (type.equals("unBindApprove")) {
            boolean agree = "1".equals(r.param("approveStatus"));
            List<String> codes = Arrays.asList(String.valueOf(r.param("empcodeList")).split(","));
            JsonArray kept = new JsonArray();
            for (JsonElement e : deviceBinding.getAsJsonArray("bindings")) {
                JsonObject b = e.getAsJsonObject();
                boolean asked = approver && codes.contains(str(b, "empCode")) && b.has("unbindStatus") && b.get("unbindStatus").getAsInt() == 1;
                if (asked && !agree) b.addProperty("unbindStatus", 0);
                if (!(asked && agree)) kept.add(b);
            }
            deviceBinding.add("bindings", kept);
            o.addProperty("tip", (agree ? "approveUnbind" : "rejectUnbind") + (approver ? "Success" : "Fail"));
            o.addProperty("result", !approver ? "没有审批权限" : agree ? "已同意解绑" : "已拒绝解绑");
        } else {
            return refusal("unsupported type: " + type);
        }
        return Reply.json(o);
    }

    /** The SMS code last sent to a user and not yet used, or null. */
    public synchronized String smsCodeOf(String empCode) {
        return smsCodes.get(empCode);
    }

    /** The device a user's account is bound to, or null. */
    public synchronized String boundDeviceOf(String empCode) {
        for (JsonElement e : deviceBinding.getAsJsonArray("bindings")) {
            if (str(e.getAsJsonObject(), "empCode").equals(empCode)) return str(e.getAsJsonObject(), "deviceCode");
        }
        return null;
    }

    /** featureManual of the data file: types (the manual's version name), version, images (name -> file), readBy */
    private JsonObject featureManual;

    /**
     * remote/pushInfo/getPic/<user> (the newest feature manual and whether the user has read it),
     * remote/pushInfo/updateSPicUserReadAbleStatus/<types>/<user> (the user has read it),
     * remote/pushInfo/manualZip/<types> (the manual's images as a zip, in the order of "sorts")
     */
    private Reply featureManual(Req r) {
        String op = r.segments.size() > 2 ? r.segments.get(2) : "";
        String types = featureManual.has("types") ? str(featureManual, "types") : null;
        JsonObject images = featureManual.has("images") ? featureManual.getAsJsonObject("images") : new JsonObject();
        if (op.equals("manualZip")) {
            if (types == null || r.segments.size() < 4 || !r.segments.get(3).equals(types)) return notFound();
            return new Reply(200, "application/zip", manualZip(images));
        }
        String user = sessionUser(r);
        if (user == null) return refusal("请重新登录");
        JsonArray readBy = featureManual.has("readBy") ? featureManual.getAsJsonArray("readBy") : new JsonArray();
        JsonObject o = new JsonObject();
        if (op.equals("updateSPicUserReadAbleStatus")) {
            boolean known = types != null && r.segments.size() > 3 && r.segments.get(3).equals(types);
            if (known && !readBy.contains(new com.google.gson.JsonPrimitive(user))) readBy.add(user);
            featureManual.add("readBy", readBy);
            o.addProperty("result", known);
            return Reply.json(o);
        }
        if (!op.equals("getPic") || types == null) {
            o.addProperty("result", false);
            o.addProperty("msg", "没有功能介绍");
            return Reply.json(o);
        }
        JsonArray sorts = new JsonArray();
        for (String name : images.keySet()) sorts.add(name);
        o.addProperty("result", true);
        o.addProperty("types", types);
        o.addProperty("version", featureManual.get("version").getAsLong());
        o.addProperty("readable", readBy.contains(new com.google.gson.JsonPrimitive(user)) ? 1 : 0);
        o.addProperty("zip", baseUrl + "remote/pushInfo/manualZip/" + types);
        o.addProperty("md5", md5(manualZip(images)));
        o.add("sorts", sorts);
        return Reply.json(o);
    }

    private static byte[] manualZip(JsonObject images) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            for (Map.Entry<String, JsonElement> e : images.entrySet()) {
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(e.getKey());
                entry.setTime(0L); // the same images give the same zip, and so the same md5
                zip.putNextEntry(entry);
                zip.write(content(e.getValue().getAsJsonObject()));
                zip.closeEntry();
            }
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- mail

    /** "mail": {accounts: {address: mail token}, folders: [{zh_name, index, en_name}], mails: [{owner, folder, emailIndex, ...}]} */
    private JsonObject mail;

    /** The mail address of a mail request: userid with its mail token as password, else null. */
    private String mailUser(Req r) {
        String address = r.param("userid");
        JsonObject accounts = mail.has("accounts") ? mail.getAsJsonObject("accounts") : new JsonObject();
        String token = address == null ? null : str(accounts, address);
        return token != null && token.equals(r.param("password")) ? address : null;
    }

    private Reply mailFolders(Req r) {
        JsonObject o = new JsonObject();
        boolean ok = mailUser(r) != null;
        o.addProperty("result", ok ? "1" : "0");
        if (ok) o.add("data", mail.has("folders") ? mail.getAsJsonArray("folders") : new JsonArray());
        return Reply.json(o);
    }

    /** The newest Count mails of the user's folder Fromfolder, newest first, with the folder's totals. */
    private Reply mailList(Req r) {
        String user = mailUser(r);
        if (user == null) return new Reply(401, "text/plain; charset=UTF-8", new byte[0]);
        String folder = r.param("Fromfolder");
        int count = intParam(r.param("Count"));
        List<JsonObject> inFolder = new ArrayList<JsonObject>();
        int unread = 0;
        for (JsonElement e : mail.has("mails") ? mail.getAsJsonArray("mails") : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (!user.equals(str(m, "owner")) || folder == null || !folder.equalsIgnoreCase(str(m, "folder"))) continue;
            inFolder.add(m);
            if (!"READ".equalsIgnoreCase(str(m, "status"))) unread++;
        }
        inFolder.sort((a, b) -> Integer.compare(b.get("emailIndex").getAsInt(), a.get("emailIndex").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject m : inFolder.subList(0, Math.min(count > 0 ? count : inFolder.size(), inFolder.size()))) {
            JsonObject item = m.deepCopy();
            item.remove("owner");
            item.remove("folder");
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("MailUnreadCount", unread);
        o.addProperty("MessageCount", inFolder.size());
        o.add("emailList", list);
        return Reply.json(o);
    }

    /** CONTENT/attms (by emailIdex) and CONTENT/attms/msgid (by messageId): one of the user's mails of a folder, with its body. */
    private Reply mailContent(Req r, String key, String wanted) {
        String user = mailUser(r);
        if (user == null) return new Reply(401, "text/plain; charset=UTF-8", new byte[0]);
        String folder = r.param("Fromfolder");
        for (JsonElement e : mail.has("mails") ? mail.getAsJsonArray("mails") : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (!user.equals(str(m, "owner")) || folder == null || !folder.equalsIgnoreCase(str(m, "folder"))
                    || wanted == null || !wanted.equals(str(m, key))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("emailIndex", str(m, "emailIndex"));
            o.addProperty("SUBJECT", str(m, "subject"));
            o.addProperty("SENTDATE", str(m, "sentDate"));
            o.addProperty("SENDER", str(m, "from"));
            o.addProperty("TO_LIST", str(m, "to"));
            o.addProperty("CC_LIST", str(m, "cc"));
            o.addProperty("BCC_LIST", "");
            String body = m.has("body") ? str(m, "body") : "";
            o.addProperty("CONTENT", Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8)));
            o.addProperty("MIMETYPE", str(m, "mimeType"));
            o.addProperty("SIZE", str(m, "size"));
            String names = m.has("attachments") ? str(m, "attachments") : ""; // ","-separated, as the list gives them
            if (key.equals("messageId")) { // QueryMailId reads the names as one text, GetMailDetail as a list
                o.addProperty("ATTACHMENTS", names);
            } else {
                o.add("ATTACHMENTS", GSON.toJsonTree(names.isEmpty() ? new String[0] : names.split(",")));
            }
            return Reply.json(o);
        }
        return new Reply(404, "text/plain; charset=UTF-8", new byte[0]);
    }

    /** sign (read or unread) and delete (into the trash): sets key to value on the user's mails emailIndex (a list) of Fromfolder. */
    private Reply mailChange(Req r, String key, String value) {
        String user = mailUser(r);
        if (user == null) return new Reply(401, "text/plain; charset=UTF-8", new byte[0]);
        String folder = r.param("Fromfolder");
        List<String> ids = Arrays.asList(String.valueOf(r.param("emailIndex")).split("[,;]"));
        int changed = 0;
        for (JsonElement e : mail.has("mails") ? mail.getAsJsonArray("mails") : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (!user.equals(str(m, "owner")) || folder == null || !folder.equalsIgnoreCase(str(m, "folder"))
                    || !ids.contains(str(m, "emailIndex"))) continue;
            m.addProperty(key, value);
            changed++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("reuslt", changed > 0 ? "ture" : "false"); // the app's spelling
        return Reply.json(o);
    }

    // ---- front
    /** users/clientapp/<code,code,...>/pms (the document centre on opening): for each client app asked, in order, its HASPMS. */
    private Reply clientAppPms(Req r) {
        Object[] grant = r.authToken() == null ? null : authTokens.get(r.authToken());
        if (grant == null || (Long) grant[1] < System.currentTimeMillis()) {
            return new Reply(401, "text/plain; charset=UTF-8", new byte[0]).header("returncode", "#3010");
        }
        DataSet set = find("clientapp", null);
        List<Rec> apps = inScope(set, new ArrayList<String>());
        JsonArray s = new JsonArray();
        for (String code : r.segments.get(2).split(",")) {
            String hasPms = "0";
            for (Rec x : apps) {
                if (code.equals(str(x.values, set.identity))) hasPms = str(x.values, "HASPMS");
            }
            JsonObject v = new JsonObject();
            v.addProperty("hasPms", hasPms);
            JsonObject row = new JsonObject();
            row.add("v", v);
            s.add(row);
        }
        return Reply.json(envelope(set, "pms", s, apps));
    }

    // ---- dc

    private JsonObject dataCenter;

    /** server-data.json's dataCenter: {version, objectsets: [OBJECT rows], viewlist: [VIEW rows], reports: {"oid/vid": {entrance, think, title, type, reportsourcetimeinfo, head, rows}}}. */
    private synchronized JsonObject dataCenter() {
        if (dataCenter == null) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/server-data.json")) {
                JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                dataCenter = data.has("dataCenter") ? data.getAsJsonObject("dataCenter") : new JsonObject();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return dataCenter;
    }

    /**
     * hbdcweb/dc/objectsets|viewlist?_version=: the analysis module's lists, {version, info} (304 when the client has that version);
     * hbdcweb/dc/reportdata/oid/vid/entrance: {info: the report's entrance}; hbdcweb/dc/reportthink/oid/vid/allentrance: {info: its think (association) items};
     * hbdcweb/dc/reportdata/oid/vid/enterset?_eachpagecount&_pageindex&_sorttarget: {info: the report, its first row (the total)
     * and one page of the other rows, sorted by the column named in _sorttarget ("+name" / "-name")}.
     */
    private Reply dataCenterRequest(Req r) {
        List<String> seg = r.segments;
        String what = seg.size() > 2 ? seg.get(2) : "";
        JsonObject o = new JsonObject();
        if (seg.size() == 3 && dataCenter().has(what) && dataCenter().get(what).isJsonArray()) {
            String version = dataCenter().get("version").getAsString();
            if (version.equals(r.param("_version"))) {
                return new Reply(304, "text/plain; charset=UTF-8", new byte[0]);
            }
            o.addProperty("version", version);
            o.add("info", dataCenter().getAsJsonArray(what).deepCopy());
            return Reply.json(o);
        }
        JsonObject report = seg.size() == 6 && (what.equals("reportdata") || what.equals("reportthink"))
                ? dataCenter().getAsJsonObject("reports").getAsJsonObject(seg.get(3) + "/" + seg.get(4)) : null;
        if (report == null) {
            return notFound();
        }
        if (what.equals("reportthink")) {
            o.add("info", report.getAsJsonObject("think").deepCopy());
            return Reply.json(o);
        }
        if (seg.get(5).equals("entrance") || seg.get(5).equals("allentrance")) {
            o.add("info", report.getAsJsonObject("entrance").deepCopy());
            return Reply.json(o);
        }
        JsonObject info = report.deepCopy();
        info.remove("entrance");
        List<JsonArray> rows = new ArrayList<JsonArray>();
        for (JsonElement row : report.getAsJsonArray("rows")) {
            rows.add(row.getAsJsonArray());
        }
        String sort = r.param("_sorttarget");
        if (sort != null && sort.length() > 1 && rows.size() > 1) {
            final int col = leafColumns(report.getAsJsonArray("head")).indexOf(sort.substring(1));
            final int sign = sort.startsWith("-") ? -1 : 1;
            if (col >= 0) {
                Collections.sort(rows.subList(1, rows.size()), (a, b) ->
                        sign * Double.compare(number(a.get(col).getAsString()), number(b.get(col).getAsString())));
            }
            info.addProperty("sortmeasures", sort);
        }
        int count = r.param("_eachpagecount") == null ? rows.size() : Integer.parseInt(r.param("_eachpagecount"));
        int from = 1 + count * (r.param("_pageindex") == null ? 0 : Integer.parseInt(r.param("_pageindex")));
        JsonArray page = new JsonArray();
        if (!rows.isEmpty()) {
            page.add(rows.get(0));
        }
        for (int i = from; i < rows.size() && i < from + count; i++) {
            page.add(rows.get(i));
        }
        info.add("rows", page);
        o.add("info", info);
        return Reply.json(o);
    }

    /** The names of a report head's leaf columns in row order: first-level columns, a grouped one replaced by its children (pid). */
    private static List<String> leafColumns(JsonArray head) {
        List<String> names = new ArrayList<String>();
        for (JsonElement e : head.get(0).getAsJsonArray()) {
            JsonObject column = e.getAsJsonObject();
            boolean grouped = false;
            for (int level = 1; level < head.size(); level++) {
                for (JsonElement c : head.get(level).getAsJsonArray()) {
                    if (c.getAsJsonObject().get("pid").getAsString().equals(column.get("id").getAsString())) {
                        names.add(c.getAsJsonObject().get("name").getAsString());
                        grouped = true;
                    }
                }
            }
            if (!grouped) {
                names.add(column.get("name").getAsString());
            }
        }
        return names;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    // ---- contacts2
    // The to-do/approval lists (agent.AgentListFragment, VisitPollcy.AgentTaskLoader, PendingTaskCountRepository) from
    // server-data.json's approvals [{list: task|read|apply, user, done, ...the list row's fields}]: .../0/ the open
    // ones, .../1/ the done ones of the user; title filters, pageNo/pageSize page; taskCount counts all that match.
    private final JsonArray approvals;
    private final JsonObject approvalNodes;

    /** remote/approveRest/get{Task,Read,Apply}List/<0|1>/<empCode>: {result, taskCount, dateList}. */
    private Reply approvalList(Req r) {
        String user = ownUser(r, 0);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        String list = r.segments.get(2).substring(3, r.segments.get(2).length() - 4).toLowerCase();
        boolean done = r.segments.get(3).equals("1");
        String title = r.param("title") == null ? "" : r.param("title");
        int pageNo = Math.max(1, Integer.parseInt(r.param("pageNo") == null ? "1" : r.param("pageNo")));
        int pageSize = Math.max(1, Integer.parseInt(r.param("pageSize") == null ? "10" : r.param("pageSize")));
        JsonArray rows = new JsonArray();
        int count = 0;
        for (JsonElement e : approvals) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "list").equals(list) || !str(a, "user").equals(user) || a.get("done").getAsBoolean() != done
                    || !str(a, "taskTitle").contains(title)) {
                continue;
            }
            if (count++ / pageSize == pageNo - 1) {
                JsonObject row = a.deepCopy();
                row.remove("list");
                row.remove("user");
                row.remove("done");
                row.addProperty("dataPurview", list.equals("task") && !done ? "1" : "0"); // the user may handle it
                rows.add(row);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("taskCount", String.valueOf(count));
        o.add("dateList", rows);
        return Reply.json(o);
    }

    // ---- update
    // The H5 modules (update.ZipSite): checkAppViesion?appSystem=h5 answers with a url at remote/sysSet/appVersionDownload,
    // to which LocalSitesDownloader posts; the package of an appVersions entry of appSystem "h5" is {"zip": {path: text}},
    // its paths starting with the folder the app unpacks the module into (the site's id, e.g. "visit/visitindex.html").

    /** remote/sysSet/appVersionDownload?id=<appVersions id>: that H5 module's zip. */
    private Reply h5Package(Req r) {
        if (r.param("token") != null && sessionUser(r) == null) {
            return refusal("登录已失效，请重新登录");
        }
        for (JsonElement e : appVersions) {
            JsonObject v = e.getAsJsonObject();
            if ("h5".equals(str(v, "appSystem")) && String.valueOf(v.get("id").getAsInt()).equals(r.param("id"))) {
                return new Reply(200, "application/zip", content(v.getAsJsonObject("package")));
            }
        }
        return new Reply(404, "text/plain; charset=UTF-8", "no such module".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] zip(JsonObject files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> f : files.entrySet()) {
                zip.putNextEntry(new java.util.zip.ZipEntry(f.getKey()));
                zip.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---- docs
    /** Each user's order of the document centre's columns (docId -> orderNum), as the user last sorted them. */
    private final Map<String, Map<String, Integer>> documentMenuOrders = new java.util.concurrent.ConcurrentHashMap<>();

    /** The document centre's columns with the user's own order where the user has sorted them. */
    private JsonArray documentMenusOf(String user) {
        JsonArray menus = documentCentre().getAsJsonArray("menus").deepCopy();
        Map<String, Integer> order = documentMenuOrders.getOrDefault(user, Collections.<String, Integer>emptyMap());
        for (JsonElement e : menus) {
            JsonObject menu = e.getAsJsonObject();
            Integer orderNum = order.get(str(menu, "docId"));
            if (orderNum != null) menu.addProperty("orderNum", orderNum);
        }
        return menus;
    }

    /** remote/document/updateMyDocMenuMessage docMenus=[{docId, orderNum}]: the user's new column order, {result: "1"}. */
    private Reply documentMenuOrder(Req r) {
        String user = sessionUser(r);
        if (user == null) {
            return refusal("登录已失效，请重新登录");
        }
        Set<String> known = new LinkedHashSet<String>();
        for (JsonElement e : documentCentre().getAsJsonArray("menus")) known.add(str(e.getAsJsonObject(), "docId"));
        Map<String, Integer> order = new HashMap<String, Integer>();
        JsonObject o = new JsonObject();
        try {
            for (JsonElement e : JsonParser.parseString(r.param("docMenus")).getAsJsonArray()) {
                JsonObject menu = e.getAsJsonObject();
                if (!known.contains(str(menu, "docId"))) throw new IllegalArgumentException(str(menu, "docId"));
                order.put(str(menu, "docId"), menu.get("orderNum").getAsInt());
            }
        } catch (RuntimeException e) {
            o.addProperty("result", "0");
            return Reply.json(o);
        }
        documentMenuOrders.put(user, order);
        o.addProperty("result", "1");
        return Reply.json(o);
    }

    // ---- javarest
    /**
     * remote/marketing/HBZYSALE/M_REPORT_SALE_DAILY/QUERY, jsonData {USER_CODE, REPORT_DATE: yyyyMMdd or empty} (the daily
     * sales report, sales.report.DailySalesReportActivity): the day's sales per brand of saleReport.sales as an HTML
     * table; no date: the latest day with sales. {result, json: {report_date, report_content (empty: no sales)}}.
     */
    private Reply dailySalesReport(Req r) {
        if (sessionUser(r) == null) return refusal("登录已失效，请重新登录");
        JsonObject q = JsonParser.parseString(r.param("jsonData")).getAsJsonObject();
        String day = q.has("REPORT_DATE") ? q.get("REPORT_DATE").getAsString() : "";
        String date = day.length() == 8 ? day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8) : null;
        if (date == null) date = latestSaleDate();
        JsonObject o = new JsonObject();
        o.addProperty("result", date != null);
        if (date == null) return Reply.json(o);
        StringBuilder rows = new StringBuilder();
        for (JsonElement e : saleReport) {
            JsonObject sale = e.getAsJsonObject();
            if (!str(sale, "date").equals(date)) continue;
            rows.append("<tr><td>").append(str(sale, "band")).append("</td><td>").append(sale.get("qty").getAsLong()).append("</td></tr>");
        }
        JsonObject json = new JsonObject();
        json.addProperty("report_date", date.replace("-", ""));
        json.addProperty("report_content", rows.length() == 0 ? "" : "<h3>" + date + "</h3><table><tr><th>品牌</th><th>销量</th></tr>"
                + rows + "</table>");
        o.add("json", json);
        return Reply.json(o);
    }

    /**
     * remote/approveRest/getTaskDetail/<appId>/<taskType>/<empCode>?taskid= (agent.AgentDetailsActivity): the user's
     * approval row of that task from approvals; baseInfo is an HTML table of its fields, flowtraces are the rows of the
     * same business's tasks (oldest first), an open task carries the nextParameter of its process. {result, dateList}.
     */
    private Reply approvalDetail(Req r) {
        String user = ownUser(r, 0);
        if (user == null) return refusal("登录已失效，请重新登录");
        JsonObject row = null;
        for (JsonElement e : approvals) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "taskid").equals(r.param("taskid")) && str(a, "user").equals(user)) row = a;
        }
        if (row == null) return refusal("没有找到该事项");
        JsonObject d = new JsonObject();
        d.addProperty("taskTitle", str(row, "taskTitle"));
        d.addProperty("applicant", str(row, "submitorName"));
        d.addProperty("createDate", str(row, "applicantTime"));
        d.addProperty("baseInfo", "<table><tr><td>事项</td><td>" + str(row, "appName") + "</td></tr><tr><td>流程</td><td>"
                + str(row, "pathName") + "</td></tr><tr><td>环节</td><td>" + str(row, "taskName") + "</td></tr><tr><td>申请人</td><td>"
                + str(row, "submitorName") + "</td></tr><tr><td>申请时间</td><td>" + str(row, "applicantTime") + "</td></tr></table>");
        d.add("mOptionApproveList", new JsonArray());
        d.add("accessorys", new JsonArray());
        List<JsonObject> steps = new ArrayList<JsonObject>();
        for (JsonElement e : approvals) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "list").equals("task") && str(a, "businessid").equals(str(row, "businessid"))) steps.add(a);
        }
        steps.sort((x, y) -> str(x, "startTime").compareTo(str(y, "startTime")));
        JsonArray traces = new JsonArray();
        for (JsonObject a : steps) {
            JsonObject t = new JsonObject();
            t.addProperty("DEALER", str(a, "user"));
            t.addProperty("FLOWNAME", str(a, "taskName"));
            t.addProperty("TASKID", str(a, "taskid"));
            t.addProperty("TASKSTATE", a.get("done").getAsBoolean() ? "已处理" : "待处理");
            t.addProperty("SENDDATE", str(a, "startTime"));
            JsonObject option = new JsonObject();
            if (a.has("opinion")) {
                option.addProperty("OPINIONCONTENT", str(a, "opinion"));
                option.addProperty("DEALTIME", str(a, "completeTime"));
            }
            t.add("OPTION", option);
            traces.add(t);
        }
        d.add("flowtraces", traces);
        if (str(row, "list").equals("task") && !row.get("done").getAsBoolean()) {
            JsonObject next = new JsonObject();
            next.addProperty("isReject", str(row, "previousUser") == null ? "0" : "1");
            next.addProperty("processtemplatedid", str(row, "appid"));
            next.addProperty("processinstanceid", str(row, "businessid"));
            next.add("approveOrgs", approveOrgs(row));
            next.add("rejectOrgs", rejectOrgs(row));
            d.add("nextParameter", next);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("dateList", d);
        return Reply.json(o);
    }

    // ---- approvals
    // approvalNodes of server-data.json: appid -> its process's nodes in order {nodeId, nodeName, handlers}; a node without
    // handlers ends the process. People are picked by their directory id (baseemployee aid), as ExListActivity sends digits.

    /** ExListActivity's choice: the node after the task's one, with its handlers as emps {empid, empName}; dataType -1 ends. */
    private JsonArray approveOrgs(JsonObject task) {
        JsonArray nodes = approvalNodes.has(str(task, "appid")) ? approvalNodes.getAsJsonArray(str(task, "appid")) : new JsonArray();
        JsonArray orgs = new JsonArray();
        for (int i = 0; i < nodes.size() - 1; i++) {
            if (!str(nodes.get(i).getAsJsonObject(), "nodeName").equals(str(task, "taskName"))) continue;
            JsonObject node = nodes.get(i + 1).getAsJsonObject(), org = new JsonObject();
            JsonArray emps = new JsonArray();
            for (JsonElement h : node.getAsJsonArray("handlers")) emps.add(employeeEntry(h.getAsString()));
            org.addProperty("nodeId", str(node, "nodeId"));
            org.addProperty("nodeName", str(node, "nodeName"));
            org.addProperty("dataType", emps.size() == 0 ? "-1" : "1");
            org.add("emps", emps);
            org.add("dataList", new JsonArray());
            orgs.add(org);
        }
        return orgs;
    }

    /** BhListActivity's choice: the applicant, then each earlier handled task of the business, {orgName, nodeId, emps}. */
    private JsonArray rejectOrgs(JsonObject task) {
        JsonArray orgs = new JsonArray();
        JsonObject start = new JsonObject();
        start.addProperty("orgName", "申请人（" + str(task, "submitorName") + "）");
        start.addProperty("nodeId", "START");
        JsonArray applicant = new JsonArray();
        applicant.add(employeeEntry(str(task, "applicant")));
        start.add("emps", applicant);
        orgs.add(start);
        for (JsonElement e : approvals) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "list").equals("task") && a.get("done").getAsBoolean() && str(a, "businessid").equals(str(task, "businessid"))) {
                JsonObject org = new JsonObject();
                org.addProperty("orgName", str(a, "taskName") + "（" + str(users.get(str(a, "user")), "name") + "）");
                org.addProperty("nodeId", str(a, "taskName"));
                JsonArray emps = new JsonArray();
                emps.add(employeeEntry(str(a, "user")));
                org.add("emps", emps);
                orgs.add(org);
            }
        }
        return orgs;
    }

    /** {empid: the directory aid, empName} of an empCode. */
    private JsonObject employeeEntry(String empCode) {
        JsonObject emp = new JsonObject();
        for (Rec x : find("baseemployee", null).records) {
            if (empCode.equals(str(x.values, "EMPCODE"))) {
                emp.addProperty("empid", str(x.values, "aid"));
                emp.addProperty("empName", str(x.values, "PNAME"));
            }
        }
        return emp;
    }

    /**
     * remote/approveRest/doNextTask (form taskid, type 0 approve / 1 send back, nodeid, approver: aids joined by ";", opinion):
     * the user's open task is done with the opinion, and a new open task of the chosen node goes to each approver
     * (none at an end node); the applicant's row shows the new handlers. {result, msg}.
     */
    private Reply doNextTask(Req r) {
        String user = sessionUser(r);
        if (user == null) return refusal("登录已失效，请重新登录");
        JsonObject task = null;
        for (JsonElement e : approvals) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "list").equals("task") && !a.get("done").getAsBoolean() && str(a, "user").equals(user)
                    && str(a, "taskid").equals(r.param("taskid"))) task = a;
        }
        JsonObject o = new JsonObject();
        String opinion = r.param("opinion") == null ? "" : r.param("opinion").trim();
        List<String> next = new ArrayList<String>();
        for (String aid : String.valueOf(r.param("approver")).split(";")) {
            for (Rec x : find("baseemployee", null).records) {
                if (aid.equals(str(x.values, "aid"))) next.add(str(x.values, "EMPCODE"));
            }
        }
        String nodeName = "START".equals(r.param("nodeid")) ? "申请人修改" : null;
        boolean end = false;
        if (task != null && approvalNodes.has(str(task, "appid"))) {
            for (JsonElement n : approvalNodes.getAsJsonArray(str(task, "appid"))) {
                JsonObject node = n.getAsJsonObject();
                if (str(node, "nodeId").equals(r.param("nodeid"))) {
                    nodeName = str(node, "nodeName");
                    end = node.getAsJsonArray("handlers").size() == 0;
                }
            }
        }
        if ("1".equals(r.param("type")) && nodeName == null) nodeName = r.param("nodeid"); // back to an earlier task's node
        if (task == null || opinion.isEmpty() || nodeName == null || (next.isEmpty() && !end)) {
            o.addProperty("result", false);
            o.addProperty("msg", task == null ? "没有找到该事项" : opinion.isEmpty() ? "请填写意见！" : "请选择处理人");
            return Reply.json(o);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        task.addProperty("done", true);
        task.addProperty("completeTime", now);
        task.addProperty("opinion", opinion);
        List<String> names = new ArrayList<String>();
        for (String emp : end ? Collections.<String>emptyList() : next) {
            JsonObject t = task.deepCopy();
            t.remove("completeTime");
            t.remove("opinion");
            t.addProperty("user", emp);
            t.addProperty("done", false);
            t.addProperty("taskid", "T" + (approvals.size() + 1001));
            t.addProperty("taskName", nodeName);
            t.addProperty("startTime", now);
            t.addProperty("previousUser", str(users.get(user), "name"));
            t.addProperty("readstatus", "0");
            approvals.add(t);
            names.add(str(users.get(emp), "name"));
        }
        for (JsonElement e : approvals) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "list").equals("apply") && str(a, "businessid").equals(str(task, "businessid"))) {
                a.addProperty("currentApproves", String.join(",", names));
                a.addProperty("done", end);
            }
        }
        o.addProperty("result", true);
        o.addProperty("msg", "操作成功");
        return Reply.json(o);
    }

    /** The titles and node names of a user's open to-do tasks, "title/node", in list order. */
    public synchronized List<String> openTasks(String user) {
        List<String> open = new ArrayList<String>();
        for (JsonElement e : approvals) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "list").equals("task") && !a.get("done").getAsBoolean() && str(a, "user").equals(user)) {
                open.add(str(a, "taskTitle") + "/" + str(a, "taskName"));
            }
        }
        return open;
    }

    // ---- legacy
    private final JsonObject marketingCms; // types: cms_type -> funcCode of marketingDocs; docs: id -> author, publishTime

    /**
     * remote/marketing/HBZYSALE/MARKETING_CMS_QUERY/QUERY (form jsonData {work_no, cms_type, page_size, current_page,
     * cms_search_str}, empCode, token): the marketingDocs of that type whose title holds the search text, one page of
     * them as rows {cms_id, title, publish_time, author, read_status} (read_status "1" when the user is among the readers).
     */
    private Reply marketingCmsList(Req r) {
        String user = sessionUser(r);
        if (user == null) return refusal("登录已失效，请重新登录");
        JsonObject q = JsonParser.parseString(r.param("jsonData")).getAsJsonObject();
        String funcCode = str(marketingCms.getAsJsonObject("types"), str(q, "cms_type"));
        String search = q.has("cms_search_str") ? str(q, "cms_search_str") : "";
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : marketingDocs) {
            JsonObject doc = e.getAsJsonObject();
            if (str(doc, "funcCode").equals(funcCode) && str(doc, "title").contains(search)) found.add(doc);
        }
        int size = q.get("page_size").getAsInt(), from = (q.get("current_page").getAsInt() - 1) * size;
        JsonArray rows = new JsonArray();
        for (JsonObject doc : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            JsonObject more = marketingCms.getAsJsonObject("docs").getAsJsonObject(str(doc, "id"));
            boolean read = false;
            for (JsonElement reader : doc.getAsJsonArray("readBy")) read |= reader.getAsString().equals(user);
            JsonObject row = new JsonObject();
            row.addProperty("cms_id", str(doc, "id"));
            row.addProperty("title", str(doc, "title"));
            row.addProperty("publish_time", more == null ? "" : str(more, "publishTime"));
            row.addProperty("author", more == null ? "" : str(more, "author"));
            row.addProperty("read_status", read ? "1" : "0");
            rows.add(row);
        }
        JsonObject json = new JsonObject();
        json.addProperty("total", found.size());
        json.add("rows", rows);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("json", json);
        return Reply.json(o);
    }
    // ---- home
    // The home page: its carousel shows the pictures sent to the user (server-data.json's sendPictures
    // [{picid, name, to: [empCode] (empty: everyone), readBy: [empCode], file: {base64}}]); its market summary sums up
    // saleReport's sales.

    private final JsonArray sendPictures;

    /**
     * remote/pushInfo/getSendPicture/<empCode>: the pictures sent to the session user ({json: [{empcode, name, url, picid,
     * readable}], result}); remote/pushInfo/sendPicture/<picid>.png: a picture's file.
     */
    private Reply sendPictures(Req r) {
        String last = r.segments.get(r.segments.size() - 1);
        if (r.segments.get(2).equals("sendPicture")) {
            for (JsonElement e : sendPictures) {
                JsonObject pic = e.getAsJsonObject();
                if (last.equals(str(pic, "picid") + ".png")) return new Reply(200, "image/png", content(pic.getAsJsonObject("file")));
            }
            return notFound();
        }
        String user = sessionUser(r);
        if (user == null || !user.equals(last)) return refusal("登录已失效，请重新登录");
        JsonArray list = new JsonArray();
        for (JsonElement e : sendPictures) {
            JsonObject pic = e.getAsJsonObject();
            JsonArray to = pic.has("to") ? pic.getAsJsonArray("to") : new JsonArray();
            if (to.size() > 0 && !to.contains(new com.google.gson.JsonPrimitive(user))) continue;
            JsonObject ad = new JsonObject();
            ad.addProperty("empcode", user);
            ad.addProperty("name", str(pic, "name"));
            ad.addProperty("url", baseUrl + "remote/pushInfo/sendPicture/" + str(pic, "picid") + ".png");
            ad.addProperty("picid", pic.get("picid").getAsInt());
            boolean read = pic.has("readBy") && pic.getAsJsonArray("readBy").contains(new com.google.gson.JsonPrimitive(user));
            ad.addProperty("readable", read ? 1 : 0);
            list.add(ad);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("json", list);
        return Reply.json(o);
    }

    /** The latest day with sales in the data file, or null when there are none. */
    private String latestSaleDate() {
        String date = null;
        for (JsonElement e : saleReport) {
            String d = str(e.getAsJsonObject(), "date");
            if (date == null || d.compareTo(date) > 0) date = d;
        }
        return date;
    }

    /**
     * remote/marketing/HBZYSALE/MARKETING_SALE_SUMMARY_QUERY/QUERY: up to the latest day with sales, per brand the year's
     * sales (cases, and in 10,000 cases: sale_qty_*_w) with the day's and the month's, and tb_year, the year's change (%)
     * against the same days of the year before.
     */
    private synchronized Reply saleSummary(Req r) {
        if (sessionUser(r) == null) return refusal("登录已失效，请重新登录");
        String date = latestSaleDate();
        JsonObject o = new JsonObject();
        o.addProperty("result", date != null);
        if (date == null) return Reply.json(o);
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, long[]> b : salesByBand(date).entrySet()) {
            long[] v = b.getValue();
            if (v[3] == 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("idx", rows.size() + 1);
            row.addProperty("band_name", b.getKey());
            row.addProperty("sale_qty_day", String.valueOf(v[0]));
            row.addProperty("sale_qty_month", String.valueOf(v[1]));
            row.addProperty("sale_qty_year", String.valueOf(v[3]));
            row.addProperty("sale_qty_day_w", String.format("%.2f", v[0] / 10000.0));
            row.addProperty("sale_qty_month_w", String.format("%.2f", v[1] / 10000.0));
            row.addProperty("sale_qty_year_w", String.format("%.2f", v[3] / 10000.0));
            row.addProperty("tb_year", v[4] == 0 ? "0" : String.valueOf((v[3] - v[4]) * 100 / v[4]));
            rows.add(row);
        }
        JsonObject json = new JsonObject();
        json.addProperty("data_time", date);
        json.addProperty("title", date.substring(0, 4) + "年累计销售");
        json.add("rows", rows);
        o.add("json", json);
        return Reply.json(o);
    }

    /** Records a day's sales of a brand (as the sales system would), seen by the next sales queries. */
    public synchronized void addSale(String date, String band, long qty) {
        JsonObject sale = new JsonObject();
        sale.addProperty("date", date);
        sale.addProperty("band", band);
        sale.addProperty("qty", qty);
        saleReport.add(sale);
    }

    // ---- push

    private PushBroker pushBroker;
    private String pushTopic;
    private final Map<String, List<String>> pushes = new HashMap<String, List<String>>(); // empCode -> push messages

    /** Starts the MQTT broker of the push messages on 127.0.0.1; topicFormat is the app's mqtt.topic (%s: the user). */
    public synchronized void startPushBroker(int port, String topicFormat) throws IOException {
        pushBroker = PushBroker.start(port);
        pushTopic = topicFormat;
    }

    /** Holds a push message for the user (PushMessage.MessageContent's JSON) and publishes it on the user's topic. */
    public synchronized void push(String user, String json) {
        List<String> held = pushes.get(user);
        if (held == null) {
            pushes.put(user, held = new ArrayList<String>());
        }
        held.add(json);
        pushBroker.publish(String.format(pushTopic, user), json);
    }

    /** How many push clients are connected to the broker. */
    public int pushClients() {
        return pushBroker.connectedClients();
    }

    // ---- chat

    private IMServer imServer;

    /** Starts the IM server of the chat on 127.0.0.1 for the data file's users, public account (imPublicAccount) and clubs (imClubs) (port 0: any free port); returns its port. */
    public synchronized int startIMServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/server-data.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Set<String> accounts = new HashSet<String>(users.keySet());
            accounts.add(str(data, "imPublicAccount")); // the enterprise public account, which sends the public numbers' news
            imServer = IMServer.start(port, accounts, clubs);
        }
        return imServer.port();
    }

    // ---- clubs (groups and teams)
    // The data file's clubs (imClubs), which the IM server shares: clubId, clubName, clubType (1 group, 2 team),
    // clubNote, rootUid, icon, members; the HTTP API (ClubPresenter) names a group 0001 and a team 0002. Clubs created,
    // members added or gone, names changed and files uploaded are kept; every uploaded file by its id.
    private final JsonArray clubs;
    private final Map<String, JsonArray> clubFiles = new HashMap<String, JsonArray>(); // clubId -> FileEntity objects
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>(); // fileId -> content

    private JsonObject clubById(String id) {
        for (JsonElement e : clubs) {
            if (str(e.getAsJsonObject(), "clubId").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static List<String> clubMembers(JsonObject club) {
        List<String> list = new ArrayList<String>();
        for (JsonElement e : club.getAsJsonArray("members")) list.add(e.getAsString());
        return list;
    }

    /** The members of a club, or null when there is no such club. */
    public List<String> clubMembers(String clubId) {
        synchronized (clubs) {
            JsonObject club = clubById(clubId);
            return club == null ? null : clubMembers(club);
        }
    }

    private Reply club(Req r, String call) {
        synchronized (clubs) {
            JsonObject o = new JsonObject();
            JsonObject club = clubById(r.param(r.params.containsKey("clubId") ? "clubId" : "clubid"));
            String user = sessionUser(r);
            boolean done = false;
            if (call.equals("club/file/download") || call.equals("file/groupUpload") || call.equals("file/uploadToEMCDoc")) {
                user = r.param("sender");
            } else if (user == null) {
                return refusal("登录已失效，请重新登录");
            }
            if (call.equals("club/list")) {
                JsonArray list = new JsonArray();
                for (JsonElement e : clubs) {
                    JsonObject c = e.getAsJsonObject();
                    if (!clubMembers(c).contains(user)) continue;
                    JsonObject x = new JsonObject();
                    x.addProperty("clubid", str(c, "clubId"));
                    x.addProperty("clubname", str(c, "clubName"));
                    x.addProperty("clubtype", "1".equals(str(c, "clubType")) ? "0001" : "0002");
                    x.addProperty("clubnote", str(c, "clubNote"));
                    x.addProperty("icon", str(c, "icon"));
                    list.add(x);
                }
                o.add("clubs", list);
                done = true;
            } else if (call.equals("club/create")) {
                JsonArray members = new JsonArray();
                String root = user;
                for (JsonElement e : JsonParser.parseString(r.param("users")).getAsJsonArray()) {
                    String name = str(e.getAsJsonObject(), "username");
                    if (users.containsKey(name) && !members.contains(new JsonPrimitive(name))) members.add(name);
                    if ("2".equals(str(e.getAsJsonObject(), "clubrole"))) root = name;
                }
                if (members.size() > 1 && members.contains(new JsonPrimitive(user))) {
                    club = new JsonObject();
                    club.addProperty("clubId", "C" + String.format("%03d", clubs.size() + 1));
                    club.addProperty("clubName", r.param("clubname"));
                    club.addProperty("clubType", "0001".equals(r.param("clubtype")) ? "1" : "2");
                    club.addProperty("clubNote", r.param("clubnote") == null ? "" : r.param("clubnote"));
                    club.addProperty("rootUid", root);
                    club.addProperty("icon", r.param("icon") == null ? "" : r.param("icon"));
                    club.add("members", members);
                    clubs.add(club);
                    o.addProperty("clubid", str(club, "clubId"));
                    done = true;
                }
            } else if (club == null) {
                o.addProperty("errormsg", "群组不存在");
            } else if (call.equals("club/user/list")) {
                JsonArray list = new JsonArray();
                for (String m : clubMembers(club)) {
                    JsonObject x = new JsonObject();
                    x.addProperty("USERNAME", m);
                    x.addProperty("CLUBROLE", m.equals(str(club, "rootUid")) ? "2" : "0");
                    list.add(x);
                }
                o.add("clubs", list);
                done = true;
            } else if (call.equals("club/user/out")) {
                String gone = r.param("username");
                done = (gone.equals(user) || user.equals(str(club, "rootUid")))
                        && club.getAsJsonArray("members").remove(new JsonPrimitive(gone));
            } else if (call.equals("club/updateInfo")) {
                done = clubMembers(club).contains(user) && r.param("clubName") != null && !r.param("clubName").trim().isEmpty();
                if (done) club.addProperty("clubName", r.param("clubName").trim());
            } else if (call.equals("club/user/add")) {
                done = clubMembers(club).contains(user) && user.equals(r.param("submituser"));
                if (done) {
                    for (JsonElement e : JsonParser.parseString(r.param("addusers")).getAsJsonArray()) {
                        String name = str(e.getAsJsonObject(), "username");
                        if (users.containsKey(name) && !clubMembers(club).contains(name)) club.getAsJsonArray("members").add(name);
                    }
                }
            } else if (call.equals("club/file/list")) {
                o.add("files", clubFiles.containsKey(str(club, "clubId")) ? clubFiles.get(str(club, "clubId")) : new JsonArray());
                done = clubMembers(club).contains(user);
            } else if (call.equals("club/file/download")) {
                byte[] b = uploads.get(r.param("fileId"));
                return b == null ? notFound() : new Reply(200, "application/octet-stream", b);
            }
            if (call.startsWith("file/")) { // a chat file (file/groupUpload, or uploadToEMCDoc without a club) or a club's shared file
                byte[] b = r.files.containsKey("file") ? r.files.get("file").get(0) : null;
                String id = r.param("fileId");
                if (b == null || id == null) return Reply.text("result = 0");
                if (club != null && clubMembers(club).contains(user)) {
                    id = "F" + (uploads.size() + 1);
                    JsonObject f = new JsonObject();
                    f.addProperty("fileId", id);
                    f.addProperty("clubId", str(club, "clubId"));
                    f.addProperty("fileName", r.fileNames.get("file").get(0));
                    f.addProperty("fileSize", String.valueOf(b.length));
                    f.addProperty("fileType", r.param("fileType"));
                    f.addProperty("sender", user);
                    f.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    clubFiles.computeIfAbsent(str(club, "clubId"), k -> new JsonArray()).add(f);
                }
                uploads.put(id, b);
                return Reply.text("result = 1");
            }
            o.addProperty("result", done ? "1" : "0");
            if (!o.has("errormsg")) o.addProperty("errormsg", done ? "" : "操作失败");
            return Reply.json(o);
        }
    }

    /** The IM server that startIMServer started. */
    public IMServer imServer() {
        return imServer;
    }

    // ---- documents, knowledge, feedback
    // The details of the document centre's documents (documentCentre.docs), of the marketing documents (marketingDocs with
    // marketingCms.docs) and of the knowledge articles (knowledge); the opinions users send are kept among documents
    // under feedbackFormat, the format of the feedback list.

    private final JsonArray knowledge;
    private final String feedbackFormat;
    private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();

    /** Who has read the document, marketing document or knowledge article of this id (documents, documentCentre, marketingDocs, knowledge). */
    public synchronized List<String> readersOf(String docId) {
        List<JsonElement> all = new ArrayList<JsonElement>();
        for (JsonElement e : documents) all.add(e);
        for (JsonElement e : documentCentre().getAsJsonArray("docs")) all.add(e);
        for (JsonElement e : marketingDocs) all.add(e);
        for (JsonElement e : knowledge) all.add(e);
        List<String> readers = new ArrayList<String>();
        for (JsonElement e : all) {
            JsonObject doc = e.getAsJsonObject();
            String id = doc.has("docId") ? str(doc, "docId") : doc.has("doc_ID") ? str(doc, "doc_ID") : str(doc, "id");
            if (docId.equals(id) && doc.has("readBy")) {
                for (JsonElement reader : doc.getAsJsonArray("readBy")) readers.add(reader.getAsString());
            }
        }
        return readers;
    }

    /** Every opinion received (remote/document/saveFeedbackPictureAndOpinion): docId, empCode, contents, pictures (their count), receivedAt. */
    public synchronized List<Map<String, String>> feedbacks() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(feedbacks));
    }

    /** One of an owner's mails by its emailIndex: its folder, status, subject and body (null when it has none). */
    public synchronized Map<String, String> mail(String owner, String emailIndex) {
        for (JsonElement e : mail.has("mails") ? mail.getAsJsonArray("mails") : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (!owner.equals(str(m, "owner")) || !emailIndex.equals(str(m, "emailIndex"))) continue;
            Map<String, String> found = new HashMap<String, String>();
            found.put("folder", str(m, "folder"));
            found.put("status", str(m, "status"));
            found.put("subject", str(m, "subject"));
            found.put("body", str(m, "body"));
            return found;
        }
        return null;
    }

    private static void markRead(JsonObject doc, String user) {
        if (!doc.has("readBy")) doc.add("readBy", new JsonArray());
        if (!doc.getAsJsonArray("readBy").contains(new JsonPrimitive(user))) doc.getAsJsonArray("readBy").add(user);
    }

    /** remote/document/detail for a document of the document centre (its column as the kind): FeedbackDetailBean's answer, or null. */
    private JsonObject documentCentreDoc(String column, String docId, String user) {
        for (JsonElement e : documentCentre().getAsJsonArray("docs")) {
            JsonObject doc = e.getAsJsonObject();
            if (!column.equals(str(doc, "folder_ID")) || !str(doc, "doc_ID").equals(docId)) continue;
            markRead(doc, user);
            doc.addProperty("click_TIMES", doc.get("click_TIMES").getAsInt() + 1);
            JsonObject vo = new JsonObject();
            vo.addProperty("contentName", str(doc, "doc_NAME"));
            vo.addProperty("contentText", str(doc, "content_TEXT"));
            vo.addProperty("creator", str(doc, "creator_NAME"));
            vo.addProperty("clickTimes", doc.get("click_TIMES").getAsInt());
            vo.addProperty("createDate", str(doc, "doc_DATE"));
            JsonObject o = new JsonObject();
            o.addProperty("result", true);
            o.add("documentVO", vo);
            return o;
        }
        return null;
    }

    /**
     * remote/marketing/HBZYSALE/MARKETING_CMS_DETAIL_QUERY/QUERY (form jsonData {cms_id, work_no}, empCode, token): a marketing
     * document, {result, json {title, author, publish_time, content}}; the user has read it.
     */
    private Reply marketingCmsDetail(Req r) {
        String user = sessionUser(r);
        if (user == null) return refusal("登录已失效，请重新登录");
        String id = str(JsonParser.parseString(r.param("jsonData")).getAsJsonObject(), "cms_id");
        JsonObject o = new JsonObject();
        for (JsonElement e : marketingDocs) {
            JsonObject doc = e.getAsJsonObject();
            if (!str(doc, "id").equals(id)) continue;
            markRead(doc, user);
            JsonObject more = marketingCms.getAsJsonObject("docs").has(id) ? marketingCms.getAsJsonObject("docs").getAsJsonObject(id) : new JsonObject();
            JsonObject json = new JsonObject();
            json.addProperty("title", str(doc, "title"));
            json.addProperty("author", more.has("author") ? str(more, "author") : "");
            json.addProperty("publish_time", more.has("publishTime") ? str(more, "publishTime") : "");
            json.addProperty("content", more.has("content") ? str(more, "content") : "");
            o.addProperty("result", true);
            o.add("json", json);
            return Reply.json(o);
        }
        o.addProperty("result", false);
        return Reply.json(o);
    }

    /**
     * remote/marketing/HBZYSALE/getContent/QUERY (form jsonData {work_no, docid}): a knowledge article of knowledge,
     * {result, json {json {CONTENT_NAME, CONTENT_TEXT, CREATOR, CREATE_DATE, TYPE_NAME, CLICK_TIMES, ACCESSORIES}}};
     * the user (work_no, a known user) has read it and its click count goes up.
     */
    private Reply knowledgeDetail(Req r) {
        JsonObject q = JsonParser.parseString(r.param("jsonData")).getAsJsonObject();
        String user = str(q, "work_no");
        if (user == null || !users.containsKey(user)) return refusal("用户不存在");
        JsonObject o = new JsonObject();
        for (JsonElement e : knowledge) {
            JsonObject doc = e.getAsJsonObject();
            if (!str(doc, "docId").equals(str(q, "docid"))) continue;
            markRead(doc, user);
            doc.addProperty("clicks", doc.get("clicks").getAsInt() + 1);
            JsonArray accessories = new JsonArray();
            for (JsonElement a : doc.getAsJsonArray("attachments")) {
                JsonObject at = a.getAsJsonObject();
                JsonObject accessory = new JsonObject();
                accessory.addProperty("AFFIX_NAME", str(at, "name"));
                accessory.addProperty("AFFIX_SIZE", str(at, "size"));
                accessory.addProperty("AFFIX_URL", baseUrl + str(at, "path"));
                accessory.addProperty("FILE_TYPE", str(at, "type"));
                accessories.add(accessory);
            }
            JsonObject json = new JsonObject();
            json.addProperty("CONTENT_NAME", str(doc, "name"));
            json.addProperty("CONTENT_TEXT", str(doc, "text"));
            json.addProperty("CREATOR", str(doc, "creator"));
            json.addProperty("CREATE_DATE", str(doc, "date"));
            json.addProperty("TYPE_NAME", str(doc, "typeName"));
            json.addProperty("CLICK_TIMES", doc.get("clicks").getAsInt());
            json.add("ACCESSORIES", accessories);
            JsonObject outer = new JsonObject();
            outer.add("json", json);
            o.addProperty("result", true);
            o.add("json", outer);
            return Reply.json(o);
        }
        o.addProperty("result", false);
        return Reply.json(o);
    }

    /**
     * remote/document/saveFeedbackPictureAndOpinion/<empCode> (form empCode, token, contents; files attaList): keeps the
     * opinion as a document of the feedback list (feedbackFormat), newest first there; {result, SavePictures [{resultSavePic0}]}.
     */
    private Reply saveFeedback(Req r) {
        String user = ownUser(r, 0);
        if (user == null) return refusal("登录已失效，请重新登录");
        String contents = r.param("contents") == null ? "" : r.param("contents").trim();
        JsonObject o = new JsonObject();
        o.addProperty("result", !contents.isEmpty());
        if (contents.isEmpty()) return Reply.json(o);
        List<byte[]> pictures = r.files.containsKey("attaList") ? r.files.get("attaList") : new ArrayList<byte[]>();
        JsonObject doc = new JsonObject();
        doc.addProperty("docId", "FB" + (feedbacks.size() + 1));
        doc.addProperty("docFormat", feedbackFormat);
        doc.addProperty("docName", contents);
        doc.addProperty("docDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        doc.addProperty("creatorName", str(users.get(user), "name"));
        doc.addProperty("affix", pictures.size());
        doc.add("readBy", new JsonArray());
        doc.addProperty("contentText", contents);
        documents.add(doc);
        Map<String, String> kept = new LinkedHashMap<String, String>();
        kept.put("docId", str(doc, "docId"));
        kept.put("empCode", user);
        kept.put("contents", contents);
        kept.put("pictures", String.valueOf(pictures.size()));
        kept.put("receivedAt", formatIso(System.currentTimeMillis()));
        feedbacks.add(kept);
        JsonArray saved = new JsonArray();
        for (byte[] picture : pictures) {
            JsonObject pic = new JsonObject();
            pic.addProperty("resultSavePic0", picture.length > 0);
            saved.add(pic);
        }
        o.add("SavePictures", saved);
        return Reply.json(o);
    }

    // ---- shop and celebration visits
    // server-data.json's visits: {inquiries: {INQUIRY_ID: {user, STATUS (0 editable), imgTypes [{IMG_TYPE, IMG_TYPE_NAME}]}},
    // celebrations: {id: {user, STATUS}}}; the pictures sent are kept, newest last.
    private final JsonObject visits;
    private final List<JsonObject> pictures = new ArrayList<JsonObject>();

    /** The ids (IMG_ID) of the pictures kept for a shop visit's inquiry or a celebration, in the order received. */
    public synchronized List<String> pictureIds(String businessId) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject pic : pictures) if (businessId.equals(str(pic, "owner"))) ids.add(str(pic, "IMG_ID"));
        return ids;
    }

    private JsonObject visitBusiness(String kind, String id) {
        JsonObject all = visits.has(kind) ? visits.getAsJsonObject(kind) : new JsonObject();
        return id != null && all.has(id) ? all.getAsJsonObject(id) : null;
    }

    /** Keeps each {ID, IMG (a base64 data URL)} of IMG_OBJ under owner (and IMG_TYPE); false when one is no picture. */
    private boolean keepPictures(JsonObject q, String owner, String type, String user) {
        JsonArray objs = q.has("IMG_OBJ") ? q.getAsJsonArray("IMG_OBJ") : new JsonArray();
        for (JsonElement e : objs) {
            String img = str(e.getAsJsonObject(), "IMG");
            if (img == null || !img.startsWith("data:image/") || !img.contains(";base64,")) return false;
        }
        for (JsonElement e : objs) {
            String id = str(e.getAsJsonObject(), "ID");
            JsonObject pic = new JsonObject();
            pic.addProperty("owner", owner);
            pic.addProperty("IMG_TYPE", type);
            pic.addProperty("IMG_ID", id == null || id.isEmpty() ? newToken() : id);
            pic.addProperty("CONTENTID", str(pic, "IMG_ID"));
            pic.addProperty("IMG", str(e.getAsJsonObject(), "IMG"));
            pic.addProperty("USER_CODE", user);
            pictures.add(pic);
        }
        return objs.size() > 0;
    }

    /** Removes the user's pictures named in IMG_LIST [{IMG_ID}]; how many. */
    private int deletePictures(JsonObject q, String user) {
        Set<String> ids = new HashSet<String>();
        if (q.has("IMG_LIST")) for (JsonElement e : q.getAsJsonArray("IMG_LIST")) ids.add(str(e.getAsJsonObject(), "IMG_ID"));
        int before = pictures.size();
        pictures.removeIf(pic -> ids.contains(str(pic, "IMG_ID")) && user.equals(str(pic, "USER_CODE")));
        return before - pictures.size();
    }

    private static JsonArray picturesAs(List<JsonObject> found, String... fields) {
        JsonArray list = new JsonArray();
        for (JsonObject pic : found) {
            JsonObject o = new JsonObject();
            for (String f : fields) o.addProperty(f, str(pic, f));
            list.add(o);
        }
        return list;
    }

    private static Reply operated(boolean done, String desc) {
        JsonObject json = new JsonObject();
        json.addProperty("STATUS", done ? "0" : "1");
        json.addProperty("STATUS_DESC", desc);
        JsonObject o = new JsonObject();
        o.addProperty("result", done);
        o.add("json", json);
        return Reply.json(o);
    }

    /** {result, json {STATUS of the business, key: list}}. */
    private static Reply listed(JsonObject business, String key, JsonArray list) {
        JsonObject json = new JsonObject();
        json.addProperty("STATUS", business.get("STATUS").getAsInt());
        json.add(key, list);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("json", json);
        return Reply.json(o);
    }

    /** The picture calls of shop visits and celebrations, form jsonData; the *_DELETE* ones remove the user's pictures named. */
    private Reply pictureCall(Req r, String api) {
        String user = sessionUser(r);
        if (user == null) return refusal("登录已失效，请重新登录");
        JsonObject q = JsonParser.parseString(r.param("jsonData")).getAsJsonObject();
        if (api.contains("_DELETE")) {
            int n = deletePictures(q, user);
            return operated(n > 0, n > 0 ? "删除成功" : "没有可删除的图片");
        }
        return api.startsWith("MIM_CELEBRATION_") ? celebrationPictures(q, user, api) : visitPictures(q, user, api);
    }

    /**
     * remote/retailers/HBZYSALE/MIM_INQUIRY_VISIT_{IMGTYPE_LIST, IMG_LIST, IMG_BATCH_UPDATE}/QUERY, jsonData {INQUIRY_ID,
     * USER_CODE, IMG_TYPE, IMG_OBJ}: an inquiry's picture types (each with its first picture as cover), the pictures of a
     * type, pictures added to a type.
     */
    private Reply visitPictures(JsonObject q, String user, String api) {
        String id = str(q, "INQUIRY_ID"), type = str(q, "IMG_TYPE");
        JsonObject inquiry = visitBusiness("inquiries", id);
        if (inquiry == null || !user.equals(str(inquiry, "user"))) return operated(false, "没有该拜访");
        JsonObject typeOf = null;
        for (JsonElement e : inquiry.getAsJsonArray("imgTypes")) {
            if (str(e.getAsJsonObject(), "IMG_TYPE").equals(type)) typeOf = e.getAsJsonObject();
        }
        if (api.equals("MIM_INQUIRY_VISIT_IMG_BATCH_UPDATE")) {
            if (typeOf == null) return operated(false, "没有该图片分类");
            boolean kept = keepPictures(q, id, type, user);
            return operated(kept, kept ? "上传成功" : "图片有误");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : inquiry.getAsJsonArray("imgTypes")) {
            JsonObject t = e.getAsJsonObject();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject pic : pictures) {
                if (id.equals(str(pic, "owner")) && str(t, "IMG_TYPE").equals(str(pic, "IMG_TYPE"))) found.add(pic);
            }
            if (api.equals("MIM_INQUIRY_VISIT_IMG_LIST") && t == typeOf) {
                list = picturesAs(found, "IMG_ID", "CONTENTID", "IMG_TYPE", "IMG");
            } else if (api.equals("MIM_INQUIRY_VISIT_IMGTYPE_LIST")) {
                JsonObject cover = found.isEmpty() ? new JsonObject() : picturesAs(found.subList(0, 1), "CONTENTID", "IMG").get(0).getAsJsonObject();
                cover.addProperty("IMG_TYPE", str(t, "IMG_TYPE"));
                cover.addProperty("IMG_TYPE_NAME", str(t, "IMG_TYPE_NAME"));
                list.add(cover);
            }
        }
        return listed(inquiry, api.equals("MIM_INQUIRY_VISIT_IMGTYPE_LIST") ? "IMG_TYPE_LIST" : "IMG_LIST", list);
    }

    /**
     * remote/retailers/HBZYSALE/MIM_CELEBRATION_IMG_{LIST, SAVE}/QUERY, jsonData {CELEBRATION_ID | MAINID, USER_CODE,
     * IMG_OBJ}: a celebration's pictures, pictures added to it.
     */
    private Reply celebrationPictures(JsonObject q, String user, String api) {
        String id = str(q, api.equals("MIM_CELEBRATION_IMG_SAVE") ? "MAINID" : "CELEBRATION_ID");
        JsonObject celebration = visitBusiness("celebrations", id);
        if (celebration == null || !user.equals(str(celebration, "user"))) return operated(false, "没有该活动");
        if (api.equals("MIM_CELEBRATION_IMG_SAVE")) {
            boolean kept = keepPictures(q, id, str(q, "TYPE"), user);
            return operated(kept, kept ? "上传成功" : "图片有误");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject pic : pictures) if (id.equals(str(pic, "owner"))) found.add(pic);
        return listed(celebration, "IMG_LIST", picturesAs(found, "IMG_ID", "CONTENTID", "IMG"));
    }

    // ---- the legacy CMS (newCms): the news content NewsDownloader fetches, the query screen's search
    // server-data.json's ecmNews {document AID: {title, author, time, body: [{id, type, text}], attachments: [{id,
    // type, name}]}}; the documents of the "ecm" DOCUMENTS data set name it with a URL relative to the server
    // ("remote/ecm/news/<AID>"), made absolute on this server when it starts.
    private JsonObject ecmNews;

    private static String xmlText(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** remote/ecm/news/<AID>: the document's XML (title, author, time, body contents, attachment elements), or -1. */
    private Reply ecmNewsContent(String id) {
        if (!ecmNews.has(id)) return Reply.text("-1");
        JsonObject n = ecmNews.getAsJsonObject(id);
        StringBuilder x = new StringBuilder("<document><title>").append(xmlText(str(n, "title")))
                .append("</title><author>").append(xmlText(str(n, "author"))).append("</author><time>")
                .append(xmlText(str(n, "time"))).append("</time><body>");
        for (JsonElement e : n.getAsJsonArray("body")) {
            JsonObject c = e.getAsJsonObject();
            x.append("<content id=\"").append(xmlText(str(c, "id"))).append("\" type=\"").append(xmlText(str(c, "type")))
                    .append("\" name=\"\">").append(xmlText(str(c, "text"))).append("</content>");
        }
        x.append("</body><attachment>");
        for (JsonElement e : n.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject();
            x.append("<element id=\"").append(xmlText(str(a, "id"))).append("\" type=\"").append(xmlText(str(a, "type")))
                    .append("\" name=\"").append(xmlText(str(a, "name"))).append("\"/>");
        }
        return new Reply(200, "text/xml; charset=UTF-8", x.append("</attachment></document>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A synced CMS document's URL as the client reads it: relative ones made absolute on this server. */
    private String ecmUrl(JsonObject values) {
        String url = str(values, "URL");
        return url.startsWith("remote/") ? baseUrl + url : url;
    }

    /**
     * ecmapp/tecmeai/search?type&channelid&page&content: the "ecm" documents of the channel (its own or its
     * sub-channels', those synced under it) whose title (type 0) or title and body text (type 1) hold content, 20 from
     * the page-th (counted from 1), newest first, as {@code <paperlist><paper>paperid, channelid, title, time, url}.
     */
    private Reply ecmSearch(Req r) {
        String channel = r.param("channelid") == null ? "" : r.param("channelid");
        String content = r.param("content") == null ? "" : r.param("content");
        boolean fullText = "1".equals(r.param("type"));
        List<Rec> found = new ArrayList<Rec>();
        for (Rec x : find("ecm", "tupdate").records) {
            String id = str(x.values, "AID");
            String text = str(x.values, "TITL") + (fullText && ecmNews.has(id) ? GSON.toJson(ecmNews.getAsJsonObject(id).get("body")) : "");
            if ((channel.equals(x.scope) || channel.equals(str(x.values, "CHANNELID"))) && text.contains(content)) found.add(x);
        }
        found.sort((a, b) -> str(b.values, "CRTM").compareTo(str(a.values, "CRTM")));
        StringBuilder xml = new StringBuilder("<result><return-code>0</return-code><paperlist>");
        for (int i = Math.max(0, intParam(r.param("page")) - 1); i < Math.min(found.size(), Math.max(0, intParam(r.param("page")) - 1) + 20); i++) {
            JsonObject v = found.get(i).values;
            xml.append("<paper><paperid>").append(xmlText(str(v, "AID"))).append("</paperid><channelid>").append(xmlText(str(v, "CHANNELID")))
                    .append("</channelid><title>").append(xmlText(str(v, "TITL"))).append("</title><time>").append(xmlText(str(v, "CRTM")))
                    .append("</time><url>").append(xmlText(str(v, "URL"))).append("</url></paper>");
        }
        return new Reply(200, "text/xml; charset=UTF-8", xml.append("</paperlist></result>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- the remaining legacy screens
    // server-data.json's legacyScreens: {enterpriseApps: {<data set>: [{IDENTIFIER, CTYPE, CNAME, FNAME, SIZE, SVER,
    // logo {base64}, package {text | base64}}]}, agreement: {agreement_date, agreement_content}, overview: {<type>: info}}
    private final JsonObject legacyScreens;

    /**
     * With an authToken: commons/app/<set>/item, the enterprise apps of a data set (AppInstallActivity), each {v: {CTYPE,
     * IDENTIFIER, LOGO (its logo's address)}, l: [{s: [{v: {CNAME, ALOC (its package's address), FNAME, SIZE, SVER}}]}]};
     * commons/app/<set>/logo|package/<IDENTIFIER> (no token: DownloadManager and the image loader fetch them), an app's
     * logo or package; dc/agreement, the data centre's agreement
     * (WarnActivity) with the user's name; hbdcweb/dc/overview/<type>, {info: an industry overview (FinanceView's financeinfo)}.
     */
    private Reply legacyScreens(Req r) {
        List<String> seg = r.segments;
        Object[] grant = r.authToken() == null ? null : authTokens.get(r.authToken());
        if (seg.size() < 5 && (grant == null || (Long) grant[1] < System.currentTimeMillis())) {
            return new Reply(401, "text/plain; charset=UTF-8", new byte[0]).header("returncode", "#3010");
        }
        if (r.path.startsWith("hbdcweb/dc/overview/")) {
            JsonObject o = new JsonObject();
            JsonObject all = legacyScreens.getAsJsonObject("overview");
            if (seg.size() != 4 || !all.has(seg.get(3))) return notFound();
            o.add("info", all.get(seg.get(3)).deepCopy());
            return Reply.json(o);
        }
        if (r.path.equals("dc/agreement")) {
            JsonObject o = legacyScreens.getAsJsonObject("agreement").deepCopy();
            o.addProperty("agreement_username", str(users.get((String) grant[0]), "name"));
            return Reply.json(o);
        }
        JsonObject sets = legacyScreens.getAsJsonObject("enterpriseApps");
        if (seg.size() < 4 || !sets.has(seg.get(2))) return notFound();
        String root = baseUrl + "commons/app/" + seg.get(2) + "/";
        JsonArray s = new JsonArray();
        for (JsonElement e : sets.getAsJsonArray(seg.get(2))) {
            JsonObject app = e.getAsJsonObject();
            String id = str(app, "IDENTIFIER");
            if (seg.size() == 5 && seg.get(4).equals(id) && (seg.get(3).equals("logo") || seg.get(3).equals("package"))) {
                return new Reply(200, seg.get(3).equals("logo") ? "image/png" : "application/vnd.android.package-archive",
                        content(app.getAsJsonObject(seg.get(3))));
            }
            JsonObject head = new JsonObject(), item = new JsonObject();
            head.addProperty("CTYPE", str(app, "CTYPE"));
            head.addProperty("IDENTIFIER", id);
            head.addProperty("LOGO", root + "logo/" + id);
            for (String f : new String[] {"CNAME", "FNAME", "SIZE", "SVER"}) item.addProperty(f, str(app, f));
            item.addProperty("ALOC", root + "package/" + id);
            JsonObject sv = new JsonObject(), l = new JsonObject(), row = new JsonObject();
            sv.add("v", item);
            JsonArray ss = new JsonArray();
            ss.add(sv);
            l.add("s", ss);
            JsonArray ls = new JsonArray();
            ls.add(l);
            row.add("v", head);
            row.add("l", ls);
            s.add(row);
        }
        if (seg.size() != 4 || !seg.get(3).equals("item")) return notFound();
        JsonObject o = new JsonObject();
        o.addProperty("c", "APP");
        o.addProperty("t", "item");
        o.add("s", s);
        return Reply.json(o);
    }

    // ---- the data analysis favourites, 黄鹤楼分省市销售排名

    private final Map<String, List<JsonObject>> favourites = new HashMap<String, List<JsonObject>>(); // empCode -> his favourite reports
    private int favouriteIds, favouriteChanges;

    /**
     * hbdcweb/dc/favreport?_version=: the user's favourite reports, {version, info: [the fields each was sent with, rid]}
     * (304 when the client has that version); a POST of a report's fields (rid: one of his to replace) keeps it when
     * dataCenter has that report (objectId/viewId), {code: OK, favid}; favreport/delete, rids=a,b,...: removes those.
     */
    private Reply favouriteReports(Req r) {
        Object[] grant = r.authToken() == null ? null : authTokens.get(r.authToken());
        if (grant == null || (Long) grant[1] < System.currentTimeMillis()) {
            return new Reply(401, "text/plain; charset=UTF-8", new byte[0]).header("returncode", "#3010");
        }
        List<JsonObject> mine = favourites.computeIfAbsent((String) grant[0], u -> new ArrayList<JsonObject>());
        JsonObject o = new JsonObject();
        if (r.param("_version") != null) {
            if (r.param("_version").equals(String.valueOf(favouriteChanges))) return new Reply(304, "text/plain; charset=UTF-8", new byte[0]);
            o.addProperty("version", String.valueOf(favouriteChanges));
            o.add("info", GSON.toJsonTree(mine));
            return Reply.json(o);
        }
        favouriteChanges++;
        if (r.path.endsWith("/delete")) {
            List<String> rids = Arrays.asList(String.valueOf(r.param("rids")).split(","));
            mine.removeIf(f -> rids.contains(str(f, "rid")));
            return Reply.text("OK");
        }
        boolean known = dataCenter().getAsJsonObject("reports").has(r.param("objectId") + "/" + r.param("viewId"));
        o.addProperty("code", known ? "OK" : "NOREPORT");
        if (!known) return Reply.json(o);
        JsonObject fav = GSON.toJsonTree(r.params).getAsJsonObject();
        String rid = r.param("rid") != null ? r.param("rid") : String.valueOf(++favouriteIds);
        mine.removeIf(f -> rid.equals(str(f, "rid")));
        fav.addProperty("rid", rid);
        mine.add(fav);
        o.addProperty("favid", rid);
        return Reply.json(o);
    }

    /** A user's favourite reports as the server keeps them. */
    public synchronized List<JsonObject> favouritesOf(String user) {
        return favourites.getOrDefault(user, Collections.<JsonObject>emptyList());
    }

    /** hhlSales of the data file: {home: the home province, sales: [{date, province, city, qty}]}. */
    private final JsonObject hhlSales;

    /**
     * remote/marketing/HBZYSALE/SALE_DAY/QUERY, jsonData {USER_CODE, DATE: yyyyMMdd or empty: the latest sales day}
     * (HhTableActivity): that day's hhlSales ranked by amount, each with its growth (%) on the same day a year before:
     * sn_list the home province's cities, swp_list the other provinces, swc_list their cities.
     * {result, json: {date, sn_list, swp_list, swc_list: [{idx, data_name, amount, growth}]}}.
     */
    private Reply saleDay(Req r) {
        if (sessionUser(r) == null) return refusal("登录已失效，请重新登录");
        String day = str(JsonParser.parseString(r.param("jsonData")).getAsJsonObject(), "DATE");
        JsonArray sales = hhlSales.has("sales") ? hhlSales.getAsJsonArray("sales") : new JsonArray();
        String date = null;
        for (JsonElement e : sales) {
            if (date == null || str(e.getAsJsonObject(), "date").compareTo(date) > 0) date = str(e.getAsJsonObject(), "date");
        }
        if (day != null && day.length() == 8) date = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
        JsonObject o = new JsonObject();
        o.addProperty("result", date != null);
        if (date == null) return Reply.json(o);
        String lastYear = shiftMonth(date, -12), home = str(hhlSales, "home");
        List<Map<String, long[]>> lists = Arrays.asList(new LinkedHashMap<String, long[]>(), new LinkedHashMap<String, long[]>(), new LinkedHashMap<String, long[]>());
        for (JsonElement e : sales) {
            JsonObject sale = e.getAsJsonObject();
            int at = str(sale, "date").equals(date) ? 0 : str(sale, "date").equals(lastYear) ? 1 : -1;
            if (at < 0) continue;
            boolean inHome = str(sale, "province").equals(home);
            lists.get(inHome ? 0 : 2).computeIfAbsent(str(sale, "city"), k -> new long[2])[at] += sale.get("qty").getAsLong();
            if (!inHome) lists.get(1).computeIfAbsent(str(sale, "province"), k -> new long[2])[at] += sale.get("qty").getAsLong();
        }
        JsonObject json = new JsonObject();
        json.addProperty("date", date.replace("-", ""));
        String[] names = {"sn_list", "swp_list", "swc_list"};
        for (int i = 0; i < names.length; i++) {
            List<Map.Entry<String, long[]>> ranked = new ArrayList<Map.Entry<String, long[]>>(lists.get(i).entrySet());
            ranked.removeIf(x -> x.getValue()[0] == 0);
            ranked.sort((x, y) -> Long.compare(y.getValue()[0], x.getValue()[0]));
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, long[]> x : ranked) {
                JsonObject row = new JsonObject();
                row.addProperty("idx", rows.size() + 1);
                row.addProperty("data_name", x.getKey());
                row.addProperty("amount", x.getValue()[0]);
                row.addProperty("growth", growth(x.getValue()[0], x.getValue()[1]));
                rows.add(row);
            }
            json.add(names[i], rows);
        }
        o.add("json", json);
        return Reply.json(o);
    }

    // ---- mail sent (imap/send) and attachments (attname/attms)

    /** Each attachment's bytes by owner/emailIndex/name. */
    private final Map<String, byte[]> mailAttachments = new HashMap<String, byte[]>();

    /**
     * send (multipart: to, cc, bcc ";"-separated, subject, content, the files as attaList): a copy into the sender's
     * Sent and into the Inbox of each recipient with a mailbox here, unread. {isSucc}.
     */
    private synchronized Reply mailSend(Req r) {
        String user = mailUser(r);
        if (user == null) return new Reply(401, "text/plain; charset=UTF-8", new byte[0]);
        String name = user;
        for (JsonObject u : users.values()) if (user.equals(str(u, "email"))) name = str(u, "name") + "<" + user + ">";
        JsonArray mails = mail.has("mails") ? mail.getAsJsonArray("mails") : new JsonArray();
        mail.add("mails", mails);
        List<String> owners = new ArrayList<String>(Collections.singletonList(user));
        for (String to : (r.param("to") + ";" + r.param("cc") + ";" + r.param("bcc")).split(";")) {
            if (mail.getAsJsonObject("accounts").has(to.trim()) && !owners.contains(to.trim())) owners.add(to.trim());
        }
        List<String> names = r.fileNames.getOrDefault("attaList", new ArrayList<String>());
        for (String owner : owners) {
            int index = 0;
            for (JsonElement e : mails) if (owner.equals(str(e.getAsJsonObject(), "owner"))) index = Math.max(index, e.getAsJsonObject().get("emailIndex").getAsInt());
            JsonObject m = new JsonObject();
            m.addProperty("owner", owner);
            m.addProperty("folder", owner.equals(user) ? "Sent" : "Inbox");
            m.addProperty("emailIndex", index + 1);
            m.addProperty("messageId", "<m" + (index + 1) + "." + owner + ">");
            m.addProperty("subject", r.param("subject"));
            m.addProperty("sentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            m.addProperty("body", r.param("content"));
            m.addProperty("from", name);
            m.addProperty("to", r.param("to"));
            m.addProperty("cc", r.param("cc") == null ? "" : r.param("cc"));
            m.addProperty("content", "");
            m.addProperty("isATTACHMENTS", String.valueOf(!names.isEmpty()));
            m.addProperty("mimeType", "text/html");
            m.addProperty("size", String.valueOf(r.param("content")).length());
            m.addProperty("status", owner.equals(user) ? "READ" : "UNREAD");
            m.addProperty("attachments", String.join(",", names));
            for (int i = 0; i < names.size(); i++) {
                mailAttachments.put(owner + "/" + (index + 1) + "/" + names.get(i), r.files.get("attaList").get(i));
            }
            mails.add(m);
        }
        JsonObject o = new JsonObject();
        o.addProperty("isSucc", "true");
        return Reply.json(o);
    }

    /** attname/attms (emailIndex, Fromfolder, attname): the bytes of one attachment of the user's mail. */
    private synchronized Reply mailAttachment(Req r) {
        String user = mailUser(r);
        if (user == null) return new Reply(401, "text/plain; charset=UTF-8", new byte[0]);
        Map<String, String> m = mail(user, String.valueOf(r.param("emailIndex")));
        byte[] bytes = mailAttachments.get(user + "/" + r.param("emailIndex") + "/" + r.param("attname"));
        if (m == null || !m.get("folder").equalsIgnoreCase(String.valueOf(r.param("Fromfolder"))) || bytes == null) return notFound();
        return new Reply(200, "application/octet-stream", bytes);
    }

    // ---- the OA daemon's personal-info calls, OA work-item forms, attendance records, approval flows

    /** A user's value in the data file, as clients have changed it (address, mobile, ...). */
    public synchronized String userValue(String user, String key) {
        return str(users.get(user), key);
    }

    /** A remote/user/<call>/<uid>/... request of the session user himself: his data, else null. */
    private JsonObject userItself(Req r, int uidSegment) {
        String user = sessionUser(r);
        return user == null || !user.equals(r.segments.get(uidSegment)) ? null : users.get(user);
    }

    private static Reply resultOf(boolean result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        return Reply.json(o);
    }

    /**
     * remote/user/updateAllInfo/<uid> (form info: weixinid, wxstate, otel, address, tel [{tel, isdefaul, telState,
     * mobileState}]): keeps them as the user's; the phone with isdefaul 1 becomes his mobile. {result}.
     */
    private Reply updateAllInfo(Req r) {
        JsonObject u = userItself(r, 3);
        if (u == null) return refusal("登录已失效，请重新登录");
        JsonObject info = JsonParser.parseString(r.param("info")).getAsJsonObject();
        for (String k : new String[] {"weixinid", "wxstate", "otel", "address"}) if (info.has(k)) u.add(k, info.get(k));
        if (info.has("tel")) {
            u.add("tels", info.get("tel"));
            for (JsonElement t : info.getAsJsonArray("tel")) {
                if (t.getAsJsonObject().get("isdefaul").getAsInt() == 1) u.addProperty("mobile", str(t.getAsJsonObject(), "tel"));
            }
        }
        return resultOf(true);
    }

    /** remote/user/updateDefaultTel/<uid>/<tel>: the user's default phone (his mobile), one of his phones. {result}. */
    private Reply updateDefaultTel(Req r) {
        JsonObject u = userItself(r, 3);
        if (u == null) return refusal("登录已失效，请重新登录");
        String tel = r.segments.get(4);
        boolean found = !u.has("tels") && tel.equals(str(u, "mobile"));
        for (JsonElement t : u.has("tels") ? u.getAsJsonArray("tels") : new JsonArray()) {
            boolean is = tel.equals(str(t.getAsJsonObject(), "tel"));
            t.getAsJsonObject().addProperty("isdefaul", is ? 1 : 0);
            found |= is;
        }
        if (found) u.addProperty("mobile", tel);
        return resultOf(found);
    }

    private JsonObject rawData;

    /** A top-level entry of server-data.json that the OA handlers read (oaWorkItems, ...). */
    private synchronized JsonElement rawData(String key) {
        if (rawData == null) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/server-data.json")) {
                rawData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return rawData.has(key) ? rawData.get(key) : new JsonArray();
    }

    private static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * users/<uid>/oa/<from>/get{Work,Worked}ItemDetails/<workitemid> (the OA daemon's form of a work item): the session
     * user's work item of the data file's oaWorkItems as the form XML that OaTaskRunner parses: returncode, flowinstanceid,
     * step, and each column group (columns) with its fields (column: id, name, type, rw, extend, visible; the value).
     */
    private Reply oaWorkItem(Req r) {
        String user = sessionUser(r);
        JsonObject item = null;
        for (JsonElement e : rawData("oaWorkItems").getAsJsonArray()) {
            JsonObject w = e.getAsJsonObject();
            if (r.segments.get(1).equals(str(w, "user")) && r.segments.get(3).equals(str(w, "from")) && r.segments.get(5).equals(str(w, "id"))) item = w;
        }
        boolean ok = user != null && user.equals(r.segments.get(1)) && item != null;
        StringBuilder x = new StringBuilder("<root><returncode>").append(ok ? "OK" : user == null ? "登录已失效" : "没有该工作项目").append("</returncode>");
        if (ok) {
            x.append("<flowinstanceid>").append(xml(str(item, "flowInstanceId"))).append("</flowinstanceid><step>").append(xml(str(item, "step"))).append("</step>");
            for (JsonElement c : item.getAsJsonArray("columns")) {
                JsonObject group = c.getAsJsonObject();
                x.append("<columns id=\"").append(xml(str(group, "id"))).append("\" name=\"").append(xml(str(group, "name"))).append("\">");
                for (JsonElement f : group.getAsJsonArray("fields")) {
                    JsonObject field = f.getAsJsonObject();
                    x.append("<column");
                    for (String a : new String[] {"id", "name", "type", "rw", "extend", "visible"}) {
                        if (field.has(a)) x.append(' ').append(a).append("=\"").append(xml(str(field, a))).append('"');
                    }
                    x.append('>').append(xml(str(field, "text"))).append("</column>");
                }
                x.append("</columns>");
            }
        }
        return new Reply(200, "text/xml; charset=UTF-8", x.append("</root>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * remote/marketing/HBZYSALE/AM_ATTENDANCE_{DAY,MONTH,USER}_QUERY/QUERY (form jsonData {USER_CODE, YEAR, MONTH, DATE}):
     * from the clock-ins kept, a user's records of a day (CHECK_LIST: CHECK_TYPE, CHECK_TIME, CHECK_ADDRESS) or the days of a
     * month that have records (DATA_LIST: CHECK_DATE); the enabled users whose attendance may be looked up (USER_LIST).
     */
    private Reply attendanceQuery(Req r, String api) {
        if (sessionUser(r) == null) return refusal("登录已失效，请重新登录");
        JsonObject q = JsonParser.parseString(r.param("jsonData")).getAsJsonObject();
        JsonArray list = new JsonArray();
        if (api.equals("AM_ATTENDANCE_USER_QUERY")) {
            for (JsonObject u : users.values()) {
                if (!u.get("enabled").getAsBoolean()) continue;
                JsonObject o = new JsonObject();
                o.addProperty("USER_CODE", str(u, "empCode"));
                o.addProperty("USER_NAME", str(u, "name"));
                list.add(o);
            }
        }
        String month = String.format("%s-%02d", str(q, "YEAR"), api.equals("AM_ATTENDANCE_USER_QUERY") ? 0 : Integer.parseInt(str(q, "MONTH")));
        String day = q.has("DATE") ? String.format("%s-%02d", month, Integer.parseInt(str(q, "DATE"))) : null;
        Set<String> days = new LinkedHashSet<String>();
        for (Map<String, String> kept : attendance) {
            String at = kept.get("receivedAt").replace('T', ' ').substring(0, 19);
            if (!str(q, "USER_CODE").equals(kept.get("USER_CODE")) || !at.startsWith(month)) continue;
            if (api.equals("AM_ATTENDANCE_MONTH_QUERY") && days.add(at.substring(0, 10))) {
                JsonObject o = new JsonObject();
                o.addProperty("CHECK_DATE", at.substring(0, 10));
                list.add(o);
            } else if (api.equals("AM_ATTENDANCE_DAY_QUERY") && at.startsWith(day)) {
                JsonObject o = new JsonObject();
                o.addProperty("CHECK_TYPE", kept.get("CHECK_TYPE"));
                o.addProperty("CHECK_TIME", at);
                o.addProperty("CHECK_ADDRESS", kept.get("CHECK_ADDRESS"));
                list.add(o);
            }
        }
        JsonObject business = new JsonObject();
        business.addProperty("STATUS", 0);
        return listed(business, api.equals("AM_ATTENDANCE_DAY_QUERY") ? "CHECK_LIST" : api.equals("AM_ATTENDANCE_MONTH_QUERY") ? "DATA_LIST" : "USER_LIST", list);
    }
}
