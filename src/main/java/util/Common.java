/*
 * Sends form parameters by POST and parses the reply as a JSONObject: post builds the urlencoded
 * body, writes it, then reads the response through JSONParser.read, which also parses bodies sent
 * with an error status.
 */
package util;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import imgLoader.JSONParser;

/**
 * Blocking form POST to the back end; call it off the main thread. A failed connection arrives as a
 * JSONException, the one failure its callers handle.
 */
public class Common {

    public JSONObject sendJsonData(String url, List<NameValuePair> params) throws JSONException {
        try {
            return post(url, params);
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
    }

    private JSONObject post(String url, List<NameValuePair> params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Names and values are UTF-8 urlencoded and joined with '&'; a null value is sent
            // empty, so the pairs (q, "a b") and (x, null) give "q=a+b&x=".
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Opening the output stream sends the request, so the method and headers must be set
        // before it.
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        return new JSONObject(JSONParser.read(connection));
    }
}
