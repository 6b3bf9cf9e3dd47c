/*
 * Holds one store from the stores response, copying thirteen string fields from its JSON object in
 * the constructor and exposing each through a getter.
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

/** One store of the JSON_STORES answer. */
public class StoreModel {
    String store_name, store_type, store_address, store_city, statezip, country, phone, email,
            store_image, store_opening_time, store_closing_time, merchant_id, store_gcm_code;

    /**
     * Each key is required; the first missing one throws JSONException, so a store is either fully
     * filled or not built. Values stay strings, including the opening and closing times, which are
     * not parsed here.
     */
    public StoreModel(JSONObject jo) throws JSONException {
        store_name = jo.getString("store_name");
        store_type = jo.getString("store_type");
        store_address = jo.getString("store_address");
        store_city = jo.getString("store_city");
        statezip = jo.getString("statezip");
        country = jo.getString("country");
        phone = jo.getString("phone");
        email = jo.getString("email");
        store_image = jo.getString("store_image");
        store_opening_time = jo.getString("store_opening_time");
        store_closing_time = jo.getString("store_closing_time");
        merchant_id = jo.getString("merchant_id");
        // This field alone is read from a key that differs from its name: "gcm_code", not
        // "store_gcm_code".
        store_gcm_code = jo.getString("gcm_code");
    }

    public String getStore_name() {
        return store_name;
    }

    public String getStore_type() {
        return store_type;
    }

    public String getStore_address() {
        return store_address;
    }

    public String getStore_city() {
        return store_city;
    }

    public String getStatezip() {
        return statezip;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getStore_image() {
        return store_image;
    }

    public String getStore_opening_time() {
        return store_opening_time;
    }

    public String getStore_closing_time() {
        return store_closing_time;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public String getStore_gcm_code() {
        return store_gcm_code;
    }
}
