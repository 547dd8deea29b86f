// Stand-in for the cloud server (can't be had here): login, update, APK and push registration on a local port.
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudServer {
    private final HttpServer server;
    private final Map<String, String[]> accounts = new HashMap<>();
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    public final String url;
    public volatile String version = "1.0.0";

    public CloudServer(byte[] apk) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/login/AppSingleLogin/login.json", exchange -> {
            Map<String, String> form = readForm(exchange);
            String[] account = accounts.get(form.get("plate"));
            send(exchange, (account != null && account[0].equals(form.get("psw"))
                    ? "{\"flag\":\"1\",\"obj\":{\"VehID\":" + account[1] + ",\"CarType\":\"" + account[2] + "\"}}"
                    : "{\"flag\":\"0\",\"msg\":\"账号或密码错误\"}").getBytes("UTF-8"));
        });
        server.createContext("/update/", exchange -> send(exchange,
                ("<address>cloud_cheanbao," + version + "," + url + "apk/cloud_cheanbao.apk</address>").getBytes("UTF-8")));
        server.createContext("/apk/", exchange -> send(exchange, apk));
        server.createContext("/push/AppPush/register.json", exchange -> {
            registrations.add(readForm(exchange));
            send(exchange, "{\"flag\":\"1\"}".getBytes("UTF-8"));
        });
        server.start();
    }

    public void addAccount(String plate, String psw, int vehId, String carType) {
        accounts.put(plate, new String[]{psw, String.valueOf(vehId), carType});
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
