// 替身：国家实名认证服务（ULOfficialAuthentication 调用的 /thirduserregister、/thirdregisterquery、/thirdpostdata
// 与 /userregister、/registerquery、/postdata）的本地实现，仅供测试/示例
package cn.norrovia.stubs;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 解密异或加密的请求体，校验参数（第三方：gameCode/secret；非第三方：appId/bizId）、姓名与身份证校验位，
 * 记住注册（userId -> pi）与上下线上报，回复 {"code": 0|1|2, "msg": ..., "pi": ...}。
 * 设置 inAuthMillis 后，新注册在这段时间内处于“认证中”（code 2）。
 */
public class IdCheckAuthServer {
    private static final String MSG_PARAM_INVALID = "PARAM INVALID";
    private static final String MSG_NO_AUTH_RECODE = "BUS AUTH CODE NO AUTH RECODE";
    private static final String MSG_SESSION_INVALID = "BUS AUTH CODE ALREADY IN USE";
    private static final String MSG_AUTH_FAILED = "authentication failed";
    private static final String MSG_IDNUM_ILLEGAL = "BUS AUTH IDNUM ILLEGAL";

    /** 一条注册记录 */
    public static class Registration {
        public final String idNumber;
        public final String name;
        public final String pi;
        public final long readyAt;

        Registration(String idNumber, String name, String pi, long readyAt) {
            this.idNumber = idNumber;
            this.name = name;
            this.pi = pi;
            this.readyAt = readyAt;
        }
    }

    private final HttpServer server;
    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private volatile long inAuthMillis;

    public IdCheckAuthServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String prefix : new String[]{"/third", "/"}) {
            final boolean third = prefix.length() > 1;
            server.createContext(prefix + "userregister", e -> handle(e, third, "register"));
            server.createContext(prefix + "registerquery", e -> handle(e, third, "query"));
            server.createContext(prefix + "postdata", e -> handle(e, third, "report"));
        }
        server.start();
    }

    /** 填入 officialAuthHost 的地址 */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** 新注册处于认证中的时长 */
    public void setInAuthMillis(long inAuthMillis) {
        this.inAuthMillis = inAuthMillis;
    }

    /** 收到请求的路径，按先后 */
    public List<String> getPaths() {
        return paths;
    }

    public Map<String, Registration> getRegistrations() {
        return registrations;
    }

    /** 收下的上下线上报（解密后的请求体） */
    public List<JsonObject> getReports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, boolean third, String api) throws IOException {
        paths.add(exchange.getRequestURI().getPath());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("1".equals(exchange.getRequestHeaders().getFirst("isEncrypt"))) {
            byte secret = (byte) (body.length % 127);
            if (secret == 0) {
                secret = 127;
            }
            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) (body[i] ^ secret);
            }
        }
        JsonObject res;
        try {
            JsonObject data = JsonObject.readFrom(new String(body, StandardCharsets.UTF_8));
            boolean paramsValid = third ? !str(data, "gameCode").isEmpty() && !str(data, "secret").isEmpty()
                    : !str(data, "appId").isEmpty() && !str(data, "bizId").isEmpty();
            if (!paramsValid || str(data, "userId").isEmpty() && !"report".equals(api)) {
                res = answer(0, MSG_PARAM_INVALID, null);
            } else if ("register".equals(api)) {
                res = register(data);
            } else if ("query".equals(api)) {
                Registration registration = registrations.get(str(data, "userId"));
                res = registration == null ? answer(0, MSG_NO_AUTH_RECODE, null) : status(registration);
            } else {
                res = report(data);
            }
        } catch (RuntimeException e) {
            res = answer(0, MSG_PARAM_INVALID, null);
        }
        byte[] bytes = res.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject register(JsonObject data) {
        String idNumber = str(data, "idNumber");
        if (!isValidIdNumber(idNumber)) {
            return answer(0, MSG_IDNUM_ILLEGAL, null);
        }
        if (str(data, "userName").trim().isEmpty()) {
            return answer(0, MSG_AUTH_FAILED, null);
        }
        Registration registration = new Registration(idNumber, str(data, "userName"),
                UUID.randomUUID().toString().replace("-", ""), System.currentTimeMillis() + inAuthMillis);
        registrations.put(str(data, "userId"), registration);
        return status(registration);
    }

    private JsonObject status(Registration registration) {
        if (System.currentTimeMillis() < registration.readyAt) {
            return answer(2, "IN AUTH", null);
        }
        return answer(1, "OK", registration.pi);
    }

    private JsonObject report(JsonObject data) {
        String bt = str(data, "bt");
        if (str(data, "si").isEmpty()) {
            return answer(0, MSG_SESSION_INVALID, null);
        }
        boolean knownPi = false;
        for (Registration registration : registrations.values()) {
            knownPi |= registration.pi.equals(str(data, "pi"));
        }
        if (!("0".equals(bt) || "1".equals(bt)) || !knownPi && str(data, "di").isEmpty()) {
            return answer(0, MSG_NO_AUTH_RECODE, null);
        }
        reports.add(data);
        return answer(1, "OK", null);
    }

    // 与 ULIdCheckTool.checkIdentityLegality 相同：18位，前17位数字，出生日期不晚于今天，校验位正确
    private static boolean isValidIdNumber(String id) {
        if (!id.matches("^[0-9]{17}[0-9X]$")) {
            return false;
        }
        try {
            if (LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now())) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static String str(JsonObject data, String key) {
        JsonValue value = data.get(key);
        return value != null && value.isString() ? value.asString() : "";
    }

    private static JsonObject answer(int code, String msg, String pi) {
        JsonObject res = new JsonObject().add("code", code).add("msg", msg);
        if (pi != null) {
            res.add("pi", pi);
        }
        return res;
    }
}
