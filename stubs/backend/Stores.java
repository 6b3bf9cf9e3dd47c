/* Part of the stub back end (see StubServer): stores, product categories, the admins, chat notifications, images. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;

import Config.ConstValue;

class Stores {

    static void register(final StubServer server) {
        // All stores; with user_id, only that merchant's. Each carries its merchant's gcm_code.
        server.route(ConstValue.JSON_STORES, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONArray stores = server.db.getJSONArray("stores");
                JSONArray data = new JSONArray();
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject store = new JSONObject(stores.getJSONObject(i).toString());
                    String merchant = store.getString("merchant_id");
                    if (request.get("user_id") == null || request.get("user_id").equals(merchant)) {
                        data.put(store.put("gcm_code", server.user("id", merchant).getString("gcm_code")));
                    }
                }
                return StubServer.success(data);
            }
        });
        server.route(ConstValue.JSON_CATEGORY, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                return StubServer.success(server.db.getJSONArray("categories"));
            }
        });
        // The admins (user_code "3"), whom clients chat with as support.
        server.route(ConstValue.JSON_GET_ADMIN, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONArray users = server.db.getJSONArray("users");
                JSONArray data = new JSONArray();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    if ("3".equals(user.getString("user_code"))) {
                        data.put(new JSONObject().put("id", user.getString("id")).put("gcm_code", user.getString("gcm_code")));
                    }
                }
                return StubServer.success(data);
            }
        });
        server.route(ConstValue.JSON_GET_GCM_CODE, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject user = server.user("id", request.get("user_id"));
                if (user == null) {
                    return StubServer.error("No such user");
                }
                return StubServer.success(new JSONArray().put(new JSONObject().put("gcm_code", user.getString("gcm_code"))));
            }
        });
        // The push itself can't be sent here: it becomes a notification row of the user with that gcm_code.
        server.route(ConstValue.JSON_SEND_CHAT_NOTIFICATION, new StubServer.Route() {
            @Override
            public JSONObject handle(StubServer.Request request) throws JSONException {
                JSONObject user = server.user("gcm_code", request.get("gcm_code"));
                if (user == null) {
                    return StubServer.error("No such user");
                }
                return StubServer.success(Wallet.notification(server, user.getString("id"), request.get("title"), request.get("message")));
            }
        });
        byte[] placeholder = placeholderPng();
        server.images.put(URI.create(ConstValue.STORES_IMAGE_BIG_PATH).getPath(), placeholder);
        server.images.put(URI.create(ConstValue.PRO_IMAGE_BIG_PATH).getPath(), placeholder);
    }

    /** A plain green square, the picture every store and product image path answers with. */
    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x66BB6A));
        graphics.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
