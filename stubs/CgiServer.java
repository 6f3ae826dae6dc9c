// Stand-in for the app's own server, which cannot be had; written from the app's callers.
// Serves goods and users from stubs/goods.tsv and stubs/users.tsv; withdrawals and their history live in memory.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's HTTP calls from goods and users read at start out of tab-separated files,
 * skipping their header line and blank lines. One synchronized handler takes every path, so the
 * in-memory users and withdrawal history change one request at a time. It merges query and body
 * parameters. For pictures it sends the PNG or an empty 404; for other paths it sends JSON built
 * by obj and q, and a RuntimeException such as a bad number becomes a fail answer. Lists filter
 * titles on word, sort on a column named as field_asc or field_desc, then skip pagefrom rows and
 * keep pagesize.
 */
public class CgiServer {
    static final List<String> CHANNELS = List.of("nanren", "nvren", "tmjx", "paipai");
    static final Map<String, Integer> SORTS = Map.of("price", 4, "commissionrate", 6, "volume", 5);
    static final String[] USER_FIELDS = {"uid", "zfbuser", "zfbname", "fanli_mark", "fanli_sum_all", "tixian_paid", "tixian_wait", "fanli_leiji", "fanli_sum_month"};
    static List<String[]> goods;
    static Map<String, String[]> users;
    static Map<String, List<String>> history;
    static byte[] png;

    public static void main(String[] a) throws IOException {
        HttpServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8088);
        System.out.println("listening on " + s.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        goods = read("stubs/goods.tsv");
        users = new HashMap<>();
        for (String[] u : read("stubs/users.tsv")) users.put(u[2], u);
        history = new HashMap<>();
        png = Files.readAllBytes(Path.of("stubs/placeholder.png"));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", CgiServer::handle);
        s.start();
        return s;
    }

    static List<String[]> read(String f) throws IOException {
        List<String> l = Files.readAllLines(Path.of(f));
        return l.subList(1, l.size()).stream().filter(s -> !s.isEmpty()).map(s -> s.split("\t", -1)).collect(Collectors.toList());
    }

    static synchronized void handle(HttpExchange h) throws IOException {
        String path = h.getRequestURI().getPath(), out;
        try {
            Map<String, String> p = params(h);
            if (path.startsWith("/pic/")) {
                image(h, path.endsWith(".png") && good(path.substring(5, path.length() - 4)) != null);
                return;
            }
            if (path.equals("/avatar")) {
                image(h, !p.getOrDefault("nick", "").isEmpty());
                return;
            }
            out = switch (path) {
                case "/lanmu" -> CHANNELS.contains(p.getOrDefault("name", "")) ? list(h, p, goods.stream().filter(g -> g[1].equals(p.get("name")))) : fail("没有这个栏目");
                case "/search" -> p.getOrDefault("word", "").isEmpty() ? fail("请输入搜索词") : list(h, p, goods.stream());
                case "/tbkurl" -> tbkurl(p.get("goodsid_list"));
                case "/user.login" -> login(p);
                case "/user.balance" -> users.containsKey(p.get("uid")) ? user(users.get(p.get("uid")), null) : fail("用户不存在");
                case "/user.tixian" -> tixian(p);
                case "/user.tixianhistory" -> users.containsKey(p.get("uid")) ? ok(String.join(",", history.getOrDefault(p.get("uid"), List.of()))) : fail("用户不存在");
                default -> fail("未知请求");
            };
        } catch (RuntimeException e) {
            out = fail("参数错误");
        }
        send(h, 200, "application/json; charset=utf-8", out.getBytes(UTF_8));
    }

