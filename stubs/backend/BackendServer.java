package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own server (the main API and the tools/pay API), Qiniu's upload server and
 * the image hosts, none of which can be reached: an HTTP server on 127.0.0.1 (plain Java sockets and
 * Gson, no Android classes) that answers every path the app's API interfaces name.
 * The catalogue (themes, templates, materials, campaigns, goods, hot words, the home notice, seed
 * users) is read from the JSON files in the data directory, where "{server}" stands for this
 * server's base URL and GET /files/NAME serves the data directory's files/NAME. What the app sends
 * (logins, profile edits, follows, praise, comments, posts, votes, joins, uploads, albums, orders)
 * is kept in memory, so later reads return it. The app's requests carry no credential, so the user
 * of a request is its "u" field when it has one, else the user who logged in last. Success is
 * busCode "0"; a refusal is another busCode with a busMsg (reCode/reMsg in the tools envelope).
 */
public class BackendServer {

    private static final String BAD_FIELD = "1";
    private static final String NO_LOGIN = "2";
    private static final String NOT_FOUND = "3";
    private static final String CONFLICT = "4";

    /** A refusal, answered as busCode/busMsg. */
    private static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An HTTP answer. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] data;

        Reply(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    private ServerSocket socket;
    private String base;
    private File filesDir;
    private final byte[] tokenKey = new byte[20];
    private final SecureRandom random = new SecureRandom();

    private JsonObject templates, materials, themes, community, campaigns, catalog;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private String session;
    private long nextUser = 10001;
    private long nextId = 1;
    private final Map<String, JsonObject> moulds = new LinkedHashMap<>();
    private final Map<String, JsonObject> sets = new LinkedHashMap<>();
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> joins = new ArrayList<>();
    private final List<JsonObject> recoms = new ArrayList<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** Relations as "kind|target|user": care (theme), follow (user), praise (mould), dpraise (post), vote. */
    private final Set<String> marks = new HashSet<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

    /** Starts on an ephemeral port and returns the base URL, "http://127.0.0.1:PORT/". */
    public String start(File dataDir) throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        filesDir = new File(dataDir, "files").getCanonicalFile();
        random.nextBytes(tokenKey);
        templates = load(dataDir, "templates.json");
        materials = load(dataDir, "materials.json");
        themes = load(dataDir, "themes.json");
        community = load(dataDir, "community.json");
        campaigns = load(dataDir, "campaigns.json");
        catalog = load(dataDir, "catalog.json");
        for (JsonObject m : list(templates, "moulds")) {
            int photos = 0;
            for (JsonObject item : list(m.getAsJsonObject("content"), "data")) {
                photos += "photo".equals(s(item, "type")) ? 1 : 0;
            }
            m.addProperty("photos", photos);
            m.addProperty("content", m.get("content").toString());
            m.addProperty("userid", "");
            moulds.put(s(m, "mid"), m);
        }
        for (JsonObject u : list(catalog, "users")) {
            addUser(u);
        }
        daemon(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    daemon(() -> serve(client));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return base;
    }

    private JsonObject load(File dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{server}", base)).getAsJsonObject();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        t.start();
    }

    /**
     * One HTTP/1.1 exchange per connection (answered with Connection: close). A plain socket rather
     * than com.sun.net.httpserver, because that one refuses request paths starting with "//", which
     * the app sends for LEKU_REFERER + "/" + key.
     */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    body.write(readN(in, n));
                }
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
            } else if (headers.containsKey("content-length")) {
                body.write(readN(in, Integer.parseInt(headers.get("content-length"))));
            }
            String path = URLDecoder.decode(line[1].split("\\?")[0].replace("+", "%2B"), "UTF-8").replaceAll("^/+", "");
            Reply r;
            synchronized (this) {
                r = handle(line[0], path, headers, body.toByteArray());
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + r.status + " " + (r.status == 200 ? "OK" : "Error") + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.data.length + "\r\nX-Reqid: " + Long.toHexString(random.nextLong())
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.data);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Reply handle(String method, String path, Map<String, String> headers, byte[] body) {
        try {
            String type = String.valueOf(headers.get("content-type"));
            if ("GET".equals(method)) {
                return path.equals("memcenter/notice.do") ? json(200, notice()) : serveFile(path);
            } else if (path.isEmpty() && type.startsWith("multipart/form-data")) {
                return formUpload(multipart(body, type));
            } else if (path.matches("(mkblk|bput|mkfile)/.*")) {
                return resumeUpload(String.valueOf(headers.get("authorization")), path, body);
            }
            Map<String, String> p = type.startsWith("application/json") ? jsonParams(body) : formParams(body);
            boolean tools = path.startsWith("pay/");
            JsonObject out;
            try {
                out = api(path, p);
                if (tools && out != null) {
                    out.addProperty("reCode", "0");
                    out.addProperty("reMsg", "");
                }
            } catch (Refusal r) {
                out = tools ? o("reCode", r.code, "reMsg", r.getMessage()) : o("busCode", r.code, "busMsg", r.getMessage());
            }
            return out == null ? json(404, o("error", "no such path")) : json(200, out);
        } catch (Exception e) {
            e.printStackTrace();
            return json(500, o("error", e.toString()));
        }
    }

    // ---- the API paths ----

    private JsonObject api(String path, Map<String, String> p) {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        switch (path) {
            // usercenter UserService
            case "memcenter/mobile_register.do": {
                String mobile = need(p, "mobile"), psw = need(p, "psw");
                if (find("mobile", mobile) != null) {
                    throw new Refusal(CONFLICT, "手机号已注册");
                }
                JsonObject u = addUser(o("mobile", mobile, "psw", psw, "userName", mobile, "userImg", "", "sex", ""));
                return login(u);
            }
            case "memcenter/mobile_login.do": {
                String mobile = need(p, "mobile"), psw = need(p, "psw");
                JsonObject u = find("mobile", mobile);
                if (u == null) {
                    u = addUser(o("mobile", mobile, "psw", psw, "userName", mobile, "userImg", "", "sex", ""));
                } else if (!psw.equals(s(u, "psw"))) {
                    throw new Refusal(BAD_FIELD, "密码错误");
                }
                return login(u);
            }
            case "memcenter/third_login.do": {
                String tfr = p(p, "tfr"), tcode = need(p, "tcode");
                for (JsonObject u : users.values()) {
                    if (tfr.equals(s(u, "tfr")) && tcode.equals(s(u, "tcode"))) {
                        return login(u);
                    }
                }
                return login(addUser(o("tfr", tfr, "tcode", tcode, "ucode", p(p, "ucode"), "userName", p(p, "uname"),
                        "userImg", p(p, "uimg"), "sex", p(p, "sex"))));
            }
            case "memcenter/reset_psw.do": {
                JsonObject u = find("mobile", need(p, "mobile"));
                if (u == null) {
                    throw new Refusal(NOT_FOUND, "账号不存在");
                }
                u.addProperty("psw", need(p, "psw"));
                return ok();
            }
            case "memcenter/valid_msg.do":
                need(p, "mobile");
                return ok();
            case "memcenter/mem_base.do":
                return ok("mem", memBase(user(p(p, "qyu").isEmpty() ? me(p).get("userId").getAsString() : p.get("qyu"))));
            case "memcenter/mem_care.do": {
                JsonObject u = me(p), target = user(need(p, "qyu"));
                mark(!"1".equals(p.get("status")), "follow", s(target, "userId"), s(u, "userId"));
                return ok("mem", memBase(target));
            }
            case "memcenter/ed_mem_sign.do":
                me(p).addProperty("userSign", p(p, "memsign"));
                return ok();
            case "memcenter/ed_mem_nick.do": {
                JsonObject u = me(p);
                u.addProperty("userName", need(p, "memname"));
                return ok();
            }
            case "memcenter/ed_mem_sex.do": {
                JsonObject u = me(p);
                if (!need(p, "sex").matches("[MF]")) {
                    throw new Refusal(BAD_FIELD, "性别只能是 M 或 F");
                }
                u.addProperty("sex", p.get("sex"));
                return ok();
            }
            case "memcenter/ed_mem_img.do": {
                JsonObject u = me(p);
                u.addProperty("userImg", need(p, "memimg"));
                return ok();
            }
            case "memcenter/token.do":
                return ok("token", token());
            case "memcenter/behave.do":
                need(p, "btype");
                clicks.merge("behave|" + p.get("btype") + "|" + p(p, "bid"), 1, Integer::sum);
                return ok();
            case "community/my_comm_list.do": {
                String uid = s(me(p), "userId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : newest(comments, c -> uid.equals(s(c, "userid")))) {
                    JsonObject post = posts.get(s(c, "code"));
                    out.add(o("cid", s(c, "cid"), "reid", s(c, "code"), "retp", s(c, "type"), "content", s(c, "content"),
                            "addTime", c.get("addtime"), "rePic", post == null ? "" : s(post, "img").split(";")[0],
                            "reTitle", post == null ? "" : s(post, "content"),
                            "reAuthor", post == null ? "" : s(users.getOrDefault(s(post, "userid"), new JsonObject()), "userName")));
                }
                return ok("commList", page(out, p));
            }
            case "memcenter/share/nid.do": {
                JsonObject u = me(p);
                if (u.has("nid")) {
                    return o("busCode", "201", "busMsg", "邀请码已存在", "nid", s(u, "nid"));
                }
                u.addProperty("nid", s(u, "userId") + Long.toString(random.nextInt(1 << 20), 36));
                return ok("nid", s(u, "nid"));
            }
            case "memcenter/share/aid.do": {
                JsonObject u = me(p), from = find("nid", need(p, "nid"));
                if (from == null || from == u) {
                    throw new Refusal(NOT_FOUND, "邀请码无效");
                }
                if (u.has("invitedBy")) {
                    throw new Refusal(CONFLICT, "已填写过邀请码");
                }
                u.addProperty("invitedBy", s(from, "userId"));
                return ok();
            }
            // PPSServiceApi
            case "pps/home_theme.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject t : list(themes, "themes")) {
                    out.add(o("thid", s(t, "thid"), "img", s(t, "img"), "albumType", s(t, "albumType"), "addTime", t.get("addTime")));
                }
                return ok("themeList", arr(out));
            }
            case "pps/mould_cate.do":
                return ok("cateList", templates.get("cates"));
            case "pps/mould_list.do": {
                String cid = p(p, "cid");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : moulds.values()) {
                    if (s(m, "userid").isEmpty() && (cid.isEmpty() || cid.equals(s(m, "cid")))) {
                        out.add(withContent(m));
                    }
                }
                return ok("mouldList", page(out, p));
            }
            case "pps/my_mould_list.do": {
                String uid = s(me(p), "userId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : newest(moulds.values(), m -> uid.equals(s(m, "userid")))) {
                    out.add(withContent(m));
                }
                return ok("mouldList", page(out, p));
            }
            case "pps/mould_content.do": {
                JsonObject m = mould(need(p, "mid"));
                return ok("content", s(m, "content"), "rate", s(m, "rate"));
            }
            case "pps/kuaisu_mould.do": {
                String num = need(p, "num");
                List<JsonObject> out = new ArrayList<>();
                String content = null;
                for (JsonObject m : moulds.values()) {
                    if (s(m, "userid").isEmpty() && num.equals(s(m, "photos"))) {
                        out.add(o("mid", s(m, "mid"), "rate", s(m, "rate")));
                        content = content == null ? s(m, "content") : content;
                    }
                }
                return ok("mouldList", arr(out), "content", content);
            }
            case "pps/mould_upload.do": {
                String uid = s(me(p), "userId"), img = need(p, "img"), content = need(p, "content");
                JsonObject set = p(p, "setid").isEmpty() ? defaultSet(uid) : ownSet(uid, p.get("setid"));
                JsonObject m = moulds.get(p(p, "mid"));
                if (m == null || !uid.equals(s(m, "userid"))) {
                    m = o("mid", "u" + nextId++, "userid", uid, "addtime", Long.parseLong(now), "cid", "", "tips", "", "type", "");
                    moulds.put(s(m, "mid"), m);
                }
                m.addProperty("img", img);
                m.addProperty("thumb", img);
                m.addProperty("rate", p(p, "rate"));
                m.addProperty("content", content);
                m.addProperty("desc", p(p, "desc"));
                m.addProperty("setid", s(set, "setid"));
                return ok("mid", s(m, "mid"));
            }
            case "pps/mould_del.do":
                moulds.remove(s(ownMould(s(me(p), "userId"), need(p, "mid")), "mid"));
                return ok();
            case "pps/paster_cate.do":
                return ok("cateList", materials.get("stickerCates"));
            case "pps/paster_list.do":
                return ok("pastList", page(filter(list(materials, "stickers"), "cid", p(p, "cid")), p));
            case "pps/bg_cate.do":
                return ok("cateList", materials.get("bgCates"));
            case "pps/bg_list.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject b : filter(list(materials, "bgs"), "cid", p(p, "cid"))) {
                    if (s(b, "rate").isEmpty() || p(p, "rate").isEmpty() || s(b, "rate").equals(p.get("rate"))) {
                        out.add(b);
                    }
                }
                return ok("bgList", page(out, p));
            }
            case "pps/font_list.do": {
                String type = p(p, "type");
                return ok("fontList", page(filter(list(materials, "fonts"), "type", "all".equals(type) ? "" : type), p));
            }
            case "pps/font_load.do": {
                List<JsonObject> found = filter(list(materials, "fonts"), "fid", need(p, "fid"));
                if (found.isEmpty()) {
                    throw new Refusal(NOT_FOUND, "字体不存在");
                }
                return ok("load", s(found.get(0), "load"));
            }
            case "pps/lace_list.do":
                return ok("laceList", page(list(materials, "laces"), p));
            case "pps/tape_list.do":
                return ok("tapeList", page(list(materials, "tapes"), p));
            // Only the tests call this (the app names no such path): no payment ever makes a VIP.
            case "stub/vip.do":
                user(need(p, "u")).addProperty("isVip", true);
                return ok();
            case "memcenter/logoff.do": {
                String uid = s(me(p), "userId");
                users.remove(uid);
                session = null;
                Predicate<JsonObject> owned = x -> uid.equals(s(x, "userid"));
                moulds.values().removeIf(owned);
                sets.values().removeIf(owned);
                posts.values().removeIf(owned);
                return ok();
            }
            // SpecialApi
            case "pps/set_list.do": {
                String owner = s(user(need(p, "queryuser")), "userId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject set : sets.values()) {
                    if (owner.equals(s(set, "userid")) && (owner.equals(session) || "1".equals(s(set, "ispublic")))) {
                        out.add(setItem(set));
                    }
                }
                return ok("setList", arr(out));
            }
            case "pps/set_mould_list.do": {
                JsonObject set = sets.get(need(p, "setid"));
                if (set == null || !"1".equals(s(set, "ispublic")) && !s(set, "userid").equals(session)) {
                    throw new Refusal(NOT_FOUND, "专辑不存在或未公开");
                }
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : newest(moulds.values(), m -> s(set, "setid").equals(s(m, "setid")))) {
                    out.add(mouldItem(m));
                }
                return ok("mouldList", page(out, p));
            }
            case "pps/set_trans.do": {
                String uid = s(me(p), "userId");
                JsonObject from = ownSet(uid, need(p, "setid")), to = ownSet(uid, need(p, "transid"));
                JsonObject m = ownMould(uid, need(p, "mouldid"));
                if (!s(from, "setid").equals(s(m, "setid"))) {
                    throw new Refusal(NOT_FOUND, "作品不在该专辑");
                }
                m.addProperty("setid", s(to, "setid"));
                return ok();
            }
            case "pps/set_del.do": {
                String uid = s(me(p), "userId");
                JsonObject set = ownSet(uid, need(p, "setid"));
                if ("1".equals(s(set, "isdefault"))) {
                    throw new Refusal(CONFLICT, "默认专辑不能删除");
                }
                JsonObject def = defaultSet(uid);
                for (JsonObject m : moulds.values()) {
                    if (s(set, "setid").equals(s(m, "setid"))) {
                        m.addProperty("setid", s(def, "setid"));
                    }
                }
                sets.remove(s(set, "setid"));
                return ok();
            }
            case "pps/set_add.do": {
                String uid = s(me(p), "userId");
                JsonObject set = o("setid", "s" + nextId++, "userid", uid, "setname", need(p, "setname"),
                        "ispublic", "0".equals(p.get("setattr")) ? "0" : "1", "isdefault", "0", "covermid", "");
                sets.put(s(set, "setid"), set);
                return ok("setid", s(set, "setid"));
            }
            case "pps/set_edit.do": {
                String uid = s(me(p), "userId");
                JsonObject set = ownSet(uid, need(p, "setid"));
                if (!p(p, "mouldid").isEmpty() && !s(set, "setid").equals(s(ownMould(uid, p.get("mouldid")), "setid"))) {
                    throw new Refusal(NOT_FOUND, "封面不在该专辑");
                }
                set.addProperty("setname", need(p, "setname"));
                set.addProperty("ispublic", "0".equals(p.get("setattr")) ? "0" : "1");
                if (!p(p, "mouldid").isEmpty()) {
                    set.addProperty("covermid", p.get("mouldid"));
                }
                return ok();
            }
            // TemplateApi
            case "pps/mould_lib.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : newest(moulds.values(), m -> !s(m, "userid").isEmpty() && isPublic(m))) {
                    out.add(mouldItem(m));
                }
                return ok("mouldList", page(out, p));
            }
            case "pps/mould_praise.do": {
                String uid = s(me(p), "userId");
                mark(!"1".equals(p.get("status")), "praise", s(mould(need(p, "mouldid")), "mid"), uid);
                return ok();
            }
            // ThemeApi
            case "pps/theme_detail.do": {
                JsonObject t = homeTheme(need(p, "themeid"));
                int clicks = this.clicks.merge("theme|" + s(t, "thid"), 1, Integer::sum);
                return ok("theme", themeItem(t, clicks));
            }
            case "pps/theme_res_list.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject r : list(homeTheme(need(p, "themeid")), "res")) {
                    JsonObject m = moulds.get(s(r, "mid"));
                    List<JsonObject> sticker = filter(list(materials, "stickers"), "pid", s(r, "pid"));
                    if (m != null) {
                        out.add(o("mid", s(m, "mid"), "img", s(m, "img"), "rate", s(m, "rate"), "tips", s(m, "tips"),
                                "title", s(m, "desc"), "resId", s(m, "mid"), "resImg", s(m, "img"), "resType", "mould"));
                    } else if (!s(r, "pid").isEmpty() && !sticker.isEmpty()) {
                        JsonObject st = sticker.get(0);
                        out.add(o("mid", "", "img", s(st, "img"), "rate", "", "tips", s(st, "tips"), "title", s(st, "desc"),
                                "resId", s(st, "pid"), "resImg", s(st, "imgCut"), "resType", "paster"));
                    }
                }
                return ok("resList", page(out, p));
            }
            case "pps/album_detail.do": {
                String atype = need(p, "atype");
                JsonObject album = themes.getAsJsonObject("albums").getAsJsonObject(atype);
                if (album == null) {
                    throw new Refusal(NOT_FOUND, "合辑不存在");
                }
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject t : filter(list(themes, "themes"), "albumType", atype)) {
                    out.add(themeItem(t, clicks.getOrDefault("theme|" + s(t, "thid"), 0)));
                }
                return ok("img", s(album, "img"), "desc", s(album, "desc"), "themeList", page(out, p));
            }
            // SearchApi
            case "pps/search_hot.do":
                return ok("hotList", catalog.get("hotWords"));
            case "pps/search.do": {
                String key = need(p, "keyword").toLowerCase();
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : moulds.values()) {
                    if (isPublic(m) && s(m, "desc").toLowerCase().contains(key)) {
                        out.add(o("mid", s(m, "mid"), "img", s(m, "img"), "rate", s(m, "rate"), "tips", s(m, "tips"), "desc", s(m, "desc")));
                    }
                }
                return ok("mouldList", arr(out));
            }
            // CampaignApi
            case "community/camp_list.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : list(campaigns, "campaigns")) {
                    out.add(o("campid", s(c, "campid"), "img", s(c, "img"), "title", s(c, "title"), "starttime", epoch(s(c, "starttime")),
                            "endtime", epoch(s(c, "endtime")) + 86399, "isfinish", finished(c), "istop", c.get("istop")));
                }
                return ok("img", s(campaigns, "img"), "campList", page(out, p));
            }
            case "community/camp_detail.do": {
                JsonObject c = campaign(need(p, "campid"));
                int views = clicks.merge("camp|" + s(c, "campid"), 1, Integer::sum);
                List<JsonObject> works = joined(s(c, "campid"));
                Set<String> people = new HashSet<>();
                works.forEach(j -> people.add(s(j, "userid")));
                return ok("total", works.size(), "campdetail", o("campid", s(c, "campid"), "img", s(c, "img"), "title", s(c, "title"),
                        "sub", s(c, "sub"), "intro", s(c, "intro"), "clicknum", c.get("clicknum").getAsInt() + views,
                        "joinnum", people.size(), "startDate", s(c, "starttime"), "endDate", s(c, "endtime")));
            }
            case "community/camp_mould_list.do": {
                String campid = s(campaign(need(p, "campid")), "campid");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject j : joined(campid)) {
                    JsonObject item = mouldItem(moulds.get(s(j, "mid")));
                    item.addProperty("voteNum", count("vote|" + campid + ":" + s(j, "mid") + "|"));
                    item.addProperty("isvote", marks.contains("vote|" + campid + ":" + s(j, "mid") + "|" + session));
                    item.addProperty("addtime", j.get("addtime").getAsLong());
                    out.add(item);
                }
                Collections.reverse(out);
                if ("hot".equals(p.get("order"))) {
                    out.sort(Comparator.comparingInt((JsonObject x) -> -x.get("voteNum").getAsInt()));
                }
                return ok("mouldList", page(out, p));
            }
            case "community/camp_join.do": {
                String uid = s(me(p), "userId");
                JsonObject c = campaign(need(p, "campid"));
                JsonObject m = ownMould(uid, need(p, "mid"));
                if (finished(c)) {
                    throw new Refusal(CONFLICT, "活动已结束");
                }
                for (JsonObject j : joined(s(c, "campid"))) {
                    if (s(m, "mid").equals(s(j, "mid"))) {
                        throw new Refusal(CONFLICT, "作品已参加该活动");
                    }
                }
                joins.add(o("campid", s(c, "campid"), "mid", s(m, "mid"), "userid", uid, "addtime", Long.parseLong(now)));
                return ok();
            }
            case "community/camp_vote.do": {
                String uid = s(me(p), "userId"), campid = need(p, "campid"), mid = need(p, "mid");
                if (joined(campid).stream().noneMatch(j -> mid.equals(s(j, "mid")))) {
                    throw new Refusal(NOT_FOUND, "作品未参加该活动");
                }
                String key = "vote|" + campid + ":" + mid + "|" + uid;
                if (!"1".equals(p.get("status")) && marks.contains(key)) {
                    throw new Refusal(CONFLICT, "已经投过票了");
                }
                mark(!"1".equals(p.get("status")), "vote", campid + ":" + mid, uid);
                return ok();
            }
            case "community/camp_statics.do":
                clicks.merge("entrance|" + need(p, "entrance"), 1, Integer::sum);
                return ok();
            case "community/mould_recom.do": {
                String uid = s(me(p), "userId");
                JsonObject m = ownMould(uid, need(p, "mid"));
                if (recoms.stream().anyMatch(r -> s(m, "mid").equals(s(r, "mid")))) {
                    throw new Refusal(CONFLICT, "作品已投稿");
                }
                recoms.add(o("mid", s(m, "mid"), "addtime", Long.parseLong(now)));
                return ok();
            }
            case "community/past_include.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject r : newest(recoms, r -> moulds.containsKey(s(r, "mid")))) {
                    out.add(mouldItem(moulds.get(s(r, "mid"))));
                }
                return ok("recomList", page(out, p));
            }
            case "community/module.do":
                return ok("module", community.get("modules"));
            case "community/hot_theme_cate.do":
            case "community/theme_all.do":
            case "community/care_list.do": {
                String uid = path.endsWith("care_list.do") ? s(user(p(p, "quser").isEmpty() ? s(me(p), "userId") : p.get("quser")), "userId")
                        : p(p, "quser").isEmpty() ? session : p.get("quser");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject t : list(community, "themes")) {
                    boolean care = cares(t, uid);
                    if (care || !path.endsWith("care_list.do")) {
                        out.add(o("themeid", s(t, "themeid"), "title", s(t, "title"), "img", s(t, "img"), "sub", s(t, "sub"),
                                "isdefault", t.get("isdefault"), "iscare", care));
                    }
                }
                return ok("themelist", path.endsWith("theme_all.do") ? page(out, p) : arr(out));
            }
            case "community/hot_theme_list.do": {
                String themeid = s(communityTheme(need(p, "themeid")), "themeid");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : moulds.values()) {
                    if (themeid.equals(s(m, "themeid"))) {
                        out.add(mouldItem(m));
                    }
                }
                return ok("picList", page(out, p));
            }
            case "community/theme_detail.do": {
                JsonObject t = communityTheme(need(p, "themeid"));
                return ok("detail", o("themeid", s(t, "themeid"), "title", s(t, "title"), "img", s(t, "img"), "bgimg", s(t, "bgimg"),
                        "iscare", cares(t, session)));
            }
            case "community/theme_dynamic_list.do": {
                String themeid = s(communityTheme(need(p, "themeid")), "themeid");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject d : newest(posts.values(), d -> themeid.equals(s(d, "themeid")))) {
                    out.add(postItem(d));
                }
                if ("1".equals(p.get("ordertype"))) {
                    out.sort(Comparator.comparingInt((JsonObject x) -> -x.get("praisenum").getAsInt()));
                }
                return ok("dynamicList", page(out, p));
            }
            // CareApi
            case "community/care.do": {
                String uid = s(me(p), "userId");
                JsonObject t = communityTheme(need(p, "relacode"));
                if ("1".equals(p.get("status")) && "1".equals(s(t, "isdefault"))) {
                    throw new Refusal(CONFLICT, "此主题不可取消关注");
                }
                mark(!"1".equals(p.get("status")), "care", s(t, "themeid"), uid);
                return ok();
            }
            case "community/dynamic_list.do": {
                String uid = s(me(p), "userId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject d : newest(posts.values(), d -> uid.equals(s(d, "userid"))
                        || cares(communityTheme(s(d, "themeid")), uid))) {
                    out.add(postItem(d));
                }
                List<JsonObject> recommend = new ArrayList<>();
                for (JsonObject t : list(community, "themes")) {
                    if ("1".equals(p(p, "page").isEmpty() ? "1" : p.get("page")) && !cares(t, uid)) {
                        recommend.add(o("themeid", s(t, "themeid"), "title", s(t, "title"), "img", s(t, "img"), "iscare", false));
                    }
                }
                return ok("dynamicList", page(out, p), "themeList", arr(recommend), "recomindex", community.get("recomindex"));
            }
            case "community/dynamic_publish.do": {
                String uid = s(me(p), "userId");
                JsonObject t = communityTheme(need(p, "themeid"));
                if (p(p, "content").isEmpty() && p(p, "img").isEmpty()) {
                    throw new Refusal(BAD_FIELD, "内容不能为空");
                }
                String setid = p(p, "setid").isEmpty() ? "" : s(ownSet(uid, p.get("setid")), "setid");
                JsonObject d = o("did", "d" + nextId++, "userid", uid, "themeid", s(t, "themeid"), "setid", setid,
                        "content", p(p, "content"), "img", p(p, "img"), "addtime", Long.parseLong(now));
                posts.put(s(d, "did"), d);
                return ok("did", s(d, "did"));
            }
            case "community/dynamic_praise.do": {
                String uid = s(me(p), "userId");
                mark(!"1".equals(p.get("status")), "dpraise", s(post(need(p, "did")), "did"), uid);
                return ok();
            }
            // CommentApi
            case "community/comm_list.do": {
                String code = s(post(need(p, "code")), "did");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : newest(comments, c -> code.equals(s(c, "code")))) {
                    JsonObject u = users.getOrDefault(s(c, "userid"), new JsonObject());
                    out.add(o("cid", s(c, "cid"), "content", s(c, "content"), "addtime", c.get("addtime"), "memcode", s(c, "userid"),
                            "memname", s(u, "userName"), "memimg", s(u, "userImg"), "replynum", 0, "ispraise", false));
                }
                return ok("commList", page(out, p));
            }
            case "community/comm_add.do": {
                String uid = s(me(p), "userId");
                String code = s(post(need(p, "code")), "did"), content = need(p, "content");
                JsonObject c = o("cid", "c" + nextId++, "code", code, "type", p(p, "type"), "content", content,
                        "userid", uid, "addtime", Long.parseLong(now));
                comments.add(c);
                return ok("cid", s(c, "cid"), "addTime", c.get("addtime"));
            }
            // VipApi (tools envelope)
            case "pay/goods_list.do":
                return ok("list", arr(filter(list(catalog, "goods"), "goodsModule", p(p, "goodsModule"))));
            case "pay/ali_pay.do":
            case "pay/wx_pay.do": {
                String uid = s(me(p), "userId");
                List<JsonObject> goods = filter(list(catalog, "goods"), "goodsCode", need(p, "goodsCode"));
                if (goods.isEmpty()) {
                    throw new Refusal(NOT_FOUND, "商品不存在");
                }
                JsonObject g = goods.get(0);
                if (Double.parseDouble(need(p, "payPrice")) != g.get("price").getAsDouble()) {
                    throw new Refusal(BAD_FIELD, "价格不符");
                }
                String orderId = "o" + now + nextId++;
                orders.put(orderId, o("orderId", orderId, "userid", uid, "goodsCode", s(g, "goodsCode"), "price", g.get("price"),
                        "channel", path.contains("ali") ? "ali" : "wx", "status", "unpaid"));
                if (path.contains("ali")) {
                    return ok("param", "out_trade_no=" + orderId + "&subject=" + enc(s(g, "goodsName"))
                            + "&total_amount=" + String.format("%.2f", g.get("price").getAsInt() / 100.0) + "&trade_status=WAIT_BUYER_PAY");
                }
                String nonce = Long.toHexString(random.nextLong());
                String sign = hex(sha1(("backend" + orderId + nonce + now).getBytes(StandardCharsets.UTF_8)));
                return ok("param", o("app", "backend", "partner", "backend", "prepay", orderId, "pkg", "Sign=WXPay",
                        "nonce", nonce, "timestamp", now, "sign", sign).toString());
            }
            default:
                return null;
        }
    }

    /** The home notice, in the envelope LobbyFragment reads: encode "false" and data as JSON text. */
    private JsonObject notice() {
        JsonObject data = catalog.has("notice") ? ok("notice", catalog.get("notice")) : o("busCode", NOT_FOUND, "busMsg", "暂无公告");
        return o("reCode", "0", "reMsg", "", "encode", "false", "data", data.toString());
    }

    // ---- users, sets, moulds, posts ----

    private JsonObject addUser(JsonObject u) {
        if (!u.has("userId")) {
            u.addProperty("userId", String.valueOf(nextUser));
        }
        nextUser = Math.max(nextUser, Long.parseLong(s(u, "userId"))) + 1;
        for (String k : new String[]{"userName", "userImg", "sex", "userSign"}) {
            u.addProperty(k, s(u, k));
        }
        if (!u.has("isVip")) {
            u.addProperty("isVip", false);
        }
        users.put(s(u, "userId"), u);
        JsonObject set = o("setid", "s" + nextId++, "userid", s(u, "userId"), "setname", "默认专辑", "ispublic", "1",
                "isdefault", "1", "covermid", "");
        sets.put(s(set, "setid"), set);
        return u;
    }

    private JsonObject login(JsonObject u) {
        session = s(u, "userId");
        u.addProperty("memDes", Long.toHexString(random.nextLong()));
        return ok("mem", o("userId", s(u, "userId"), "userName", s(u, "userName"), "userImg", s(u, "userImg"),
                "sex", s(u, "sex"), "userSign", s(u, "userSign"), "memDes", s(u, "memDes")));
    }

    /** The user of a request: its "u" field when present, else the user who logged in last. */
    private JsonObject me(Map<String, String> p) {
        String id = p.containsKey("u") ? p.get("u") : session;
        JsonObject u = id == null ? null : users.get(id);
        if (u == null) {
            throw new Refusal(NO_LOGIN, "请先登录");
        }
        return u;
    }

    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) {
            throw new Refusal(NOT_FOUND, "用户不存在");
        }
        return u;
    }

    private JsonObject find(String field, String value) {
        for (JsonObject u : users.values()) {
            if (value.equals(s(u, field))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject memBase(JsonObject u) {
        String uid = s(u, "userId");
        int praise = 0;
        for (JsonObject m : moulds.values()) {
            praise += uid.equals(s(m, "userid")) ? count("praise|" + s(m, "mid") + "|") : 0;
        }
        for (JsonObject d : posts.values()) {
            praise += uid.equals(s(d, "userid")) ? count("dpraise|" + s(d, "did") + "|") : 0;
        }
        return o("userId", uid, "userName", s(u, "userName"), "userImg", s(u, "userImg"), "userSign", s(u, "userSign"),
                "careNum", count("follow|" + uid + "|"), "praiseNum", praise,
                "isCare", marks.contains("follow|" + uid + "|" + session), "isVip", u.get("isVip"));
    }

    private JsonObject defaultSet(String uid) {
        for (JsonObject set : sets.values()) {
            if (uid.equals(s(set, "userid")) && "1".equals(s(set, "isdefault"))) {
                return set;
            }
        }
        throw new Refusal(NOT_FOUND, "专辑不存在");
    }

    private JsonObject ownSet(String uid, String setid) {
        JsonObject set = sets.get(setid);
        if (set == null || !uid.equals(s(set, "userid"))) {
            throw new Refusal(NOT_FOUND, "专辑不存在");
        }
        return set;
    }

    private JsonObject setItem(JsonObject set) {
        List<JsonObject> in = newest(moulds.values(), m -> s(set, "setid").equals(s(m, "setid")));
        JsonObject cover = moulds.containsKey(s(set, "covermid")) ? moulds.get(s(set, "covermid")) : in.isEmpty() ? null : in.get(0);
        int praise = 0;
        for (JsonObject m : in) {
            praise += count("praise|" + s(m, "mid") + "|");
        }
        return o("setid", s(set, "setid"), "setname", s(set, "setname"), "ispublic", s(set, "ispublic"),
                "isdefault", s(set, "isdefault"), "type", "", "coverimg", cover == null ? "" : s(cover, "img"),
                "covername", cover == null ? "" : s(cover, "desc"), "mouldnum", in.size(), "praisenum", praise);
    }

    private JsonObject mould(String mid) {
        JsonObject m = moulds.get(mid);
        if (m == null) {
            throw new Refusal(NOT_FOUND, "模板不存在");
        }
        return m;
    }

    private JsonObject ownMould(String uid, String mid) {
        JsonObject m = mould(mid);
        if (!uid.equals(s(m, "userid"))) {
            throw new Refusal(NOT_FOUND, "不是你的作品");
        }
        return m;
    }

    /** A catalogue mould is public; an uploaded one is as public as its set. */
    private boolean isPublic(JsonObject m) {
        return s(m, "userid").isEmpty() || "1".equals(s(sets.getOrDefault(s(m, "setid"), new JsonObject()), "ispublic"));
    }

    /** One mould as the list entities read it (template, set, library, campaign and theme lists). */
    private JsonObject mouldItem(JsonObject m) {
        JsonObject u = users.getOrDefault(s(m, "userid"), new JsonObject());
        return o("mid", s(m, "mid"), "desc", s(m, "desc"), "img", s(m, "img"), "thumb", s(m, "img"), "rate", s(m, "rate"),
                "tips", s(m, "tips"), "type", s(m, "type"), "addtime", m.get("addtime"), "themedesc", "",
                "praisenum", count("praise|" + s(m, "mid") + "|"), "ispraise", marks.contains("praise|" + s(m, "mid") + "|" + session),
                "userid", s(m, "userid"), "username", s(u, "userName"), "userimg", s(u, "userImg"));
    }

    private JsonObject withContent(JsonObject m) {
        JsonObject item = mouldItem(m);
        item.addProperty("content", s(m, "content"));
        return item;
    }

    private JsonObject homeTheme(String thid) {
        List<JsonObject> found = filter(list(themes, "themes"), "thid", thid);
        if (thid.isEmpty() || found.isEmpty()) {
            throw new Refusal(NOT_FOUND, "主题不存在");
        }
        return found.get(0);
    }

    private JsonObject themeItem(JsonObject t, int clicks) {
        return o("thid", s(t, "thid"), "title", s(t, "title"), "sub", s(t, "sub"), "img", s(t, "img"),
                "clickNum", t.get("clickNum").getAsInt() + clicks, "resNum", list(t, "res").size(), "addTime", t.get("addTime"));
    }

    private JsonObject communityTheme(String themeid) {
        List<JsonObject> found = filter(list(community, "themes"), "themeid", themeid);
        if (themeid.isEmpty() || found.isEmpty()) {
            throw new Refusal(NOT_FOUND, "主题不存在");
        }
        return found.get(0);
    }

    private JsonObject post(String did) {
        JsonObject d = posts.get(did);
        if (d == null) {
            throw new Refusal(NOT_FOUND, "动态不存在");
        }
        return d;
    }

    /** One post as LobbyCareEntity and ThemeDynamicEntity read it. */
    private JsonObject postItem(JsonObject d) {
        JsonObject u = users.getOrDefault(s(d, "userid"), new JsonObject());
        JsonObject t = communityTheme(s(d, "themeid"));
        String did = s(d, "did");
        int comnum = (int) comments.stream().filter(c -> did.equals(s(c, "code"))).count();
        return o("did", did, "dynamicid", did, "userid", s(d, "userid"), "username", s(u, "userName"), "userimg", s(u, "userImg"),
                "themeid", s(t, "themeid"), "themename", s(t, "title"), "themeimg", s(t, "img"), "isdefault", t.get("isdefault"),
                "content", s(d, "content"), "img", s(d, "img"), "addtime", d.get("addtime"), "comnum", comnum, "commentnum", comnum,
                "praisenum", count("dpraise|" + did + "|"), "ispraise", marks.contains("dpraise|" + did + "|" + session));
    }

    private JsonObject campaign(String campid) {
        List<JsonObject> found = filter(list(campaigns, "campaigns"), "campid", campid);
        if (campid.isEmpty() || found.isEmpty()) {
            throw new Refusal(NOT_FOUND, "活动不存在");
        }
        return found.get(0);
    }

    /** A data file's date (yyyy-MM-dd) as the seconds stamp the app reads, at the start of that day. */
    private static long epoch(String date) {
        return LocalDate.parse(date).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    private boolean finished(JsonObject c) {
        return LocalDate.parse(s(c, "endtime")).isBefore(LocalDate.now());
    }

    /** The works joined to a campaign that still exist, oldest first. */
    private List<JsonObject> joined(String campid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : joins) {
            if (campid.equals(s(j, "campid")) && moulds.containsKey(s(j, "mid"))) {
                out.add(j);
            }
        }
        return out;
    }

    /** Every user follows the default themes; the others only by a follow mark. */
    private boolean cares(JsonObject theme, String uid) {
        return "1".equals(s(theme, "isdefault")) || marks.contains("care|" + s(theme, "themeid") + "|" + uid);
    }

    private void mark(boolean on, String kind, String target, String uid) {
        if (on) {
            marks.add(kind + "|" + target + "|" + uid);
        } else {
            marks.remove(kind + "|" + target + "|" + uid);
        }
    }

    private int count(String prefix) {
        int n = 0;
        for (String m : marks) {
            n += m.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    // ---- Qiniu uploads and files ----

    /** An upload token in Qiniu's shape, accessKey:sign:policy, signed with this server's key. */
    private String token() {
        String policy = b64(o("scope", "pps", "deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
        return "backend:" + b64(hmac(policy)) + ":" + policy;
    }

    private boolean tokenOk(String token) {
        String[] t = token == null ? new String[0] : token.split(":");
        if (t.length != 3 || !t[1].equals(b64(hmac(t[2])))) {
            return false;
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        return policy.get("deadline").getAsLong() >= System.currentTimeMillis() / 1000;
    }

    private Reply formUpload(Map<String, byte[]> parts) {
        byte[] file = parts.get("file");
        if (!tokenOk(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null)) {
            return json(401, o("error", "bad token"));
        } else if (file == null) {
            return json(400, o("error", "file is empty"));
        }
        return stored(parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null, file);
    }

    /** Qiniu's resumable upload (files over the put threshold): mkblk, bput, then mkfile. */
    private Reply resumeUpload(String auth, String path, byte[] body) throws IOException {
        if (!tokenOk(auth.replaceFirst("^UpToken ", ""))) {
            return json(401, o("error", "bad token"));
        }
        String[] seg = path.split("/");
        if (seg[0].equals("mkfile")) {
            String key = null;
            for (int i = 2; i + 1 < seg.length; i += 2) {
                key = seg[i].equals("key") ? new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8) : key;
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = blocks.remove(ctx.trim());
                if (block == null) {
                    return json(701, o("error", "block not found"));
                }
                block.writeTo(all);
            }
            return stored(key, all.toByteArray());
        }
        String ctx = seg[0].equals("mkblk") ? "ctx" + nextId++ : seg[1];
        if (seg[0].equals("mkblk")) {
            blocks.put(ctx, new ByteArrayOutputStream());
        }
        ByteArrayOutputStream block = blocks.get(ctx);
        if (block == null) {
            return json(701, o("error", "block not found"));
        }
        block.write(body);
        CRC32 crc = new CRC32();
        crc.update(body);
        return json(200, o("ctx", ctx, "checksum", "", "crc32", crc.getValue(), "offset", block.size()));
    }

    private Reply stored(String key, byte[] data) {
        String hash = b64(concat(new byte[]{0x16}, sha1(data)));
        key = key == null ? hash : key;
        files.put(key, data);
        return json(200, o("key", key, "hash", hash));
    }

    /** GET KEY: an uploaded file, else the data directory's files/KEY (also reachable as files/KEY). */
    private Reply serveFile(String path) throws IOException {
        byte[] data = files.get(path);
        File f = new File(filesDir, path.startsWith("files/") ? path.substring(6) : path).getCanonicalFile();
        if (data == null && f.isFile() && f.getPath().startsWith(filesDir.getPath() + File.separator)) {
            data = Files.readAllBytes(f.toPath());
        }
        if (data == null) {
            return json(404, o("error", "not found"));
        }
        String ext = path.replaceAll(".*\\.", "").toLowerCase();
        String type = ext.matches("png|gif") ? "image/" + ext : ext.equals("jpg") ? "image/jpeg" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("zip") ? "application/zip" : ext.equals("ttf") ? "font/ttf" : "application/octet-stream";
        return new Reply(200, type, data);
    }

    // ---- HTTP and JSON helpers ----

    private static Map<String, byte[]> multipart(byte[] body, String type) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delim.length;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = head < 0 ? -1 : indexOf(body, delim, head + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            parts.put(headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1"), Arrays.copyOfRange(body, head + 4, next));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> formParams(byte[] body) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static Map<String, String> jsonParams(byte[] body) {
        Map<String, String> p = new LinkedHashMap<>();
        JsonElement json = JsonParser.parseString(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        return p;
    }

    private static String p(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> p, String key) {
        if (p(p, key).isEmpty()) {
            throw new Refusal(BAD_FIELD, "缺少参数 " + key);
        }
        return p(p, key);
    }

    /** The page the request names (page from 1, count 20 by default). */
    private static JsonArray page(List<JsonObject> list, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(p(p, "page").isEmpty() ? "1" : p.get("page")));
        int count = Math.max(1, Integer.parseInt(p(p, "count").isEmpty() ? "20" : p.get("count")));
        int from = Math.min(list.size(), (page - 1) * count);
        return arr(list.subList(from, Math.min(list.size(), from + count)));
    }

    private static <T extends JsonObject> List<JsonObject> newest(Iterable<T> all, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : all) {
            if (keep.test(x)) {
                out.add(0, x);
            }
        }
        return out;
    }

    private static List<JsonObject> filter(List<JsonObject> all, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : all) {
            if (value.isEmpty() || value.equals(s(x, field))) {
                out.add(x);
            }
        }
        return out;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        }
        return out;
    }

    private static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject ok(Object... kv) {
        JsonObject out = o(kv);
        out.addProperty("busCode", "0");
        out.addProperty("busMsg", "");
        return out;
    }

    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    private static Reply json(int status, JsonObject json) {
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            sb.append((char) b);
        }
        return sb.toString().trim();
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] data = new byte[n];
        new DataInputStream(in).readFully(data);
        return data;
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(tokenKey, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
