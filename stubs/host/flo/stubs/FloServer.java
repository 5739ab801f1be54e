/*
 * Stands in for the app's cloud servers, which can't be had here: one local HTTPS server (okhttp's
 * MockWebServer with a Dispatcher) on 127.0.0.1 that answers every endpoint the app calls, under
 * /api/rest/ as RestClients, ContactsClient and FeedbackTask build their URLs: the device API of
 * com.jalrovik.api.rest.sdk.DeviceApi (login, device record and config, feature provisions,
 * display name, server config, version, licence, enterprise, call URL, meeting validation and
 * password, session count, presence, event reports, topology upload, net-tool server (the address of
 * a NetToolServer it runs beside itself on 127.0.0.1), recording,
 * hand-up and mute, cloud meeting rooms), QrCodeApi's QR code (the address of an invite QR image it
 * draws), the floating window's share code,
 * the directory (DirectoryEndpoints), the log upload, the net-topology probe, the download of the
 * app package a version names (a zip whose version.txt holds its version name) and the push
 * WebSocket (PushHub). Each answer is worked out from the request and ServerData. The licence
 * endpoints always refuse: the licence count is 0. It runs inside Robolectric tests (with
 * android-all on the class path okhttp takes itself for Android and needs the sandbox).
 */
package flo.stubs;

