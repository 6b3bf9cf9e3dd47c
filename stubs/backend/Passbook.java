/* Part of the stub back end (see StubServer): the passbook's month lists and the refer points. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import Config.ConstValue;

class Passbook {

    /** A row's `type` by the app's trans_type: 1 paid, 2 received, 3 added (0 asks for all). */
    static final List<String> TYPES = Arrays.asList("", "paid", "received", "added");

    static void register(final StubServer server) {
        // Rows of db.passbook (user_id, amount, type, description, date "yyyy-MM-dd HH:mm:ss") of
        // one user in one month (month_r is the month's full name), newest first.
        server.route(ConstValue.JSON_GET_PASSBOOK_DETAILS, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                int month = Arrays.asList(new DateFormatSymbols(Locale.ENGLISH).getMonths()).indexOf(request.get("month_r")) + 1;
                String prefix = String.format(Locale.ROOT, "%s-%02d-", request.get("year_r"), month);
                String kind = TYPES.get(Integer.parseInt(request.get("trans_type", "0")));
                JSONArray rows = server.db.getJSONArray("passbook");
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    if (row.getString("user_id").equals(request.get("user_id")) && row.getString("date").startsWith(prefix)
                            && (kind.isEmpty() || kind.equals(row.getString("type")))) {
                        found.add(row);
                    }
                }
                if (found.isEmpty()) {
                    return StubServer.error("No passbook entries in this month");
                }
                Collections.sort(found, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optString("date").compareTo(a.optString("date"));
                    }
                });
                JSONArray data = new JSONArray();
                for (JSONObject row : found) {
                    data.put(new JSONObject()
                            .put("trans_type", String.valueOf(TYPES.indexOf(row.getString("type"))))
                            .put("trans_type_name", row.getString("type"))
                            .put("trans_title", row.getString("description"))
                            .put("trans_detail", row.getString("type"))
                            .put("trans_time", row.getString("date"))
                            .put("amount", row.getString("amount")));
                }
                return StubServer.success(data);
            }
        });
        // The points a referrer (sender) and the friend who joins (receiver) earn, from the settings.
        server.route(ConstValue.JSON_GET_REFER_POINTS, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject points = server.db.getJSONObject("settings").getJSONObject("refer_points");
                return StubServer.success(new JSONArray().put(new JSONObject()
                        .put("refer_points_s", points.getString("sender"))
                        .put("refer_points_u", points.getString("receiver"))));
            }
        });
    }
}
