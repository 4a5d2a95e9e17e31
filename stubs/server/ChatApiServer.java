// Stand-in for the chat API server (ApiUrl.Callapi, a PHP API that cannot be had here): keeps the
// messages in memory and answers the app's form-encoded POSTs by their "action" with JSON. The app's HTTPS
// comes as to a proxy (https.proxyHost/https.proxyPort at tunnel's port): the tunnel answers each CONNECT,
// ends the TLS with the JVM's key (javax.net.ssl.keyStore, pom.xml) and passes the request on.
// Alone, on HTTP: java stubs/server/ChatApiServer.java 8080; the tests start it in-process on a free port.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ChatApiServer {
    private final List<Map<String, String>> single = new ArrayList<>(), group = new ArrayList<>();
    private final HttpServer server;
    public final ServerSocket tunnel = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));

    public static void main(String[] args) throws IOException {
        System.out.println("chat API stand-in on port " + new ChatApiServer(Integer.parseInt(args[0])).port());
    }

    public ChatApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            byte[] body = answer(params).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        new Thread(this::tunnel).start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void tunnel() {
        try {
            while (true) {
                Socket app = tunnel.accept(), api = new Socket("127.0.0.1", port());
                String connect = "";
                for (int c; !connect.endsWith("\r\n\r\n") && (c = app.getInputStream().read()) >= 0; ) {
                    connect += (char) c;
                }
                app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket secure = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(app, null, 0, true);
                secure.setUseClientMode(false);
                pipe(secure, api);
                pipe(api, secure);
            }
        } catch (Exception e) {
        }
    }

    // Copies one socket to the other in a thread of its own, then closes both
    private static void pipe(Socket from, Socket to) {
        new Thread(() -> {
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
            }
        }).start();
    }

    public synchronized String answer(Map<String, String> p) {
        String action = String.valueOf(p.get("action"));
        if (action.equals("sendsingleuserchat") && has(p, "sendername", "recivername", "message", "time", "gender")) {
            single.add(p);
        } else if (action.equals("sendgroupchat") && has(p, "sendername", "message", "time", "gender")) {
            group.add(p);
        } else if (action.equals("receivegroupchat")) {
            List<String> chat = new ArrayList<>();
            for (Map<String, String> m : group) {
                chat.add(json("sendername", m.get("sendername"), "datetime", m.get("time"), "message", m.get("message"), "gender", m.get("gender")));
            }
            return chatData(chat);
        } else if ((action.equals("receivesingleuserchat") || action.equals("singleusertimerchat")) && has(p, "sendername", "recivername")) {
            List<String> chat = new ArrayList<>();
            for (Map<String, String> m : single) {
                String by = m.get("sendername") + "_" + m.get("recivername");
                if (by.equals(p.get("sendername") + "_" + p.get("recivername")) || by.equals(p.get("recivername") + "_" + p.get("sendername"))) {
                    chat.add(json("message_by", by, "datetime", m.get("time"), "message", m.get("message")));
                }
            }
            if (action.equals("receivesingleuserchat")) {
                return chatData(chat);
            }
            try {
                return chatData(chat.subList(Math.min(Integer.parseInt(p.get("length")), chat.size()), chat.size()));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                return json("status", "false");
            }
        } else {
            return json("status", "false");
        }
        return json("status", "true");
    }

    private static boolean has(Map<String, String> p, String... names) {
        return p.keySet().containsAll(Arrays.asList(names));
    }

    private static String chatData(List<String> chat) {
        return "{\"status\":\"true\",\"chat_data\":[" + String.join(",", chat) + "]}";
    }

    private static String json(String... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i++) {
            out.append(i == 0 ? "" : i % 2 == 0 ? "," : ":").append('"');
            for (char c : keysAndValues[i].toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            out.append('"');
        }
        return out.append("}").toString();
    }
}