    static Map<String, String> params(HttpExchange h) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = h.getRequestURI().getRawQuery(), b = new String(h.getRequestBody().readAllBytes(), UTF_8);
        for (String s : ((q == null ? "" : q) + "&" + b).split("&")) {
            int i = s.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(s.substring(0, i), UTF_8), URLDecoder.decode(s.substring(i + 1), UTF_8));
        }
        return p;
    }

    static String[] good(String id) {
        return goods.stream().filter(g -> g[0].equals(id)).findFirst().orElse(null);
    }

    static String list(HttpExchange h, Map<String, String> p, Stream<String[]> rows) {
        String w = p.getOrDefault("word", ""), s = p.getOrDefault("sort", "");
        List<String[]> r = rows.filter(g -> g[2].contains(w)).collect(Collectors.toList());
        if (!s.isEmpty()) {
            int i = s.lastIndexOf('_');
            Integer col = i < 0 ? null : SORTS.get(s.substring(0, i));
            String dir = s.substring(i + 1);
            if (col == null || !dir.equals("asc") && !dir.equals("desc")) return fail("未知排序");
            Comparator<String[]> c = Comparator.comparingDouble(g -> Double.parseDouble(g[col]));
            r.sort(dir.equals("desc") ? c.reversed() : c);
        }
        long from = count(p.getOrDefault("pagefrom", "0")), size = count(p.getOrDefault("pagesize", "10"));
        String host = h.getRequestHeaders().getFirst("Host");
        return ok(r.stream().skip(from).limit(size).map(g -> obj("taobaoid", g[0], "url", "http://h5.m.taobao.com/awp/core/detail.htm?id=" + g[0],
                "image", "http://" + host + "/pic/" + g[0] + ".png", "title", g[2], "promotion_price", g[4], "price", g[3],
                "volume", g[5], "commission_rate", g[6])).collect(Collectors.joining(",")));
    }

    static long count(String s) {
        long n = Long.parseLong(s);
        if (n < 0) throw new NumberFormatException(s);
        return n;
    }

    static String tbkurl(String ids) {
        if (ids == null || ids.isEmpty()) return fail("缺少商品编号");
        return ok(Arrays.stream(ids.split(",")).map(CgiServer::good).filter(Objects::nonNull)
                .map(g -> obj("taobaoid", g[0], "commission_rate", g[6])).collect(Collectors.joining(",")));
    }

    static String login(Map<String, String> p) {
        for (String[] u : users.values())
            if (u[0].equals(p.get("username")) && u[1].equals(p.get("password"))) return user(u, UUID.randomUUID().toString().replace("-", ""));
        return fail("用户名或密码错误");
    }

    static String user(String[] u, String session) {
        List<String> kv = new ArrayList<>(List.of("result", "success"));
        for (int i = 0; i < USER_FIELDS.length; i++) Collections.addAll(kv, USER_FIELDS[i], u[i + 2]);
        if (session != null) Collections.addAll(kv, "sessionid", session);
        return obj(kv.toArray(new String[0]));
    }

    static String tixian(Map<String, String> p) {
        String[] u = users.get(p.get("uid"));
        if (u == null) return fail("用户不存在");
        BigDecimal a = new BigDecimal(p.getOrDefault("amount", "")).setScale(2);
        if (a.signum() <= 0) return fail("提现金额必须大于0");
        if (a.compareTo(new BigDecimal(u[6]).subtract(new BigDecimal(u[7])).subtract(new BigDecimal(u[8]))) > 0) return fail("可提现金额不足");
        u[8] = new BigDecimal(u[8]).add(a).setScale(2).toPlainString();
        history.computeIfAbsent(u[2], k -> new ArrayList<>()).add(0, obj("amount", a.toPlainString(),
                "time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
        return obj("result", "success", "msg", "提现申请已提交");
    }

    static String ok(String arr) {
        return "{\"result\":\"success\",\"arr\":[" + arr + "]}";
    }

    static String fail(String msg) {
        return obj("result", "fail", "msg", msg);
    }

    static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "," : "").append(q(kv[i])).append(':').append(q(kv[i + 1]));
        return b.append('}').toString();
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    static void image(HttpExchange h, boolean found) throws IOException {
        send(h, found ? 200 : 404, found ? "image/png" : null, found ? png : new byte[0]);
    }

    static void send(HttpExchange h, int code, String type, byte[] body) throws IOException {
        if (type != null) h.getResponseHeaders().set("Content-Type", type);
        h.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        h.getResponseBody().write(body);
        h.close();
    }
}
