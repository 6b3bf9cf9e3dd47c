/*
 * Holds one order from the merchant-orders response as strings read straight from its JSON object,
 * one field per key, exposed through getters.
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

/** One order of the JSON_MERCHANT_ORDERS answer. */
public class ListModel {
    String order_id, name, total_price, address, city, pincode, invoiceno, orderdate, merchant_id;

    /**
     * Every key is required: the first missing one throws JSONException and no model is built, so
     * callers get either a fully filled order or the exception.
     */
    public ListModel(JSONObject jo) throws JSONException {
        order_id = jo.getString("order_id");
        name = jo.getString("name");
        total_price = jo.getString("total_price");
        address = jo.getString("address");
        city = jo.getString("city");
        pincode = jo.getString("pincode");
        invoiceno = jo.getString("invoiceno");
        orderdate = jo.getString("orderdate");
        merchant_id = jo.getString("merchant_id");
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getName() {
        return name;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public String getMerchant_id() {
        return merchant_id;
    }
}
