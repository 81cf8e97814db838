// Stand-in for the servers the app talks to, none of which can be had here: the account service
// (UserCenterService's base URLs), the health API (HeathMethods), the WeChat sns API (WXService),
// the Weibo API (WBService), the market site (MarketFragment), the user-agreement page (URLManage)
// and the release downloads (DownloadMethods). One HTTP server on 127.0.0.1; everything it answers
// is computed from what the app sent and kept in memory for the run. The app is pointed at it with
// -Dhealth.server=<url()>; each service keeps its own path: /account/v1/, /health/v2/, /sns/, /2/,
// /site/pages, /files/ and the market site at /.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final long TOKEN_SECONDS = 7200;
    private static final long CODE_SECONDS = 600;
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+(\\.\\d+)?$");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor;
    private long nextId = 1;

    // account service
    private final Map<String, String> clients = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, NewEgg> newEggs = new HashMap<>();
    private final Map<String, Token> newEggTokens = new HashMap<>();
    private final Map<String, String[]> qrTickets = new HashMap<>();
    // health API
    private final List<JsonObject> relatives = new ArrayList<>();
    private final Map<String, String> relativeOwners = new HashMap<>();
    private final List<JsonObject> bloodPressures = new ArrayList<>();
    private final List<JsonObject> bodyMeasurements = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, JsonObject> calibrations = new HashMap<>();
    private final Map<String, Map<String, Object>> releases = new HashMap<>();
    private final List<Map<String, Object>> ads = new ArrayList<>();
    private final List<Map<String, Object>> activities = new ArrayList<>();
    // outside web services
    private final Map<String, String[]> weChatCodes = new HashMap<>();
    private final Map<String, String[]> weChatTokens = new HashMap<>();
    private final Map<String, String[]> weiboTokens = new HashMap<>();
    // served files: path -> bytes
    private final Map<String, byte[]> files = new HashMap<>();

    /** Binds 127.0.0.1:port (0 takes a free port); start() begins serving. */
    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public StandInServer start() {
        http.start();
        log("listening on " + url());
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The base the app's health.server setting takes, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- what only the stand-in has: the run's view of the outside world ----

    /** The last SMS or e-mail code sent to this phone number or address (null if none was sent). */
    public synchronized String lastCode(String phoneOrEmail) {
        Code code = codes.get(phoneOrEmail.toLowerCase());
        return code == null ? null : code.value;
    }

    /** Registers the code the WeChat app hands back for this WeChat account (single use). */
    public synchronized void weChatAccount(String code, String unionid, String nickname, String headimgurl) {
        weChatCodes.put(code, new String[]{"o" + unionid, unionid, nickname, headimgurl});
    }

    /** Registers a Weibo account and the access token the Weibo app hands out for it (WbSdk.setTestAccount). */
    public synchronized void weiboAccount(String uid, String accessToken, String name, String profileImageUrl) {
        weiboTokens.put(accessToken, new String[]{uid, name, profileImageUrl});
    }

    /** Creates a NewEgg (shop) account that new-eggs/token can sign in with. */
    public synchronized void newEggAccount(String loginName, String password) {
        newEggs.put(loginName, new NewEgg(loginName, password));
    }

    /** A new QR-code login ticket, as a web page showing the code would get one. */
    public synchronized String qrTicket() {
        String ticket = token();
        qrTickets.put(ticket, new String[]{"WAITING", null});
        return ticket;
    }

    /** The ticket's state: {action (WAITING, SCANNED, LOGGED_IN), union_id of the user who acted}. */
    public synchronized String[] qrTicketState(String ticket) {
        return qrTickets.get(ticket).clone();
    }

    /**
     * Publishes a release the app can fetch: kind is "app-releases", "rom-releases" or "data-packs".
     * The file is served by this server; its url and real md5 go in the answer.
     */
    public synchronized void publish(String kind, String version, String versionCode, String description,
                                     boolean forced, String fileName, byte[] file) {
        String path = "/files/" + kind + "/" + versionCode + "/" + fileName;
        files.put(path, file.clone());
        releases.put(kind, map("version", version, "version_code", versionCode, "description", description,
                "is_forced", forced ? 1 : 0, "url", url() + path, "md5", md5(file), "size", file.length));
    }

    /** Adds an ad card (GET ads answers them in the order added). */
    public synchronized void ad(String image, String url) {
        ads.add(map("id", String.valueOf(nextId++), "image", image, "url", url));
    }

    /** Takes back every ad card added so far (GET ads then answers an empty list). */
    public synchronized void clearAds() {
        ads.clear();
    }

    /** Serves the bytes (e.g. an ad card's image) at /files/{name}; returns their URL. */
    public synchronized String file(String name, byte[] bytes) {
        files.put("/files/" + name, bytes.clone());
        return url() + "/files/" + name;
    }

    /** Publishes an activity; activities/latest answers the last one. */
    public synchronized void activity(String title, String url, String image) {
        activities.add(map("id", String.valueOf(nextId++), "title", title, "url", url, "image", image,
                "created_at", now() / 1000));
    }

    /** The feedbacks received so far. */
    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (this) {
                reply = route(req);
            }
            log(req.method + " " + ex.getRequestURI() + " -> " + reply.status);
        } catch (Fail f) {
            reply = f.reply;
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status + " " + new String(reply.body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.status == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(Req r) {
        String p = r.path;
        if (r.ex.getRequestURI().getHost() != null) {
            throw new Fail(page(502, "Bad Gateway", "<p>No outside address is reached from here.</p>"));
        }
        if (p.startsWith("/account/v1/")) {
            return account(r, p.substring("/account/v1/".length()));
        } else if (p.startsWith("/health/v2/")) {
            return health(r, p.substring("/health/v2/".length()));
        } else if (p.startsWith("/sns/")) {
            return weChat(r, p.substring("/sns/".length()));
        } else if (p.startsWith("/2/")) {
            return weibo(r, p.substring("/2/".length()));
        } else if (p.startsWith("/files/")) {
            byte[] file = files.get(p);
            if (file == null) {
                throw new Fail(page(404, "Not Found", "<p>No such file.</p>"));
            }
            String type = p.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(p);
            return new Reply(200, type != null ? type : "application/octet-stream", file);
        } else if (p.equals("/site/pages")) {
            if (!"user-agreement".equals(r.query.get("view"))) {
                throw new Fail(page(404, "Not Found", "<p>No such page.</p>"));
            }
            return page(200, "用户协议 / User Agreement", AGREEMENT);
        }
        return market(r);
    }

    // ---- account service ----

    private Reply account(Req r, String path) {
        String route = r.method + " " + path;
        String[] seg = path.split("/");
        switch (route) {
            case "POST tokens":
                return tokens(r);
            case "GET users": {
                User u = user(r);
                return json(200, userJson(u, r.query.get("expand")));
            }
            case "POST users":
                return register(r);
            case "PATCH users":
                return modifyUser(r);
            case "POST sms-codes":
                return sendCode(r, "phone");
            case "POST email-codes":
                return sendCode(r, "email");
            case "PATCH users/password":
                return password(r);
            case "POST users/avatar":
                return avatar(r);
            case "POST users/phone":
                return bindPhone(r);
            case "PATCH users/phone":
                return changePhone(r);
            case "PATCH users/email":
                return changeEmail(r);
            case "POST users/username":
                return setUsername(r);
            case "POST user-auths/token":
                return thirdLogin(r);
            case "POST oauth-clients/token":
                return derivativeToken(r);
            case "POST new-eggs/token":
                return newEggLogin(r);
            case "POST new-eggs/sync":
                return newEggSync(r);
            case "GET new-egg-oauths": {
                User u = user(r);
                return json(200, map("union_id", u.union_id, "granted", u.newEggGranted));
            }
            case "POST new-egg-oauths": {
                User u = user(r);
                u.newEggGranted = true;
                return json(201, map("union_id", u.union_id, "granted", true));
            }
            default:
                break;
        }
        if (r.method.equals("GET") && seg.length == 3 && seg[0].equals("oauth-clients")) {
            bearer(r);
            if (!clients.containsKey(seg[1]) || !clients.get(seg[1]).equals(seg[2])) {
                throw new Fail(error(404, "Client not found."));
            }
            return json(200, map("client_name", seg[1], "client_icon", ""));
        }
        if (r.method.equals("PUT") && seg.length == 2 && seg[0].equals("qrcode-tokens")) {
            return qrCode(r, seg[1]);
        }
        throw new Fail(error(404, "Page not found."));
    }

    /** One endpoint, told apart by the body: refresh_token, username/password, or client credentials only. */
    private Reply tokens(Req r) {
        JsonObject b = r.obj();
        String client = client(b);
        if (b.has("refresh_token")) {
            Token old = refreshTokens.get(str(b, "refresh_token"));
            if (old == null || !old.client.equals(client)) {
                throw new Fail(error(401, "Invalid refresh token."));
            }
            refreshTokens.remove(str(b, "refresh_token"));
            return json(200, issue(client, old.union));
        }
        if (b.has("username") || b.has("password")) {
            return json(200, issue(client, signIn(b).union_id));
        }
        return json(200, issue(client, null));
    }

    private User signIn(JsonObject b) {
        Errors e = new Errors();
        e.check(empty(str(b, "username")), "username", "Username cannot be blank.");
        e.check(empty(str(b, "password")), "password", "Password cannot be blank.");
        e.raise();
        User u = findByAccount(str(b, "username"));
        e.check(u == null || u.password == null || !u.password.equals(str(b, "password")), "password", "Incorrect username or password.");
        e.raise();
        return u;
    }

    private Reply register(Req r) {
        bearer(r);
        JsonObject b = r.obj();
        String phone = str(b, "phone");
        String email = str(b, "email");
        String key = phone != null ? phone : email;
        Errors e = new Errors();
        if (phone != null) {
            e.check(!PHONE.matcher(phone).matches(), "phone", "Phone is not a valid phone number.");
            e.check(findByAccount(phone) != null, "phone", "This phone number has already been taken.");
        } else if (email != null) {
            e.check(!EMAIL.matcher(email).matches(), "email", "Email is not a valid email address.");
            e.check(findByAccount(email) != null, "email", "This email address has already been taken.");
        } else {
            e.check(true, "phone", "Phone or email cannot be blank.");
        }
        checkPassword(e, "password", str(b, "password"));
        e.raise();
        checkCode(e, key, str(b, "verify_code"));
        e.raise();
        User u = newUser();
        u.phone = phone;
        u.email = email == null ? null : email.toLowerCase();
        u.password = str(b, "password");
        u.country_code = phone == null ? null : "86";
        return json(201, map("phone", u.phone, "username", u.username, "email", u.email, "union_id", u.union_id));
    }

    private Reply modifyUser(Req r) {
        User u = user(r);
        JsonObject b = r.obj();
        Errors e = new Errors();
        String nickname = str(b, "nickname");
        String sex = str(b, "sex");
        String birthday = str(b, "birthday");
        String height = str(b, "height");
        String weight = str(b, "weight");
        e.check(nickname != null && (nickname.isEmpty() || nickname.length() > 20), "nickname", "Nickname should contain 1 to 20 characters.");
        e.check(sex != null && !Arrays.asList("0", "1", "2").contains(sex), "sex", "Sex is invalid.");
        e.check(birthday != null && date(birthday) == null, "birthday", "The format of Birthday is invalid.");
        e.check(height != null && !NUMBER.matcher(height).matches(), "height", "Height must be a number.");
        e.check(weight != null && !NUMBER.matcher(weight).matches(), "weight", "Weight must be a number.");
        e.raise();
        String[][] fields = {{"nickname", nickname}, {"sex", sex}, {"birthday", birthday}, {"height", height}, {"weight", weight}};
        for (String[] f : fields) {
            if (f[1] != null) {
                u.profile.put(f[0], f[1]);
            }
        }
        if (b.has("data") && b.get("data").isJsonObject()) {
            for (Map.Entry<String, JsonElement> d : b.getAsJsonObject("data").entrySet()) {
                u.data.put(d.getKey(), d.getValue().isJsonNull() ? null : d.getValue().getAsString());
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>(u.profile);
        answer.put("data", u.data);
        return json(200, answer);
    }

    /** Issues a 6-digit code for a phone number (sms-codes) or an e-mail address (email-codes). */
    private Reply sendCode(Req r, String field) {
        bearer(r);
        String to = str(r.obj(), field);
        Errors e = new Errors();
        e.check(empty(to), field, field.equals("phone") ? "Phone cannot be blank." : "Email cannot be blank.");
        e.raise();
        e.check(field.equals("phone") ? !PHONE.matcher(to).matches() : !EMAIL.matcher(to).matches(), field,
                field.equals("phone") ? "Phone is not a valid phone number." : "Email is not a valid email address.");
        e.raise();
        String value = String.format("%06d", random.nextInt(1000000));
        codes.put(to.toLowerCase(), new Code(value, now() + CODE_SECONDS * 1000));
        log((field.equals("phone") ? "SMS" : "e-mail") + " code for " + to + ": " + value);
        return json(201, map(field, to, "expires_in", CODE_SECONDS));
    }

    /** With verify_code: reset by code (phone or email); otherwise change from old_password to new_password. */
    private Reply password(Req r) {
        Token t = bearer(r);
        JsonObject b = r.obj();
        Errors e = new Errors();
        if (b.has("verify_code")) {
            String account = str(b, "phone") != null ? str(b, "phone") : str(b, "email");
            User u = account == null ? null : findByAccount(account);
            e.check(u == null, str(b, "phone") != null ? "phone" : "email", "This account does not exist.");
            checkPassword(e, "password", str(b, "password"));
            e.raise();
            checkCode(e, account, str(b, "verify_code"));
            e.raise();
            u.password = str(b, "password");
            return json(200, map("phone", u.phone, "email", u.email));
        }
        User u = t.union != null ? users.get(t.union) : findByAccount(String.valueOf(str(b, "phone")));
        e.check(u == null, "phone", "This account does not exist.");
        e.raise();
        e.check(u.password == null || !u.password.equals(str(b, "old_password")), "old_password", "Old password is incorrect.");
        checkPassword(e, "new_password", str(b, "new_password"));
        e.raise();
        u.password = str(b, "new_password");
        return json(200, map("phone", u.phone));
    }

    private Reply avatar(Req r) {
        User u = user(r);
        Part part = r.parts().get("avatarFile");
        Errors e = new Errors();
        e.check(part == null || part.bytes.length == 0, "avatarFile", "Please upload a file.");
        e.raise();
        u.avatar = store("avatars", u.union_id, part);
        return json(200, map("avatar", u.avatar));
    }

    private Reply bindPhone(Req r) {
        User u = user(r);
        JsonObject b = r.obj();
        String phone = str(b, "phone");
        Errors e = new Errors();
        e.check(phone == null || !PHONE.matcher(phone).matches(), "phone", "Phone is not a valid phone number.");
        e.check(phone != null && findByAccount(phone) != null && findByAccount(phone) != u, "phone", "This phone number has already been taken.");
        e.check(b.has("old_phone") && !str(b, "old_phone").equals(u.phone), "old_phone", "Old phone is incorrect.");
        if (b.has("password")) {
            checkPassword(e, "password", str(b, "password"));
        }
        e.raise();
        checkCode(e, phone, str(b, "verify_code"));
        e.raise();
        u.phone = phone;
        u.country_code = "86";
        if (b.has("password")) {
            u.password = str(b, "password");
        }
        return json(200, map("phone", u.phone));
    }

    private Reply changePhone(Req r) {
        bearer(r);
        JsonObject b = r.obj();
        String oldPhone = str(b, "old_phone");
        String phone = str(b, "phone");
        User u = oldPhone == null ? null : findByAccount(oldPhone);
        Errors e = new Errors();
        e.check(u == null || !oldPhone.equals(u.phone), "old_phone", "This account does not exist.");
        e.check(phone == null || !PHONE.matcher(phone).matches(), "phone", "Phone is not a valid phone number.");
        e.check(phone != null && findByAccount(phone) != null, "phone", "This phone number has already been taken.");
        e.raise();
        checkCode(e, oldPhone, str(b, "old_verify_code"));
        checkCode(e, phone, str(b, "verify_code"));
        e.raise();
        u.phone = phone;
        return json(200, map("phone", u.phone, "old_phone", oldPhone));
    }

    /** The code must be one sent to the new address, or to the account's own phone when the body names it. */
    private Reply changeEmail(Req r) {
        User u = user(r);
        JsonObject b = r.obj();
        String email = str(b, "email");
        String phone = str(b, "phone");
        Errors e = new Errors();
        e.check(email == null || !EMAIL.matcher(email).matches(), "email", "Email is not a valid email address.");
        e.check(email != null && findByAccount(email) != null && findByAccount(email) != u, "email", "This email address has already been taken.");
        e.check(phone != null && !phone.equals(u.phone), "phone", "Phone is incorrect.");
        e.raise();
        checkCode(e, phone != null ? phone : email, str(b, "verify_code"));
        e.raise();
        u.email = email.toLowerCase();
        return json(200, map("email", u.email));
    }

    private Reply setUsername(Req r) {
        User u = user(r);
        String username = str(r.obj(), "username");
        Errors e = new Errors();
        e.check(u.username != null, "username", "Username has already been set.");
        e.check(username == null || !username.matches("^[A-Za-z][A-Za-z0-9_]{3,19}$"), "username",
                "Username should be 4 to 20 letters, digits or underscores, starting with a letter.");
        e.check(username != null && findByAccount(username) != null, "username", "This username has already been taken.");
        e.raise();
        u.username = username;
        return json(200, map("username", username));
    }

    /** Finds or creates the user for source + source_id; a new user takes the nickname and avatar sent. */
    private Reply thirdLogin(Req r) {
        Token t = bearer(r);
        JsonObject b = r.obj();
        String source = str(b, "source");
        String sourceId = str(b, "source_id");
        Errors e = new Errors();
        e.check(!Arrays.asList("weixin", "qq", "weibo", "facebook", "twitter").contains(source), "source", "Source is invalid.");
        e.check(empty(sourceId), "source_id", "Source Id cannot be blank.");
        e.raise();
        User u = null;
        for (User each : users.values()) {
            if (source.equals(each.source) && sourceId.equals(each.source_id)) {
                u = each;
            }
        }
        if (u == null) {
            u = newUser();
            u.source = source;
            u.source_id = sourceId;
            u.avatar = str(b, "avatar");
            if (!empty(str(b, "nickname"))) {
                u.profile.put("nickname", str(b, "nickname"));
            }
        }
        return json(200, issue(t.client, u.union_id));
    }

    /** Another app's session (its access token as bearer) gives this client a token for the same user. */
    private Reply derivativeToken(Req r) {
        User u = user(r);
        return json(200, issue(client(r.obj()), u.union_id));
    }

    /**
     * NewEgg sign-in: 200 with tokens when the NewEgg account is linked to a user; 302 with a one-time
     * token (no Location) when it is not, for new-eggs/sync to link or create the user.
     */
    private Reply newEggLogin(Req r) {
        JsonObject b = r.obj();
        String client = client(b);
        NewEgg ne = newEggs.get(String.valueOf(str(b, "username")));
        Errors e = new Errors();
        e.check(ne == null || !ne.password.equals(str(b, "password")), "password", "Incorrect username or password.");
        e.raise();
        if (ne.union != null) {
            return json(200, issue(client, ne.union));
        }
        String token = token();
        newEggTokens.put(token, new Token(client, ne.login, now() + TOKEN_SECONDS * 1000));
        return json(302, map("token", token));
    }

    /** With a user bearer: links the NewEgg account to that user; without: creates a user for it. */
    private Reply newEggSync(Req r) {
        String token = str(r.obj(), "token");
        Token neToken = token == null ? null : newEggTokens.get(token);
        Errors e = new Errors();
        e.check(neToken == null || neToken.expires < now(), "token", "Token is invalid.");
        e.raise();
        newEggTokens.remove(token);
        NewEgg ne = newEggs.get(neToken.union);
        User u;
        if (r.header("Authorization") != null) {
            u = user(r);
        } else {
            u = newUser();
            u.username = ne.login.matches("^[A-Za-z][A-Za-z0-9_]{3,19}$") && findByAccount(ne.login) == null ? ne.login : null;
            u.email = EMAIL.matcher(ne.login).matches() && findByAccount(ne.login) == null ? ne.login.toLowerCase() : null;
            u.password = ne.password;
            u.profile.put("nickname", ne.login);
        }
        ne.union = u.union_id;
        return json(200, issue(neToken.client, u.union_id));
    }

    private Reply qrCode(Req r, String ticket) {
        User u = user(r);
        String action = str(r.obj(), "action");
        String[] state = qrTickets.get(ticket);
        if (state == null) {
            throw new Fail(error(404, "QR code not found."));
        }
        Errors e = new Errors();
        e.check(!"SCANNED".equals(action) && !"LOGGED_IN".equals(action), "action", "Action is invalid.");
        e.check("LOGGED_IN".equals(state[0]), "action", "This QR code has already been used.");
        e.raise();
        state[0] = action;
        state[1] = u.union_id;
        return json(200, map("action", action));
    }

    // ---- health API ----

    private Reply health(Req r, String path) {
        String[] seg = path.split("/");
        String route = r.method + " " + seg[0];
        switch (route) {
            case "GET ads":
                return json(200, ads);
            case "GET app-releases":
            case "GET rom-releases":
            case "GET data-packs":
                if (seg.length == 2 && seg[1].equals("latest") && releases.containsKey(seg[0])) {
                    return json(200, releases.get(seg[0]));
                }
                throw new Fail(error(404, "No release has been published."));
            case "GET activities":
                if (seg.length == 2 && seg[1].equals("latest") && !activities.isEmpty()) {
                    return json(200, activities.get(activities.size() - 1));
                }
                throw new Fail(error(404, "No activity has been published."));
            case "POST feedbacks": {
                JsonObject b = r.obj();
                Errors e = new Errors();
                e.check(empty(str(b, "category")), "category", "Category cannot be blank.");
                e.check(empty(str(b, "content")), "content", "Content cannot be blank.");
                e.check(str(b, "content") != null && str(b, "content").length() > 255, "content", "Content should contain at most 255 characters.");
                e.raise();
                JsonObject f = new JsonObject();
                f.addProperty("id", String.valueOf(nextId++));
                f.addProperty("category", str(b, "category"));
                f.addProperty("content", str(b, "content"));
                f.addProperty("created_at", now() / 1000);
                feedbacks.add(f);
                return json(201, f);
            }
            case "GET relatives":
                return json(200, relativesOf(user(r)));
            case "POST relatives":
                return saveRelative(r, seg.length == 2 ? seg[1] : null);
            case "DELETE relatives":
                return deleteRelative(r, seg.length == 2 ? seg[1] : "");
            case "GET blood-pressures":
                return pageOf(r, records(bloodPressures, relative(r, seg)));
            case "POST blood-pressures":
                return addBloodPressures(r, relative(r, seg));
            case "DELETE blood-pressures":
                return deleteRecords(bloodPressures, relative(r, seg), seg);
            case "GET body-measurements":
                return pageOf(r, records(bodyMeasurements, relative(r, seg)));
            case "POST body-measurements":
                return addBodyMeasurement(r, relative(r, seg));
            case "DELETE body-measurements":
                return deleteRecords(bodyMeasurements, relative(r, seg), seg);
            case "GET blood-pressure-calibrations": {
                JsonObject c = calibrations.get(user(r).union_id);
                return json(200, c != null ? c : map("systolic", "0", "diastolic", "0", "is_open", "0"));
            }
            case "PUT blood-pressure-calibrations": {
                User u = user(r);
                JsonObject b = r.obj();
                Errors e = new Errors();
                e.check(!"0".equals(str(b, "is_open")) && !"1".equals(str(b, "is_open")), "is_open", "Is Open must be 0 or 1.");
                e.check(str(b, "systolic") == null || !str(b, "systolic").matches("^-?\\d+$"), "systolic", "Systolic must be an integer.");
                e.check(str(b, "diastolic") == null || !str(b, "diastolic").matches("^-?\\d+$"), "diastolic", "Diastolic must be an integer.");
                e.raise();
                JsonObject c = new JsonObject();
                c.addProperty("systolic", str(b, "systolic"));
                c.addProperty("diastolic", str(b, "diastolic"));
                c.addProperty("is_open", str(b, "is_open"));
                calibrations.put(u.union_id, c);
                return json(200, c);
            }
            default:
                throw new Fail(error(404, "Page not found."));
        }
    }

    /** The user's relatives; a user who has none yet gets one for themselves, from the account profile. */
    private List<JsonObject> relativesOf(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rel : relatives) {
            if (u.union_id.equals(relativeOwners.get(str(rel, "id")))) {
                list.add(rel);
            }
        }
        if (list.isEmpty()) {
            JsonObject me = new JsonObject();
            me.addProperty("id", String.valueOf(nextId++));
            me.addProperty("name", firstOf(u.profile.get("nickname"), u.username, u.phone, u.email, "Me"));
            me.addProperty("sex", u.profile.get("sex") == null || u.profile.get("sex").equals("1") ? "1" : "0");
            me.addProperty("birthday", firstOf(u.profile.get("birthday"), (Calendar.getInstance().get(Calendar.YEAR) - 25) + "-01-01"));
            me.addProperty("height", firstOf(u.profile.get("height"), "175"));
            me.addProperty("catalog", "0");
            me.addProperty("avatar", firstOf(u.avatar, ""));
            relatives.add(me);
            relativeOwners.put(str(me, "id"), u.union_id);
            list.add(me);
        }
        return list;
    }

    /** POST relatives (new) or relatives/{id} (update); multipart name, sex, birthday, height, catalog and an optional file. */
    private Reply saveRelative(Req r, String id) {
        User u = user(r);
        JsonObject rel = id == null ? new JsonObject() : ownRelative(u, id);
        Map<String, Part> parts = r.parts();
        Errors e = new Errors();
        String name = text(parts, "name");
        String sex = text(parts, "sex");
        String birthday = text(parts, "birthday");
        String height = text(parts, "height");
        String catalog = text(parts, "catalog");
        e.check(empty(name), "name", "Name cannot be blank.");
        e.check(name != null && name.length() > 20, "name", "Name should contain at most 20 characters.");
        e.check(!Arrays.asList("0", "1").contains(sex), "sex", "Sex must be 0 or 1.");
        e.check(date(birthday) == null, "birthday", "The format of Birthday is invalid.");
        e.check(height == null || !height.matches("^\\d{2,3}$"), "height", "Height must be an integer.");
        e.check(!Arrays.asList("0", "1", "2").contains(catalog), "catalog", "Catalog must be 0, 1 or 2.");
        e.check(id == null && relativesOf(u).size() >= 4, "name", "At most 4 family members can be added.");
        e.raise();
        if (id == null) {
            rel.addProperty("id", String.valueOf(nextId++));
            rel.addProperty("avatar", "");
            relatives.add(rel);
            relativeOwners.put(str(rel, "id"), u.union_id);
        }
        rel.addProperty("name", name);
        rel.addProperty("sex", sex);
        rel.addProperty("birthday", birthday);
        rel.addProperty("height", height);
        rel.addProperty("catalog", catalog);
        Part file = parts.get("file");
        if (file != null && file.bytes.length > 0) {
            rel.addProperty("avatar", store("relatives", str(rel, "id"), file));
        }
        return json(id == null ? 201 : 200, rel);
    }

    private Reply deleteRelative(Req r, String id) {
        User u = user(r);
        JsonObject rel = ownRelative(u, id);
        if (relativesOf(u).size() == 1) {
            throw new Fail(error(400, "The last family member cannot be deleted."));
        }
        relatives.remove(rel);
        relativeOwners.remove(id);
        bloodPressures.removeIf(x -> id.equals(str(x, "relative_id")));
        bodyMeasurements.removeIf(x -> id.equals(str(x, "relative_id")));
        return new Reply(204, "application/json; charset=UTF-8", new byte[0]);
    }

    private JsonObject ownRelative(User u, String id) {
        for (JsonObject rel : relatives) {
            if (str(rel, "id").equals(id) && u.union_id.equals(relativeOwners.get(id))) {
                return rel;
            }
        }
        throw new Fail(error(404, "Family member not found."));
    }

    /** The relative named by the path's second segment, which must be one of the signed-in user's. */
    private String relative(Req r, String[] seg) {
        User u = user(r);
        return str(ownRelative(u, seg.length > 1 ? seg[1] : ""), "id");
    }

    private Reply addBloodPressures(Req r, String relativeId) {
        JsonArray sent = r.arr();
        Errors e = new Errors();
        for (JsonElement el : sent) {
            JsonObject b = el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
            for (String f : new String[]{"systolic", "diastolic", "pulse"}) {
                e.check(str(b, f) == null || !str(b, f).matches("^\\d{1,3}$"), f, f.substring(0, 1).toUpperCase() + f.substring(1) + " must be an integer.");
            }
            e.check(str(b, "time") == null || dateTime(str(b, "time")) == null, "time", "The format of Time is invalid.");
        }
        e.check(sent.size() == 0, "records", "Records cannot be blank.");
        e.raise();
        List<JsonObject> saved = new ArrayList<>();
        for (JsonElement el : sent) {
            JsonObject b = el.getAsJsonObject();
            JsonObject rec = null;
            for (JsonObject old : records(bloodPressures, relativeId)) {
                if (same(old, b, "device_id") && same(old, b, "order") && same(old, b, "time")) {
                    rec = old;
                }
            }
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("id", String.valueOf(nextId++));
                for (String f : new String[]{"device_id", "order", "systolic", "diastolic", "pulse", "time", "comment_type"}) {
                    if (str(b, f) != null) {
                        rec.addProperty(f, str(b, f));
                    }
                }
                rec.addProperty("relative_id", relativeId);
                bloodPressures.add(rec);
            }
            saved.add(view(rec));
        }
        return json(201, saved);
    }

    private Reply addBodyMeasurement(Req r, String relativeId) {
        JsonObject b = r.obj();
        String[] fields = {"weight", "water_content", "fat", "bone_mass", "bmi", "visceral_fat", "bmr", "muscle"};
        Errors e = new Errors();
        for (String f : fields) {
            e.check(str(b, f) == null || !NUMBER.matcher(str(b, f)).matches(), f, f + " must be a number.");
        }
        e.check(str(b, "weight") != null && NUMBER.matcher(str(b, "weight")).matches() && Double.parseDouble(str(b, "weight")) <= 0,
                "weight", "weight must be greater than 0.");
        e.raise();
        JsonObject rec = new JsonObject();
        rec.addProperty("id", String.valueOf(nextId++));
        for (String f : fields) {
            rec.addProperty(f, str(b, f));
        }
        long at = b.has("updated_at") ? b.get("updated_at").getAsLong() : 0;
        rec.addProperty("updated_at", at > 0 ? at : now() / 1000);
        rec.addProperty("relative_id", relativeId);
        bodyMeasurements.add(rec);
        return json(201, view(rec));
    }

    private Reply deleteRecords(List<JsonObject> store, String relativeId, String[] seg) {
        List<String> ids = Arrays.asList(seg.length > 2 ? seg[2].split(";") : new String[0]);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rec : records(store, relativeId)) {
            if (ids.contains(str(rec, "id"))) {
                found.add(rec);
            }
        }
        if (found.size() != ids.size() || ids.isEmpty()) {
            throw new Fail(error(404, "Record not found."));
        }
        store.removeAll(found);
        return new Reply(204, "application/json; charset=UTF-8", new byte[0]);
    }

    /** The relative's records, newest first (time or updated_at, then id). */
    private List<JsonObject> records(List<JsonObject> store, String relativeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rec : store) {
            if (relativeId.equals(str(rec, "relative_id"))) {
                list.add(rec);
            }
        }
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject x) -> x.has("time") ? str(x, "time") : String.format("%020d", x.get("updated_at").getAsLong()))
                .thenComparing(x -> Long.parseLong(str(x, "id")));
        list.sort(Collections.reverseOrder(newest));
        return list;
    }

    /** A record as the app sees it: without the relative it is filed under (that is in the path). */
    private static JsonObject view(JsonObject rec) {
        JsonObject v = rec.deepCopy();
        v.remove("relative_id");
        return v;
    }

    /** One page (page, per-page) with the X-Pagination headers; an empty list is one empty page. */
    private Reply pageOf(Req r, List<JsonObject> all) {
        int page = Math.max(1, intOr(r.query.get("page"), 1));
        int perPage = Math.min(50, Math.max(1, intOr(r.query.get("per-page"), 20)));
        int pageCount = Math.max(1, (all.size() + perPage - 1) / perPage);
        List<JsonObject> items = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            items.add(view(all.get(i)));
        }
        Reply reply = json(200, items);
        reply.headers.put("X-Pagination-Total-Count", String.valueOf(all.size()));
        reply.headers.put("X-Pagination-Page-Count", String.valueOf(pageCount));
        reply.headers.put("X-Pagination-Current-Page", String.valueOf(page));
        reply.headers.put("X-Pagination-Per-Page", String.valueOf(perPage));
        return reply;
    }

    // ---- WeChat sns API and Weibo API ----

    private Reply weChat(Req r, String path) {
        if (path.equals("oauth2/access_token")) {
            // Any non-empty appid and secret pass here, unlike WeChat, which answers an error when
            // the appid or secret does not belong to an app registered with it.
            if (empty(r.query.get("appid")) || empty(r.query.get("secret"))) {
                return json(200, map("errcode", 40013, "errmsg", "invalid appid"));
            }
            if (!"authorization_code".equals(r.query.get("grant_type"))) {
                return json(200, map("errcode", 40002, "errmsg", "invalid grant_type"));
            }
            String[] account = weChatCodes.remove(String.valueOf(r.query.get("code")));
            if (account == null) {
                return json(200, map("errcode", 40029, "errmsg", "invalid code"));
            }
            // The access token is kept with no expiry and the refresh token is kept nowhere, so,
            // unlike WeChat, the access token still works after the 7200 seconds that expires_in
            // announces, and a refresh call gets errcode 40066 like any other path this method
            // does not serve.
            String token = token();
            weChatTokens.put(token, account);
            return json(200, map("access_token", token, "expires_in", TOKEN_SECONDS, "refresh_token", token(),
                    "openid", account[0], "scope", "snsapi_userinfo", "unionid", account[1]));
        }
        if (path.equals("userinfo")) {
            String[] account = weChatTokens.get(String.valueOf(r.query.get("access_token")));
            if (account == null) {
                return json(200, map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest"));
            }
            if (!account[0].equals(r.query.get("openid"))) {
                return json(200, map("errcode", 40003, "errmsg", "invalid openid"));
            }
            // Unlike WeChat, which gives the account's own sex, province, city, country and
            // privileges, this answer always has sex 0, empty place names and an empty privilege
            // list, and any lang parameter is ignored.
            return json(200, map("openid", account[0], "nickname", account[2], "sex", 0, "province", "", "city", "",
                    "country", "", "headimgurl", account[3], "privilege", new ArrayList<String>(), "unionid", account[1]));
        }
        return json(404, map("errcode", 40066, "errmsg", "invalid url"));
    }

    private Reply weibo(Req r, String path) {
        // Weibo serves many API paths, but this stub answers only users/show.json; every other
        // path gets the not-found error.
        if (!path.equals("users/show.json")) {
            return json(404, map("error", "Request Api not found!", "error_code", 10014, "request", "/2/" + path));
        }
        // A token registered through weiboAccount works for the whole run, while tokens that Weibo
        // hands out expire.
        String[] account = weiboTokens.get(String.valueOf(r.query.get("access_token")));
        if (account == null) {
            return json(401, map("error", "invalid_access_token", "error_code", 21332, "request", "/2/users/show.json"));
        }
        // Only uid names the user here; Weibo also accepts screen_name in place of uid, and this
        // stub answers such a request with error 20003 because the missing uid never matches.
        if (!account[0].equals(r.query.get("uid"))) {
            return json(400, map("error", "User does not exists!", "error_code", 20003, "request", "/2/users/show.json"));
        }
        // Weibo's user object carries many more fields, such as location, description and counts,
        // while this answer has only id, idstr, the two names and the two image URLs; a uid that
        // is not 1 to 18 digits gives a null id.
        return json(200, map("id", account[0].matches("\\d{1,18}") ? Long.parseLong(account[0]) : null, "idstr", account[0],
                "screen_name", account[1], "name", account[1], "profile_image_url", account[2], "avatar_large", account[2]));
    }

    // ---- web pages ----

    private Reply market(Req r) {
        if (!r.method.equals("GET") || !(r.path.equals("/") || r.path.equals("/index.html"))) {
            throw new Fail(page(404, "Not Found", "<p>No such page.</p>"));
        }
        return page(200, "Market", MARKET);
    }

    private static final String AGREEMENT =
            "<h1>用户协议 / User Agreement</h1>\n"
            + "<p>1. 本服务为您记录血压与体脂测量数据，数据仅用于向您及您添加的家庭成员展示。<br>"
            + "This service keeps your blood-pressure and body-fat measurements and shows them only to you and the family members you add.</p>\n"
            + "<p>2. 您的账号由手机号或邮箱与密码保护，请妥善保管。<br>"
            + "Your account is protected by your phone number or e-mail address and your password; keep them safe.</p>\n"
            + "<p>3. 测量结果仅供参考，不能替代医生的诊断。<br>"
            + "Measurements are for reference only and do not replace a doctor's diagnosis.</p>\n";

    private static final String MARKET =
            "<h1>Market</h1>\n"
            + "<p id=\"login\"></p>\n"
            + "<ul><li>Blood pressure monitor</li><li>Body fat scale</li></ul>\n"
            + "<script>\n"
            + "var reloadUrl = location.href;\n"
            + "function setRelaodUrl(url) { reloadUrl = url; }\n"
            + "function showLogin() {\n"
            + "  var auth = window.localStorage.getItem('authorization');\n"
            + "  document.getElementById('login').textContent = auth && auth.length > 7 ? 'Signed in' : 'Not signed in';\n"
            + "}\n"
            + "window.addEventListener('storage', showLogin);\n"
            + "showLogin();\n"
            + "</script>\n";

    private Reply page(int status, String title, String body) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
                + "</title></head>\n<body>\n" + body + "</body></html>\n";
        return new Reply(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- accounts, tokens, codes ----

    private User newUser() {
        User u = new User();
        u.union_id = token().substring(0, 24);
        users.put(u.union_id, u);
        return u;
    }

    private User findByAccount(String account) {
        for (User u : users.values()) {
            if (account.equals(u.phone) || account.equalsIgnoreCase(String.valueOf(u.email)) || account.equals(u.username)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> userJson(User u, String expand) {
        List<String> ex = Arrays.asList(String.valueOf(expand).split(","));
        Map<String, Object> m = map("union_id", u.union_id, "avatar", u.avatar, "username", u.username, "email", u.email,
                "phone", u.phone, "country_code", u.country_code);
        if (ex.contains("profile")) {
            m.put("profile", u.profile);
        }
        if (ex.contains("auth")) {
            m.put("auth", map("source", u.source, "source_id", u.source_id));
        }
        if (ex.contains("data")) {
            m.put("data", u.data);
        }
        if (ex.contains("access")) {
            m.put("access", map("email-change", u.email != null, "password-change", u.password != null,
                    "password-reset", u.phone != null || u.email != null, "phone-binding", u.phone == null,
                    "phone-change", u.phone != null));
        }
        return m;
    }

    /** The client named by client_id/client_secret; a client is known from the first time it presents its secret. */
    private String client(JsonObject b) {
        String id = str(b, "client_id");
        String secret = str(b, "client_secret");
        if (empty(id) || empty(secret)) {
            throw new Fail(error(401, "Client authentication failed."));
        }
        if (clients.containsKey(id) && !clients.get(id).equals(secret)) {
            throw new Fail(error(401, "Client authentication failed."));
        }
        clients.put(id, secret);
        return id;
    }

    private Map<String, Object> issue(String client, String union) {
        String access = token();
        accessTokens.put(access, new Token(client, union, now() + TOKEN_SECONDS * 1000));
        Map<String, Object> m = map("access_token", access, "token_type", "Bearer", "expires_in", TOKEN_SECONDS,
                "scope", union == null ? "client" : "user");
        if (union != null) {
            String refresh = token();
            refreshTokens.put(refresh, new Token(client, union, Long.MAX_VALUE));
            m.put("refresh_token", refresh);
        }
        return m;
    }

    /** Any live token this server issued (app or user). */
    private Token bearer(Req r) {
        String h = r.header("Authorization");
        Token t = h != null && h.startsWith("Bearer ") ? accessTokens.get(h.substring(7).trim()) : null;
        if (t == null || t.expires < now()) {
            throw new Fail(error(401, "Your request was made with invalid credentials."));
        }
        return t;
    }

    /** The signed-in user of a live user token. */
    private User user(Req r) {
        Token t = bearer(r);
        if (t.union == null || !users.containsKey(t.union)) {
            throw new Fail(error(401, "Your request was made with invalid credentials."));
        }
        return users.get(t.union);
    }

    /** A code is used up only when the whole request passes (at the next raise() without errors). */
    private void checkCode(Errors e, String to, String value) {
        Code code = to == null ? null : codes.get(to.toLowerCase());
        boolean ok = code != null && !code.used && code.expires > now() && code.value.equals(value);
        e.check(!ok, "verify_code", "Verification code is incorrect or has expired.");
        if (ok) {
            e.codes.add(code);
        }
    }

    private static void checkPassword(Errors e, String field, String password) {
        e.check(password == null || password.length() < 6 || password.length() > 16, field, "Password should contain 6 to 16 characters.");
    }

    private String store(String dir, String owner, Part part) {
        String ext = part.fileName != null && part.fileName.lastIndexOf('.') > 0
                ? part.fileName.substring(part.fileName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
        String path = "/files/" + dir + "/" + owner + "-" + (nextId++) + ext;
        files.put(path, part.bytes);
        return url() + path;
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return String.format("%048x", new BigInteger(1, bytes));
    }

    // ---- small helpers ----

    private static long now() {
        return System.currentTimeMillis();
    }

    private static void log(String message) {
        System.out.println("[stand-in] " + message);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String firstOf(String... values) {
        for (String v : values) {
            if (!empty(v)) {
                return v;
            }
        }
        return null;
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return String.valueOf(str(a, key)).equals(String.valueOf(str(b, key)));
    }

    private static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        if (p == null) {
            return null;
        }
        String s = new String(p.bytes, StandardCharsets.UTF_8).trim();
        if (p.type != null && p.type.startsWith("application/json") && s.startsWith("\"")) {
            return JsonParser.parseString(s).getAsString();
        }
        return s;
    }

    private static java.util.Date date(String s) {
        return parse("yyyy-MM-dd", s);
    }

    private static java.util.Date dateTime(String s) {
        return parse("yyyy-MM-dd HH:mm:ss", s);
    }

    private static java.util.Date parse(String format, String s) {
        if (s == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(format);
        f.setLenient(false);
        try {
            java.util.Date d = f.parse(s);
            return f.format(d).equals(s) ? d : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** One error object, the shape both ErrorManagers read for codes other than 422. */
    private Reply error(int status, String message) {
        String name;
        switch (status) {
            case 400: name = "Bad Request"; break;
            case 401: name = "Unauthorized"; break;
            case 403: name = "Forbidden"; break;
            case 404: name = "Not Found"; break;
            default: name = "Internal Server Error"; break;
        }
        return json(status, map("name", name, "message", message, "code", 0, "status", status));
    }

    // ---- types ----

    private static final class User {
        String union_id;
        String username;
        String phone;
        String email;
        String password;
        String avatar;
        String country_code;
        final Map<String, String> profile = new LinkedHashMap<>();
        String source;
        String source_id;
        final Map<String, String> data = new LinkedHashMap<>();
        boolean newEggGranted;
    }

    private static final class Token {
        final String client;
        final String union;
        final long expires;

        Token(String client, String union, long expires) {
            this.client = client;
            this.union = union;
            this.expires = expires;
        }
    }

    private static final class Code {
        final String value;
        final long expires;
        boolean used;

        Code(String value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }

    private static final class NewEgg {
        final String login;
        final String password;
        String union;

        NewEgg(String login, String password) {
            this.login = login;
            this.password = password;
        }
    }

    private static final class Part {
        String fileName;
        String type;
        byte[] bytes;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    /** Validation errors of one request, answered together as 422 [{field, message}]. */
    private final class Errors {
        final List<Map<String, Object>> list = new ArrayList<>();
        final List<Code> codes = new ArrayList<>();

        void check(boolean bad, String field, String message) {
            if (bad) {
                list.add(map("field", field, "message", message));
            }
        }

        void raise() {
            if (!list.isEmpty()) {
                throw new Fail(json(422, list));
            }
            for (Code code : codes) {
                code.used = true;
            }
        }
    }

    private final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            body = out.toByteArray();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonElement parsed() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e == null ? new JsonObject() : e;
            } catch (JsonSyntaxException e) {
                throw new Fail(error(400, "Invalid JSON data in request body: " + e.getMessage()));
            }
        }

        JsonObject obj() {
            JsonElement e = parsed();
            if (e.isJsonNull()) {
                return new JsonObject();
            }
            if (!e.isJsonObject()) {
                throw new Fail(error(400, "A JSON object is expected."));
            }
            return e.getAsJsonObject();
        }

        JsonArray arr() {
            JsonElement e = parsed();
            if (!e.isJsonArray()) {
                throw new Fail(error(400, "A JSON array is expected."));
            }
            return e.getAsJsonArray();
        }

        /** The multipart/form-data parts by name. */
        Map<String, Part> parts() {
            String type = String.valueOf(header("Content-Type"));
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!type.startsWith("multipart/form-data") || !bm.find()) {
                throw new Fail(error(400, "A multipart/form-data body is expected."));
            }
            byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, Part> parts = new HashMap<>();
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headStart);
                if (next < 0 || headStart > body.length) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                Part part = new Part();
                part.bytes = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(head);
                part.fileName = file.find() ? file.group(1) : null;
                part.type = ct.find() ? ct.group(1).trim() : null;
                if (name.find()) {
                    parts.put(name.group(1), part);
                }
                start = next;
            }
            return parts;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the stand-in on the port given as the first argument (default: a free port) and prints its URL. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println(server.url());
    }
}
