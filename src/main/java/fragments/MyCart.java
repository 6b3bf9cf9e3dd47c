package fragments;

import Config.ConstValue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import util.ObjectSerializer;

/**
 * The cart (not a Fragment): a list of item maps kept in CART_PREF through ObjectSerializer. An
 * item holds comma-separated package lists ("package_price", "package_discount", ...) indexed by
 * "pkg_selected", and its "qty".
 */
public class MyCart {

    private static final String KEY_ITEMS = "cart_items";
    private final SharedPreferences prefs;

    public MyCart(Context context) {
        prefs = context.getSharedPreferences(ConstValue.CART_PREF, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<HashMap<String, String>> get_items() {
        try {
            Object items = ObjectSerializer.deserialize(prefs.getString(KEY_ITEMS, null));
            if (items != null) {
                return (ArrayList<HashMap<String, String>>) items;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<HashMap<String, String>>();
    }

    public void add_to_cart(HashMap<String, String> item) {
        ArrayList<HashMap<String, String>> items = get_items();
        items.add(item);
        save(items);
    }

    public void remove_item_cart(int position) {
        ArrayList<HashMap<String, String>> items = get_items();
        items.remove(position);
        save(items);
    }

    public void empty_cart() {
        prefs.edit().remove(KEY_ITEMS).commit();
    }

    /** Sum of the rows as ViewCartAdapter prices them: qty times the package price less its discount percentage. */
    public Double get_order_total() {
        double total = 0;
        for (HashMap<String, String> item : get_items()) {
            total += get_item_total(item);
        }
        return total;
    }

    /** One row's total: its qty times the selected package price less its discount percentage. */
    public static double get_item_total(HashMap<String, String> item) {
        int selected = Integer.parseInt(item.get("pkg_selected"));
        double price = Double.parseDouble(split(item.get("package_price")).get(selected));
        String discount = split(item.get("package_discount")).get(selected);
        if (!discount.equalsIgnoreCase("") && !discount.equalsIgnoreCase("0")) {
            price = price - Double.parseDouble(discount) * price / 100;
        }
        return Integer.parseInt(item.get("qty")) * price;
    }

    private void save(ArrayList<HashMap<String, String>> items) {
        try {
            prefs.edit().putString(KEY_ITEMS, ObjectSerializer.serialize(items)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static List<String> split(String pkg) {
        return Arrays.asList(pkg.split("\\s*,\\s*"));
    }
}
