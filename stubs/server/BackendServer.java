/*
 * Stand-in for the SDK's backend server (the hosts named in RequestUrl), which is not reachable
 * here. A JDK HttpServer on 127.0.0.1 answers the paths of Url that the jobs use, in the form
 * HttpHelper reads ({"code":…,"message":…,"data":{…},"popup":[…]}), computed from each request:
 * it checks the request signature, issues order numbers, marks orders paid when told of delivery,
 * answers order status from that state, keeps users by token and authorize codes by open id,
 * stores reported events, and serves files with Range support. Config answers (app init, pop-up
 * lists, profile fields, …) come from stubs/server/settings.json (system property
 * backend.settings), which tests and the start may change through settings().
 * The same server answers under the prefix "/spare" (the spare domain).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
    private static final String SPARE_PREFIX = "/spare";

    private static HttpServer server;
    private static String baseUrl;
    private static JsonObject settings;

    /** every request received: {method, path, spare, headers{client,code,validation,range}, body} */
    private static final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<>());
    /** events received on the event-track path, oldest first */
    private static final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    /** order number → {number, access_token, total, completed} */
    private static final Map<String, JsonObject> orders = new HashMap<>();
    /** access token → user {user_id, …} */
    private static final Map<String, JsonObject> users = new HashMap<>();
    /** open id → authorize code */
    private static final Map<String, String> authorizeCodes = new HashMap<>();
    private static int orderSeq = 0;

    public static synchronized String start() {
        if (server == null) {
            try {
                resetSettings();
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", BackendServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
        }
        return baseUrl;
    }

    public static synchronized JsonObject settings() {
        return settings;
    }

    public static synchronized void resetSettings() {
        String path = System.getProperty("backend.settings", "stubs/server/settings.json");
        try {
            settings = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read backend settings " + path, e);
        }
    }

    public static List<JsonObject> requests() {
        return requests;
    }

    public static List<JsonObject> events() {
        return events;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean spare = path.startsWith(SPARE_PREFIX + "/");
            if (spare) {
                path = path.substring(SPARE_PREFIX.length());
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject record = new JsonObject();
            record.addProperty("method", exchange.getRequestMethod());
            record.addProperty("path", path);
            record.addProperty("spare", spare);
            JsonObject headers = new JsonObject();
            for (String name : new String[]{"client", "code", "validation", "range"}) {
                String value = exchange.getRequestHeaders().getFirst(name);
                if (value != null) {
                    headers.addProperty(name, value);
                }
            }
            record.add("headers", headers);
            record.addProperty("body", body);
            requests.add(record);

            synchronized (BackendServer.class) {
                if (!spare && settings.has("primary_down") && settings.get("primary_down").getAsBoolean()) {
                    send(exchange, 503, "text/plain", "primary host down".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/pages/")) {
                String page = "<html><head><meta charset=\"utf-8\"></head><body>" + path + "</body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
                return;
            }
            JsonObject answer = answer(path, body, exchange.getRequestHeaders().getFirst("client"),
                    exchange.getRequestHeaders().getFirst("sign"), exchange.getRequestHeaders().getFirst("validation"));
            String text;
            synchronized (BackendServer.class) {
                text = answer.toString().replace("{base}", baseUrl);
            }
            send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static synchronized JsonObject answer(String path, String body, String client, String sign, String validation) {
        String appKey = str(settings, "app_key");
        if (client == null || sign == null || !sign.equals(md5(body + client + appKey))) {
            return result(401, "签名错误", null);
        }
        JsonObject params = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject answer = route(path, params);
        // settings.answers[path] replaces parts of the answer (code, message, data, popup) until the
        // request is resent with a receipt (validation header) from the pop-up
        JsonObject answers = obj(settings, "answers");
        if (answers != null && answers.has(path) && (validation == null || validation.isEmpty())) {
            for (Map.Entry<String, JsonElement> entry : answers.getAsJsonObject(path).entrySet()) {
                answer.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return answer;
    }

    private static JsonObject route(String path, JsonObject params) {
        switch (path) {
            case "/app/init":
                return result(200, "ok", obj(settings, "init").deepCopy());
            case "/account/thirdLogin": {
                String openId = str(params, "openid");
                if (openId.isEmpty() || str(params, "openkey").isEmpty()) {
                    return result(400, "缺少登录参数", null);
                }
                String code = authorizeCodes.computeIfAbsent(openId, k -> md5("code" + k).substring(0, 16));
                JsonObject data = new JsonObject();
                data.addProperty("authorize_code", code);
                return result(200, "ok", data);
            }
            case "/profile/detail": {
                JsonObject user = user(params);
                if (user == null) {
                    return result(401, "登录已失效，请重新登录", null);
                }
                JsonObject data = obj(settings, "profile").deepCopy();
                for (Map.Entry<String, JsonElement> entry : user.entrySet()) {
                    data.add(entry.getKey(), entry.getValue());
                }
                return result(200, "ok", data);
            }
            case "/log/role": {
                if (user(params) == null) {
                    return result(401, "登录已失效，请重新登录", null);
                }
                JsonObject data = new JsonObject();
                JsonElement popover = settings.get("role_popover");
                if (popover != null && !popover.isJsonNull()) {
                    data.add("popover", popover.deepCopy());
                }
                return result(200, "ok", data);
            }
            case "/log/online":
            case "/log/event":
                return user(params) == null ? result(401, "登录已失效，请重新登录", null) : result(200, "ok", new JsonObject());
            case "/go/place": {
                if (user(params) == null) {
                    return result(401, "登录已失效，请重新登录", null);
                }
                if (params.has("money") && params.get("money").getAsInt() <= 0) {
                    return result(400, "订单金额错误", null);
                }
                String number = String.format("VX%08d", ++orderSeq);
                JsonObject order = new JsonObject();
                order.addProperty("number", number);
                order.addProperty("access_token", str(params, "access_token"));
                order.addProperty("total", params.has("money") ? params.get("money").getAsInt() : 0);
                order.addProperty("completed", 0);
                orders.put(number, order);
                JsonObject data = new JsonObject();
                data.addProperty("number", number);
                return result(200, "ok", data);
            }
            case "/go/init": {
                JsonObject order = orders.get(str(params, "number"));
                if (order == null) {
                    return result(404, "订单不存在", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("number", str(order, "number"));
                data.addProperty("total", order.get("total").getAsInt());
                return result(200, "ok", data);
            }
            case "/go/verify": {
                JsonObject order = orders.get(str(params, "number"));
                if (order == null) {
                    return result(404, "订单不存在", null);
                }
                order.addProperty("completed", 1);
                return result(200, "ok", new JsonObject());
            }
            case "/go/status": {
                JsonArray list = new JsonArray();
                JsonArray numbers = params.has("numbers") ? params.getAsJsonArray("numbers") : new JsonArray();
                for (JsonElement number : numbers) {
                    JsonObject order = orders.get(number.getAsString());
                    if (order != null) {
                        JsonObject item = new JsonObject();
                        item.add("number", order.get("number"));
                        item.add("completed", order.get("completed"));
                        item.add("total", order.get("total"));
                        list.add(item);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("orders", list);
                return result(200, "ok", data);
            }
            case "/app/popup": {
                JsonObject popups = obj(settings, "popups");
                String scene = params.has("scene") ? params.get("scene").getAsString() : "";
                JsonObject data = new JsonObject();
                data.add("popup", popups != null && popups.has(scene) ? popups.get(scene).deepCopy() : new JsonArray());
                return result(200, "ok", data);
            }
            case "/profile/auth":
                return certification(params);
            case "/api/v1/sdk/report": {
                JsonArray list = params.has("events") ? params.getAsJsonArray("events") : new JsonArray();
                for (JsonElement event : list) {
                    events.add(event.getAsJsonObject());
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", list.size());
                return result(200, "ok", data);
            }
            default:
                return result(404, "unknown path " + path, null);
        }
    }

    /**
     * Real-name answer: the settings' certification answer, with is_adult worked out from the
     * birth date in an 18-digit id card, and a failure for any other id card.
     */
    private static JsonObject certification(JsonObject params) {
        JsonObject answer = obj(settings, "certification").deepCopy();
        JsonObject data = answer.has("data") ? answer.getAsJsonObject("data") : new JsonObject();
        String idCard = str(params, "id_card");
        if (!idCard.matches("\\d{17}[\\dXx]") || str(params, "real_name").isEmpty()) {
            data.addProperty("certification_status", 2);
            data.addProperty("is_adult", false);
            data.addProperty("certification_failure_content", "身份信息有误");
            answer.addProperty("message", "身份信息有误");
        } else {
            Calendar now = Calendar.getInstance();
            int birth = Integer.parseInt(idCard.substring(6, 14));
            int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
            data.addProperty("is_adult", today - birth >= 180000);
        }
        answer.add("data", data);
        if (!answer.has("code")) {
            answer.addProperty("code", 200);
        }
        return answer;
    }

    /** the user for the request's access token, created on first sight; null without a token */
    private static JsonObject user(JsonObject params) {
        String token = str(params, "access_token");
        if (token.isEmpty()) {
            return null;
        }
        return users.computeIfAbsent(token, k -> {
            JsonObject user = new JsonObject();
            user.addProperty("user_id", "u" + (users.size() + 1));
            return user;
        });
    }

    /** GET: a file of the size settings.downloads[path] gives, byte i = i % 251; honours Range bytes=N- */
    private static void serveFile(HttpExchange exchange, String path) throws IOException {
        long size;
        synchronized (BackendServer.class) {
            JsonObject downloads = obj(settings, "downloads");
            if (downloads == null || !downloads.has(path)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            size = downloads.get(path).getAsLong();
        }
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        if (from >= size && size > 0) {
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] content = new byte[(int) (size - from)];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) ((from + i) % 251);
        }
        if (range != null) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        send(exchange, range != null ? 206 : 200, "application/octet-stream", content);
    }

    private static JsonObject result(int code, String message, JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        result.add("data", data == null ? JsonNull.INSTANCE : data);
        return result;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject obj(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
