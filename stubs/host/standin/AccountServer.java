/*
 * Stand-in for the game's account server (not the real server): a small in-memory HTTP server on
 * 127.0.0.1:18765 that answers the SDK's login, binding, verification-code, game-token and purchase
 * calls. Every answer is computed from the request and the server's state. Started by the host
 * runner and by tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer {
    public static final int PORT = 18765;

    private static final int EXPIRES_IN = 7200;
    private static final String EXPIRED = "Your session has expired, please log in again";
    private static final String WRONG_CODE = "Wrong verification code";
    private static final List<String> PROVIDERS =
            List.of("google", "google_game", "amazon", "facebook", "twitter");
    private static final Set<String> NEEDS_SESSION = Set.of("POST /token/refresh", "POST /game-token",
            "GET /user/info", "POST /user/update", "POST /bind", "POST /unbind", "POST /purchase/verify");

    private static AccountServer running;

    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long delayMillis;

    // State below is guarded by this.
    private final Map<String, Account> accounts = new HashMap<>(); // every key of every account
    private final Map<String, Session> sessions = new HashMap<>(); // access token -> session
    private final Map<String, String> codes = new HashMap<>();     // phone or e-mail -> unspent code
    private final Map<String, Block> blocks = new HashMap<>();     // account key -> block
    private final Set<String> orders = new HashSet<>();
    private int nextUserId;

    private static final class Account {
        final Set<String> keys = new HashSet<>();
        final Map<String, String> links = new HashMap<>(); // provider -> user
        final String userId;
        String type;
        String name;
        String password;
        String guestName;
        String guestPassword;
        String phone;
        String email;
        boolean isNew = true;

        Account(String userId, String type) {
            this.userId = userId;
            this.type = type;
        }
    }

    private record Session(Account account, String loginType) {}

    private record Block(int code, String url) {}

    private AccountServer() {
    }

    public static synchronized AccountServer start() {
        if (running == null) {
            AccountServer server = new AccountServer();
            server.reset();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                http.createContext("/", server::handle);
                http.setExecutor(Executors.newCachedThreadPool(task -> daemon(task, "account-server")));
                // The dispatcher thread takes its daemon flag from the thread that starts the server.
                Thread starter = daemon(http::start, "account-server-start");
                starter.start();
                starter.join();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("interrupted while starting the account server", e);
            }
            running = server;
        }
        return running;
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Wipes every account, session, code, block and verified order, sets the delay back to zero
     * and restarts numbering at u100001, then seeds a single name-and-password account so a login
     * works right after start or between tests.
     */
    public synchronized void reset() {
        accounts.clear();
        sessions.clear();
        codes.clear();
        blocks.clear();
        orders.clear();
        nextUserId = 100001;
        delayMillis = 0;
        Account player = newAccount("account");
        player.name = "player1";
        player.password = "pass1234";
        rekey(player, null, "player1");
    }

    /**
     * Test hook: a code of 401 makes refresh and game-token answer as an expired session, 423
     * makes them report a locked account carrying the given url, and 0 lifts the block; the key
     * must be one of the account's index keys, such as its name or provider:user.
     */
    public synchronized void block(String accountKey, int code, String url) {
        if (code == 0) {
            blocks.remove(accountKey);
        } else if (code == 401 || code == 423) {
            blocks.put(accountKey, new Block(code, url == null ? "" : url));
        } else {
            throw new IllegalArgumentException("block code must be 0, 401 or 423: " + code);
        }
    }

    public synchronized String lastCode(String target) {
        return codes.get(target);
    }

    public int inFlight() {
        return inFlight.get();
    }

    /**
     * Test hook: every later request sleeps this long before it is answered, which together with
     * inFlight lets a test observe requests that are still open.
     */
    public void setDelayMillis(long ms) {
        delayMillis = ms;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            long delay = delayMillis;
            if (delay > 0) {
                Thread.sleep(delay);
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/chat")) {
                log(method, path, true, 200);
                send(exchange, "text/plain; charset=utf-8", "customer service");
                return;
            }
            JSONObject answer;
            try {
                JSONObject body = method.equals("POST") ? parse(exchange.getRequestBody()) : new JSONObject();
                answer = answer(method + " " + path, bearer(exchange), body);
            } catch (JSONException e) {
                answer = fail(400, "Malformed JSON");
            }
            if (answer == null) {
                log(method, path, false, 404);
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            log(method, path, answer.optBoolean("status"), answer.optInt("code"));
            send(exchange, "application/json; charset=utf-8", answer.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
            inFlight.decrementAndGet();
        }
    }

    private static JSONObject parse(InputStream in) throws IOException, JSONException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JSONObject() : new JSONObject(text);
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String method, String path, boolean status, int code) {
        System.out.println("[account-server] " + method + " " + path + " -> " + status + " " + code);
    }

    // ---- routing ----

    private synchronized JSONObject answer(String route, String token, JSONObject body) {
        Session session = token == null ? null : sessions.get(token);
        if (NEEDS_SESSION.contains(route) && session == null) {
            return fail(401, EXPIRED);
        }
        return switch (route) {
            case "GET /config" -> config();
            case "POST /guest" -> guest();
            case "POST /login" -> login(body);
            case "POST /login/sms" -> loginSms(body);
            case "POST /login/third" -> loginThird(body);
            case "POST /code/send" -> sendCode(body);
            case "POST /token/refresh" -> refresh(session, token);
            case "POST /game-token" -> gameToken(session);
            case "GET /user/info" -> userInfo(session);
            case "POST /user/update" -> updateUser(session.account(), body);
            case "POST /bind" -> bind(session.account(), body);
            case "POST /unbind" -> unbind(session.account(), body);
            case "POST /purchase/verify" -> verifyPurchase(session.account(), body);
            default -> null;
        };
    }

    // ---- paths ----

    private JSONObject guest() {
        Account account = newAccount("guest");
        String name;
        do {
            name = "guest_" + hex(4);
        } while (accounts.containsKey(name));
        account.guestName = name;
        account.guestPassword = hex(6);
        rekey(account, null, name);
        return ok(json("account", name, "password", account.guestPassword));
    }

    private JSONObject login(JSONObject body) {
        String name = body.optString("account");
        Account account = accounts.get(name);
        boolean asGuest = account != null && name.equals(account.guestName);
        if (account == null || !(asGuest || name.equals(account.name))) {
            return fail(404, "Account not found");
        }
        if (!body.optString("password").equals(asGuest ? account.guestPassword : account.password)) {
            return fail(403, "Wrong account or password");
        }
        return newSession(account, asGuest ? "guest" : "account");
    }

    private JSONObject loginSms(JSONObject body) {
        String phone = body.optString("phone");
        if (!codeMatches(phone, body.optString("code"))) {
            return fail(400, WRONG_CODE);
        }
        codes.remove(phone);
        Account account = accounts.get("sms:" + phone);
        if (account == null) {
            account = newAccount("sms");
            setPhone(account, phone);
        }
        return newSession(account, "sms");
    }

    private JSONObject loginThird(JSONObject body) {
        String provider = body.optString("type");
        String user = thirdPartyUser(provider, body.optString("token"));
        if (user == null) {
            return fail(401, "Invalid " + provider + " token");
        }
        Account account = accounts.get(provider + ":" + user);
        if (account == null) {
            account = newAccount(provider);
            account.links.put(provider, user);
            rekey(account, null, provider + ":" + user);
        }
        return newSession(account, provider);
    }

    /**
     * Hands back the same access token with a fresh expires_in; sessions are never removed or
     * timed out except by reset, so the expiry figure is reported but not enforced.
     */
    private JSONObject refresh(Session session, String token) {
        JSONObject blocked = blockAnswer(session.account());
        return blocked != null ? blocked : ok(json("access_token", token, "expires_in", EXPIRES_IN));
    }

    private JSONObject gameToken(Session session) {
        Account account = session.account();
        JSONObject blocked = blockAnswer(account);
        if (blocked != null) {
            return blocked;
        }
        boolean isNew = account.isNew;
        account.isNew = false;
        return ok(json("token", hex(16), "created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(),
                "is_new", isNew, "auth_code", hex(8), "login_type", session.loginType(),
                "user_id", account.userId));
    }

    private JSONObject userInfo(Session session) {
        Account account = session.account();
        String google = account.links.getOrDefault("google", account.links.get("google_game"));
        JSONObject data = json("type", account.type, "login_type", session.loginType(),
                "user_id", account.userId, "email", orEmpty(account.email), "phone", orEmpty(account.phone),
                "privirix", account.name != null, "google", google != null, "google_name", orEmpty(google),
                "disable_url", "");
        for (String provider : List.of("amazon", "facebook", "twitter")) {
            String user = account.links.get(provider);
            put(data, provider, user != null);
            put(data, provider + "_name", orEmpty(user));
        }
        return ok(data);
    }

    private JSONObject sendCode(JSONObject body) {
        String target = body.optString("phone");
        if (target.isEmpty()) {
            target = body.optString("email");
        }
        if (target.isEmpty()) {
            return fail(400, "Phone or e-mail required");
        }
        // The code is a random six-digit string kept in memory and printed to standard output;
        // nothing is sent to the phone or e-mail, and tests read it back through lastCode. A new
        // request replaces any unspent code for the same target.
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(target, code);
        System.out.println("[account-server] code for " + target + ": " + code);
        return ok(new JSONObject());
    }

    private JSONObject updateUser(Account account, JSONObject body) {
        boolean byEmail = body.has("email");
        JSONObject error = setContact(account, byEmail, body.optString(byEmail ? "email" : "phone"),
                body.optString("code"));
        return error != null ? error : ok(json("email", orEmpty(account.email), "phone", orEmpty(account.phone)));
    }

    private JSONObject bind(Account account, JSONObject body) {
        String type = body.optString("type");
        if (PROVIDERS.contains(type)) {
            String user = thirdPartyUser(type, body.optString("token"));
            if (user == null) {
                return fail(401, "Invalid " + type + " token");
            }
            Account owner = accounts.get(type + ":" + user);
            if (owner != null && owner != account) {
                return fail(409, "This account is already bound to another user");
            }
            if (account.links.containsKey(type)) {
                return fail(409, "Already bound");
            }
            account.links.put(type, user);
            rekey(account, null, type + ":" + user);
            return ok(json("type", type, "name", user));
        }
        if (type.equals("sms")) {
            String phone = body.optString("phone");
            JSONObject error = setContact(account, false, phone, body.optString("code"));
            return error != null ? error : ok(json("type", "sms", "name", phone));
        }
        if (type.equals("account")) {
            String name = body.optString("account");
            String password = body.optString("password");
            if (name.isEmpty()) {
                return fail(400, "Account name required");
            }
            if (accounts.containsKey(name)) {
                return fail(409, "Account name already taken");
            }
            if (account.name != null) {
                return fail(409, "Already bound");
            }
            if (password.length() < 6) {
                return fail(400, "Password too short");
            }
            account.name = name;
            account.password = password;
            account.type = "account";
            rekey(account, null, name);
            return ok(json("type", "account", "name", name));
        }
        return fail(400, "Unknown bind type");
    }

    private JSONObject unbind(Account account, JSONObject body) {
        String type = body.optString("type");
        if (type.equals("sms")) {
            if (account.phone == null) {
                return fail(404, "Not bound");
            }
            if (!codeMatches(account.phone, body.optString("code"))) {
                return fail(400, WRONG_CODE);
            }
            codes.remove(account.phone);
            setPhone(account, null);
        } else {
            String user = account.links.remove(type);
            if (user == null) {
                return fail(404, "Not bound");
            }
            rekey(account, type + ":" + user, null);
        }
        return ok(new JSONObject());
    }

    /**
     * Checks only that the order id and purchase token are non-empty and that the order id has not
     * been verified since the last reset; neither the token nor the sku is checked against any
     * store.
     */
    private JSONObject verifyPurchase(Account account, JSONObject body) {
        String orderId = body.optString("order_id");
        if (orderId.isEmpty() || body.optString("purchase_token").isEmpty()) {
            return fail(400, "Incomplete order");
        }
        if (!orders.add(orderId)) {
            return fail(409, "Order already verified");
        }
        return ok(json("order_id", orderId, "sku", body.optString("sku"), "user_id", account.userId));
    }

    /**
     * Returns a fixed login configuration with every method enabled; its chat url points back at
     * this server's GET /chat route, which answers with plain text.
     */
    private JSONObject config() {
        return ok(json("login_privirix", true, "login_privirix_index", 1,
                "login_google", true, "login_google_index", 2,
                "login_google_game", true, "login_google_game_index", 3,
                "login_amazon", true, "login_amazon_index", 4,
                "login_facebook", true, "login_facebook_index", 5,
                "login_twitter", true, "login_twitter_index", 6,
                "login_phone", true, "login_phone_index", 7,
                "login_guest", 1, "login_guest_index", 8,
                "hide_back_button", false, "chart_url", "http://127.0.0.1:" + PORT + "/chat"));
    }

    // ---- state helpers ----

    private Account newAccount(String type) {
        return new Account("u" + nextUserId++, type);
    }

    /** Moves an account from one index key to another (either may be null). */
    private void rekey(Account account, String oldKey, String newKey) {
        if (oldKey != null) {
            accounts.remove(oldKey);
            account.keys.remove(oldKey);
        }
        if (newKey != null) {
            accounts.put(newKey, account);
            account.keys.add(newKey);
        }
    }

    private void setPhone(Account account, String phone) {
        rekey(account, account.phone == null ? null : "sms:" + account.phone, phone == null ? null : "sms:" + phone);
        account.phone = phone;
    }

    /** Checks the code and that no other account uses the target, then sets the e-mail or phone. */
    private JSONObject setContact(Account account, boolean email, String target, String code) {
        if (!codeMatches(target, code)) {
            return fail(400, WRONG_CODE);
        }
        Account owner = accounts.get((email ? "email:" : "sms:") + target);
        if (owner != null && owner != account) {
            return fail(409, "Already bound to another account");
        }
        codes.remove(target);
        if (email) {
            rekey(account, account.email == null ? null : "email:" + account.email, "email:" + target);
            account.email = target;
        } else {
            setPhone(account, target);
        }
        return null;
    }

    private boolean codeMatches(String target, String code) {
        String expected = codes.get(target);
        return expected != null && expected.equals(code);
    }

    /**
     * Accepts a provider token purely by its shape: for provider amazon, the token
     * standin-amazon-user42 yields user42, while an unknown provider, a different prefix or
     * nothing after the prefix yields null; no provider is contacted.
     */
    private static String thirdPartyUser(String provider, String token) {
        String prefix = "standin-" + provider + "-";
        boolean valid = PROVIDERS.contains(provider) && token.startsWith(prefix) && token.length() > prefix.length();
        return valid ? token.substring(prefix.length()) : null;
    }

    private JSONObject blockAnswer(Account account) {
        for (String key : account.keys) {
            Block block = blocks.get(key);
            if (block == null) {
                continue;
            }
            if (block.code() == 401) {
                return fail(401, EXPIRED);
            }
            JSONObject answer = json("status", false, "code", 423, "title", "Account locked",
                    "message", "This account is locked until the unpaid order is settled");
            put(answer, "data", json("url", block.url()));
            return answer;
        }
        return null;
    }

    private JSONObject newSession(Account account, String loginType) {
        String token = hex(16);
        sessions.put(token, new Session(account, loginType));
        return ok(json("access_token", token, "expires_in", EXPIRES_IN,
                "user_info", json("type", account.type, "login_type", loginType, "user_id", account.userId)));
    }

    private String hex(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder out = new StringBuilder();
        for (byte b : raw) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    // ---- JSON helpers ----

    private static JSONObject ok(JSONObject data) {
        return json("status", true, "code", 200, "message", "OK", "data", data);
    }

    private static JSONObject fail(int code, String message) {
        return json("status", false, "code", code, "message", message, "data", new JSONObject());
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
