// 替身：防沉迷时间服务（ULIdCheckManager.initGameTime 所 GET 的 returntime 接口）的本地实现，仅供测试/示例
package cn.norrovia.stubs;

import com.eclipsesource.json.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 返回 {"date": 毫秒, "isHoliday": 0|1}：时间取自本服务的时钟，周六、周日与登记的节假日为假日
 */
public class IdCheckTimeServer {
    private final HttpServer server;
    private volatile Clock clock = Clock.systemDefaultZone();
    private final Set<LocalDate> holidays = ConcurrentHashMap.newKeySet();
    private final AtomicInteger requestCount = new AtomicInteger();

    public IdCheckTimeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/returntime", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/returntime";
    }

    /** 设置服务的时钟（默认系统时钟） */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** 登记节假日 */
    public void addHoliday(LocalDate date) {
        holidays.add(date);
    }

    public int getRequestCount() {
        return requestCount.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestCount.incrementAndGet();
        Clock now = clock;
        LocalDate today = LocalDate.now(now);
        boolean holiday = today.getDayOfWeek() == DayOfWeek.SATURDAY || today.getDayOfWeek() == DayOfWeek.SUNDAY
                || holidays.contains(today);
        byte[] bytes = new JsonObject().add("date", now.millis()).add("isHoliday", holiday ? 1 : 0)
                .toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
