/*
 * Part of the stub back end (see StubServer): a merchant's orders (the rows JSON_ADD_ORDER stores)
 * with their items, and a user's notifications.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import Config.ConstValue;

class Merchant {

    static void register(final StubServer server) {
        // The orders of the merchant "user_id".
        server.route(ConstValue.JSON_MERCHANT_ORDERS, request -> {
            JSONArray orders = server.db.getJSONArray("orders"), data = new JSONArray();
            for (int i = 0; i < orders.length(); i++) {
                if (orders.getJSONObject(i).getString("merchant_id").equals(request.get("user_id"))) {
                    data.put(orders.getJSONObject(i));
                }
            }
            return StubServer.success(data);
        });
        // The items of the order "orderid", when it is an order of the merchant "userid".
        server.route(ConstValue.JSON_ORDERS_DETAILS, request -> {
            JSONObject order = server.find("orders", "order_id", request.get("orderid"));
            if (order == null || !order.getString("merchant_id").equals(request.get("userid"))) {
                return StubServer.error("No such order");
            }
            return StubServer.success(order.getJSONArray("items"));
        });
        // The user's notifications, newest first, each with its date as noti_date.
        server.route(ConstValue.JSON_GET_NOTIFICATIONS, request -> {
            JSONArray rows = server.db.getJSONArray("notifications"), data = new JSONArray();
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject row = rows.getJSONObject(i);
                if (row.getString("user_id").equals(request.get("user_id"))) {
                    data.put(new JSONObject(row.toString()).put("noti_date", row.getString("date")));
                }
            }
            return StubServer.success(data);
        });
    }
}
