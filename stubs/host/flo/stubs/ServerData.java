/*
 * Stands in for the databases behind the app's cloud servers: the devices, people, departments,
 * groups, meetings and app versions of server-data.json, plus what the app sends during a run
 * (device registrations and security keys, display names, device configs, event and call reports,
 * topology results, log uploads, package downloads, meeting hand-up and mute state, share codes,
 * devices the admin binds to or removes from the enterprise,
 * push events; versions published during a run). Kept
 * in memory; the data file is only read.
 */
package flo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ServerData {

    /** A device counts as present (IDLE) for this long after its last request. */
    static final long PRESENCE_WINDOW_MS = 90_000L;

    final JsonObject settings;
    final JsonObject enterprise;
    private final List<JsonObject> versions;
    private final List<JsonObject> devices;
    private final List<JsonObject> departments;
    private final List<JsonObject> groups;
    private final List<JsonObject> people;
    private final List<JsonObject> meetings;
    private int contactsVersion;

    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Long> lastSeen = new HashMap<>();
    private final Map<Long, List<JsonObject>> pushEvents = new HashMap<>();
    private final Map<String, JsonObject> meetingStates = new HashMap<>();
    private final Map<String, ShareCode> shareCodes = new HashMap<>();
    private final List<JsonElement> eventReports = new ArrayList<>();
    private final List<JsonObject> topologyReports = new ArrayList<>();
    private final List<FeedbackUpload> feedbackUploads = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long lastEventTime;

    /** One log upload: who sent it, its comments and the names of the files in its zip. */
    static final class FeedbackUpload {
        final long deviceId;
        final String comments;
        final List<String> files;
        final long size;

        FeedbackUpload(long deviceId, String comments, List<String> files, long size) {
            this.deviceId = deviceId;
            this.comments = comments;
            this.files = Collections.unmodifiableList(files);
            this.size = size;
        }
    }

    private ServerData(JsonObject root) {
        settings = objectOr(root, "server");
        enterprise = root.has("enterprise") && root.get("enterprise").isJsonObject()
                ? root.getAsJsonObject("enterprise") : null;
        versions = objects(root, "versions");
        devices = objects(root, "devices");
        departments = objects(root, "departments");
        groups = objects(root, "groups");
        people = objects(root, "contacts");
        meetings = objects(root, "meetings");
        contactsVersion = enterprise == null ? 0 : intOf(enterprise, "contactsVersion", 1);
    }

    static ServerData load(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new ServerData(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    // ---- small JSON helpers shared by the endpoints ----

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long longOf(JsonObject o, String name, long fallback) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsLong();
    }

    static int intOf(JsonObject o, String name, int fallback) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    static boolean boolOf(JsonObject o, String name, boolean fallback) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsBoolean();
    }

    static List<String> strings(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    private static JsonObject objectOr(JsonObject root, String name) {
        return root.has(name) && root.get(name).isJsonObject() ? root.getAsJsonObject(name) : new JsonObject();
    }

    private static List<JsonObject> objects(JsonObject root, String name) {
        List<JsonObject> list = new ArrayList<>();
        if (root.has(name) && root.get(name).isJsonArray()) {
            for (JsonElement e : root.getAsJsonArray(name)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    // ---- devices and security keys ----

    synchronized JsonObject device(long id) {
        for (JsonObject d : devices) {
            if (longOf(d, "id", -1) == id) {
                return d;
            }
        }
        return null;
    }

    synchronized JsonObject deviceBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject d : devices) {
            if (value.equals(str(d, field))) {
                return d;
            }
        }
        return null;
    }

    /** A copy of the device's record, safe to read while requests change the record. */
    synchronized JsonObject snapshot(JsonObject device) {
        return device.deepCopy();
    }

    synchronized List<JsonObject> devices() {
        return new ArrayList<>(devices);
    }

    /**
     * The device a security key was issued to, or null; a known key also marks its device as seen.
     */
    synchronized JsonObject deviceForKey(String securityKey) {
        Long id = securityKey == null ? null : sessions.get(securityKey);
        if (id == null) {
            return null;
        }
        lastSeen.put(id, System.currentTimeMillis());
        return device(id);
    }

    /**
     * The device login: finds the device by its machine code, or registers a new one from what
     * the request says (brand_model_serial, model, brand, package), then hands out its key.
     */
    synchronized JsonObject login(String machineCode, String model, String brand, String packageName) {
        JsonObject device = deviceBy("machineCode", machineCode);
        if (device == null) {
            device = register(machineCode, model, brand);
        }
        if (!packageName.isEmpty()) {
            device.addProperty("packageName", packageName);
        }
        if (!brand.isEmpty()) {
            device.addProperty("brand", brand);
        }
        if (str(device, "securityKey").isEmpty()) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder key = new StringBuilder();
            for (byte b : bytes) {
                key.append(String.format(Locale.US, "%02x", b));
            }
            device.addProperty("securityKey", key.toString());
        }
        long id = longOf(device, "id", 0);
        sessions.put(str(device, "securityKey"), id);
        lastSeen.put(id, System.currentTimeMillis());
        if (!device.has("bindTimestamp")) {
            device.addProperty("bindTimestamp", System.currentTimeMillis());
        }
        return device;
    }

    private JsonObject register(String machineCode, String model, String brand) {
        long id = 600000;
        long number = 80000000;
        for (JsonObject d : devices) {
            id = Math.max(id, longOf(d, "id", 0));
            number = Math.max(number, parseLong(str(d, "number")));
        }
        // the machine code is "brand_model_serial" (BusinessManager.buildDeviceKey); the request's
        // model names the app ("android-touch"), so the hardware model comes from the code
        String[] parts = machineCode.split("_");
        String serial = parts[parts.length - 1];
        String hardware = parts.length >= 3 ? parts[parts.length - 2] : "";
        String maker = parts.length >= 3 ? String.join("_", java.util.Arrays.copyOf(parts, parts.length - 2)) : brand;
        String name = (maker + " " + hardware).trim();
        JsonObject device = new JsonObject();
        device.addProperty("id", id + 1);
        device.addProperty("machineCode", machineCode);
        device.addProperty("sn", serial);
        device.addProperty("number", String.valueOf(number + 1));
        device.addProperty("displayName", name.isEmpty() ? "Room " + (id + 1) : name);
        device.addProperty("model", hardware);
        device.addProperty("appModel", model);
        device.addProperty("type", 8);
        device.addProperty("firstBindTime", System.currentTimeMillis());
        // a new device starts with the feature provisions the data file gives new devices
        device.add("config", settings.has("newDeviceConfig") ? settings.getAsJsonObject("newDeviceConfig").deepCopy() : new JsonObject());
        if (enterprise != null && boolOf(enterprise, "joinNewDevices", false)) {
            device.addProperty("enterpriseId", str(enterprise, "id"));
            device.addProperty("departmentId", str(enterprise, "newDeviceDepartment"));
            contactsVersion++;
        }
        // its own meeting room, numbered after the highest meeting number
        long meetingNumber = 91000000;
        for (JsonObject m : meetings) {
            meetingNumber = Math.max(meetingNumber, parseLong(str(m, "number")));
        }
        JsonObject meeting = new JsonObject();
        meeting.addProperty("number", String.valueOf(meetingNumber + 1));
        meeting.addProperty("displayName", str(device, "displayName") + " meeting");
        meeting.addProperty("password", "");
        meeting.addProperty("sessionCount", enterprise == null ? 1 : intOf(enterprise, "defaultSessionCount", 1));
        meeting.addProperty("owner", String.valueOf(id + 1));
        meeting.addProperty("meetingRoom", device.has("enterpriseId"));
        meeting.addProperty("deptId", str(device, "departmentId"));
        meetings.add(meeting);
        device.addProperty("conferenceNumber", str(meeting, "number"));
        devices.add(device);
        return device;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    synchronized void rename(JsonObject device, String displayName) {
        device.addProperty("displayName", displayName);
        if (!str(device, "enterpriseId").isEmpty()) {
            contactsVersion++;
        }
    }

    synchronized void updateConfig(JsonObject device, Map<String, String> values) {
        JsonObject config = device.has("config") ? device.getAsJsonObject("config") : new JsonObject();
        for (Map.Entry<String, String> e : values.entrySet()) {
            config.addProperty(e.getKey(), e.getValue());
        }
        device.add("config", config);
    }

    /** IDLE while the device has been heard from lately (a request or an open push socket), else OFFLINE. */
    synchronized String presence(long deviceId, boolean pushConnected) {
        Long seen = lastSeen.get(deviceId);
        boolean recent = seen != null && System.currentTimeMillis() - seen < PRESENCE_WINDOW_MS;
        return pushConnected || recent ? "IDLE" : "OFFLINE";
    }

    // ---- enterprise directory ----

    /** A new person in the directory: the next full download carries it (the version moves on). */
    synchronized void addPerson(JsonObject person) {
        people.add(person);
        contactsVersion++;
    }

    /** The admin binds a device into the enterprise (its new-device department) or removes it. */
    synchronized void setInEnterprise(JsonObject device, boolean in) {
        if (in && enterprise != null) {
            device.addProperty("enterpriseId", str(enterprise, "id"));
            device.addProperty("departmentId", str(enterprise, "newDeviceDepartment"));
        } else {
            device.remove("enterpriseId");
            device.remove("departmentId");
        }
        contactsVersion++;
    }

    synchronized int contactsVersion() {
        return contactsVersion;
    }

    synchronized List<JsonObject> departments() {
        return new ArrayList<>(departments);
    }

    synchronized JsonObject department(String id) {
        for (JsonObject d : departments) {
            if (str(d, "id").equals(id)) {
                return d;
            }
        }
        return null;
    }

    synchronized List<JsonObject> groups() {
        return new ArrayList<>(groups);
    }

    /**
     * Everyone in the directory: the people of the data file and the enterprise's devices, each
     * with its department and group ids.
     */
    synchronized List<JsonObject> directoryEntries() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : people) {
            list.add(p);
        }
        if (enterprise != null) {
            for (JsonObject d : devices) {
                if (!str(enterprise, "id").equals(str(d, "enterpriseId"))) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("id", String.valueOf(longOf(d, "id", 0)));
                entry.addProperty("name", str(d, "displayName"));
                entry.addProperty("number", str(d, "number"));
                entry.addProperty("clientType", intOf(d, "type", 8));
                entry.addProperty("position", str(d, "model"));
                JsonArray deps = new JsonArray();
                if (!str(d, "departmentId").isEmpty()) {
                    deps.add(str(d, "departmentId"));
                }
                entry.add("departments", deps);
                entry.add("groups", new JsonArray());
                list.add(entry);
            }
        }
        return list;
    }

    // ---- meetings ----

    synchronized JsonObject meeting(String number) {
        if (number == null) {
            return null;
        }
        for (JsonObject m : meetings) {
            if (str(m, "number").equals(number) || strings(m, "aliases").contains(number)) {
                return m;
            }
        }
        return null;
    }

    synchronized List<JsonObject> meetings() {
        return new ArrayList<>(meetings);
    }

    /** Hand-up and mute state of a meeting, keyed by the address the app names it with. */
    synchronized JsonObject meetingState(String meetingId) {
        JsonObject state = meetingStates.get(meetingId);
        if (state == null) {
            state = new JsonObject();
            state.add("handUp", new JsonArray());
            state.add("muted", new JsonArray());
            meetingStates.put(meetingId, state);
        }
        return state;
    }

    synchronized void setMember(JsonObject state, String list, String member, boolean in) {
        Set<String> members = new LinkedHashSet<>(strings(state, list));
        if (in) {
            members.add(member);
        } else {
            members.remove(member);
        }
        JsonArray array = new JsonArray();
        for (String m : members) {
            array.add(m);
        }
        state.add(list, array);
    }

    /** A meeting share code and when it runs out. */
    static final class ShareCode {
        static final long LIFETIME_MS = 30 * 60_000L;
        final String code;
        final long expires;

        ShareCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }

        int secondsLeft() {
            return (int) Math.max(0, (expires - System.currentTimeMillis()) / 1000);
        }
    }

    private long shareCodeLifetimeMs = ShareCode.LIFETIME_MS;
    private int shareCodeRequests;

    /** The number's current share code, made anew once the last one has run out. */
    synchronized ShareCode shareCode(String number) {
        shareCodeRequests++;
        ShareCode code = shareCodes.get(number);
        if (code == null || code.secondsLeft() <= 0) {
            code = new ShareCode(Long.toString(random.nextLong() & Long.MAX_VALUE, 36),
                    System.currentTimeMillis() + shareCodeLifetimeMs);
            shareCodes.put(number, code);
        }
        return code;
    }

    /** Share codes made from now on last this long; the current ones are dropped. */
    synchronized void shareCodeLifetime(long millis) {
        shareCodeLifetimeMs = millis;
        shareCodes.clear();
    }

    synchronized int shareCodeRequests() {
        return shareCodeRequests;
    }

    // ---- versions ----

    synchronized JsonObject version(String platform) {
        for (JsonObject v : versions) {
            if (str(v, "platform").equals(platform)) {
                return v;
            }
        }
        return null;
    }

    /** Offers a new build for its platform in place of the one on offer. */
    synchronized void publishVersion(JsonObject version) {
        versions.removeIf(v -> str(v, "platform").equals(str(version, "platform")));
        versions.add(version);
    }

    /** The version whose package path (appUrl) is this one, or null. */
    synchronized JsonObject versionByPackage(String path) {
        for (JsonObject v : versions) {
            if (str(v, "appUrl").equals(path)) {
                return v;
            }
        }
        return null;
    }

    synchronized void addDownload(String path) {
        downloads.add(path);
    }

    synchronized List<String> downloads() {
        return new ArrayList<>(downloads);
    }

    // ---- what the app uploads ----

    synchronized void addEventReport(JsonElement report) {
        eventReports.add(report);
    }

    synchronized List<JsonElement> eventReports() {
        return new ArrayList<>(eventReports);
    }

    synchronized void addTopologyReport(JsonObject report) {
        topologyReports.add(report);
    }

    synchronized List<JsonObject> topologyReports() {
        return new ArrayList<>(topologyReports);
    }

    synchronized void addFeedback(FeedbackUpload upload) {
        feedbackUploads.add(upload);
    }

    synchronized List<FeedbackUpload> feedbackUploads() {
        return new ArrayList<>(feedbackUploads);
    }

    // ---- push events (the notifications the push socket delivers) ----

    /** Records a notification for a device, timestamped after every earlier one; returns it. */
    synchronized JsonObject addPushEvent(long deviceId, String type, JsonObject content) {
        long now = Math.max(System.currentTimeMillis(), lastEventTime + 1);
        lastEventTime = now;
        JsonObject event = new JsonObject();
        event.addProperty("timestamp", now);
        event.addProperty("type", type);
        event.addProperty("content", content.toString());
        pushEvents.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(event);
        return event;
    }

    /** The device's notifications newer than floor, oldest first. */
    synchronized List<JsonObject> pushEventsAfter(long deviceId, long floor) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : pushEvents.getOrDefault(deviceId, Collections.emptyList())) {
            if (longOf(e, "timestamp", 0) > floor) {
                list.add(e);
            }
        }
        return list;
    }

    /** The device has acknowledged everything up to floor: those events are dropped. */
    synchronized void acknowledge(long deviceId, long floor) {
        List<JsonObject> events = pushEvents.get(deviceId);
        if (events != null) {
            events.removeIf(e -> longOf(e, "timestamp", 0) <= floor);
        }
    }
}
