// 替身：统计数据上报服务器（ULStatisticsConfig.setUploadUrl 所指地址）的本地实现，仅供测试/示例。
// 收到的请求体按 ULStatisticsTool.encryptUpDataStr 的异或方式解密（密钥 = 字节长度 % 127，为0时取127），
// 得到事件的 json 数组并保存以供查看；可设为失败（返回 HTTP 500，不保存），以走上报失败的流程。
package cn.norrovia.stubs;

import com.eclipsesource.json.JsonArray;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StatisticsServer {

    private final HttpServer server;
    // 每次成功上报收到的事件数组
    private final List<JsonArray> batches = new CopyOnWriteArrayList<>();
    // 收到的请求数（含失败的）
    private final AtomicInteger requestCount = new AtomicInteger();
    private volatile boolean fail;

    public StatisticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            requestCount.incrementAndGet();
            int code = 200;
            if (fail) {
                code = 500;
            } else {
                batches.add(JsonArray.readFrom(decrypt(body)));
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }

    /** 解密：与 encryptUpDataStr 相同的异或 */
    public static String decrypt(byte[] bytes) {
        byte secret = (byte) (bytes.length % 127);
        if (secret == 0) {
            secret = 127;
        }
        byte[] plain = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            plain[i] = (byte) (bytes[i] ^ secret);
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/statistics";
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }

    public List<JsonArray> getBatches() {
        return batches;
    }

    public int getRequestCount() {
        return requestCount.get();
    }

    public void stop() {
        server.stop(0);
    }
}
