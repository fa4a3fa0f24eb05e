/* Stand-in for the game's platform server: SDK init, user centre, config version check and files,
 * event log, heartbeat, the privacy and service pages. An HTTP server on 127.0.0.1 whose port (from the first
 * initUrl) and shared key (kkey) come from src/main/assets/brasaria.cfg. The envelope is
 * jsonStr=E(json, k)&dk=E(k, kkey), answered with E(reply, k). Accounts, tokens, bindings, e-mails,
 * passwords and codes live in memory; a code or password it would mail is printed. */
package platformserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import brasaria.tools.android.secret.DK_CreateSecret;

public class PlatformServer {

    private static final String CFG = "src/main/assets/brasaria.cfg";
    private static final String USER_PATH = "/uMember/userLoginMgr.do";
    private static final String LOG_PATH = "/uservice/sdk/log";
    private static final String HEARTBEAT_PATH = "/uMember/heartbeat.do";
    private static final String PROTOCOL_PATH = "/uservice/sdk/protocol.html";
    private static final String SERVICE_PATH = "/uservice/sdk/service.html";
    private static final String CONFIG_PATH = "/uservice/sdk/config/";
    private static final String GOOGLE_CODE_PATH = "/uPay/googleCodeMgr.do";

    private interface Route {
        String answer(String path, Map<String, String> params) throws Exception;
    }

    private static class Account {
        String id, userName, pwd, email, mobile, deviceUniqueId;
        String origin = "";
        final Map<String, String> binds = new LinkedHashMap<>();
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final String base, kkey, serviceId, pCode, codeSkus, protocolHtml, functionJson, mainCnf, configVersion;
    private final Map<String, Account> byId = new HashMap<>(), byToken = new HashMap<>(),
            byDevice = new HashMap<>(), byName = new HashMap<>(), byEmail = new HashMap<>(),
            byMobile = new HashMap<>(), byPlatform = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private int nextId = 10000001;

    private PlatformServer(Properties cfg) throws Exception {
        URI init = new URI(cfg.getProperty("initUrl").split(",")[0].trim());
        base = "http://127.0.0.1:" + init.getPort();
        kkey = cfg.getProperty("kkey");
        serviceId = cfg.getProperty("serviceId");
        codeSkus = cfg.getProperty("googleCodeSkus", "");
        pCode = cfg.getProperty("serviceId") + cfg.getProperty("channelId")
                + cfg.getProperty("deviceGroupId") + cfg.getProperty("localeId");
        protocolHtml = "<html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>"
                + "<h1>Privacy policy</h1><p>Service " + serviceId
                + " keeps your account id, the e-mail you bind and the ids of the accounts you sign in with,"
                + " only to let you sign in and keep your progress.</p></body></html>";
        functionJson = obj("facebook_open_id", obj("function_show", "1", "notify_interval_days", 7, "bind_show", "1",
                        "close_time", "2099-12-31 23:59:59", "notify_bind_other", "1"),
                "vk_open_id", obj("function_show", "1"), "twitter_open_id", obj("function_show", "1"),
                "google_open_id", obj("function_show", "1")).toString();
        String hash = md5(functionJson);
        configVersion = hash.substring(0, 8);
        mainCnf = obj("version", configVersion, "assets", new JSONArray().put(
                obj("name", "function.json", "hash", hash, "zip", "0", "url", "function.json"))).toString();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", init.getPort()), 0);
        server.setExecutor(pool);
        for (String url : cfg.getProperty("initUrl").split(",")) {
            URI u = new URI(url.trim());
            if (u.getPort() == init.getPort()) {
                route(u.getPath(), (path, p) -> envelope(path, p, this::init));
            }
        }
        route(USER_PATH, (path, p) -> envelope(path, p, this::userCenter));
        route("/uservice/sdk/lowVersionData", this::lowVersionData);
        route(CONFIG_PATH, (path, p) -> served(path, path.endsWith("/main.cnf") ? mainCnf
                : path.endsWith("/function.json") ? functionJson : null));
        route(PROTOCOL_PATH, (path, p) -> served(path, protocolHtml));
        route(SERVICE_PATH, (path, p) -> served(path, "<html><head><meta charset=\"utf-8\"><title>Customer service</title>"
                + "</head><body><h1>Customer service</h1><p>Service " + serviceId + ": write to us from this page.</p></body></html>"));
        route(GOOGLE_CODE_PATH, (path, p) -> envelope(path, p, this::googleCode));
        route(LOG_PATH, (path, p) -> envelope(path, p, req -> ok()));
        route(HEARTBEAT_PATH, (path, p) -> envelope(path, p,
                req -> byToken.containsKey(req.optString("tokenId")) ? ok() : fail(1001, "please sign in again")));
        server.start();
        System.out.println("[server] listening on " + base);
    }

