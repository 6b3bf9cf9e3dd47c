/*
 * Part of the stub back end (see StubServer): orders. The cashback tiers a cart total earns, the
 * commission kept per product category, and placed orders: one row of `orders` for each merchant of
 * a cart, with its items, in the plain form a merchant's order list and its details read.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import Config.ConstValue;

class Orders {

    static void register(final StubServer server) {
        // The seeded tiers whose range holds the total ("ordertotal").
        server.route(ConstValue.JSON_GET_DISCOUNT_ON_TOTAL_AMOUNT, request -> {
            double total = Double.parseDouble(request.get("ordertotal", "0"));
            JSONArray tiers = server.db.getJSONArray("discounts"), data = new JSONArray();
            for (int i = 0; i < tiers.length(); i++) {
                JSONObject tier = tiers.getJSONObject(i);
                if (tier.getDouble("start_value") <= total && total <= tier.getDouble("end_value")) {
                    data.put(tier);
                }
            }
            return data.length() == 0 ? StubServer.reply("responce", "error", "No cashback offer for this total")
                    : StubServer.reply("responce", "success", data);
        });
        server.route(ConstValue.JSON_GET_COMMISSION, request -> StubServer.success(server.db.getJSONArray("commissions")));
        server.route(ConstValue.JSON_ADD_ORDER, request -> {
            List<String> products = request.all("order_item[]");
            if (server.user("id", request.get("user_id")) == null || products.isEmpty()) {
                return refusal("No such user, or no items");
            }
            for (String id : products) {
                if (server.find("products", "id", id) == null) {
                    return refusal("Product " + id + " is no longer sold");
                }
            }
            JSONArray rows = server.db.getJSONArray("orders");
            Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
            String date = Wallet.now();
            for (int i = 0; i < products.size(); i++) {
                String merchant = request.all("merchant_id[]").get(i);
                JSONObject order = orders.get(merchant);
                if (order == null) {
                    String id = String.valueOf(rows.length() + 1);
                    order = new JSONObject().put("order_id", id).put("invoiceno", "INV" + id).put("orderdate", date)
                            .put("merchant_id", merchant).put("user_id", request.get("user_id"))
                            .put("name", request.get("person_name")).put("mobile", request.get("mobile"))
                            .put("email", request.get("email")).put("address", request.get("address"))
                            .put("city", request.get("city")).put("pincode", request.get("zipcode"))
                            .put("discount", request.get("discount", "0")).put("dis", request.get("dis", "0"))
                            .put("cod", request.get("cod")).put("total_price", "0").put("items", new JSONArray());
                    rows.put(order);
                    orders.put(merchant, order);
                }
                String qty = request.all("order_item_qty[]").get(i), gmqty = request.all("order_item_gmqty[]").get(i);
                String price = request.all("order_item_price[]").get(i);
                order.getJSONArray("items").put(new JSONObject().put("product_id", products.get(i))
                        .put("title", server.find("products", "id", products.get(i)).getString("title"))
                        .put("qty", qty).put("gmqty", gmqty).put("type", request.all("order_item_type[]").get(i))
                        .put("price", price).put("commission_price", request.all("commission_price[]").get(i)));
                // The item's share: its packages (qty / gmqty) at the package price.
                double total = order.getDouble("total_price") + Double.parseDouble(qty) / Double.parseDouble(gmqty) * Double.parseDouble(price);
                order.put("total_price", String.valueOf(Math.round(total * 100) / 100.0));
            }
            JSONArray ids = new JSONArray();
            for (JSONObject order : orders.values()) {
                ids.put(order.getString("order_id"));
            }
            return StubServer.reply("responce", "success", ids);
        });
    }

    private static JSONObject refusal(String message) throws JSONException {
        return StubServer.reply("responce", "error", message).put("error", message);
    }
}
