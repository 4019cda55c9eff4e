/*
 * Stand-in for the EG account and payment server (a game's server is not rebuilt here), started
 * in-process by the start and by tests on the loopback address that the app's setting
 * eg_server_url names. It keeps its accounts and orders in memory:
 * - /init: the SDK config, switch "no" and threshold "0" unless setConfig changed them;
 * - /login: the same guest account for the same device id, a new uid and token otherwise;
 * - /bind: adds the type to the account of the token; an unknown token is refused;
 * - /order: a new order id; for EG points (pay mode 110) only when allowEGPoints let the account
 *   pay, unpaid otherwise;
 * - /verify: accepts, once, an order id that it issued, or "0" with role data; refuses the rest.
 * setConfig and allowEGPoints are a test's own calls.
 */
package egserver;

import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.utils.StateCodeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EGServer {

    private static class Account {
        final String uid;
        final String token = UUID.randomUUID().toString();
        final List<String> boundTypes = new ArrayList<>();

        Account(String uid) {
            this.uid = uid;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("uid", uid).put("token", token)
                    .put("is_account_bound", !boundTypes.isEmpty())
                    .put("is_email_bound", boundTypes.contains("email"))
                    .put("bound_type_list", String.join(",", boundTypes));
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accountsByDevice = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Set<String> egPointUids = new HashSet<>();
    private final Set<String> issuedOrders = new HashSet<>();
    private String thirdPay = EGPayMgr.THIRDPAY_GP_NO;
    private String roleLevel = "0";
    private int lastId = 10000;

    /** Listens on the host and port of serverUrl, such as http://127.0.0.1:18731. */
    public static EGServer start(String serverUrl) throws IOException {
        URI uri = URI.create(serverUrl);
        return new EGServer(new InetSocketAddress(uri.getHost(), uri.getPort()));
    }

    private EGServer(InetSocketAddress address) throws IOException {
        server = HttpServer.create(address, 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setConfig(String thirdPay, String roleLevel) {
        this.thirdPay = thirdPay;
        this.roleLevel = roleLevel;
    }

    public synchronized void allowEGPoints(String uid) {
        egPointUids.add(uid);
    }

    private void respond(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), "UTF-8");
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), params).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
        Account account = accountsByToken.get(params.get("token"));
        switch (path) {
            case "/init":
                return ok(new JSONObject().put("thirdpay", thirdPay).put("rolelevel", roleLevel));
            case "/login":
                account = accountsByDevice.get(params.get("device_id"));
                if (account == null) {
                    account = new Account(String.valueOf(++lastId));
                    accountsByDevice.put(params.get("device_id"), account);
                    accountsByToken.put(account.token, account);
                }
                return ok(account.toJson());
            case "/bind":
                if (account == null) {
                    return fail(StateCodeUtil.CODE_TOKEN_INVALID);
                }
                if (!account.boundTypes.contains(params.get("type"))) {
                    account.boundTypes.add(params.get("type"));
                }
                return ok(account.toJson());
            case "/order":
                String orderId = "EG" + (++lastId);
                if (!EGPayMgr.PAY_EGPOINT_TYPE.equals(params.get("pay_mode"))) {
                    issuedOrders.add(orderId);
                } else if (account == null || !egPointUids.contains(account.uid)) {
                    return fail(StateCodeUtil.CODE_EGPOINT_NOT_ENOUGH);
                }
                return ok(orderId);
            case "/verify":
                String verified = params.get("order_id");
                String roleId = params.get("role_id");
                if (issuedOrders.remove(verified) || ("0".equals(verified) && roleId != null && !roleId.isEmpty())) {
                    return ok("");
                }
                return fail(StateCodeUtil.CODE_VERIFY_REFUSED);
            default:
                return fail(404);
        }
    }

    private static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("code", 0).put("result", result);
    }

    private static JSONObject fail(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }
}
