/*
 * Holds the constants the rest of the app reads: preference file names, one string tag, image
 * folder addresses and the back end's API endpoints. Each address joins SITE_URL to a path that
 * starts with a slash. The addresses are fixed once, when the class is first loaded.
 */
package Config;

/**
 * Names and addresses shared by the whole app. Every URL is built on SITE_URL, the back end's base
 * address without a trailing slash; the system property "quaveto.site_url" points it elsewhere.
 */
public class ConstValue {

    /**
     * The property is read once, at class initialization. Setting it after any constant here has
     * been touched leaves every URL below unchanged. A value ending in a slash gives a double
     * slash in each address, since every path below starts with one.
     */
    public static final String SITE_URL = System.getProperty("quaveto.site_url", "http://localhost:8765");

    /**
     * MAIN_PREF holds the logged-in user's details and the checkout address (LoginActivity,
     * CheckoutActivity). MainActivity.logout clears it together with CART_PREF.
     */
    public static final String MAIN_PREF = "quaveto_main";
    public static final String CART_PREF = "quaveto_cart";
    public static final String QRCODE_STRING = "QUAVETO_PAY";

    /**
     * A file name from the server is appended directly to these folders; for example,
     * CategoryAdapter loads PRO_IMAGE_BIG_PATH followed by a category's "icon" value.
     */
    public static final String STORES_IMAGE_BIG_PATH = SITE_URL + "/uploads/stores/";
    public static final String PRO_IMAGE_BIG_PATH = SITE_URL + "/uploads/products/";

    public static final String JSON_LOGIN = SITE_URL + "/api/login";
    public static final String JSON_REGISTER = SITE_URL + "/api/register";
    public static final String JSON_GENERATE_OTP = SITE_URL + "/api/generate_otp";
    public static final String JSON_CONFIRM_OTP = SITE_URL + "/api/confirm_otp";
    public static final String JSON_GET_RESET_PASSWORD = SITE_URL + "/api/reset_password";

    public static final String JSON_GET_WALLET_BALANCE = SITE_URL + "/api/wallet_balance";
    public static final String JSON_GET_OPERATORS = SITE_URL + "/api/operators";
    public static final String GET_PREPAID_MOBILE_RECHARGE = SITE_URL + "/api/recharge";
    public static final String JSON_GET_PLANS = SITE_URL + "/api/plans";
    public static final String PAY_AT_STORE = SITE_URL + "/api/pay_at_store";
    public static final String JSON_SEND_MONEY = SITE_URL + "/api/send_money";
    public static final String JSON_REQUEST_MONEY = SITE_URL + "/api/request_money";

    public static final String JSON_GET_PASSBOOK_DETAILS = SITE_URL + "/api/passbook";
    public static final String JSON_GET_NOTIFICATIONS = SITE_URL + "/api/notifications";
    public static final String JSON_GET_REFER_POINTS = SITE_URL + "/api/refer_points";

    public static final String JSON_STORES = SITE_URL + "/api/stores";
    public static final String JSON_CATEGORY = SITE_URL + "/api/category";
    public static final String JSON_GET_ADMIN = SITE_URL + "/api/admin";
    public static final String JSON_GET_GCM_CODE = SITE_URL + "/api/gcm_code";
    public static final String JSON_SEND_CHAT_NOTIFICATION = SITE_URL + "/api/chat_notification";

    public static final String JSON_GET_DISCOUNT_ON_TOTAL_AMOUNT = SITE_URL + "/api/discount";
    public static final String JSON_GET_COMMISSION = SITE_URL + "/api/commission";
    public static final String JSON_ADD_ORDER = SITE_URL + "/api/add_order";
    public static final String JSON_MERCHANT_ORDERS = SITE_URL + "/api/merchant_orders";
    public static final String JSON_ORDERS_DETAILS = SITE_URL + "/api/order_details";
}