    /** Reads the cfg from the working directory, binds 127.0.0.1:<port of the first initUrl>. */
    public static PlatformServer start() {
        try (InputStream in = new FileInputStream(CFG)) {
            Properties cfg = new Properties();
            cfg.load(in);
            return new PlatformServer(cfg);
        } catch (Exception e) {
            throw new IllegalStateException("platform server did not start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        start();
    }

    // ---------------------------------------------------------------- transport

    private void route(String context, Route route) {
        server.createContext(context, ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            int code = HttpURLConnection.HTTP_OK;
            try {
                String answer;
                synchronized (this) {
                    answer = route.answer(path, params(ex));
                }
                if (answer == null) {
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                    answer = "";
                }
                out = answer.getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                System.out.println("[server] " + path + " error " + e);
                code = HttpURLConnection.HTTP_INTERNAL_ERROR;
                out = new byte[0];
            }
            ex.getResponseHeaders().set("Content-Type",
                    (path.endsWith(".html") ? "text/html" : "text/plain") + "; charset=utf-8");
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
    }

    /** Form fields of the query and the body; values are URL-decoded only when they hold a '%'. */
    private static Map<String, String> params(HttpExchange ex) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        String raw = ex.getRequestURI().getRawQuery() + "&" + body.toString(StandardCharsets.UTF_8);
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String v = pair.substring(eq + 1);
                map.put(pair.substring(0, eq), v.contains("%") ? URLDecoder.decode(v, "UTF-8") : v);
            }
        }
        return map;
    }

    private static String served(String path, String content) {
        System.out.println("[server] " + path + " -> " + (content == null ? "not found" : content.length() + " chars"));
        return content;
    }

    private interface Service {
        JSONObject reply(JSONObject req) throws Exception;
    }

    /** Recovers the session key from dk, decrypts jsonStr and encrypts the reply with that key. */
    private String envelope(String path, Map<String, String> p, Service service) throws Exception {
        String key = DK_CreateSecret.DecryptByDESFromStringKey(p.get("dk"), kkey);
        String json = key == null ? null : DK_CreateSecret.DecryptByDESFromStringKey(p.get("jsonStr"), key);
        if (json == null) {
            System.out.println("[server] " + path + " undecryptable request");
            return "";
        }
        JSONObject req = new JSONObject(json);
        JSONObject reply = service.reply(req);
        String what = req.has("interfaceId") ? req.optString("interfaceId")
                : req.has("logId") ? "event " + req.optString("logId") + " " + req.optString("logType")
                        + " " + req.optString("logTime") + " " + req.optJSONObject("data")
                : req.has("uId") ? "heartbeat of user " + req.optString("uId") : "-";
        System.out.println("[server] " + path + " " + what + " -> "
                + reply.optString("reset", reply.optString("code")) + " " + reply.optString("desc"));
        return DK_CreateSecret.EncryptByDESFromStringKey(reply.toString(), key);
    }

    // ---------------------------------------------------------------- init and config

    private JSONObject init(JSONObject req) throws Exception {
        String code = req.optString("serviceId") + req.optString("channelId")
                + req.optString("deviceGroupId") + req.optString("localeId");
        if (!pCode.equals(code)) {
            return fail(1001, "unknown product " + code);
        }
        JSONObject r = ok();
        r.put("initBilling", obj("url", base));
        r.put("initStatistics", obj("url", base + LOG_PATH));
        r.put("initUser", obj("url", base, "heartbeatUrl", base + HEARTBEAT_PATH, "initHeartbeat", "300",
                "mobileSwitch", "0", "emailSwitch", "1"));
        r.put("initUserProtocol", obj("protocolUrl", base + PROTOCOL_PATH,
                "protocolVer", md5(protocolHtml).substring(0, 8)));
        r.put("initLoginAndRegistType", obj("type", "0"));
        r.put("initGscFront", obj("url", base + SERVICE_PATH));
        return r;
    }

