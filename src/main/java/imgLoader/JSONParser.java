/*
 * Fetches a URL and parses the body as a JSONObject; read is also used by Common to collect the
 * response to a POST.
 */
package imgLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking GET of a JSON object; call it off the main thread. */
public class JSONParser {

    public JSONObject getJSONFromUrl(String url) throws JSONException {
        try {
            return new JSONObject(read((HttpURLConnection) new URL(url).openConnection()));
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
    }

    public static String read(HttpURLConnection connection) throws IOException {
        // For a status of 400 or more the error stream is read, so an error body is still returned
        // and parsed as JSON.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        // Bytes are gathered first and decoded once as UTF-8, so no multibyte character is split
        // across buffers.
        return out.toString("UTF-8");
    }
}
