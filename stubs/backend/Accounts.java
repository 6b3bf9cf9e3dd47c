/* Part of the stub back end (see StubServer): accounts, log-in and passwords. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import Config.ConstValue;

class Accounts {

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
    }
}