import static flo.stubs.ServerData.boolOf;
import static flo.stubs.ServerData.intOf;
import static flo.stubs.ServerData.longOf;
import static flo.stubs.ServerData.str;
import static flo.stubs.ServerData.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class FloServer implements Closeable {

    /** The only address the server listens on. */
    public static final String HOST = "127.0.0.1";

    /**
     * The live server's fixed name (RestClients' QrCodeApi), which the tests' JVM resolves to
     * 127.0.0.1 through stubs/host/hosts (jdk.net.hosts.file in the pom).
     */
    public static final String LIVE_HOST = "prdtxlive.jalrovik.com";

    private final MockWebServer server = new MockWebServer();
    private MockWebServer liveServer;
    private final ServerData data;
    private final PushHub push;
    private final DirectoryEndpoints directory;
    private final LocalTls tls;
    private NetToolServer netTool;
    private final List<String> cameraLicenceRequests = new ArrayList<>();

    private FloServer(ServerData data, LocalTls tls) {
        this.data = data;
        this.tls = tls;
        this.push = new PushHub(data);
        this.directory = new DirectoryEndpoints(data);
    }

    /**
     * Reads the data file, makes the certificate, installs the trust store and starts listening on
     * 127.0.0.1 (port 0: any free port).
     */
    public static FloServer start(File dataFile, int port) throws IOException {
        LocalTls tls;
        try {
            tls = LocalTls.create(HOST, LIVE_HOST);
        } catch (GeneralSecurityException e) {
            throw new IOException("can't make the TLS certificate", e);
        }
        FloServer floServer = new FloServer(ServerData.load(dataFile), tls);
        tls.installAsDefaultTrustStore();
        floServer.listen(floServer.server, port);
        floServer.netTool = NetToolServer.start();
        return floServer;
    }

    /** Has this server answer every endpoint over HTTPS on 127.0.0.1:port. */
    private void listen(MockWebServer listener, int port) throws IOException {
        try {
            listener.useHttps(tls.serverSocketFactory(), false);
        } catch (GeneralSecurityException e) {
            throw new IOException("can't set up TLS", e);
        }
        // HTTP/1.1 only: the push socket's upgrade needs it, and the app's clients all speak it
        listener.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        listener.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return FloServer.this.dispatch(request);
            }
        });
        listener.start(InetAddress.getByName(HOST), port);
    }

    /**
     * Answers as the live server too: the same endpoints on LIVE_HOST's HTTPS port 443 (a port
     * that needs root, so only the tests that use it start it).
     */
    public void serveLiveHost() throws IOException {
        liveServer = new MockWebServer();
        listen(liveServer, 443);
    }

    public String host() {
        return HOST;
    }

    public int port() {
        return server.getPort();
    }

    /** https://127.0.0.1:port, the root the app's paths hang from. */
    public String baseUrl() {
        return "https://" + HOST + ":" + port();
    }

    /** The trust store holding the server's certificate (already installed as the JVM default). */
    public File trustStore() {
        return tls.trustStoreFile;
    }

    public int requestCount() {
        return server.getRequestCount();
    }

    @Override
    public void close() throws IOException {
        push.closeAll();
        netTool.close();
        server.shutdown();
        if (liveServer != null) {
            liveServer.shutdown();
        }
    }

    // ---- what tests look at or do ----

    /** The device's record as the server keeps it (JSON), or null. */
    public String device(long deviceId) {
        JsonObject d = data.device(deviceId);
        return d == null ? null : d.toString();
    }

    /** The next {@code count} logins are refused as by a busy server (503); returns the logins so far. */
    public int refuseLogins(int count) {
        loginRefusals.set(count);
        return logins.get();
    }

    /** The login requests received, refused ones included. */
    public int loginCount() {
        return logins.get();
    }

    /** The id of the device with this machine code ("brand_model_serial"), or 0. */
    public long deviceIdByMachineCode(String machineCode) {
        JsonObject d = data.deviceBy("machineCode", machineCode);
        return d == null ? 0 : longOf(d, "id", 0);
    }

    /** The event and call reports received (JSON), oldest first. */
    public List<String> eventReports() {
        List<String> list = new ArrayList<>();
        for (JsonElement e : data.eventReports()) {
            list.add(e.toString());
        }
        return list;
    }

    /** The network topology results received (JSON), oldest first. */
    public List<String> topologyReports() {
        List<String> list = new ArrayList<>();
        for (JsonObject o : data.topologyReports()) {
            list.add(o.toString());
        }
        return list;
    }

    /** The log uploads received: "deviceId comments [file, ...]", oldest first. */
    public List<String> feedbackUploads() {
        List<String> list = new ArrayList<>();
        for (ServerData.FeedbackUpload u : data.feedbackUploads()) {
            list.add(u.deviceId + " " + u.comments + " " + u.files);
        }
        return list;
    }

    /**
     * Offers a new build of the platform (replacing the one on offer); the version check answers
     * with it and its package is served at /download/platform-versionName.apk.
     */
    public void publishVersion(String platform, String versionName, int versionCode, int devRevision,
            int minSupportVersion) {
        JsonObject v = new JsonObject();
        v.addProperty("platform", platform);
        v.addProperty("versionName", versionName);
        v.addProperty("versionCode", versionCode);
        v.addProperty("devRevision", devRevision);
        v.addProperty("minSupportVersion", minSupportVersion);
        v.addProperty("releaseTime", System.currentTimeMillis());
        v.addProperty("type", "normal");
        v.addProperty("appUrl", "/download/" + platform + "-" + versionName + ".apk");
        data.publishVersion(v);
    }

    /** The package paths downloaded, oldest first. */
    public List<String> downloads() {
        return data.downloads();
    }

    /** The USB camera licence requests taken, oldest first: "check <sn>" or "bind <sn>". */
    public List<String> cameraLicenceRequests() {
        synchronized (cameraLicenceRequests) {
            return new ArrayList<>(cameraLicenceRequests);
        }
    }

    /** The net-tool server the netToolServer endpoint names; close it to make it unreachable. */
    public NetToolServer netToolServer() {
        return netTool;
    }

    /** The members of a meeting's list ("handUp" or "muted") as the hand-up and mute requests left it. */
    public String meetingList(String meetingId, String list) {
        return data.meetingState(meetingId).get(list).toString();
    }

    /** Share codes made from now on last this long (the current ones are dropped). */
    public void shareCodeLifetime(long millis) {
        data.shareCodeLifetime(millis);
    }

    public int shareCodeRequests() {
        return data.shareCodeRequests();
    }

    public boolean isPushConnected(long deviceId) {
        return push.isConnected(deviceId);
    }

    /** Sends a push business message (e.g. subType 2: upload your logs); returns the sockets reached. */
    public int pushBusinessMessage(long deviceId, int subType, String requestContent) {
        return push.sendBusiness(deviceId, subType, requestContent);
    }

    /** Sends a raw push frame (category byte, flag byte, body) as given; returns the sockets reached. */
    public int pushFrame(long deviceId, byte[] frame) {
        return push.sendFrame(deviceId, frame);
    }

    /** Records a push notification (type as BusinessManager knows it, JSON content) and sends it. */
    public int pushNotification(long deviceId, String type, String contentJson) {
        return push.notify(deviceId, type, JsonParser.parseString(contentJson).getAsJsonObject());
    }

    /** The admin removes the device from the enterprise; push tells it (business message 37). */
    public int unbind(long deviceId) {
        data.setInEnterprise(data.device(deviceId), false);
        return push.sendBusiness(deviceId, 37, "");
    }

    /** The admin binds the device into the enterprise (as by its QR code); push tells it (ADDED_TO_ENTERPRISE). */
    public int bind(long deviceId) {
        data.setInEnterprise(data.device(deviceId), true);
        return push.notify(deviceId, "ADDED_TO_ENTERPRISE", new JsonObject());
    }

    /** Adds a person (a soft client) to the enterprise directory, in one department. */
    public void addContact(String id, String name, String number, String departmentId) {
        JsonObject person = new JsonObject();
        person.addProperty("id", id);
        person.addProperty("name", name);
        person.addProperty("number", number);
        person.addProperty("phone", number);
        person.addProperty("clientType", 1);
        JsonArray departments = new JsonArray();
        departments.add(departmentId);
        person.add("departments", departments);
        person.add("groups", new JsonArray());
        data.addPerson(person);
    }

    // ---- dispatch ----

    private MockResponse dispatch(RecordedRequest request) {
        try {
            return route(request);
        } catch (RuntimeException | IOException e) {
            return error(500, 500, e.toString());
        }
    }

    /** The JSON body the app sends in RestMessage's shape: {"errorCode": n, "userMessage": text}. */
    static MockResponse error(int status, int errorCode, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", errorCode);
        body.addProperty("userMessage", message);
        return json(status, body);
    }

    static MockResponse json(int status, JsonElement body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    static MockResponse ok() {
        return new MockResponse().setResponseCode(200);
    }

    /** The type name DeviceAddress.typeFromCode gives a device type code; it is an address's domain. */
    static String typeName(int code) {
        switch (code) {
            case 1: return "SOFT";
            case 3: return "BROWSER";
            case 5: return "DESK";
            case 6: return "H323";
            case 7: return "BRUCE";
            case 8: return "TVBOX";
            case 9: return "DEPARTMENT";
            case 0:
            case 97: return "GROUP";
            case 98: return "NEMONO";
            case 99: return "TEL";
            default: return "HARD";
        }
    }

    private static JsonObject body(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private MockResponse route(RecordedRequest request) throws IOException {
        HttpUrl url = request.getRequestUrl();
        String method = request.getMethod();
        List<String> segments = new ArrayList<>(url.pathSegments());
        if (segments.size() >= 2 && "api".equals(segments.get(0)) && "rest".equals(segments.get(1))) {
            segments = segments.subList(2, segments.size());
        }
        String path = String.join("/", segments);
        // the address the device reached the server at, as its Host header says
        String hostPort = request.getHeader("Host");
        if (hostPort == null || hostPort.isEmpty()) {
            hostPort = HOST + ":" + port();
        }
        String base = "https://" + hostPort;

        // the calls made before the device has a key
        switch (path) {
            case "v2/en/iauth/tvbox/soft/touch/login":
                return expect(method, "PUT") ? login(body(request)) : notAllowed(method, path);
            case "v2/en/iauth/tvbox/soft/activation":
                return expect(method, "POST") ? renew(body(request)) : notAllowed(method, path);
            case "v3/getServerConfig":
                return serverConfig(url, hostPort);
            case "version":
                return version(url, base);
            case "v3/nettest/probe":
                return new MockResponse().setResponseCode(200).setBody("OK");
            case "v1/en/activity/nemo/shareCode":
                return expect(method, "POST") ? shareCode(url.queryParameter("number"), base)
                        : notAllowed(method, path);
            default:
                break;
        }

        if (segments.size() == 2 && "download".equals(segments.get(0))) {
            return download("/" + path);
        }
        if (segments.size() == 2 && "qrcode".equals(segments.get(0))) {
            return qrImage(segments.get(1), base);
        }

        JsonObject device = data.deviceForKey(url.queryParameter("securityKey"));
        if (device == null) {
            return error(401, 401, "invalid securityKey");
        }
        long deviceId = longOf(device, "id", 0);

        if ("websocket/message".equals(path)) {
            return new MockResponse().withWebSocketUpgrade(push.listenerFor(deviceId));
        }
        switch (path) {
            case "v2/en/iauth/tvbox/soft/license/info":
                return json(200, licenceRefused());
            case "v3/en/iauth/tvbox/soft/touch/nc/bind":
                return cameraBind(body(request), cameraLicenceRequests);
            case "v3/eventReport":
                return eventReport(request, deviceId);
            case "v3/en/networktopology":
                return topology(request);
            case "v3/cloudmeeting/validation":
                return validate(body(request));
            case "v3/en/callUrlInfoV2":
                return callUrlInfo(url.queryParameter("number"));
            case "v2/page/handup":
                return meetingFlag(url, "handUp", true);
            case "v2/page/handdown":
                return meetingFlag(url, "handUp", false);
            case "v2/page/mute":
                return meetingFlag(url, "muted", true);
            case "v3/en/presence/query":
                return presence(url.queryParameterValues("number"));
            case "v3/en/netToolServer": {
                JsonObject o = new JsonObject();
                o.addProperty("netTestServer", netTool.address());
                return json(200, o);
            }
            case "external/v1/en/exbuffet/device/enterpriseInfo":
                return enterpriseInfo(device);
            case "v3/recording/authorization":
                return recordingAuthorization(device, url.queryParameter("confNumber"), base);
            case "v3/charge/storage":
                return storage(device);
            case "v1/charge/conference/session/count":
                return sessionCount(url.queryParameter("conferenceNumber"));
            case "v1/wx/getQRCode":
                return qrCode(device, url.queryParameter("deviceId"), base);
            case "v3/debugLogUpload":
                return expect(method, "POST") ? feedback(request, deviceId, url.queryParameter("comments"))
                        : notAllowed(method, path);
            case "v6/contact/client/contact":
                return directory.download(device, url);
            case "v6/contact/load/enterpriseType":
                return json(200, directory.enterpriseType(device));
            case "v3/contact/departments":
                return json(200, directory.departments(device));
            case "v3/contact/getMemberByDepartmentId":
                return json(200, directory.departmentMembers(device, url.queryParameter("departmentId"),
                        number(url, "page", 0), number(url, "size", 20)));
            case "v3/contact/getByGroup":
                return json(200, directory.groupMembers(device, url.queryParameter("groupId"),
                        number(url, "page", 0), number(url, "size", 20)));
            case "v3/contact/getAllLimitByEnterpriseId":
                return json(200, directory.search(device, url.queryParameter("param"),
                        number(url, "page", 0), number(url, "size", 20)));
            default:
                break;
        }

        // paths with an id in them
        if (segments.size() == 4 && path.startsWith("v3/en/nemo/")) {
            return deviceRecord(device, segments.get(3));
        }
        if (segments.size() == 4 && "v3".equals(segments.get(0)) && "nemo".equals(segments.get(1))) {
            if ("nemoconfig".equals(segments.get(3))) {
                return ownDevice(device, segments.get(2)) ? json(200, features(device)) : notYours();
            }
            if ("displayName".equals(segments.get(3))) {
                return ownDevice(device, segments.get(2)) ? rename(device, body(request)) : notYours();
            }
        }
        if (segments.size() == 5 && path.startsWith("v3/en/device/") && "configs".equals(segments.get(4))) {
            return ownDevice(device, segments.get(3)) ? updateConfigs(device, body(request)) : notYours();
        }
        if (segments.size() == 4 && path.startsWith("v3/device/") && "nemo_number".equals(segments.get(3))) {
            return deviceNumber(device, segments.get(2));
        }
        if (segments.size() == 9 && path.startsWith("v3/en/iauth/tvbox/soft/touch/nc/") && "check".equals(segments.get(8))) {
            // no camera licence to bind (licence count 0), so no camera is offered charging
            synchronized (cameraLicenceRequests) {
                cameraLicenceRequests.add("check " + segments.get(7));
            }
            return json(200, new JsonPrimitive(false));
        }
        if (segments.size() == 5 && path.startsWith("v3/en/user/") && "cloudMeetingRooms".equals(segments.get(4))) {
            return cloudMeetingRooms(segments.get(3));
        }
        return error(404, 404, "no such endpoint: " + method + " /" + path);
    }

    private static boolean expect(String method, String wanted) {
        return wanted.equals(method);
    }

    private static MockResponse notAllowed(String method, String path) {
        return error(405, 405, method + " not allowed on /" + path);
    }

    private static MockResponse notYours() {
        return error(403, 403, "the security key belongs to another device");
    }

    private static int number(HttpUrl url, String name, int fallback) {
        try {
            String value = url.queryParameter(name);
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean ownDevice(JsonObject device, String id) {
        return String.valueOf(longOf(device, "id", 0)).equals(id);
    }

    private boolean sameEnterprise(JsonObject a, JsonObject b) {
        String enterprise = str(a, "enterpriseId");
        return !enterprise.isEmpty() && enterprise.equals(str(b, "enterpriseId"));
    }

    private boolean inEnterprise(JsonObject device) {
        return data.enterprise != null && str(data.enterprise, "id").equals(str(device, "enterpriseId"));
    }

    // ---- login and licence ----

    /** The licence answer: no licence (count 0), shown as a tip. */
    private static JsonObject licenceRefused() {
        JsonObject o = new JsonObject();
        o.addProperty("expTime", "");
        o.addProperty("effectiveDays", 0);
        o.addProperty("probation", false);
        o.addProperty("showTip", true);
        return o;
    }

    private final java.util.concurrent.atomic.AtomicInteger logins = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.concurrent.atomic.AtomicInteger loginRefusals = new java.util.concurrent.atomic.AtomicInteger();

    private MockResponse login(JsonObject request) {
        logins.incrementAndGet();
        if (loginRefusals.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return error(503, 503, "server busy");
        }
        String machineCode = str(request, "machineCode");
        if (machineCode.isEmpty()) {
            return error(400, 400, "machineCode is required");
        }
        JsonObject device = data.login(machineCode, str(request, "model"), str(request, "brand"),
                str(request, "packageName"));
        JsonObject meeting = data.meeting(str(device, "conferenceNumber"));
        JsonObject o = licenceRefused();
        o.addProperty("id", longOf(device, "id", 0));
        o.addProperty("securityKey", str(device, "securityKey"));
        o.addProperty("sn", str(device, "sn"));
        o.addProperty("number", str(device, "number"));
        o.addProperty("name", str(device, "displayName"));
        o.addProperty("distributor", false);
        o.addProperty("conferenceNumber", str(device, "conferenceNumber"));
        o.addProperty("confDisplayName", str(meeting, "displayName"));
        return json(200, o);
    }

    /** Activation codes are refused: nothing is added to the licence. */
    private MockResponse renew(JsonObject request) {
        JsonObject device = data.deviceBy("sn", str(request, "machineCode"));
        if (device == null) {
            device = data.deviceBy("machineCode", str(request, "machineCode"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("expTime", "");
        o.addProperty("effectiveDays", 0);
        o.addProperty("limitTime", "");
        o.addProperty("conferenceNumber", str(device, "conferenceNumber"));
        o.addProperty("count", "0");
        o.addProperty("firstBind", false);
        return json(200, o);
    }

    private static MockResponse cameraBind(JsonObject request, List<String> log) {
        synchronized (log) {
            log.add("bind " + str(request, "sn"));
        }
        return error(403, 403, "no camera licence left for " + str(request, "sn") + ": licence count 0");
    }

    // ---- device record, config, name, number ----

    /** The device with the id of a request path; null for an unknown or malformed id. */
    private JsonObject deviceOfPath(String id) {
        try {
            return data.device(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private MockResponse deviceRecord(JsonObject caller, String id) {
        JsonObject target = deviceOfPath(id);
        if (target == null) {
            return error(404, 404, "no device " + id);
        }
        boolean own = target == caller;
        if (!own && !sameEnterprise(caller, target)) {
            return notYours();
        }
        target = data.snapshot(target);
        long targetId = longOf(target, "id", 0);
        String state = data.presence(targetId, push.isConnected(targetId));
        JsonObject o = new JsonObject();
        o.addProperty("id", targetId);
        o.addProperty("type", intOf(target, "type", 8));
        o.addProperty("userProfileID", 0);
        o.addProperty("displayName", str(target, "displayName"));
        o.addProperty("deviceSN", str(target, "sn"));
        o.addProperty("securityKey", own ? str(target, "securityKey") : "");
        o.addProperty("expirationTime", 0);
        o.addProperty("presence", "OFFLINE".equals(state) ? 0 : 1);
        o.add("config", target.has("config") ? target.getAsJsonObject("config") : new JsonObject());
        o.addProperty("nemoNumber", str(target, "number"));
        o.addProperty("bindTimestamp", longOf(target, "bindTimestamp", 0));
        o.addProperty("deviceModel", str(target, "model"));
        o.addProperty("avatar", str(target, "avatar"));
        o.addProperty("adminDisplayName", data.enterprise != null && inEnterprise(target)
                ? str(data.enterprise, "adminName") : "");
        o.addProperty("firstBindTime", longOf(target, "firstBindTime", 0));
        o.addProperty("autoBound", false);
        o.addProperty("fingerprint", Integer.toHexString(str(target, "machineCode").hashCode()));
        o.addProperty("subType", 0);
        o.addProperty("category", typeName(intOf(target, "type", 8)));
        o.addProperty("enterpriseId", str(target, "enterpriseId"));
        o.addProperty("departmentId", str(target, "departmentId"));
        o.addProperty("isOfficeDevice", inEnterprise(target));
        return json(200, o);
    }

    /** The device's settings as the feature provision list: {"name", "value", "reboot"}. */
    private JsonArray features(JsonObject device) {
        List<String> reboot = strings(data.settings, "rebootFeatures");
        JsonArray list = new JsonArray();
        JsonObject record = data.snapshot(device);
        JsonObject config = record.has("config") ? record.getAsJsonObject("config") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : config.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", e.getKey());
            item.addProperty("value", e.getValue().getAsString());
            item.addProperty("reboot", reboot.contains(e.getKey()));
            list.add(item);
        }
        return list;
    }

    private MockResponse rename(JsonObject device, JsonObject request) {
        String name = str(request, "displayName").trim();
        if (name.isEmpty()) {
            return error(400, 400, "displayName is required");
        }
        data.rename(device, name);
        JsonObject content = new JsonObject();
        content.addProperty("nemoid", longOf(device, "id", 0));
        content.addProperty("nemoName", name);
        push.notify(longOf(device, "id", 0), "NEMO_CHANGED", content);
        return ok();
    }

    private MockResponse updateConfigs(JsonObject device, JsonObject request) {
        if (request.size() == 0) {
            return error(400, 400, "no configs given");
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : request.entrySet()) {
            if (!e.getValue().isJsonPrimitive()) {
                return error(400, 400, "config " + e.getKey() + " is not a plain value");
            }
            values.put(e.getKey(), e.getValue().getAsString());
        }
        data.updateConfig(device, values);
        return ok();
    }

    private MockResponse deviceNumber(JsonObject caller, String id) {
        JsonObject target = deviceOfPath(id);
        if (target == null) {
            return error(404, 404, "no device " + id);
        }
        if (target != caller && !sameEnterprise(caller, target)) {
            return notYours();
        }
        return json(200, new JsonPrimitive(str(target, "number")));
    }

    // ---- server config and version ----

    private MockResponse serverConfig(HttpUrl url, String hostPort) {
        JsonObject device = data.deviceBy("sn", url.queryParameter("nemoSn"));
        if (device == null) {
            return error(404, 404, "no device with sn " + url.queryParameter("nemoSn"));
        }
        String base = "https://" + hostPort;
        JsonObject o = new JsonObject();
        o.addProperty("logServer", base);
        o.addProperty("accessServer", "wss://" + hostPort);
        o.addProperty("contentSourceServer", hostPort);
        o.addProperty("semanticServer", base);
        o.addProperty("serviceNumber", str(data.settings, "serviceNumber"));
        o.addProperty("vodBrokerHost", hostPort);
        o.addProperty("customerServiceNemo", str(data.settings, "customerServiceNemo"));
        o.addProperty("nemoPstnChargeUrl", base + "/pstn");
        o.addProperty("nemoManualUrl", base + "/manual");
        o.addProperty("conferenceControlUrl", base + "/conference-control");
        o.addProperty("sharingServerUrl", base + "/sharing");
        o.addProperty("matrixApplicationServer", inEnterprise(device) ? str(data.enterprise, "adminName") : "");
        JsonArray tests = new JsonArray();
        if (data.settings.has("connectionTests")) {
            for (JsonElement e : data.settings.getAsJsonArray("connectionTests")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject test = new JsonObject();
                test.addProperty("result", str(t, "test"));
                JsonObject item = new JsonObject();
                item.addProperty("addr", base + str(t, "path"));
                item.add("test", test);
                item.addProperty("timeout", intOf(t, "timeout", 3000));
                tests.add(item);
            }
        }
        o.add("connectionTest", tests);
        return json(200, o);
    }

    private MockResponse version(HttpUrl url, String base) {
        JsonObject v = data.version(url.queryParameter("platform"));
        if (v == null) {
            return error(404, 404, "no version for platform " + url.queryParameter("platform"));
        }
        JsonObject o = v.deepCopy();
        String appUrl = str(v, "appUrl");
        o.addProperty("appUrl", appUrl.startsWith("/") ? base + appUrl : appUrl);
        return json(200, o);
    }

    /** The package of the version naming this path: a zip holding version.txt with its version name. */
    private MockResponse download(String path) throws IOException {
        JsonObject v = data.versionByPackage(path);
        if (v == null) {
            return error(404, 404, "no package " + path);
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(str(v, "versionName").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        data.addDownload(path);
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new okio.Buffer().write(bytes.toByteArray()));
    }

    // ---- enterprise ----

    private MockResponse enterpriseInfo(JsonObject device) {
        if (!inEnterprise(device)) {
            // BusinessManager clears the enterprise name on this code
            return error(400, 12011, "the device is not in an enterprise");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(data.enterprise, "id"));
        o.addProperty("enterpriseName", str(data.enterprise, "enterpriseName"));
        o.addProperty("adminName", str(data.enterprise, "adminName"));
        return json(200, o);
    }

    // ---- meetings ----

    /** A number as the app may dial it: "prefix-number" or a call address "number@DOMAIN". */
    private static String plainNumber(String number) {
        String n = number == null ? "" : number.trim();
        int at = n.indexOf('@');
        if (at >= 0) {
            n = n.substring(0, at);
        }
        int dash = n.lastIndexOf('-');
        return dash >= 0 ? n.substring(dash + 1) : n;
    }

    private MockResponse callUrlInfo(String dialed) {
        String number = plainNumber(dialed);
        if (number.isEmpty()) {
            return error(400, 400, "number is required");
        }
        JsonObject o = new JsonObject();
        JsonArray aliases = new JsonArray();
        JsonObject meeting = data.meeting(number);
        JsonObject device = data.deviceBy("number", number);
        if (meeting != null) {
            for (String alias : strings(meeting, "aliases")) {
                aliases.add(alias);
            }
            o.addProperty("callUrl", str(meeting, "number") + "@CONFNO");
            o.addProperty("numberType", "CONFERENCE");
            o.addProperty("displayName", str(meeting, "displayName"));
            o.addProperty("avatar", "");
            o.addProperty("enablePwd", String.valueOf(!str(meeting, "password").isEmpty()));
            o.addProperty("callNumber", str(meeting, "number"));
        } else if (device != null) {
            o.addProperty("callUrl", longOf(device, "id", 0) + "@" + typeName(intOf(device, "type", 8)));
            o.addProperty("numberType", "NEMO");
            o.addProperty("displayName", str(device, "displayName"));
            o.addProperty("avatar", str(device, "avatar"));
            o.addProperty("enablePwd", "false");
            o.addProperty("callNumber", number);
        } else {
            JsonObject person = null;
            for (JsonObject entry : data.directoryEntries()) {
                if (number.equals(str(entry, "number"))) {
                    person = entry;
                    break;
                }
            }
            if (person == null) {
                return error(404, 404, "no meeting, device or user has number " + number);
            }
            o.addProperty("callUrl", str(person, "id") + "@" + typeName(intOf(person, "clientType", 1)));
            o.addProperty("numberType", "USER");
            o.addProperty("displayName", str(person, "name"));
            o.addProperty("avatar", str(person, "avatar"));
            o.addProperty("enablePwd", "false");
            o.addProperty("callNumber", number);
        }
        o.add("alias", aliases);
        return json(200, o);
    }

    private MockResponse validate(JsonObject request) {
        String number = plainNumber(str(request, "number"));
        JsonObject meeting = data.meeting(number);
        if (meeting == null) {
            return error(404, 404, "no meeting " + number);
        }
        String password = str(meeting, "password");
        if (!password.isEmpty() && !password.equals(str(request, "passwd"))) {
            // the app reads the body as a JSON string and looks for this value
            return json(400, new JsonPrimitive("CONFERENCE_PASSWORD_INVALID"));
        }
        return ok();
    }

    private MockResponse meetingFlag(HttpUrl url, String list, boolean on) {
        String meetingId = url.queryParameter("meetingId");
        String member = url.queryParameter("di");
        if (meetingId == null || meetingId.isEmpty() || member == null || member.isEmpty()) {
            return error(400, 400, "meetingId and di are required");
        }
        JsonObject state = data.meetingState(meetingId);
        data.setMember(state, list, member, on);
        return ok();
    }

    private MockResponse sessionCount(String conferenceNumber) {
        JsonObject meeting = data.meeting(plainNumber(conferenceNumber));
        if (meeting == null) {
            return error(404, 404, "no meeting " + conferenceNumber);
        }
        JsonObject o = new JsonObject();
        o.addProperty("sessionCount", intOf(meeting, "sessionCount", 0));
        return json(200, o);
    }

    private MockResponse recordingAuthorization(JsonObject device, String confNumber, String base) {
        JsonObject meeting = data.meeting(plainNumber(confNumber));
        if (meeting == null) {
            return error(404, 404, "no meeting " + confNumber);
        }
        JsonObject o = new JsonObject();
        o.addProperty("authorize", boolOf(meeting, "recording", false) && inEnterprise(device));
        o.addProperty("recordingUrl", base + "/recording/" + str(meeting, "number"));
        return json(200, o);
    }

    private MockResponse storage(JsonObject device) {
        JsonObject storage = inEnterprise(device) && data.enterprise.has("storage")
                ? data.enterprise.getAsJsonObject("storage") : new JsonObject();
        long total = longOf(storage, "total", 0);
        long used = longOf(storage, "used", 0);
        JsonObject o = new JsonObject();
        o.addProperty("available", used < total);
        o.addProperty("total", total);
        o.addProperty("used", used);
        return json(200, o);
    }

    private MockResponse cloudMeetingRooms(String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject m : data.meetings()) {
            if (!userId.equals(str(m, "owner"))) {
                continue;
            }
            JsonObject room = new JsonObject();
            room.addProperty("id", "cmr-" + str(m, "number"));
            room.addProperty("meetingNumber", str(m, "number"));
            room.addProperty("displayName", str(m, "displayName"));
            room.addProperty("password", str(m, "password"));
            room.addProperty("meetingControlPassword", str(m, "meetingControlPassword"));
            room.addProperty("autoMute", intOf(m, "autoMute", 0));
            room.addProperty("chiefModel", boolOf(m, "chiefModel", false));
            room.addProperty("smartMutePerson", intOf(m, "smartMutePerson", 0));
            list.add(room);
        }
        return json(200, list);
    }

    private MockResponse qrCode(JsonObject caller, String deviceId, String base) {
        JsonObject target = deviceId == null ? caller : deviceOfPath(deviceId);
        if (target == null) {
            return error(404, 404, "no device " + deviceId);
        }
        if (target != caller && !sameEnterprise(caller, target)) {
            return notYours();
        }
        // the address of the invite QR image for the device's meeting (MeetingFragment loads it)
        JsonObject content = new JsonObject();
        content.addProperty("content", base + "/qrcode/" + str(target, "conferenceNumber") + ".png");
        JsonObject o = new JsonObject();
        o.add("data", content);
        return json(200, o);
    }

    /** The invite QR code of a meeting ("<number>.png"): a PNG of the meeting's invite link. */
    private MockResponse qrImage(String name, String base) throws IOException {
        String number = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        if (data.meeting(number) == null) {
            return error(404, 404, "no meeting has number " + number);
        }
        com.google.zxing.common.BitMatrix matrix;
        try {
            matrix = new com.google.zxing.MultiFormatWriter().encode(base + "/invite/" + number,
                    com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(),
                matrix.getHeight(), java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png")
                .setBody(new okio.Buffer().write(png.toByteArray()));
    }

    /**
     * The share code the floating QR window shows for a device or meeting number: a link that
     * stays the same until it expires, and the seconds it has left.
     */
    private MockResponse shareCode(String number, String base) {
        String n = plainNumber(number);
        if (data.deviceBy("number", n) == null && data.meeting(n) == null) {
            return error(404, 404, "no device or meeting has number " + n);
        }
        ServerData.ShareCode code = data.shareCode(n);
        JsonObject o = new JsonObject();
        o.addProperty("content", base + "/share/" + n + "?code=" + code.code);
        o.addProperty("leftTime", code.secondsLeft());
        return json(200, o);
    }

    // ---- presence ----

    private MockResponse presence(List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            String state = null;
            JsonObject device = deviceOfPath(id);
            if (device != null) {
                state = data.presence(longOf(device, "id", 0), push.isConnected(longOf(device, "id", 0)));
            }
            if (state == null) {
                for (JsonObject entry : data.directoryEntries()) {
                    if (id.equals(str(entry, "id"))) {
                        state = "OFFLINE";
                        break;
                    }
                }
            }
            if (state != null) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("state", state);
                list.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.add("presenceInfoList", list);
        return json(200, o);
    }

    // ---- uploads ----

    private MockResponse eventReport(RecordedRequest request, long deviceId) {
        String text = request.getBody().readUtf8();
        JsonElement report;
        try {
            report = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return error(400, 400, "the report is not JSON");
        }
        if (!report.isJsonObject()) {
            return error(400, 400, "the report is not a JSON object");
        }
        report.getAsJsonObject().addProperty("_deviceId", deviceId);
        data.addEventReport(report);
        return ok();
    }

    private MockResponse topology(RecordedRequest request) {
        JsonObject result = body(request);
        if (!result.has("test") || !result.get("test").isJsonArray()) {
            return error(400, 400, "no test results");
        }
        data.addTopologyReport(result);
        JsonObject page = new JsonObject();
        page.addProperty("sequence", intOf(result, "sequence", 0));
        page.addProperty("type", intOf(result, "type", 0));
        page.add("test", result.getAsJsonArray("test"));
        return json(200, page);
    }

    private MockResponse feedback(RecordedRequest request, long deviceId, String comments) throws IOException {
        long size = request.getBodySize();
        byte[] bytes = request.getBody().readByteArray();
        if (bytes.length < 4 || bytes[0] != 'P' || bytes[1] != 'K') {
            return error(400, 400, "the upload is not a zip file");
        }
        List<String> files = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(bytes))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                files.add(entry.getName());
            }
        }
        data.addFeedback(new ServerData.FeedbackUpload(deviceId, comments == null ? "" : comments, files, size));
        return ok();
    }
}