    /** Plain JSON: points at main.cnf and function.json when pCode is this server's product. */
    private String lowVersionData(String path, Map<String, String> p) throws Exception {
        JSONObject req = new JSONObject(p.getOrDefault("jsonStr", "{}"));
        boolean known = pCode.equals(req.optString("pCode"));
        System.out.println("[server] " + path + " pCode=" + req.optString("pCode") + (known ? "" : " unknown"));
        if (!known) {
            return obj("errorCode", "1", "data", new JSONObject()).toString();
        }
        return obj("errorCode", "0", "data", obj("lowVerData", obj("version", configVersion,
                "url", base + CONFIG_PATH, "idx", "main.cnf"))).toString();
    }

    // ---------------------------------------------------------------- user centre

    private JSONObject userCenter(JSONObject req) throws Exception {
        JSONObject info = req.optJSONObject("userInfo");
        if (info == null) {
            info = new JSONObject();
        }
        Account a = byToken.get(req.optString("tokenId"));
        String id = req.optString("interfaceId");
        if (!id.matches("0003|0050|0076|0011|0023|0082|0073") && a == null) {
            return fail(1001, "please sign in again");
        }
        switch (id) {
            case "0003":
                return login0003(req.optString("loginFlag"), info);
            case "0050":
                return thirdPartyLogin(req);
            case "0049":
                return bindThirdParty(a, req);
            case "0067":
                return unbindThirdParty(a, req);
            case "0082":
                return checkLoginUserId(req);
            case "0073":
                return sendEmail(a, req.optString("email"), req.optString("usage"));
            case "0074":
                return bindEmail(a, req.optString("email"), req.optString("password"), req.optString("verifyCode"));
            case "0075":
                if (!req.optString("email").equals(a.email)) {
                    return fail(1104, "this e-mail is not bound");
                }
                if (!takeCode("mail|unbind|" + a.email, req.optString("verifyCode"))) {
                    return fail(1102, "wrong or expired code");
                }
                byEmail.remove(a.email);
                a.email = null;
                return ok();
            case "0076": {
                Account owner = byEmail.get(req.optString("email"));
                return owner == null || !sha(req.optString("password")).equals(owner.pwd)
                        ? fail(1101, "wrong e-mail or password") : login(owner, "11");
            }
            case "0077":
                if (!req.optString("email").equals(a.email)) {
                    return fail(1104, "this e-mail is not bound");
                }
                if (!sha(req.optString("oldPassword")).equals(a.pwd)) {
                    return fail(1101, "wrong password");
                }
                a.pwd = sha(req.optString("newPassword"));
                return ok();
            case "0004":
                a.pwd = sha(info.optString("newUserPwd"));
                return ok();
            case "0006":
            case "0040":
                return bindUserName(a, info);
            case "0021":
                return bindEmail(a, info.optString("email"), info.optString("password"), null);
            case "0007": {
                String code = code("sms|" + info.optString("mobile"));
                System.out.println("[server] SMS to " + info.optString("mobile") + ": your code is " + code);
                return ok();
            }
            case "0027":
                return info.optString("mobile").isEmpty()
                        || !req.optString("smsCode").equals(codes.get("sms|" + info.optString("mobile")))
                        ? fail(1102, "wrong or expired code") : ok();
            case "0008":
            case "0010":
                return bindMobile(a, info);
            case "0009":
                if (a.mobile == null) {
                    return fail(1104, "no phone number is bound");
                }
                if (a.pwd != null && !sha(info.optString("password")).equals(a.pwd)) {
                    return fail(1101, "wrong password");
                }
                if (!takeCode("sms|" + a.mobile, info.optString("code"))) {
                    return fail(1102, "wrong or expired code");
                }
                byMobile.remove(a.mobile);
                a.mobile = null;
                return ok();
            case "0011": {
                String name = info.optString("username");
                Account owner = byName.containsKey(name) ? byName.get(name) : byEmail.get(name);
                if (owner == null || (owner.email == null && owner.mobile == null)) {
                    return fail(1104, "no e-mail or phone number to send a password to");
                }
                return mailNewPassword(owner, owner.email != null ? owner.email : owner.mobile);
            }
            case "0023": {
                JSONObject r = ok();
                r.put("userName", "u" + nextId);
                return r;
            }
            default:
                return fail(1001, "unknown interfaceId " + id);
        }
    }

