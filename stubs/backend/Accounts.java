/* Part of the stub back end (see StubServer): accounts, log-in and passwords. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import Config.ConstValue;

class Accounts {

    private static final SecureRandom random = new SecureRandom();

    static void register(final StubServer server) {
        server.route(ConstValue.JSON_LOGIN, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject user = server.user("mobile", request.get("mobile"));
                if (user == null || !user.getString("password").equals(request.get("password"))) {
                    return StubServer.error("Wrong mobile number or password");
                }
                JSONObject row = new JSONObject(user.toString());
                row.remove("password");
                return StubServer.success(new JSONArray().put(row))
                        .put("settings", server.db.getJSONObject("settings"));
            }
        });

        // An OTP row of db.otps: token, otp, mobile, user_code, request, cmobile (the new number of a
        // change_mobile) and state: "sent", then "confirmed" by JSON_CONFIRM_OTP, then "used".
        server.route(ConstValue.JSON_GENERATE_OTP, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                String mobile = request.get("mobile"), kind = request.get("request", "");
                String to = kind.equals("change_mobile") ? request.get("cmobile") : mobile;
                if (kind.equals("register") ? server.user("mobile", mobile) != null
                        : account(server, mobile, request.get("user_code")) == null) {
                    return StubServer.error(kind.equals("register") ? "This mobile number is already registered"
                            : "No account with this mobile number");
                }
                if (kind.equals("change_mobile") && server.user("mobile", to) != null) {
                    return StubServer.error("This mobile number is already registered");
                }
                String otp = String.format("%06d", random.nextInt(1000000));
                String token = String.format("%016x", random.nextLong());
                server.db.getJSONArray("otps").put(new JSONObject().put("token", token).put("otp", otp)
                        .put("mobile", mobile).put("user_code", request.get("user_code")).put("request", kind)
                        .put("cmobile", request.get("cmobile")).put("state", "sent"));
                System.out.println("OTP " + otp + " sent to " + to + " (" + kind + ")");
                return StubServer.success(token);
            }
        });

        server.route(ConstValue.JSON_CONFIRM_OTP, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject otp = ticket(server, request, "sent");
                if (otp == null) {
                    return StubServer.error("This code has expired: ask for a new one");
                }
                if (!otp.getString("otp").equals(request.get("otp_code"))) {
                    return StubServer.error("Wrong code");
                }
                String mobile = otp.getString("mobile");
                if (otp.getString("request").equals("change_mobile")) {
                    if (server.user("mobile", otp.getString("cmobile")) != null) {
                        return StubServer.error("This mobile number is already registered");
                    }
                    mobile = otp.getString("cmobile");
                    account(server, otp.getString("mobile"), otp.getString("user_code")).put("mobile", mobile);
                }
                otp.put("state", otp.getString("request").equals("change_mobile") ? "used" : "confirmed");
                return StubServer.success(new JSONArray().put(new JSONObject().put("mobile", mobile)
                        .put("user_code", otp.getString("user_code")).put("user_token", otp.getString("token"))));
            }
        });

        server.route(ConstValue.JSON_GET_RESET_PASSWORD, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject otp = ticket(server, request, "confirmed");
                String password = request.get("new_password", "");
                if (otp == null || !otp.getString("request").equals("reset_password")) {
                    return StubServer.error("Confirm your mobile number first");
                }
                if (password.length() == 0 || !password.equals(request.get("confirm_password"))) {
                    return StubServer.error("The passwords do not match");
                }
                account(server, otp.getString("mobile"), otp.getString("user_code")).put("password", password);
                otp.put("state", "used");
                return StubServer.success("Password updated");
            }
        });

        server.route(ConstValue.JSON_REGISTER, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject otp = ticket(server, request, "confirmed");
                if (otp == null || !otp.getString("request").equals("register")) {
                    return StubServer.error("Confirm your mobile number first");
                }
                if (server.user("mobile", otp.getString("mobile")) != null) {
                    return StubServer.error("This mobile number is already registered");
                }
                String id = server.nextId("users"), name = request.get("name", "");
                JSONObject user = new JSONObject().put("id", id).put("name", name).put("email", request.get("email"))
                        .put("mobile", otp.getString("mobile")).put("password", request.get("password"))
                        .put("user_code", otp.getString("user_code"))
                        .put("reg_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                        .put("refer_code", name.split(" ")[0].toUpperCase() + id).put("wallet", "0")
                        .put("gcm_code", "gcm-user-" + id).put("referred_by", request.get("refer_code", ""));
                if (otp.getString("user_code").equals("2")) {
                    user.put("store_name", name);
                    // The merchant's store, with what the form gives; its other fields stay empty.
                    JSONObject store = new JSONObject().put("id", server.nextId("stores")).put("merchant_id", id)
                            .put("store_name", name).put("phone", user.getString("mobile")).put("email", user.getString("email"));
                    for (String field : new String[]{"store_type", "store_address", "store_city", "statezip", "country",
                            "store_image", "store_opening_time", "store_closing_time"}) {
                        store.put(field, "");
                    }
                    server.db.getJSONArray("stores").put(store);
                }
                server.db.getJSONArray("users").put(user);
                otp.put("state", "used");
                return StubServer.success("Registered");
            }
        });
    }

    /** The user with that mobile and user_code, or null. */
    static JSONObject account(StubServer server, String mobile, String user_code) throws JSONException {
        JSONObject user = server.user("mobile", mobile);
        return user != null && user.getString("user_code").equals(user_code) ? user : null;
    }

    /** The OTP row of the request's user_token, if its mobile and user_code match and it is in that state. */
    static JSONObject ticket(StubServer server, StubServer.Request request, String state) throws JSONException {
        JSONObject otp = server.find("otps", "token", request.get("user_token"));
        return otp != null && otp.getString("state").equals(state) && otp.getString("mobile").equals(request.get("mobile"))
                && otp.getString("user_code").equals(request.get("user_code")) ? otp : null;
    }
}
