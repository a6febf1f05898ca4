/*
 * Stands in for the DressUp backend server and the weather service (api.thinkpage.cn), for the start and the tests:
 * an HTTP server on a free loopback port keeping its state in memory, seeded from stubs/backend-data.json.
 */
package com.galvafen.android.dressup.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final Set<String> PRIVATE = Set.of("/front/focus", "/front/fans", "/front/get_collect", "/front/wardrobe", "/front/opinion");
    private static String base;
    private static JSONObject seed;
    private static int lastComment;
    private static final Map<Integer, JSONObject> users = new LinkedHashMap<>(), shows = new LinkedHashMap<>();
    private static final Map<Integer, Set<Integer>> focus = new HashMap<>(), likes = new HashMap<>(), collects = new HashMap<>();
    private static final Map<String, Integer> sessions = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, int[]> sizes = new HashMap<>();
    private static final List<String> opinions = new ArrayList<>();
    private static final Random random = new SecureRandom();

    public static synchronized String start() {
        if (base != null) return base;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8));
            sizes(seed);
            JSONArray a = seed.getJSONArray("users");
            for (int i = 0; i < a.length(); i++) {
                users.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
                focus.put(a.getJSONObject(i).getInt("id"), ids(a.getJSONObject(i).getJSONArray("focus")));
            }
            a = seed.getJSONArray("shows");
            for (int i = 0; i < a.length(); i++) {
                JSONObject s = a.getJSONObject(i);
                shows.put(s.getInt("id"), s);
                likes.put(s.getInt("id"), ids(s.getJSONArray("likes")));
                collects.put(s.getInt("id"), ids(s.getJSONArray("collects")));
                for (int j = 0; j < s.getJSONArray("comments").length(); j++) s.getJSONArray("comments").getJSONObject(j).put("id", ++lastComment);
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://localhost:" + server.getAddress().getPort();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("dressup.url", base);
        System.setProperty("dressup.weather", base);
        System.out.println("BackendServer: " + base);
        return base;
    }

    public static synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    private static class Fail extends RuntimeException {
        final String state, msg;

        Fail(String state, String msg) {
            this.state = state;
            this.msg = msg;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath();
            if (path.equals("/map")) {
                out = png(p);
                type = "image/png";
            } else {
                JSONObject r;
                synchronized (BackendServer.class) {
                    r = answer(path, p, ex);
                }
                out = r == null ? new byte[0] : r.toString().getBytes(StandardCharsets.UTF_8);
                if (r == null) status = 404;
            }
        } catch (Fail f) {
            out = error(f.state, f.msg);
        } catch (IllegalArgumentException e) {
            out = error("10002", null);
        } catch (Exception e) {
            e.printStackTrace();
            out = error("10000", null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static JSONObject answer(String path, Map<String, String> p, HttpExchange ex) throws JSONException {
        JSONObject r = new JSONObject().put("state", "0");
        int me = sessions.getOrDefault(session(ex), 0);
        if ((path.startsWith("/api/") && !path.equals("/api/verify") && !path.equals("/api/resetPassword") || PRIVATE.contains(path)) && me == 0)
            throw new Fail("10001", null);
        switch (path) {
            case "/auth/login":
                for (JSONObject u : users.values())
                    if (u.getString("phone").equals(p.get("phone")) && u.getString("password").equals(p.get("password"))) {
                        String s = UUID.randomUUID().toString();
                        sessions.put(s, u.getInt("id"));
                        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + s + "; Path=/");
                        return r.put("id", u.getInt("id")).put("hx_username", u.getString("hx_username"));
                    }
                throw new Fail("10002", null);
            case "/auth/logout":
                sessions.remove(session(ex));
                return r;
            case "/front/getRegisterCode":
            case "/front/getResetPasswordCode": {
                String phone = p.get("phone");
                boolean register = path.equals("/front/getRegisterCode");
                if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("10002", "手机号码格式错误");
                if ((byPhone(phone) != null) == register) throw new Fail("10002", register ? "该手机号已注册" : "该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("BackendServer: SMS code " + code + " to " + phone);
                return r;
            }
            case "/api/verify":
            case "/api/resetPassword": {
                String phone = p.get("phone"), password = p.get("password");
                boolean register = path.equals("/api/verify");
                JSONObject u = byPhone(phone);
                if (password == null || password.isEmpty() || (u != null) == register || p.get("code") == null || !p.get("code").equals(codes.get(phone)))
                    throw new Fail("10002", null);
                if (register) {
                    int id = Collections.max(users.keySet()) + 1;
                    u = new JSONObject().put("id", id).put("phone", phone).put("nick", "用户" + phone.substring(7))
                            .put("hx_username", "dressup" + id).put("photo", seed.getJSONObject("new_user_photo"));
                    users.put(id, u);
                    focus.put(id, new HashSet<Integer>());
                }
                u.put("password", password);
                return r.put("id", u.getInt("id"));
            }
            case "/api/change_password": {
                JSONObject u = users.get(me);
                if (!u.getString("password").equals(p.get("old_password")) || p.get("new_password") == null || p.get("new_password").isEmpty())
                    throw new Fail("10002", null);
                u.put("password", p.get("new_password"));
                return r;
            }
            case "/front/main":
                return r.put("top", banners("top")).put("bottom", banners("bottom"));
            case "/front/show": {
                List<JSONObject> all = new ArrayList<>(shows.values());
                all.sort(Comparator.comparingInt((JSONObject s) -> -likes.get(s.optInt("id")).size()).thenComparingLong(s -> -s.optLong("in_time")));
                return r.put("show", page(all, p, me));
            }
            case "/front/show_detail": {
                JSONObject s = show(p.get("show_id")), u = users.get(s.getInt("user_id"));
                int limit = Integer.parseInt(p.get("limit"));
                s.put("read", s.getInt("read") + 1);
                JSONArray all = s.getJSONArray("comments"), comments = new JSONArray();
                for (int i = 0; i < all.length() && i < limit; i++) {
                    JSONObject c = all.getJSONObject(i);
                    int reply = c.optInt("reply_user_id");
                    comments.put(new JSONObject().put("id", c.getInt("id")).put("value", c.getString("value"))
                            .put("user_id", c.getInt("user_id")).put("user_nick", users.get(c.getInt("user_id")).getString("nick"))
                            .put("reply_user_id", reply == 0 ? JSONObject.NULL : reply)
                            .put("reply_user_nick", reply == 0 ? JSONObject.NULL : users.get(reply).getString("nick")));
                }
                return r.put("detail", item(s, me).put("in_time", s.getLong("in_time")).put("user_id", u.getInt("id"))
                        .put("user_nick", u.getString("nick")).put("user_photo", u.get("photo"))
                        .put("collect", collects.get(s.getInt("id")).contains(me)).put("comments", comments).put("pointShows", s.get("pointShows")));
            }
            case "/api/like":
            case "/api/not_like":
            case "/api/collect":
            case "/api/not_collect": {
                Set<Integer> set = (path.endsWith("like") ? likes : collects).get(show(p.get("show_id")).getInt("id"));
                if (path.startsWith("/api/not_")) set.remove(me);
                else set.add(me);
                return r;
            }
            case "/api/comment": {
                JSONObject s = show(p.get("show_id"));
                if (p.get("value") == null || p.get("value").trim().isEmpty()) throw new Fail("10002", null);
                JSONObject c = new JSONObject().put("value", p.get("value")).put("user_id", me);
                if (p.containsKey("reply_user_id")) c.put("reply_user_id", user(p.get("reply_user_id")).getInt("id"));
                s.getJSONArray("comments").put(c.put("id", ++lastComment));
                return r;
            }
            case "/front/get_collect": {
                JSONArray a = new JSONArray();
                for (JSONObject s : shows.values())
                    if (collects.get(s.getInt("id")).contains(me)) a.put(new JSONObject().put("id", s.getInt("id")).put("photo", s.get("photo")));
                return r.put("show", a);
            }
            case "/front/user_index_page": {
                JSONObject u = user(p.get("user_id"));
                int id = u.getInt("id"), fans = 0;
                for (Set<Integer> f : focus.values()) if (f.contains(id)) fans++;
                return r.put("nick", u.getString("nick")).put("photo", u.get("photo")).put("focus", focus.get(id).size())
                        .put("fans", fans).put("show", page(showsOf(id), p, me));
            }
            case "/front/focus":
            case "/front/fans": {
                JSONArray a = new JSONArray();
                for (JSONObject u : users.values()) {
                    int id = u.getInt("id");
                    if (path.equals("/front/focus") ? focus.get(me).contains(id) : focus.get(id).contains(me))
                        a.put(new JSONObject().put("id", id).put("nick", u.getString("nick")).put("photo", u.get("photo"))
                                .put("focus", String.valueOf(focus.get(me).contains(id))));
                }
                return r.put("focus", a);
            }
            case "/api/focus":
            case "/api/not_focus": {
                int id = user(p.get("user_id")).getInt("id");
                if (id == me) throw new Fail("10002", null);
                if (path.equals("/api/focus")) focus.get(me).add(id);
                else focus.get(me).remove(id);
                return r;
            }
            case "/front/wardrobe": {
                JSONArray a = new JSONArray();
                for (JSONObject s : showsOf(me))
                    a.put(new JSONObject().put("id", s.getInt("id")).put("season", s.getString("season")).put("photo", s.get("photo"))
                            .put("pointShows", s.get("pointShows")));
                return r.put("wardrobe", a);
            }
            case "/api/season":
            case "/api/resetPoint": {
                JSONObject s = show(p.get("show_photo_id"));
                if (s.getInt("user_id") != me) throw new Fail("10002", null);
                if (path.equals("/api/season")) {
                    if (p.get("season") == null || p.get("season").isEmpty()) throw new Fail("10002", null);
                    s.put("season", p.get("season"));
                    return r;
                }
                JSONArray tags = new JSONArray();
                for (int i = 0; p.containsKey("list[" + i + "].x"); i++) {
                    String k = "list[" + i + "].";
                    tags.put(new JSONObject().put("x", Double.parseDouble(p.get(k + "x"))).put("y", Double.parseDouble(p.get(k + "y")))
                            .put("name", p.get(k + "name")).put("url", p.get(k + "url")));
                }
                s.put("pointShows", tags);
                return r;
            }
            case "/front/brands":
                return r.put("brands", seed.getJSONArray("brands"));
            case "/front/other":
                return r.put("website", seed.getJSONArray("website"));
            case "/front/opinion":
                if (p.get("text") == null || p.get("text").trim().isEmpty()) throw new Fail("10002", null);
                opinions.add(me + ": " + p.get("text"));
                return r;
            case "/front/getUserByHuanxin":
                for (JSONObject u : users.values())
                    if (u.getString("hx_username").equals(p.get("hx_username")))
                        return r.put("data", new JSONObject().put("userinfo", new JSONObject().put("nick", u.getString("nick")).put("photo", u.get("photo"))));
                throw new Fail("10002", null);
            case "/v3/weather/now.json": {
                // Only location is read. The key parameter that the thinkpage weather service
                // requires is ignored here, so a request without a valid key still gets an answer.
                JSONObject w = seed.getJSONObject("weather").optJSONObject(String.valueOf(p.get("location")));
                return w == null ? null : new JSONObject().put("results", new JSONArray().put(new JSONObject().put("now", w)));
            }
        }
        return null;
    }

    private static JSONObject item(JSONObject s, int me) throws JSONException {
        int id = s.getInt("id");
        return new JSONObject().put("id", id).put("photo", s.get("photo")).put("read", s.getInt("read")).put("like", likes.get(id).size())
                .put("comment", s.getJSONArray("comments").length()).put("_like", likes.get(id).contains(me));
    }

    private static JSONArray page(List<JSONObject> list, Map<String, String> p, int me) throws JSONException {
        int page = Integer.parseInt(p.get("page")), rows = Integer.parseInt(p.get("rows"));
        if (page < 1 || rows < 0) throw new Fail("10002", null);
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * rows; i < Math.min(page * rows, list.size()); i++) a.put(item(list.get(i), me));
        return a;
    }

    private static JSONArray banners(String key) throws JSONException {
        JSONArray a = new JSONArray(), entries = seed.getJSONArray(key);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            a.put(new JSONObject().put("show_id", e.optInt("show_id")).put("url", e.optString("url")).put("type", e.getString("type"))
                    .put("photo", e.has("photo") ? e.get("photo") : shows.get(e.getInt("show_id")).get("photo")));
        }
        return a;
    }

    private static List<JSONObject> showsOf(int user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : shows.values()) if (s.optInt("user_id") == user) list.add(s);
        list.sort(Comparator.comparingLong(s -> -s.optLong("in_time")));
        return list;
    }

    private static JSONObject show(String id) {
        JSONObject s = shows.get(Integer.parseInt(id));
        if (s == null) throw new Fail("10002", null);
        return s;
    }

    private static JSONObject user(String id) {
        JSONObject u = users.get(Integer.parseInt(id));
        if (u == null) throw new Fail("10002", null);
        return u;
    }

    private static JSONObject byPhone(String phone) throws JSONException {
        for (JSONObject u : users.values()) if (u.getString("phone").equals(phone)) return u;
        return null;
    }

    private static Set<Integer> ids(JSONArray a) throws JSONException {
        Set<Integer> set = new LinkedHashSet<>();
        for (int i = 0; i < a.length(); i++) set.add(a.getInt(i));
        return set;
    }

    // remembers the size of every seeded photo, the default size of /map
    private static void sizes(Object o) throws JSONException {
        if (o instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) o).length(); i++) sizes(((JSONArray) o).get(i));
        if (!(o instanceof JSONObject)) return;
        JSONObject j = (JSONObject) o;
        if (j.has("url") && j.has("width")) sizes.put(j.getString("url"), new int[]{j.getInt("width"), j.getInt("height")});
        for (Iterator<String> k = j.keys(); k.hasNext(); ) sizes(j.get(k.next()));
    }

    private static byte[] png(Map<String, String> p) throws IOException {
        int[] size = sizes.getOrDefault(p.get("photo"), new int[]{100, 100});
        BufferedImage image = new BufferedImage(p.containsKey("width") ? Integer.parseInt(p.get("width")) : size[0],
                p.containsKey("height") ? Integer.parseInt(p.get("height")) : size[1], BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), String.valueOf(p.get("photo")).hashCode() | 0x808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String cookie : header.split(";"))
                if (cookie.trim().startsWith("SESSION=")) return cookie.trim().substring(8);
        return null;
    }

    private static byte[] error(String state, String msg) {
        return ("{\"state\":\"" + state + "\"" + (msg == null ? "" : ",\"msg\":" + JSONObject.quote(msg)) + "}").getBytes(StandardCharsets.UTF_8);
    }
}
