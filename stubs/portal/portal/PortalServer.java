package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the village portal's web server, the addresses in the app's utils/Url.java, which
 * can't be had here. It answers the paths under index.php/ whatever the host, keeps its users,
 * codes, likes, comments and posts in memory, reads its news articles from a tab-separated file
 * (id, catid, title, author, inputtime, thumb, description, content) and prints each verification
 * code as "code for MOBILE: NNNNNN", as an SMS gateway would send it. Every reply is JSON with a
 * "code": 200 done, 303 a field missing, 304 a wrong code, 305 the user exists (for the recovery
 * code: there is no such user), 306 no such user, 404 refused, as is an avatar that isn't an
 * image of at most 1024 pixels a side.
 * Start it alone: java stubs/portal/portal/PortalServer.java PORT NEWS_FILE
 */
public class PortalServer {
    public static final String DEFAULT_FACE = "http://m.village-app.example/Public/face/face.jpg";
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final PrintStream log;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, String>> articles = new ArrayList<>();
    private final Map<String, Set<String>> articleLikes = new HashMap<>();
    private final Map<String, Integer> articleComments = new HashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> userIdByMobile = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> regCodes = new HashMap<>();
    private final Map<String, String> fgdCodes = new HashMap<>();
    private final List<Map<String, Object>> posts = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    public PortalServer(int port, Path newsFile, PrintStream log) throws IOException {
        this.log = log;
        for (String line : Files.readAllLines(newsFile, StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t", -1);
            if (cells.length < 8 || cells[0].equals("id")) {
                continue;
            }
            Map<String, String> article = new LinkedHashMap<>();
            String[] columns = {"id", "catid", "title", "author", "inputtime", "thumb", "description", "content"};
            for (int i = 0; i < columns.length; i++) {
                article.put(columns[i], cells[i]);
            }
            articles.add(article);
        }
        // newest first
        articles.sort((a, b) -> b.get("inputtime").compareTo(a.get("inputtime")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer(Integer.parseInt(args[0]), Paths.get(args[1]), System.out);
        System.out.println("portal stand-in on 127.0.0.1:" + portal.port());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            int api = path.indexOf("/index.php/");
            if (api >= 0) {
                Map<String, String> form = readForm(exchange);
                send(exchange, 200, "application/json; charset=utf-8", json(answer(path.substring(api + 11), form, host)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/article/") || path.startsWith("/share/")) {
                Map<String, String> article = article(path.substring(path.lastIndexOf('/') + 1));
                String page = article == null ? "" : "<html><head><meta charset=\"utf-8\"><title>" + html(article.get("title"))
                        + "</title></head><body><h1>" + html(article.get("title")) + "</h1><p>" + html(article.get("author")) + " "
                        + html(article.get("inputtime")) + "</p><p>" + html(article.get("content")) + "</p></body></html>";
                send(exchange, article == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (uploads.containsKey(path)) {
                send(exchange, 200, "image/jpeg", uploads.get(path));
            } else if (path.startsWith("/Public/")) {
                send(exchange, 200, "image/png", image(path.hashCode()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> answer(String action, Map<String, String> form, String host) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String mobile = form.get("mobile"), userid = form.get("userid");
        switch (action) {
            case "Person/sendregverifycode":
                return missing(form, "mobile") ? code(303) : userIdByMobile.containsKey(mobile) ? code(305) : sendCode(regCodes, mobile);
            case "Person/sendfgdverifycode":
                return missing(form, "mobile") ? code(303) : !userIdByMobile.containsKey(mobile) ? code(305) : sendCode(fgdCodes, mobile);
            case "Person/register":
                if (missing(form, "mobile", "password", "regverifycode")) {
                    return code(303);
                }
                if (userIdByMobile.containsKey(mobile)) {
                    return code(305);
                }
                if (!form.get("regverifycode").equals(regCodes.get(mobile))) {
                    return code(304);
                }
                regCodes.remove(mobile);
                userid = String.valueOf(users.size() + 1);
                Map<String, String> user = new LinkedHashMap<>();
                user.put("face", DEFAULT_FACE);
                user.put("username", mobile);
                user.put("sex", "男");
                user.put("mobile", mobile);
                user.put("identity", "2");
                for (String field : new String[]{"address_sheng", "address_shi", "address_xian", "address_xiang", "address_cun", "jobstarttime"}) {
                    user.put(field, "未填写");
                }
                user.put("describe", "");
                users.put(userid, user);
                userIdByMobile.put(mobile, userid);
                passwords.put(userid, form.get("password"));
                return withUserid(userid);
            case "Person/forgotpwd":
                if (missing(form, "mobile", "password", "fgdverifycode")) {
                    return code(303);
                }
                if (!userIdByMobile.containsKey(mobile)) {
                    return code(306);
                }
                if (!form.get("fgdverifycode").equals(fgdCodes.get(mobile))) {
                    return code(304);
                }
                fgdCodes.remove(mobile);
                passwords.put(userIdByMobile.get(mobile), form.get("password"));
                return withUserid(userIdByMobile.get(mobile));
            case "Person/login":
                if (missing(form, "mobile", "password")) {
                    return code(303);
                }
                if (!userIdByMobile.containsKey(mobile)) {
                    return code(306);
                }
                userid = userIdByMobile.get(mobile);
                return passwords.get(userid).equals(form.get("password")) ? withUserid(userid) : code(404);
            case "Person/index":
                if (missing(form, "userid")) {
                    return code(303);
                }
                if (!users.containsKey(userid)) {
                    return code(306);
                }
                reply.put("code", 200);
                reply.put("res", users.get(userid));
                return reply;
            case "Person/modify":
                if (missing(form, "userid")) {
                    return code(303);
                }
                if (!users.containsKey(userid)) {
                    return code(306);
                }
                for (Map.Entry<String, String> field : form.entrySet()) {
                    if (users.get(userid).containsKey(field.getKey())) {
                        users.get(userid).put(field.getKey(), field.getValue());
                    }
                }
                if (form.containsKey("sex")) {
                    users.get(userid).put("sex", form.get("sex").equals("2") ? "女" : "男");
                }
                return code(200);
            case "Person/uploadface":
                if (missing(form, "file", "userid")) {
                    return code(303);
                }
                byte[] file = form.get("file").getBytes(StandardCharsets.ISO_8859_1);
                if (!isAvatar(file)) {
                    return code(404);
                }
                String image = "/uploads/" + userid + "-" + (uploads.size() + 1) + ".jpg";
                uploads.put(image, file);
                reply.put("code", 200);
                reply.put("face", host + image);
                return reply;
            case "News/lists":
            case "News/searcharticle":
                return newsPage(form, host);
            case "News/detailurl":
                Map<String, String> article = article(form.get("id"));
                if (article == null) {
                    return code(404);
                }
                String id = article.get("id");
                reply.put("code", 200);
                reply.put("id", id);
                reply.put("url", host + "/article/" + id);
                reply.put("url1", host + "/share/" + id);
                reply.put("title", article.get("title"));
                reply.put("description", article.get("description"));
                reply.put("zan_number", likes(id).size());
                reply.put("comment_number", articleComments.getOrDefault(id, 0));
                reply.put("share_number", 0);
                reply.put("zan_state", likes(id).contains(userid) ? 1 : 0);
                return reply;
            case "News/zan":
                if (missing(form, "articleid", "userid")) {
                    return code(303);
                }
                if (article(form.get("articleid")) == null) {
                    return code(404);
                }
                if (!likes(form.get("articleid")).remove(userid)) {
                    likes(form.get("articleid")).add(userid);
                }
                return code(200);
            case "News/comment":
                if (missing(form, "articleid", "userid", "content")) {
                    return code(303);
                }
                if (article(form.get("articleid")) == null) {
                    return code(404);
                }
                articleComments.merge(form.get("articleid"), 1, Integer::sum);
                return code(200);
            case "Dynamic/publishdynamic":
                if (missing(form, "userid", "content") || !users.containsKey(userid)) {
                    return code(303);
                }
                Map<String, Object> post = new LinkedHashMap<>();
                post.put("id", String.valueOf(posts.size() + 1));
                post.put("userid", userid);
                post.put("addtime", now());
                post.put("content", form.get("content"));
                post.put("likes", new HashSet<String>());
                post.put("comments", new ArrayList<Map<String, String>>());
                posts.add(0, post);
                return code(200);
            case "Dynamic/lists":
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> p : page(posts, form.get("page"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    Map<String, String> author = users.get((String) p.get("userid"));
                    row.put("id", p.get("id"));
                    row.put("username", author.get("username"));
                    row.put("face", author.get("face"));
                    row.put("addtime", p.get("addtime"));
                    row.put("content", p.get("content"));
                    row.put("zannumber", postLikes(p).size());
                    row.put("commentnumber", comments(p).size());
                    row.put("zan_state", postLikes(p).contains(userid) ? 1 : 0);
                    row.put("comment", json(comments(p)));
                    rows.add(row);
                }
                reply.put("code", 200);
                if (!rows.isEmpty()) {
                    reply.put("lists", rows);
                }
                return reply;
            case "Dynamic/zan":
                if (missing(form, "did", "userid")) {
                    return code(303);
                }
                Map<String, Object> liked = post(form.get("did"));
                if (liked == null) {
                    return code(404);
                }
                if (!postLikes(liked).remove(userid)) {
                    postLikes(liked).add(userid);
                }
                return code(200);
            case "Dynamic/comment":
                if (missing(form, "did", "userid", "content") || !users.containsKey(userid)) {
                    return code(303);
                }
                Map<String, Object> commented = post(form.get("did"));
                if (commented == null) {
                    return code(404);
                }
                Map<String, String> comment = new LinkedHashMap<>();
                comment.put("username", users.get(userid).get("username"));
                comment.put("content", form.get("content"));
                comment.put("addtime", now());
                comments(commented).add(0, comment);
                return code(200);
            case "Dynamic/commentmore":
                Map<String, Object> shown = post(form.get("did"));
                reply.put("code", 200);
                reply.put("lists", shown == null ? Collections.emptyList() : comments(shown));
                return reply;
            default:
                return code(404);
        }
    }

    private Map<String, Object> newsPage(Map<String, String> form, String host) {
        List<String> catids = List.of(form.getOrDefault("catid", "").split(","));
        String key = form.getOrDefault("key", "");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> article : articles) {
            if (catids.contains(article.get("catid")) && article.get("title").contains(key)) {
                Map<String, String> row = new LinkedHashMap<>();
                for (String column : new String[]{"id", "title", "description", "author", "inputtime"}) {
                    row.put(column, article.get(column));
                }
                row.put("thumb", article.get("thumb").startsWith("/") ? host + article.get("thumb") : article.get("thumb"));
                found.add(row);
            }
        }
        Map<String, Object> reply = code(200);
        List<Map<String, String>> rows = page(found, form.get("page"));
        reply.put("lists", rows.isEmpty() ? "" : rows);
        return reply;
    }

    private static <T> List<T> page(List<T> all, String page) {
        int from = (Math.max(1, page == null ? 1 : Integer.parseInt(page)) - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private Map<String, Object> sendCode(Map<String, String> codes, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        log.println("code for " + mobile + ": " + code);
        return code(200);
    }

    private Map<String, String> article(String id) {
        for (Map<String, String> article : articles) {
            if (article.get("id").equals(id)) {
                return article;
            }
        }
        return null;
    }

    private Set<String> likes(String articleId) {
        return articleLikes.computeIfAbsent(articleId, k -> new HashSet<>());
    }

    private Map<String, Object> post(String id) {
        for (Map<String, Object> post : posts) {
            if (post.get("id").equals(id)) {
                return post;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> postLikes(Map<String, Object> post) {
        return (Set<String>) post.get("likes");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> comments(Map<String, Object> post) {
        return (List<Map<String, String>>) post.get("comments");
    }

    private static boolean missing(Map<String, String> form, String... names) {
        for (String name : names) {
            if (form.get(name) == null || form.get(name).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> code(int code) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        return reply;
    }

    private static Map<String, Object> withUserid(String userid) {
        Map<String, Object> reply = code(200);
        reply.put("userid", userid);
        return reply;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * The fields of a form-urlencoded or multipart/form-data body; a file's bytes stay as
     * ISO-8859-1 text.
     */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split < 0 || name < 0 || name > split) {
                    continue;
                }
                String value = part.substring(split + 4, part.length() - 2);
                boolean file = part.substring(0, split).contains("filename=");
                form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A 64 by 64 image in one solid colour drawn from seed.
     */
    private static byte[] image(int seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0x404040 | (seed & 0xBFBFBF));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * An image of at most 1024 pixels a side.
     */
    private static boolean isAvatar(byte[] file) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
            return image != null && image.getWidth() <= 1024 && image.getHeight() <= 1024;
        } catch (IOException e) {
            return false;
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
