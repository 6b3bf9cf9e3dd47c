/*
 * Part of the stub back end (see StubServer): recharges. The operator of a number comes from the
 * seed's number-series table; a recharge (mobile, DTH or data card) is paid from the wallet and
 * written in the passbook; plans are the seeded ones of an operator, circle and plan type.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

import Config.ConstValue;

class Recharge {

    static void register(final StubServer server) {
        // db.operator_prefixes: {prefix, operator_code}; the longest prefix of the number wins.
        server.route(ConstValue.JSON_GET_OPERATORS, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                String number = request.get("mobile", "");
                JSONArray rows = server.db.getJSONArray("operator_prefixes");
                JSONObject found = null;
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    String prefix = row.getString("prefix");
                    if (number.startsWith(prefix) && (found == null || prefix.length() > found.getString("prefix").length())) {
                        found = row;
                    }
                }
                if (found == null) {
                    return StubServer.error("Unknown number series");
                }
                return StubServer.success(new JSONObject().put("operator_code", found.getString("operator_code")));
            }
        });
        // operator (the app's code, "00" when none is chosen), mobile (or subscriber id), amount,
        // radio_btn, userid: the wallet pays, and the passbook gets a "paid" row.
        server.route(ConstValue.GET_PREPAID_MOBILE_RECHARGE, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject user = server.user("id", request.get("userid"));
                String operator = request.get("operator", "");
                String number = request.get("mobile", "");
                BigDecimal amount;
                try {
                    amount = new BigDecimal(request.get("amount", ""));
                } catch (NumberFormatException e) {
                    amount = BigDecimal.ZERO;
                }
                if (user == null || operator.isEmpty() || operator.equals("00") || number.isEmpty() || amount.signum() <= 0) {
                    return StubServer.error("No such user, operator, number or amount");
                }
                BigDecimal balance = new BigDecimal(user.getString("wallet"));
                if (amount.compareTo(balance) > 0) {
                    return StubServer.error("Insufficient wallet balance");
                }
                user.put("wallet", balance.subtract(amount).stripTrailingZeros().toPlainString());
                Wallet.passbook(server, user.getString("id"), amount, "paid", "Recharge of " + number + " (" + operator + ")");
                return StubServer.success(new JSONArray().put(new JSONObject().put("wallet", user.getString("wallet"))));
            }
        });
        // db.plans of that operator, circle_code and plan_type as {Detail, Amount, Validity}; data null when none.
        server.route(ConstValue.JSON_GET_PLANS, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONArray rows = server.db.getJSONArray("plans");
                JSONArray plans = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    if (row.getString("operator").equals(request.get("operator"))
                            && row.getString("circle_code").equals(request.get("circle_code"))
                            && row.getString("plan_type").equals(request.get("plan_type"))) {
                        plans.put(new JSONObject().put("Detail", row.getString("Detail"))
                                .put("Amount", row.getString("Amount")).put("Validity", row.getString("Validity")));
                    }
                }
                return StubServer.success(plans.length() == 0 ? null : plans);
            }
        });
    }
}
