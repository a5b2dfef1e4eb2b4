/*
 * Stand-in for the app's server, for the market-report site and for the SMS gateway, none of which can be
 * had here. JDK only. It answers the paths the app calls from what its data file holds (members, contents
 * by channel or report node, questionnaires, the version entry, pages and files) and from what the app
 * sends it; a member's session is kept by cookie. Each SMS it "sends" is printed on its log and kept.
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort setting: requests arrive with the
 * app's absolute URLs and are routed by their path.
 *
 * Run: java stubs/server/standin/StandInServer.java stubs/server/data.json 8080
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements HttpHandler {

    private final Map<String, Object> data;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> registerPasswords = new HashMap<>();
    private final Map<String, String> retrieveCodes = new HashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> favorites = new HashMap<>();
    private final List<String[]> sms = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("stand-in server on 127.0.0.1:" + server.port());
    }

    public static StandInServer start(Path dataFile, int port) throws IOException {
        return new StandInServer(dataFile, port);
    }

    @SuppressWarnings("unchecked")
    private StandInServer(Path dataFile, int port) throws IOException {
        data = (Map<String, Object>) new Json(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).value();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The texts of the SMS sent to a phone, oldest first. */
    public synchronized List<String> sms(String phone) {
        List<String> texts = new ArrayList<>();
        for (String[] message : sms) {
            if (message[0].equals(phone)) {
                texts.add(message[1]);
            }
        }
        return texts;
    }

    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        Object answer;
        try {
            answer = answer(exchange, path.substring(path.lastIndexOf('/') + 1), params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = null;
        }
        String page = answer == null ? page(path) : null;
        byte[] body;
        if (answer instanceof Map) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        } else if (page != null) {
            exchange.getResponseHeaders().set("Content-Type",
                    path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8");
            body = page.getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(HttpExchange exchange, String name, Map<String, String> p) {
        String member = sessions.get(cookie(exchange));
        switch (name) {
            case "memberLogin.jhtml": {
                Map<String, Object> m = member(p.get("username"));
                if (m == null || !m.get("password").equals(p.get("password"))) {
                    return of("success", "0");
                }
                if (p.containsKey("newpassword")) {
                    m.put("password", p.get("newpassword"));
                }
                String sid = Long.toHexString(random.nextLong());
                sessions.put(sid, p.get("username"));
                exchange.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
                return of("success", "servicer".equals(m.get("kind")) ? "89" : p.get("username"));
            }
            case "disPassword.jhtml": {
                String password = digits(6);
                registerPasswords.put(p.get("phonenumber"), password);
                send(p.get("phonenumber"), "您的注册短信密码为" + password);
                return of("success", p.get("phonenumber"));
            }
            case "register.jhtml": {
                String phone = p.get("phonenumber");
                if (member(phone) != null) {
                    return of("code", "1");
                }
                if (p.get("password") == null || !p.get("password").equals(registerPasswords.get(phone))) {
                    return of("code", "2");
                }
                registerPasswords.remove(phone);
                list("members").add(of("phone", phone, "password", p.get("password"), "kind", "common"));
                return of("code", "0");
            }
            case "qsInfo.jhtml":
                if (p.containsKey("qstitle")) {
                    requests.add(p);
                    return of("success", "true");
                } else if (!p.containsKey("valCode")) {
                    if (member(p.get("phone")) == null) {
                        return of("code", "0");
                    }
                    String code = digits(4);
                    retrieveCodes.put(p.get("phone"), code);
                    send(p.get("phone"), "您的验证码为" + code);
                    return of("code", "1");
                } else {
                    String phone = p.get("phone");
                    if (!p.get("valCode").equals(retrieveCodes.get(phone))) {
                        return of("code", "0");
                    }
                    retrieveCodes.remove(phone);
                    send(phone, "您的密码为" + member(phone).get("password"));
                    return of("code", "1");
                }
            case "feedback.jhtml":
                feedbacks.add(p);
                return of("success", "true");
            case "listContent.jhtml":
                return of("success", of("list", page(contents(p.get("channelId")), p, "id", "title", "url", "releaseDate")));
            case "getReportListByNodeId.fhtml":
                return of("success", of("list", page(contents(p.get("nodeId")), p, "id", "title", "url", "releaseDate")));
            case "getContent.jhtml": {
                Map<String, Object> c = content(p.get("id"));
                if (c == null) {
                    return null;
                }
                Map<String, Object> detail = pick(c, "title", "releaseDate", "description", "txt", "txt2", "txt3", "txt4");
                detail.put("attr", of("meetTel", c.get("meetTel")));
                return of("success", detail);
            }
            case "version.jhtml":
                return of("success", data.get("version"));
            case "quest.jhtml":
                return of("success", of("list", page(list("questionnaires"), p, "title", "url")));
            case "favorite.jhtml":
                if (member == null) {
                    return of("code", "0");
                }
                favorites(member).put(p.get("id"), of("contentid", p.get("id"), "title", p.get("title"), "url", p.get("url")));
                return of("code", "1");
            case "delFavorite.jhtml":
                if (member == null) {
                    return of("code", "0");
                }
                favorites(member).remove(p.get("id"));
                return of("code", "1");
            case "favoriteList.jhtml": {
                List<Map<String, Object>> items = new ArrayList<>();
                if (member != null) {
                    for (Map<String, Object> favorite : favorites(member).values()) {
                        Map<String, Object> item = new LinkedHashMap<>(favorite);
                        Map<String, Object> c = content((String) favorite.get("contentid"));
                        if (c != null) {
                            item.put("url", c.get("url"));
                        }
                        items.add(item);
                    }
                }
                return of("success", of("list", page(items, p, "contentid", "title", "url")));
            }
            default:
                return null;
        }
    }

    private String page(String path) {
        Object page = ((Map<?, ?>) data.get("pages")).get(path);
        if (page != null) {
            return (String) page;
        }
        for (Map<String, Object> c : list("contents")) {
            if (path.equals(c.get("url"))) {
                return "<html><body><h1>" + c.get("title") + "</h1>" + c.get("txt") + "</body></html>";
            }
        }
        return null;
    }

    private void send(String phone, String text) {
        sms.add(new String[]{phone, text});
        System.out.println("SMS to " + phone + ": " + text);
    }

    private String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private Map<String, Map<String, Object>> favorites(String member) {
        return favorites.computeIfAbsent(member, k -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) data.get(name);
    }

    private Map<String, Object> member(String phone) {
        for (Map<String, Object> m : list("members")) {
            if (m.get("phone").equals(phone)) {
                return m;
            }
        }
        return null;
    }

    private Map<String, Object> content(String id) {
        for (Map<String, Object> c : list("contents")) {
            if (c.get("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** A channel's (or report node's) contents, newest first. */
    private List<Map<String, Object>> contents(String channelId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : list("contents")) {
            if (c.get("channelId").equals(channelId)) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> c) -> (String) c.get("releaseDate")).reversed());
        return found;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> items, Map<String, String> p, String... keys) {
        int pageNo = Integer.parseInt(p.getOrDefault("pageNo", "1"));
        int pageSize = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(items.size(), pageNo * pageSize); i++) {
            page.add(pick(items.get(i), keys));
        }
        return page;
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> picked = new LinkedHashMap<>();
        for (String key : keys) {
            picked.put(key, from.get(key));
        }
        return picked;
    }

    private static Map<String, Object> of(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String cookie(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String pair : header.split(";")) {
                if (pair.trim().startsWith("SID=")) {
                    return pair.trim().substring(4);
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Reads and writes the little JSON that the data file and the answers need. */
    static class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                while (!next('}')) {
                    String key = (String) value();
                    next(':');
                    map.put(key, value());
                    next(',');
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                while (!next(']')) {
                    list.add(value());
                    next(',');
                }
                return list;
            }
            if (c == '"') {
                StringBuilder s = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char ch = text.charAt(at);
                    if (ch == '\\') {
                        ch = text.charAt(++at);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        }
                    }
                    s.append(ch);
                }
                at++;
                return s.toString();
            }
            int start = at;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("null") ? null : word;
        }

        private boolean next(char c) {
            skip();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            if (value instanceof Map) {
                out.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    out.append(out.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return out.append('}').toString();
            }
            if (value instanceof List) {
                out.append('[');
                for (Object item : (List<?>) value) {
                    out.append(out.length() > 1 ? "," : "").append(write(item));
                }
                return out.append(']').toString();
            }
            if (value == null) {
                return "null";
            }
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < ' ') {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.append('"').toString();
        }
    }
}
