/*
 * Part of the stub back end (see StubServer): the wallet. Balances, payments and transfers between
 * users, money requests, and PayU top-ups (the hashes a payment is signed with, and the success
 * URL the gateway calls). Every move writes passbook rows; the payee gets a notification row.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import Config.ConstValue;

class Wallet {

    /** The merchant's PayU salt: it signs the payment hashes. */
    static final String PAYU_SALT = "quaveto-stub-salt";

    static void register(final StubServer server) {
        server.route(ConstValue.JSON_GET_WALLET_BALANCE, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject user = server.user("id", request.get("userid"));
                if (user == null) {
                    return StubServer.error("No such user");
                }
                return StubServer.success(new JSONArray().put(new JSONObject().put("wallet", user.getString("wallet"))));
            }
        });
        server.route(ConstValue.PAY_AT_STORE, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                return transfer(server, request, "Paid");
            }
        });
        server.route(ConstValue.JSON_SEND_MONEY, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                return transfer(server, request, "Sent");
            }
        });
        server.route(ConstValue.JSON_REQUEST_MONEY, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject asker = server.user("id", request.get("userid"));
                JSONObject payer = server.user("mobile", request.get("mobile"));
                BigDecimal amount = amount(request.get("amount"));
                String refusal = refusal(asker, payer, amount);
                if (refusal != null) {
                    return StubServer.reply("responce", "error", refusal).put("msg", refusal);
                }
                // The row also carries what WalletActivity needs to answer the request.
                notification(server, payer.getString("id"), "Money request", asker.getString("name") + " ("
                        + asker.getString("mobile") + ") asks you for Rs. " + plain(amount)).put("code", "request_money")
                        .put("name", asker.getString("name")).put("mobile", asker.getString("mobile")).put("amount", plain(amount));
                return StubServer.reply("responce", "success", null)
                        .put("msg", "Your request for Rs. " + plain(amount) + " was sent to " + payer.getString("name"));
            }
        });
        server.route(ConstValue.SITE_URL + "/payment/hashgeneration.php", new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                String key = request.get("key", "");
                String payment = key + "|" + request.get("txnid", "") + "|" + request.get("amount", "") + "|"
                        + request.get("productinfo", "") + "|" + request.get("firstname", "") + "|"
                        + request.get("email", "") + "|" + request.get("udf1", "") + "|" + request.get("udf2", "")
                        + "|" + request.get("udf3", "") + "|" + request.get("udf4", "") + "|"
                        + request.get("udf5", "") + "||||||";
                return new JSONObject()
                        .put("payment_hash", sha512(payment + PAYU_SALT))
                        .put("vas_for_mobile_sdk_hash", sha512(key + "|vas_for_mobile_sdk|default|" + PAYU_SALT))
                        .put("payment_related_details_for_mobile_sdk_hash", sha512(key
                                + "|payment_related_details_for_mobile_sdk|" + request.get("user_credentials", "") + "|" + PAYU_SALT));
            }
        });
        server.route(ConstValue.SITE_URL + "/payment/paymentsuccess.php", new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject user = server.user("id", request.get("userid"));
                BigDecimal amount = amount(request.get("amount"));
                if (user == null || amount == null) {
                    return StubServer.error("No such user or amount");
                }
                if ("addbalance".equals(request.get("flag"))) {
                    user.put("wallet", plain(new BigDecimal(user.getString("wallet")).add(amount)));
                    passbook(server, user.getString("id"), amount, "added", "Added to wallet through PayU");
                }
                return StubServer.success(new JSONArray().put(new JSONObject().put("wallet", user.getString("wallet"))));
            }
        });
    }

    /** Moves money from the user "userid" to the user with that "mobile"; data[0].wallet is the payer's new balance. */
    static JSONObject transfer(StubServer server, StubServer.Request request, String verb) throws JSONException {
        JSONObject payer = server.user("id", request.get("userid"));
        JSONObject payee = server.user("mobile", request.get("mobile"));
        BigDecimal amount = amount(request.get("amount"));
        String refusal = refusal(payer, payee, amount);
        BigDecimal balance = payer == null ? BigDecimal.ZERO : new BigDecimal(payer.getString("wallet"));
        if (refusal == null && amount.compareTo(balance) > 0) {
            refusal = "Insufficient wallet balance";
        }
        if (refusal != null) {
            return StubServer.reply("responce", "error", refusal);
        }
        payer.put("wallet", plain(balance.subtract(amount)));
        payee.put("wallet", plain(new BigDecimal(payee.getString("wallet")).add(amount)));
        passbook(server, payer.getString("id"), amount, "paid", verb + " to " + payee.getString("name"));
        passbook(server, payee.getString("id"), amount, "received", "From " + payer.getString("name"));
        notification(server, payee.getString("id"), "Money received",
                payer.getString("name") + " " + verb.toLowerCase(Locale.US) + " you Rs. " + plain(amount));
        return StubServer.reply("responce", "success", new JSONArray().put(new JSONObject().put("wallet", payer.getString("wallet"))));
    }

    /** Why money can't go from one user to the other, or null when it can. */
    private static String refusal(JSONObject from, JSONObject to, BigDecimal amount) throws JSONException {
        if (from == null || to == null) {
            return "No Quaveto user has this mobile number";
        }
        if (from.getString("id").equals(to.getString("id"))) {
            return "You cannot pay yourself";
        }
        return amount == null ? "Enter a valid amount" : null;
    }

    /** Records a passbook row: type is "paid", "received" or "added". */
    static void passbook(StubServer server, String userId, BigDecimal amount, String type, String description) throws JSONException {
        server.db.getJSONArray("passbook").put(new JSONObject().put("user_id", userId).put("amount", plain(amount))
                .put("type", type).put("description", description).put("date", now()));
    }

    /** Records a notification row for the user, and returns it. */
    static JSONObject notification(StubServer server, String userId, String title, String message) throws JSONException {
        JSONObject row = new JSONObject().put("id", server.nextId("notifications"))
                .put("user_id", userId).put("title", title).put("message", message).put("date", now());
        server.db.getJSONArray("notifications").put(row);
        return row;
    }

    /** A positive amount, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text);
            return amount.signum() > 0 ? amount : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static String plain(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String sha512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