    /** Flags 0 = login by name, 9 = register, 10 = quick login by device id. */
    private JSONObject login0003(String flag, JSONObject info) throws Exception {
        String name = info.optString("userName");
        if ("10".equals(flag)) {
            String device = info.optString("deviceUniqueID");
            Account a = byDevice.get(device);
            return a != null ? login(a, "10") : login(create("", device), "1");
        }
        if ("9".equals(flag)) {
            if (name.isEmpty() || byName.containsKey(name)) {
                return fail(1103, "this user name is taken");
            }
            String email = info.optString("email");
            if (!email.isEmpty() && byEmail.containsKey(email)) {
                return fail(1103, "this e-mail is used by another account");
            }
            Account a = create("", "");
            rename(a, name);
            a.pwd = sha(info.optString("userPwd"));
            setEmail(a, email.isEmpty() ? null : email);
            return login(a, "2");
        }
        Account a = byName.containsKey(name) ? byName.get(name) : byEmail.get(name);
        return a == null || !sha(info.optString("userPwd")).equals(a.pwd)
                ? fail(1101, "wrong user name or password") : login(a, "11");
    }

    private JSONObject thirdPartyLogin(JSONObject req) throws Exception {
        String pid = req.optString("userPlatformId");
        String puid = platformUser(req.optJSONObject("sdkParams"));
        if (pid.isEmpty() || puid == null) {
            return fail(1001, "no platform account in the request");
        }
        Account a = byPlatform.get(pid + "|" + puid);
        String loginType = "9";
        if (a == null) {
            a = create(pid, "");
            a.binds.put(pid, puid);
            byPlatform.put(pid + "|" + puid, a);
            loginType = "0";
        }
        JSONObject r = login(a, loginType);
        r.put("userPlatformId", pid);
        return r;
    }

    private JSONObject bindThirdParty(Account a, JSONObject req) throws Exception {
        String pid = req.optString("userPlatformId");
        JSONObject sdk = req.optJSONObject("sdkParams");
        String puid = platformUser(sdk);
        if (pid.isEmpty() || puid == null) {
            return fail(1001, "no platform account in the request");
        }
        Account other = byPlatform.get(pid + "|" + puid);
        if (other != null && other != a) {
            return fail(9012, "this account is already bound to another game account");
        }
        if (a.binds.containsKey(pid) && !puid.equals(a.binds.get(pid))) {
            return fail(9011, "another account of this platform is already bound");
        }
        a.binds.put(pid, puid);
        byPlatform.put(pid + "|" + puid, a);
        JSONObject r = ok();
        JSONArray list = bindings(a, "binding");
        for (int i = 0; i < list.length(); i++) {
            if (pid.equals(list.getJSONObject(i).getString("bindingPlatformId"))) {
                list.getJSONObject(i).put("returnJson", obj("name", first(sdk, puid, "DisplayName", "name", "userName")));
            }
        }
        r.put("bindInfo", list);
        r.put("emailAccount", a.email == null ? "" : a.email);
        return r;
    }

    private JSONObject unbindThirdParty(Account a, JSONObject req) throws Exception {
        String pid = req.optString("unbindPlatformId");
        String puid = req.optString("unbindUserId");
        if (!a.id.equals(req.optString("userId")) || !puid.equals(a.binds.get(pid))) {
            return fail(1104, "this account is not bound");
        }
        a.binds.remove(pid);
        byPlatform.remove(pid + "|" + puid);
        JSONObject r = ok();
        r.put("bindInfo", bindings(a, "binding"));
        return r;
    }

    /** sign = md5(userId + timestamp + kkey), so only holders of the shared key can ask. */
    private JSONObject checkLoginUserId(JSONObject req) throws Exception {
        Account a = byId.get(req.optString("userId"));
        if (a == null || !pCode.equals(req.optString("pCode"))
                || !md5(a.id + req.optString("timestamp") + kkey).equalsIgnoreCase(req.optString("sign"))) {
            return fail(1001, "user id check failed");
        }
        JSONObject r = login(a, "9");
        r.put("userPlatformId", a.origin);
        return r;
    }

