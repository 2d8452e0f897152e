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
                photos += "photo".equals(text(item, "type")) ? 1 : 0;
            }
            m.addProperty("photos", photos);
            m.addProperty("content", m.get("content").toString());
            m.addProperty("userid", "");
            moulds.put(text(m, "mid"), m);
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
            // The query string is dropped before the path is matched, so an image request carrying
            // a Qiniu processing suffix such as ?imageView2/... gets the stored file unchanged,
            // where Qiniu's host would return the processed image.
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
                out = tools ? object("reCode", r.code, "reMsg", r.getMessage()) : object("busCode", r.code, "busMsg", r.getMessage());
            }
            return out == null ? json(404, object("error", "no such path")) : json(200, out);
        } catch (Exception e) {
            e.printStackTrace();
            return json(500, object("error", e.toString()));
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
                JsonObject u = addUser(object("mobile", mobile, "psw", psw, "userName", mobile, "userImg", "", "sex", ""));
                return login(u);
            }
            case "memcenter/mobile_login.do": {
                String mobile = need(p, "mobile"), psw = need(p, "psw");
                JsonObject u = find("mobile", mobile);
                if (u == null) {
                    u = addUser(object("mobile", mobile, "psw", psw, "userName", mobile, "userImg", "", "sex", ""));
                } else if (!psw.equals(text(u, "psw"))) {
                    throw new Refusal(BAD_FIELD, "密码错误");
                }
                return login(u);
            }
            case "memcenter/third_login.do": {
                String tfr = param(p, "tfr"), tcode = need(p, "tcode");
                for (JsonObject u : users.values()) {
                    if (tfr.equals(text(u, "tfr")) && tcode.equals(text(u, "tcode"))) {
                        return login(u);
                    }
                }
                return login(addUser(object("tfr", tfr, "tcode", tcode, "ucode", param(p, "ucode"), "userName", param(p, "uname"),
                        "userImg", param(p, "uimg"), "sex", param(p, "sex"))));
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
                return ok("mem", memBase(user(param(p, "qyu").isEmpty() ? me(p).get("userId").getAsString() : p.get("qyu"))));
            case "memcenter/mem_care.do": {
                JsonObject u = me(p), target = user(need(p, "qyu"));
                mark(!"1".equals(p.get("status")), "follow", text(target, "userId"), text(u, "userId"));
                return ok("mem", memBase(target));
            }
            case "memcenter/ed_mem_sign.do":
                me(p).addProperty("userSign", param(p, "memsign"));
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
                clicks.merge("behave|" + p.get("btype") + "|" + param(p, "bid"), 1, Integer::sum);
                return ok();
            case "community/my_comm_list.do": {
                String uid = text(me(p), "userId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : newest(comments, c -> uid.equals(text(c, "userid")))) {
                    JsonObject post = posts.get(text(c, "code"));
                    out.add(object("cid", text(c, "cid"), "reid", text(c, "code"), "retp", text(c, "type"), "content", text(c, "content"),
                            "addTime", c.get("addtime"), "rePic", post == null ? "" : text(post, "img").split(";")[0],
                            "reTitle", post == null ? "" : text(post, "content"),
                            "reAuthor", post == null ? "" : text(users.getOrDefault(text(post, "userid"), new JsonObject()), "userName")));
                }
                return ok("commList", page(out, p));
            }
            case "memcenter/share/nid.do": {
                JsonObject u = me(p);
                if (u.has("nid")) {
                    return object("busCode", "201", "busMsg", "邀请码已存在", "nid", text(u, "nid"));
                }
                u.addProperty("nid", text(u, "userId") + Long.toString(random.nextInt(1 << 20), 36));
                return ok("nid", text(u, "nid"));
            }
            case "memcenter/share/aid.do": {
                JsonObject u = me(p), from = find("nid", need(p, "nid"));
                if (from == null || from == u) {
                    throw new Refusal(NOT_FOUND, "邀请码无效");
                }
                if (u.has("invitedBy")) {
                    throw new Refusal(CONFLICT, "已填写过邀请码");
                }
                u.addProperty("invitedBy", text(from, "userId"));
                return ok();
            }
            // PPSServiceApi
            case "pps/home_theme.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject t : list(themes, "themes")) {
                    out.add(object("thid", text(t, "thid"), "img", text(t, "img"), "albumType", text(t, "albumType"), "addTime", t.get("addTime")));
                }
                return ok("themeList", arr(out));
            }
            case "pps/mould_cate.do":
                return ok("cateList", templates.get("cates"));
            case "pps/mould_list.do": {
                String cid = param(p, "cid");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : moulds.values()) {
                    if (text(m, "userid").isEmpty() && (cid.isEmpty() || cid.equals(text(m, "cid")))) {
                        out.add(withContent(m));
                    }
                }
                return ok("mouldList", page(out, p));
            }
            case "pps/my_mould_list.do": {
                String uid = text(me(p), "userId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : newest(moulds.values(), m -> uid.equals(text(m, "userid")))) {
                    out.add(withContent(m));
                }
                return ok("mouldList", page(out, p));
            }
            case "pps/mould_content.do": {
                JsonObject m = mould(need(p, "mid"));
                return ok("content", text(m, "content"), "rate", text(m, "rate"));
            }
            case "pps/kuaisu_mould.do": {
                String num = need(p, "num");
                List<JsonObject> out = new ArrayList<>();
                String content = null;
                for (JsonObject m : moulds.values()) {
                    if (text(m, "userid").isEmpty() && num.equals(text(m, "photos"))) {
                        out.add(object("mid", text(m, "mid"), "rate", text(m, "rate")));
                        content = content == null ? text(m, "content") : content;
                    }
                }
                return ok("mouldList", arr(out), "content", content);
            }
            case "pps/mould_upload.do": {
                String uid = text(me(p), "userId"), img = need(p, "img"), content = need(p, "content");
                JsonObject set = param(p, "setid").isEmpty() ? defaultSet(uid) : ownSet(uid, p.get("setid"));
                JsonObject m = moulds.get(param(p, "mid"));
                if (m == null || !uid.equals(text(m, "userid"))) {
                    m = object("mid", "u" + nextId++, "userid", uid, "addtime", Long.parseLong(now), "cid", "", "tips", "", "type", "");
                    moulds.put(text(m, "mid"), m);
                }
                m.addProperty("img", img);
                m.addProperty("thumb", img);
                m.addProperty("rate", param(p, "rate"));
                m.addProperty("content", content);
                m.addProperty("desc", param(p, "desc"));
                m.addProperty("setid", text(set, "setid"));
                return ok("mid", text(m, "mid"));
            }
            case "pps/mould_del.do":
                moulds.remove(text(ownMould(text(me(p), "userId"), need(p, "mid")), "mid"));
                return ok();
            case "pps/paster_cate.do":
                return ok("cateList", materials.get("stickerCates"));
            case "pps/paster_list.do":
                return ok("pastList", page(filter(list(materials, "stickers"), "cid", param(p, "cid")), p));
            case "pps/bg_cate.do":
                return ok("cateList", materials.get("bgCates"));
            case "pps/bg_list.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject b : filter(list(materials, "bgs"), "cid", param(p, "cid"))) {
                    if (text(b, "rate").isEmpty() || param(p, "rate").isEmpty() || text(b, "rate").equals(p.get("rate"))) {
                        out.add(b);
                    }
                }
                return ok("bgList", page(out, p));
            }
            case "pps/font_list.do": {
                String type = param(p, "type");
                return ok("fontList", page(filter(list(materials, "fonts"), "type", "all".equals(type) ? "" : type), p));
            }
            case "pps/font_load.do": {
                List<JsonObject> found = filter(list(materials, "fonts"), "fid", need(p, "fid"));
                if (found.isEmpty()) {
                    throw new Refusal(NOT_FOUND, "字体不存在");
                }
                return ok("load", text(found.get(0), "load"));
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
                String uid = text(me(p), "userId");
                users.remove(uid);
                session = null;
                Predicate<JsonObject> owned = x -> uid.equals(text(x, "userid"));
                moulds.values().removeIf(owned);
                sets.values().removeIf(owned);
                posts.values().removeIf(owned);
                return ok();
            }
            // SpecialApi
            case "pps/set_list.do": {
                String owner = text(user(need(p, "queryuser")), "userId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject set : sets.values()) {
                    if (owner.equals(text(set, "userid")) && (owner.equals(session) || "1".equals(text(set, "ispublic")))) {
                        out.add(setItem(set));
                    }
                }
                return ok("setList", param(p, "page").isEmpty() ? arr(out) : page(out, p));
            }
            case "pps/set_mould_list.do": {
                JsonObject set = sets.get(need(p, "setid"));
                if (set == null || !"1".equals(text(set, "ispublic")) && !text(set, "userid").equals(session)) {
                    throw new Refusal(NOT_FOUND, "专辑不存在或未公开");
                }
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : newest(moulds.values(), m -> text(set, "setid").equals(text(m, "setid")))) {
                    out.add(mouldItem(m));
                }
                return ok("mouldList", page(out, p));
            }
            case "pps/set_trans.do": {
                String uid = text(me(p), "userId");
                JsonObject from = ownSet(uid, need(p, "setid")), to = ownSet(uid, need(p, "transid"));
                JsonObject m = ownMould(uid, need(p, "mouldid"));
                if (!text(from, "setid").equals(text(m, "setid"))) {
                    throw new Refusal(NOT_FOUND, "作品不在该专辑");
                }
                m.addProperty("setid", text(to, "setid"));
                return ok();
            }
            case "pps/set_del.do": {
                String uid = text(me(p), "userId");
                JsonObject set = ownSet(uid, need(p, "setid"));
                if ("1".equals(text(set, "isdefault"))) {
                    throw new Refusal(CONFLICT, "默认专辑不能删除");
                }
                JsonObject def = defaultSet(uid);
                for (JsonObject m : moulds.values()) {
                    if (text(set, "setid").equals(text(m, "setid"))) {
                        m.addProperty("setid", text(def, "setid"));
                    }
                }
                sets.remove(text(set, "setid"));
                return ok();
            }
            case "pps/set_add.do": {
                String uid = text(me(p), "userId");
                JsonObject set = object("setid", "s" + nextId++, "userid", uid, "setname", need(p, "setname"),
                        "ispublic", "0".equals(p.get("setattr")) ? "0" : "1", "isdefault", "0", "covermid", "");
                sets.put(text(set, "setid"), set);
                return ok("setid", text(set, "setid"));
            }
            case "pps/set_edit.do": {
                String uid = text(me(p), "userId");
                JsonObject set = ownSet(uid, need(p, "setid"));
                if (!param(p, "mouldid").isEmpty() && !text(set, "setid").equals(text(ownMould(uid, p.get("mouldid")), "setid"))) {
                    throw new Refusal(NOT_FOUND, "封面不在该专辑");
                }
                set.addProperty("setname", need(p, "setname"));
                set.addProperty("ispublic", "0".equals(p.get("setattr")) ? "0" : "1");
                if (!param(p, "mouldid").isEmpty()) {
                    set.addProperty("covermid", p.get("mouldid"));
                }
                return ok();
            }
            // TemplateApi
            case "pps/mould_lib.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : newest(moulds.values(), m -> !text(m, "userid").isEmpty() && isPublic(m))) {
                    out.add(mouldItem(m));
                }
                return ok("mouldList", page(out, p));
            }
            case "pps/mould_praise.do": {
                String uid = text(me(p), "userId");
                mark(!"1".equals(p.get("status")), "praise", text(mould(need(p, "mouldid")), "mid"), uid);
                return ok();
            }
            // ThemeApi
            case "pps/theme_detail.do": {
                JsonObject t = homeTheme(need(p, "themeid"));
                int clicks = this.clicks.merge("theme|" + text(t, "thid"), 1, Integer::sum);
                return ok("theme", themeItem(t, clicks));
            }
            case "pps/theme_res_list.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject r : list(homeTheme(need(p, "themeid")), "res")) {
                    JsonObject m = moulds.get(text(r, "mid"));
                    List<JsonObject> sticker = filter(list(materials, "stickers"), "pid", text(r, "pid"));
                    if (m != null) {
                        out.add(object("mid", text(m, "mid"), "img", text(m, "img"), "rate", text(m, "rate"), "tips", text(m, "tips"),
                                "title", text(m, "desc"), "resId", text(m, "mid"), "resImg", text(m, "img"), "resType", "mould"));
                    } else if (!text(r, "pid").isEmpty() && !sticker.isEmpty()) {
                        JsonObject st = sticker.get(0);
                        out.add(object("mid", "", "img", text(st, "img"), "rate", "", "tips", text(st, "tips"), "title", text(st, "desc"),
                                "resId", text(st, "pid"), "resImg", text(st, "imgCut"), "resType", "paster"));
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
                    out.add(themeItem(t, clicks.getOrDefault("theme|" + text(t, "thid"), 0)));
                }
                return ok("img", text(album, "img"), "desc", text(album, "desc"), "themeList", page(out, p));
            }
            // SearchApi
            case "pps/search_hot.do":
                return ok("hotList", catalog.get("hotWords"));
            case "pps/search.do": {
                String key = need(p, "keyword").toLowerCase();
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : moulds.values()) {
                    if (isPublic(m) && text(m, "desc").toLowerCase().contains(key)) {
                        out.add(object("mid", text(m, "mid"), "img", text(m, "img"), "rate", text(m, "rate"), "tips", text(m, "tips"), "desc", text(m, "desc")));
                    }
                }
                return ok("mouldList", arr(out));
            }
            // CampaignApi
            case "community/camp_list.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : list(campaigns, "campaigns")) {
                    out.add(object("campid", text(c, "campid"), "img", text(c, "img"), "title", text(c, "title"), "starttime", epoch(text(c, "starttime")),
                            "endtime", epoch(text(c, "endtime")) + 86399, "isfinish", finished(c), "istop", c.get("istop")));
                }
                return ok("img", text(campaigns, "img"), "campList", page(out, p));
            }
            case "community/camp_detail.do": {
                JsonObject c = campaign(need(p, "campid"));
                int views = clicks.merge("camp|" + text(c, "campid"), 1, Integer::sum);
                List<JsonObject> works = joined(text(c, "campid"));
                Set<String> people = new HashSet<>();
                works.forEach(j -> people.add(text(j, "userid")));
                return ok("total", works.size(), "campdetail", object("campid", text(c, "campid"), "img", text(c, "img"), "title", text(c, "title"),
                        "sub", text(c, "sub"), "intro", text(c, "intro"), "clicknum", c.get("clicknum").getAsInt() + views,
                        "joinnum", people.size(), "startDate", text(c, "starttime"), "endDate", text(c, "endtime")));
            }
            case "community/camp_mould_list.do": {
                String campid = text(campaign(need(p, "campid")), "campid");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject j : joined(campid)) {
                    JsonObject item = mouldItem(moulds.get(text(j, "mid")));
                    item.addProperty("voteNum", count("vote|" + campid + ":" + text(j, "mid") + "|"));
                    item.addProperty("isvote", marks.contains("vote|" + campid + ":" + text(j, "mid") + "|" + session));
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
                String uid = text(me(p), "userId");
                JsonObject c = campaign(need(p, "campid"));
                JsonObject m = ownMould(uid, need(p, "mid"));
                if (finished(c)) {
                    throw new Refusal(CONFLICT, "活动已结束");
                }
                for (JsonObject j : joined(text(c, "campid"))) {
                    if (text(m, "mid").equals(text(j, "mid"))) {
                        throw new Refusal(CONFLICT, "作品已参加该活动");
                    }
                }
                joins.add(object("campid", text(c, "campid"), "mid", text(m, "mid"), "userid", uid, "addtime", Long.parseLong(now)));
                return ok();
            }
            case "community/camp_vote.do": {
                String uid = text(me(p), "userId"), campid = need(p, "campid"), mid = need(p, "mid");
                if (joined(campid).stream().noneMatch(j -> mid.equals(text(j, "mid")))) {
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
                String uid = text(me(p), "userId");
                JsonObject m = ownMould(uid, need(p, "mid"));
                if (recoms.stream().anyMatch(r -> text(m, "mid").equals(text(r, "mid")))) {
                    throw new Refusal(CONFLICT, "作品已投稿");
                }
                recoms.add(object("mid", text(m, "mid"), "addtime", Long.parseLong(now)));
                return ok();
            }
            case "community/past_include.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject r : newest(recoms, r -> moulds.containsKey(text(r, "mid")))) {
                    out.add(mouldItem(moulds.get(text(r, "mid"))));
                }
                return ok("recomList", page(out, p));
            }
            case "community/module.do":
                return ok("module", community.get("modules"));
            case "community/hot_theme_cate.do":
            case "community/theme_all.do":
            case "community/care_list.do": {
                String uid = path.endsWith("care_list.do") ? text(user(param(p, "quser").isEmpty() ? text(me(p), "userId") : p.get("quser")), "userId")
                        : param(p, "quser").isEmpty() ? session : p.get("quser");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject t : list(community, "themes")) {
                    boolean care = cares(t, uid);
                    if (care || !path.endsWith("care_list.do")) {
                        out.add(object("themeid", text(t, "themeid"), "title", text(t, "title"), "img", text(t, "img"), "sub", text(t, "sub"),
                                "isdefault", t.get("isdefault"), "iscare", care));
                    }
                }
                return ok("themelist", path.endsWith("theme_all.do") ? page(out, p) : arr(out));
            }
            case "community/hot_theme_list.do": {
                String themeid = text(communityTheme(need(p, "themeid")), "themeid");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject m : moulds.values()) {
                    if (themeid.equals(text(m, "themeid"))) {
                        out.add(mouldItem(m));
                    }
                }
                return ok("picList", page(out, p));
            }
            case "community/theme_detail.do": {
                JsonObject t = communityTheme(need(p, "themeid"));
                return ok("detail", object("themeid", text(t, "themeid"), "title", text(t, "title"), "img", text(t, "img"), "bgimg", text(t, "bgimg"),
                        "iscare", cares(t, session)));
            }
            case "community/theme_dynamic_list.do": {
                String themeid = text(communityTheme(need(p, "themeid")), "themeid");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject d : newest(posts.values(), d -> themeid.equals(text(d, "themeid")))) {
                    out.add(postItem(d));
                }
                if ("1".equals(p.get("ordertype"))) {
                    out.sort(Comparator.comparingInt((JsonObject x) -> -x.get("praisenum").getAsInt()));
                }
                return ok("dynamicList", page(out, p));
            }
            // CareApi
            case "community/care.do": {
                String uid = text(me(p), "userId");
                JsonObject t = communityTheme(need(p, "relacode"));
                if ("1".equals(p.get("status")) && "1".equals(text(t, "isdefault"))) {
                    throw new Refusal(CONFLICT, "此主题不可取消关注");
                }
                mark(!"1".equals(p.get("status")), "care", text(t, "themeid"), uid);
                return ok();
            }
            case "community/dynamic_list.do": {
                String uid = text(me(p), "userId");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject d : newest(posts.values(), d -> uid.equals(text(d, "userid"))
                        || cares(communityTheme(text(d, "themeid")), uid))) {
                    out.add(postItem(d));
                }
                List<JsonObject> recommend = new ArrayList<>();
                for (JsonObject t : list(community, "themes")) {
                    if ("1".equals(param(p, "page").isEmpty() ? "1" : p.get("page")) && !cares(t, uid)) {
                        recommend.add(object("themeid", text(t, "themeid"), "title", text(t, "title"), "img", text(t, "img"), "iscare", false));
                    }
                }
                return ok("dynamicList", page(out, p), "themeList", arr(recommend), "recomindex", community.get("recomindex"));
            }
            case "community/dynamic_publish.do": {
                String uid = text(me(p), "userId");
                JsonObject t = communityTheme(need(p, "themeid"));
                if (param(p, "content").isEmpty() && param(p, "img").isEmpty()) {
                    throw new Refusal(BAD_FIELD, "内容不能为空");
                }
                String setid = param(p, "setid").isEmpty() ? "" : text(ownSet(uid, p.get("setid")), "setid");
                JsonObject d = object("did", "d" + nextId++, "userid", uid, "themeid", text(t, "themeid"), "setid", setid,
                        "content", param(p, "content"), "img", param(p, "img"), "addtime", Long.parseLong(now));
                posts.put(text(d, "did"), d);
                return ok("did", text(d, "did"));
            }
            case "community/dynamic_praise.do": {
                String uid = text(me(p), "userId");
                mark(!"1".equals(p.get("status")), "dpraise", text(post(need(p, "did")), "did"), uid);
                return ok();
            }
            // CommentApi
            case "community/comm_list.do": {
                String code = text(post(need(p, "code")), "did");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : newest(comments, c -> code.equals(text(c, "code")))) {
                    JsonObject u = users.getOrDefault(text(c, "userid"), new JsonObject());
                    out.add(object("cid", text(c, "cid"), "content", text(c, "content"), "addtime", c.get("addtime"), "memcode", text(c, "userid"),
                            "memname", text(u, "userName"), "memimg", text(u, "userImg"), "replynum", 0, "ispraise", false));
                }
                return ok("commList", page(out, p));
            }
            case "community/comm_add.do": {
                String uid = text(me(p), "userId");
                String code = text(post(need(p, "code")), "did"), content = need(p, "content");
                JsonObject c = object("cid", "c" + nextId++, "code", code, "type", param(p, "type"), "content", content,
                        "userid", uid, "addtime", Long.parseLong(now));
                comments.add(c);
                return ok("cid", text(c, "cid"), "addTime", c.get("addtime"));
            }
            // VipApi (tools envelope)
            case "pay/goods_list.do":
                return ok("list", arr(filter(list(catalog, "goods"), "goodsModule", param(p, "goodsModule"))));
            case "pay/ali_pay.do":
            case "pay/wx_pay.do": {
                String uid = text(me(p), "userId");
                List<JsonObject> goods = filter(list(catalog, "goods"), "goodsCode", need(p, "goodsCode"));
                if (goods.isEmpty()) {
                    throw new Refusal(NOT_FOUND, "商品不存在");
                }
                JsonObject g = goods.get(0);
                if (Double.parseDouble(need(p, "payPrice")) != g.get("price").getAsDouble()) {
                    throw new Refusal(BAD_FIELD, "价格不符");
                }
                String orderId = "o" + now + nextId++;
                orders.put(orderId, object("orderId", orderId, "userid", uid, "goodsCode", text(g, "goodsCode"), "price", g.get("price"),
                        "channel", path.contains("ali") ? "ali" : "wx", "status", "unpaid"));
                if (path.contains("ali")) {
                    // A plain query string with no app_id, biz_content or sign, unlike the signed
                    // order string Alipay's app SDK takes to start a payment.
                    return ok("param", "out_trade_no=" + orderId + "&subject=" + enc(text(g, "goodsName"))
                            + "&total_amount=" + String.format("%.2f", g.get("price").getAsInt() / 100.0) + "&trade_status=WAIT_BUYER_PAY");
                }
                String nonce = Long.toHexString(random.nextLong());
                // A SHA-1 hex over the fixed name "backend", the order id, nonce and time; WeChat
                // Pay signs the sorted request fields with the merchant key, so its SDK would not
                // accept this request.
                String sign = hex(sha1(("backend" + orderId + nonce + now).getBytes(StandardCharsets.UTF_8)));
                return ok("param", object("app", "backend", "partner", "backend", "prepay", orderId, "pkg", "Sign=WXPay",
                        "nonce", nonce, "timestamp", now, "sign", sign).toString());
            }
            default:
                return null;
        }
    }

    /** The home notice, in the envelope LobbyFragment reads: encode "false" and data as JSON text. */
    private JsonObject notice() {
        JsonObject data = catalog.has("notice") ? ok("notice", catalog.get("notice")) : object("busCode", NOT_FOUND, "busMsg", "暂无公告");
        return object("reCode", "0", "reMsg", "", "encode", "false", "data", data.toString());
    }

    // ---- users, sets, moulds, posts ----

    private JsonObject addUser(JsonObject u) {
        if (!u.has("userId")) {
            u.addProperty("userId", String.valueOf(nextUser));
        }
        nextUser = Math.max(nextUser, Long.parseLong(text(u, "userId"))) + 1;
        for (String k : new String[]{"userName", "userImg", "sex", "userSign"}) {
            u.addProperty(k, text(u, k));
        }
        if (!u.has("isVip")) {
            u.addProperty("isVip", false);
        }
        users.put(text(u, "userId"), u);
        JsonObject set = object("setid", "s" + nextId++, "userid", text(u, "userId"), "setname", "默认专辑", "ispublic", "1",
                "isdefault", "1", "covermid", "");
        sets.put(text(set, "setid"), set);
        return u;
    }

    private JsonObject login(JsonObject u) {
        session = text(u, "userId");
        u.addProperty("memDes", Long.toHexString(random.nextLong()));
        return ok("mem", object("userId", text(u, "userId"), "userName", text(u, "userName"), "userImg", text(u, "userImg"),
                "sex", text(u, "sex"), "userSign", text(u, "userSign"), "memDes", text(u, "memDes")));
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
            if (value.equals(text(u, field))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject memBase(JsonObject u) {
        String uid = text(u, "userId");
        int praise = 0;
        for (JsonObject m : moulds.values()) {
            praise += uid.equals(text(m, "userid")) ? count("praise|" + text(m, "mid") + "|") : 0;
        }
        for (JsonObject d : posts.values()) {
            praise += uid.equals(text(d, "userid")) ? count("dpraise|" + text(d, "did") + "|") : 0;
        }
        return object("userId", uid, "userName", text(u, "userName"), "userImg", text(u, "userImg"), "userSign", text(u, "userSign"),
                "careNum", count("follow|" + uid + "|"), "praiseNum", praise,
                "isCare", marks.contains("follow|" + uid + "|" + session), "isVip", u.get("isVip"));
    }

    private JsonObject defaultSet(String uid) {
        for (JsonObject set : sets.values()) {
            if (uid.equals(text(set, "userid")) && "1".equals(text(set, "isdefault"))) {
                return set;
            }
        }
        throw new Refusal(NOT_FOUND, "专辑不存在");
    }

    private JsonObject ownSet(String uid, String setid) {
        JsonObject set = sets.get(setid);
        if (set == null || !uid.equals(text(set, "userid"))) {
            throw new Refusal(NOT_FOUND, "专辑不存在");
        }
        return set;
    }

    private JsonObject setItem(JsonObject set) {
        List<JsonObject> in = newest(moulds.values(), m -> text(set, "setid").equals(text(m, "setid")));
        JsonObject cover = moulds.containsKey(text(set, "covermid")) ? moulds.get(text(set, "covermid")) : in.isEmpty() ? null : in.get(0);
        int praise = 0;
        for (JsonObject m : in) {
            praise += count("praise|" + text(m, "mid") + "|");
        }
        return object("setid", text(set, "setid"), "setname", text(set, "setname"), "ispublic", text(set, "ispublic"),
                "isdefault", text(set, "isdefault"), "type", "", "coverimg", cover == null ? "" : text(cover, "img"),
                "covername", cover == null ? "" : text(cover, "desc"), "mouldnum", in.size(), "praisenum", praise);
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
        if (!uid.equals(text(m, "userid"))) {
            throw new Refusal(NOT_FOUND, "不是你的作品");
        }
        return m;
    }

    /** A catalogue mould is public; an uploaded one is as public as its set. */
    private boolean isPublic(JsonObject m) {
        return text(m, "userid").isEmpty() || "1".equals(text(sets.getOrDefault(text(m, "setid"), new JsonObject()), "ispublic"));
    }

    /** One mould as the list entities read it (template, set, library, campaign and theme lists). */
    private JsonObject mouldItem(JsonObject m) {
        JsonObject u = users.getOrDefault(text(m, "userid"), new JsonObject());
        return object("mid", text(m, "mid"), "desc", text(m, "desc"), "img", text(m, "img"), "thumb", text(m, "img"), "rate", text(m, "rate"),
                "tips", text(m, "tips"), "type", text(m, "type"), "addtime", m.get("addtime"), "themedesc", "",
                "praisenum", count("praise|" + text(m, "mid") + "|"), "ispraise", marks.contains("praise|" + text(m, "mid") + "|" + session),
                "userid", text(m, "userid"), "username", text(u, "userName"), "userimg", text(u, "userImg"));
    }

    private JsonObject withContent(JsonObject m) {
        JsonObject item = mouldItem(m);
        item.addProperty("content", text(m, "content"));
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
        return object("thid", text(t, "thid"), "title", text(t, "title"), "sub", text(t, "sub"), "img", text(t, "img"),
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
        JsonObject u = users.getOrDefault(text(d, "userid"), new JsonObject());
        JsonObject t = communityTheme(text(d, "themeid"));
        String did = text(d, "did");
        int comnum = (int) comments.stream().filter(c -> did.equals(text(c, "code"))).count();
        return object("did", did, "dynamicid", did, "userid", text(d, "userid"), "username", text(u, "userName"), "userimg", text(u, "userImg"),
                "themeid", text(t, "themeid"), "themename", text(t, "title"), "themeimg", text(t, "img"), "isdefault", t.get("isdefault"),
                "content", text(d, "content"), "img", text(d, "img"), "addtime", d.get("addtime"), "comnum", comnum, "commentnum", comnum,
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
        return LocalDate.parse(text(c, "endtime")).isBefore(LocalDate.now());
    }

    /** The works joined to a campaign that still exist, oldest first. */
    private List<JsonObject> joined(String campid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : joins) {
            if (campid.equals(text(j, "campid")) && moulds.containsKey(text(j, "mid"))) {
                out.add(j);
            }
        }
        return out;
    }

    /** Every user follows the default themes; the others only by a follow mark. */
    private boolean cares(JsonObject theme, String uid) {
        return "1".equals(text(theme, "isdefault")) || marks.contains("care|" + text(theme, "themeid") + "|" + uid);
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
        String policy = b64(object("scope", "pps", "deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
        return "backend:" + b64(hmac(policy)) + ":" + policy;
    }

    private boolean tokenOk(String token) {
        String[] t = token == null ? new String[0] : token.split(":");
        // Only the signature and the deadline are checked; Qiniu also enforces the policy's scope
        // and other policy fields, which this server never reads.
        if (t.length != 3 || !t[1].equals(b64(hmac(t[2])))) {
            return false;
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        return policy.get("deadline").getAsLong() >= System.currentTimeMillis() / 1000;
    }

    private Reply formUpload(Map<String, byte[]> parts) {
        byte[] file = parts.get("file");
        if (!tokenOk(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null)) {
            return json(401, object("error", "bad token"));
        } else if (file == null) {
            return json(400, object("error", "file is empty"));
        }
        return stored(parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null, file);
    }

    /** Qiniu's resumable upload (files over the put threshold): mkblk, bput, then mkfile. */
    private Reply resumeUpload(String auth, String path, byte[] body) throws IOException {
        if (!tokenOk(auth.replaceFirst("^UpToken ", ""))) {
            return json(401, object("error", "bad token"));
        }
        String[] seg = path.split("/");
        if (seg[0].equals("mkfile")) {
            String key = null;
            // Only the key segment is read; the file size in seg[1] and segments such as mimeType,
            // which Qiniu's mkfile uses, are ignored here.
            for (int i = 2; i + 1 < seg.length; i += 2) {
                key = seg[i].equals("key") ? new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8) : key;
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = blocks.remove(ctx.trim());
                if (block == null) {
                    return json(701, object("error", "block not found"));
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
            return json(701, object("error", "block not found"));
        }
        block.write(body);
        CRC32 crc = new CRC32();
        crc.update(body);
        return json(200, object("ctx", ctx, "checksum", "", "crc32", crc.getValue(), "offset", block.size()));
    }

    private Reply stored(String key, byte[] data) {
        // The hash takes Qiniu's small-file form, 0x16 followed by the SHA-1 of the whole content,
        // at any size. Qiniu uses that form only up to 4 MB; above that it hashes the SHA-1s of
        // each 4 MB block under prefix 0x96, so large resumable uploads get a different hash here.
        String hash = b64(concat(new byte[]{0x16}, sha1(data)));
        key = key == null ? hash : key;
        files.put(key, data);
        return json(200, object("key", key, "hash", hash));
    }

    /** GET KEY: an uploaded file, else the data directory's files/KEY (also reachable as files/KEY). */
    private Reply serveFile(String path) throws IOException {
        byte[] data = files.get(path);
        File f = new File(filesDir, path.startsWith("files/") ? path.substring(6) : path).getCanonicalFile();
        if (data == null && f.isFile() && f.getPath().startsWith(filesDir.getPath() + File.separator)) {
            data = Files.readAllBytes(f.toPath());
        }
        if (data == null) {
            return json(404, object("error", "not found"));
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

    private static String param(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> p, String key) {
        if (param(p, key).isEmpty()) {
            throw new Refusal(BAD_FIELD, "缺少参数 " + key);
        }
        return param(p, key);
    }

    /** The page the request names (page from 1, count 20 by default). */
    private static JsonArray page(List<JsonObject> list, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(param(p, "page").isEmpty() ? "1" : p.get("page")));
        int count = Math.max(1, Integer.parseInt(param(p, "count").isEmpty() ? "20" : p.get("count")));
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
            if (value.isEmpty() || value.equals(text(x, field))) {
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

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject ok(Object... kv) {
        JsonObject out = object(kv);
        out.addProperty("busCode", "0");
        out.addProperty("busMsg", "");
        return out;
    }

    private static JsonObject object(Object... kv) {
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
