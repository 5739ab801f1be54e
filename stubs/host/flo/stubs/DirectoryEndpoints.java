/*
 * Stands in for the enterprise directory service of the app's cloud: the full contact download
 * that com.jalrovik.contacts.ApiClient / FullContactsProvider fetch (GET
 * /api/rest/v6/contact/client/contact, a zip of head, department, depMembers and groupMembers JSON
 * files, or an X-JalroVik-Status header when there is nothing to send) and the paged directory of
 * com.jalrovik.contact.api.ContactApi (enterprise type, department tree, members of a department
 * or group, search). Everything is built from ServerData's people, devices, departments, groups
 * and meeting rooms on each request.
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class DirectoryEndpoints {

    /** Status header values FullContactsProvider knows: drop the local directory / nothing new. */
    static final String STATUS_CLEAR = "1011";
    static final String STATUS_UP_TO_DATE = "1013";

    private final ServerData data;

    DirectoryEndpoints(ServerData data) {
        this.data = data;
    }

    private boolean inEnterprise(JsonObject device) {
        return data.enterprise != null
                && str(data.enterprise, "id").equals(str(device, "enterpriseId"));
    }

    // ---- the full download ----

    MockResponse download(JsonObject device, HttpUrl url) throws IOException {
        MockResponse response = new MockResponse().setResponseCode(200);
        if (!inEnterprise(device)) {
            return response.setHeader("X-JalroVik-Status", STATUS_CLEAR);
        }
        String enterpriseId = str(data.enterprise, "id");
        long version = parse(url.queryParameter("version"), 0);
        if (version == data.contactsVersion() && enterpriseId.equals(url.queryParameter("enterpriseId"))) {
            return response.setHeader("X-JalroVik-Status", STATUS_UP_TO_DATE)
                    .setHeader("X-JalroVik-EnterpriseName", str(data.enterprise, "enterpriseName"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JsonObject head = new JsonObject();
            head.addProperty("needInc", false);
            head.addProperty("version", data.contactsVersion());
            head.addProperty("enterpriseId", enterpriseId);
            put(zip, "head.json", head);
            JsonObject structure = new JsonObject();
            structure.add("departments", departmentRows());
            structure.add("groups", groupRows());
            structure.add("meetingRooms", meetingRoomRows(null));
            put(zip, "department.json", structure);
            put(zip, "depMembers.json", memberRows(true, null));
            put(zip, "groupMembers.json", memberRows(false, null));
        }
        Buffer body = new Buffer().write(bytes.toByteArray());
        return response.setHeader("Content-Type", "application/zip")
                .setHeader("X-JalroVik-EnterpriseName", str(data.enterprise, "enterpriseName"))
                .setBody(body);
    }

    private static void put(ZipOutputStream zip, String name, JsonElement json) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(json.toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static long parse(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private int level(JsonObject department) {
        int level = 0;
        JsonObject d = department;
        while (d != null && !"0".equals(str(d, "pid")) && level < 64) {
            d = data.department(str(d, "pid"));
            level++;
        }
        return level;
    }

    private JsonArray departmentRows() {
        JsonArray rows = new JsonArray();
        for (JsonObject d : data.departments()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", str(d, "id"));
            row.addProperty("level", level(d));
            row.addProperty("name", str(d, "name"));
            row.addProperty("pid", str(d, "pid"));
            row.addProperty("order", longOf(d, "order", 0));
            rows.add(row);
        }
        return rows;
    }

    private JsonArray groupRows() {
        JsonArray rows = new JsonArray();
        for (JsonObject g : data.groups()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", str(g, "id"));
            row.addProperty("name", str(g, "name"));
            row.addProperty("callable", boolOf(g, "callable", true));
            row.addProperty("visible", boolOf(g, "visible", true));
            row.addProperty("confNumber", str(g, "confNumber"));
            rows.add(row);
        }
        return rows;
    }

    /** The meeting rooms, all or those of one department. */
    private JsonArray meetingRoomRows(String departmentId) {
        JsonArray rows = new JsonArray();
        for (JsonObject m : data.meetings()) {
            if (!boolOf(m, "meetingRoom", false)) {
                continue;
            }
            if (departmentId != null && !departmentId.equals(str(m, "deptId"))) {
                continue;
            }
            JsonObject department = data.department(str(m, "deptId"));
            String name = str(m, "displayName");
            JsonObject row = new JsonObject();
            row.addProperty("id", "mr-" + str(m, "number"));
            row.addProperty("meetingNumber", str(m, "number"));
            row.addProperty("displayName", name);
            row.addProperty("deptId", str(m, "deptId"));
            row.addProperty("deptName", str(department, "name"));
            row.addProperty("namePinyin", pinyin(name));
            row.addProperty("nameInitials", initials(name));
            row.addProperty("nameCode", initials(name));
            rows.add(row);
        }
        return rows;
    }

    /**
     * One row per membership: by department (depMembers) or by group (groupMembers); only one
     * department or group when id is given.
     */
    private JsonArray memberRows(boolean byDepartment, String id) {
        JsonArray rows = new JsonArray();
        int order = 0;
        for (JsonObject entry : data.directoryEntries()) {
            List<String> memberships = strings(entry, byDepartment ? "departments" : "groups");
            for (String m : memberships) {
                if (id != null && !id.equals(m)) {
                    continue;
                }
                rows.add(contactRow(entry, byDepartment ? m : "", byDepartment ? "" : m, ++order));
            }
        }
        return rows;
    }

    /** A directory entry in the shape ContactValue.ContactTypeAdapter reads (a CallRecord). */
    private JsonObject contactRow(JsonObject entry, String departmentId, String groupId, int order) {
        String name = str(entry, "name");
        int clientType = intOf(entry, "clientType", 1);
        List<String> names = new ArrayList<>();
        for (String d : strings(entry, "departments")) {
            JsonObject department = data.department(d);
            if (department != null) {
                names.add(str(department, "name"));
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", str(entry, "id"));
        row.addProperty("name", name);
        row.addProperty("namePinyin", pinyin(name));
        row.addProperty("phone", str(entry, "phone"));
        row.addProperty("avatar", str(entry, "avatar"));
        row.addProperty("email", str(entry, "email"));
        row.addProperty("number", str(entry, "number"));
        row.addProperty("type", longOf(entry, "type", 0));
        row.addProperty("clientType", clientType);
        row.addProperty("localContact", 0);
        row.addProperty("showHome", 1);
        row.addProperty("nameInitials", initials(name));
        row.addProperty("cCode", str(entry, "cCode"));
        row.addProperty("callNum", str(entry, "number"));
        row.addProperty("position", str(entry, "position"));
        row.addProperty("departmentId", departmentId);
        row.addProperty("groupId", groupId);
        row.addProperty("order", order);
        row.addProperty("callUri", str(entry, "id") + "@" + FloServer.typeName(clientType));
        row.addProperty("departments", String.join(", ", names));
        return row;
    }

    static String pinyin(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    static String initials(String name) {
        StringBuilder s = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && Character.isLetterOrDigit(word.charAt(0))) {
                s.append(Character.toLowerCase(word.charAt(0)));
            }
        }
        return s.toString();
    }

    // ---- the paged directory (ContactApi) ----

    JsonObject enterpriseType(JsonObject device) {
        JsonObject o = new JsonObject();
        o.addProperty("enterpriseType", inEnterprise(device) ? intOf(data.enterprise, "enterpriseType", 0) : 0);
        return o;
    }

    /** {"data": {"departments": tree from the root, "groups": [...], "meetingRooms": [...]}}. */
    JsonObject departments(JsonObject device) {
        JsonObject body = new JsonObject();
        if (inEnterprise(device)) {
            JsonObject root = data.department(str(data.enterprise, "rootDepartment"));
            if (root != null) {
                body.add("departments", tree(root, 0));
            }
            body.add("groups", groupRows());
            body.add("meetingRooms", meetingRoomRows(null));
        }
        return wrap(body);
    }

    private JsonObject tree(JsonObject department, int depth) {
        JsonObject node = new JsonObject();
        node.addProperty("id", str(department, "id"));
        node.addProperty("name", str(department, "name"));
        node.addProperty("order", intOf(department, "order", 0));
        JsonArray children = new JsonArray();
        if (depth < 64) {
            for (JsonObject d : data.departments()) {
                if (str(d, "pid").equals(str(department, "id"))) {
                    children.add(tree(d, depth + 1));
                }
            }
        }
        node.add("childs", children);
        return node;
    }

    JsonObject departmentMembers(JsonObject device, String departmentId, int page, int size) {
        return page(inEnterprise(device) ? memberRows(true, departmentId) : new JsonArray(), page, size);
    }

    JsonObject groupMembers(JsonObject device, String groupId, int page, int size) {
        return page(inEnterprise(device) ? memberRows(false, groupId) : new JsonArray(), page, size);
    }

    /** Everyone whose name, number or phone holds the text (everyone when it is empty), once each. */
    JsonObject search(JsonObject device, String text, int page, int size) {
        JsonArray rows = new JsonArray();
        if (inEnterprise(device)) {
            String needle = text == null ? "" : text.toLowerCase(Locale.ROOT);
            int order = 0;
            for (JsonObject entry : data.directoryEntries()) {
                String name = str(entry, "name").toLowerCase(Locale.ROOT);
                if (needle.isEmpty() || name.contains(needle) || pinyin(name).contains(needle)
                        || str(entry, "number").contains(needle) || str(entry, "phone").contains(needle)) {
                    List<String> deps = strings(entry, "departments");
                    rows.add(contactRow(entry, deps.isEmpty() ? "" : deps.get(0), "", ++order));
                }
            }
        }
        return page(rows, page, size);
    }

    /** Page (zero-based) of rows: {"data": {"pageIndex", "pageSize", "totalPage", "content"}}. */
    private static JsonObject page(JsonArray rows, int page, int size) {
        int pageSize = Math.max(1, size);
        int total = (rows.size() + pageSize - 1) / pageSize;
        JsonArray content = new JsonArray();
        for (int i = page * pageSize; i >= 0 && i < rows.size() && i < (page + 1) * pageSize; i++) {
            content.add(rows.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("pageIndex", page);
        body.addProperty("pageSize", pageSize);
        body.addProperty("totalPage", total);
        body.add("content", content);
        return wrap(body);
    }

    private static JsonObject wrap(JsonObject body) {
        JsonObject o = new JsonObject();
        o.add("data", body);
        return o;
    }
}