    /** Usage bind / unbind mails a code; resetpwd mails a new password. */
    private JSONObject sendEmail(Account a, String email, String usage) throws Exception {
        Account owner = byEmail.get(email);
        if ("resetpwd".equals(usage)) {
            return owner == null ? fail(1104, "no account uses this e-mail") : mailNewPassword(owner, email);
        }
        if (a == null) {
            return fail(1001, "please sign in again");
        }
        if ("bind".equals(usage) && owner != null) {
            return fail(1103, "this e-mail is already bound");
        }
        if (!"bind".equals(usage) && (owner != a || !"unbind".equals(usage))) {
            return fail(1104, "this e-mail is not bound");
        }
        String code = code("mail|" + usage + "|" + email);
        System.out.println("[server] mail to " + email + ": your " + usage + " code is " + code);
        return ok();
    }

    /** code == null: the older bind call (0021) that sends no code. */
    private JSONObject bindEmail(Account a, String email, String pwd, String code) throws Exception {
        if (email.isEmpty() || pwd.isEmpty()) {
            return fail(1001, "e-mail and password are needed");
        }
        if (byEmail.containsKey(email) && byEmail.get(email) != a) {
            return fail(1103, "this e-mail is used by another account");
        }
        if (code != null && !takeCode("mail|bind|" + email, code)) {
            return fail(1102, "wrong or expired code");
        }
        setEmail(a, email);
        a.pwd = sha(pwd);
        return ok();
    }

    private JSONObject bindUserName(Account a, JSONObject info) throws Exception {
        String name = info.optString("username");
        String email = info.optString("email");
        if (name.isEmpty() || (byName.containsKey(name) && byName.get(name) != a)) {
            return fail(1103, "this user name is taken");
        }
        if (!email.isEmpty() && byEmail.containsKey(email) && byEmail.get(email) != a) {
            return fail(1103, "this e-mail is used by another account");
        }
        rename(a, name);
        a.pwd = sha(info.optString("password"));
        if (!email.isEmpty()) {
            setEmail(a, email);
        }
        JSONObject r = ok();
        r.put("bindingMode", bindingMode(a));
        return r;
    }

    /** 0008 binds info.mobile, 0010 moves to info.newMobile; the code was sent to that number. */
    private JSONObject bindMobile(Account a, JSONObject info) throws Exception {
        String mobile = info.has("newMobile") ? info.optString("newMobile") : info.optString("mobile");
        if (byMobile.containsKey(mobile) && byMobile.get(mobile) != a) {
            return fail(1103, "this phone number is used by another account");
        }
        if (info.has("newMobile") && a.pwd != null && !sha(info.optString("password")).equals(a.pwd)) {
            return fail(1101, "wrong password");
        }
        if (mobile.isEmpty() || !takeCode("sms|" + mobile, info.optString("code"))) {
            return fail(1102, "wrong or expired code");
        }
        if (a.mobile != null) {
            byMobile.remove(a.mobile);
        }
        a.mobile = mobile;
        byMobile.put(mobile, a);
        if (!info.has("newMobile") && !info.optString("password").isEmpty()) {
            a.pwd = sha(info.optString("password"));
        }
        return ok();
    }

    // ---------------------------------------------------------------- Google code purchases

    /** 0101 lists the code SKUs (setting googleCodeSkus = productType:sku,...); status 1 is OK.
     * 0102 gift card, 0103 points or EAP, 0104 pre-registration: redeems a purchased order once;
     * status 0 with code 21000 is OK. Delivery to the game is printed. */
    private JSONObject googleCode(JSONObject req) throws Exception {
        Account a = byToken.get(req.optString("tokenId"));
        boolean list = "0101".equals(req.optString("interfaceId"));
        if (a == null || !pCode.equals(req.optString("pCode"))) {
            return obj("status", list ? 0 : 1, "code", 1001, "desc", "please sign in again");
        }
        if (list) {
            JSONArray data = new JSONArray();
            for (String item : codeSkus.split(",")) {
                String[] kv = item.trim().split(":");
                if (kv.length == 2) {
                    data.put(obj("productType", kv[0], "gamePropId", kv[1]));
                }
            }
            return obj("status", 1, "code", 21000, "desc", "success", "data", data);
        }
        JSONObject d = req.optJSONObject("data");
        String order = d == null ? "" : d.optString("other_ssid");
        String sku = d == null ? "" : d.optString("goodid");
        if (d == null || !sku.equals(req.optString("propId")) || !d.optString("sign").equals(
                md5("|" + order + "|" + d.optString("result") + "|" + sku + "|null"))) {
            return obj("status", 1, "code", 21001, "desc", "the purchase does not check out");
        }
        if (!"1".equals(d.optString("result"))) {
            return obj("status", 1, "code", 21003, "desc", "the purchase is not paid");
        }
        if (!redeemed.add(order)) {
            return obj("status", 1, "code", 21002, "desc", "this order was already redeemed");
        }
        System.out.println("[server] deliver " + sku + " of order " + order + " to role " + req.optString("roleId")
                + " (" + req.optString("roleName") + ") on server " + req.optString("gameServerId")
                + " of user " + a.id + " via " + req.optString("deliverUrl") + " " + req.optString("extendParams"));
        return obj("status", 0, "code", 21000, "desc", "success", "orderId", order);
    }

    // ---------------------------------------------------------------- accounts

    private Account create(String origin, String device) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.origin = origin;
        a.deviceUniqueId = device.isEmpty() ? hex(16) : device;
        byId.put(a.id, a);
        byDevice.put(a.deviceUniqueId, a);
        rename(a, "u" + a.id);
        return a;
    }

    private void rename(Account a, String name) {
        if (a.userName != null) {
            byName.remove(a.userName);
        }
        a.userName = name;
        byName.put(name, a);
    }

    private void setEmail(Account a, String email) {
        if (a.email != null) {
            byEmail.remove(a.email);
        }
        a.email = email;
        if (email != null) {
            byEmail.put(email, a);
        }
    }

    /** A fresh token and the account as every login reply gives it. */
    private JSONObject login(Account a, String loginType) throws Exception {
        String token = hex(16);
        byToken.put(token, a);
        byDevice.put(a.deviceUniqueId, a);
        JSONObject r = ok();
        r.put("tokenId", token);
        r.put("loginType", loginType);
        r.put("bindingMode", bindingMode(a));
        r.put("userInfo", obj("id", a.id, "userName", a.userName, "email", a.email));
        r.put("binddingInfo", bindings(a, "bindding"));
        r.put("emailAccount", a.email == null ? "" : a.email);
        r.put("deviceUniqueId", a.deviceUniqueId);
        return r;
    }

    /** 2 = made by a third-party sign-in, 1 = has a binding or a bound e-mail, 0 = plain guest. */
    private static String bindingMode(Account a) {
        return !a.origin.isEmpty() ? "2" : (a.binds.isEmpty() && a.email == null) ? "0" : "1";
    }

    private static JSONArray bindings(Account a, String prefix) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : a.binds.entrySet()) {
            list.put(obj(prefix + "PlatformId", e.getKey(), prefix + "UserId", e.getValue()));
        }
        return list;
    }

    /** The provider's user id: an explicit id, else a digest of the access token it holds. */
    private static String platformUser(JSONObject sdk) throws Exception {
        if (sdk == null) {
            return null;
        }
        String id = first(sdk, null, "Id", "id", "userId", "uid");
        if (id != null) {
            return id;
        }
        String token = first(sdk, null, "accessToken", "token", "idToken");
        return token == null ? null : md5(token).substring(0, 16);
    }

    private static String first(JSONObject o, String dflt, String... keys) {
        for (String k : keys) {
            if (o != null && !o.optString(k).isEmpty()) {
                return o.optString(k);
            }
        }
        return dflt;
    }

    private JSONObject mailNewPassword(Account a, String to) throws Exception {
        String pwd = "p" + hex(4);
        a.pwd = sha(pwd);
        System.out.println("[server] mail to " + to + ": the new password of " + a.userName + " is " + pwd);
        return ok();
    }

    private String code(String key) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(key, code);
        return code;
    }

    private boolean takeCode(String key, String code) {
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok() throws JSONException {
        return obj("status", "0", "reset", "1000", "desc", "success");
    }

    private static JSONObject fail(int code, String desc) throws JSONException {
        return obj("status", "1", "reset", String.valueOf(code), "desc", desc);
    }

    /** Key-value pairs into an object; a null value leaves its key out. */
    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private String sha(String s) throws Exception {
        return toHex(MessageDigest.getInstance("SHA-256").digest((kkey + s).getBytes(StandardCharsets.UTF_8)));
    }

    private static String md5(String s) throws Exception {
        return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
