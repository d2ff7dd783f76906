// Content of the stand-in servers (auth accounts, database tree): the JSON file named by system property stubs.seed.
package standins;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Seed {
    // A text "now", "now-5d", "now+2h" or "now-30m" is read as that moment's epoch milliseconds (as text).
    private static final Pattern NOW = Pattern.compile("now(?:([+-]\\d+)([dhm]))?");

    private static JSONObject json;
    private static int generation;

    private Seed() {}

    /** Reloads the seed file; the database and auth stand-ins then start over from it, signed out. */
    public static synchronized void reset() {
        json = read();
        generation++;
    }

    /** Changes on every reset(); the stand-ins reload when it differs from the one they loaded. */
    public static synchronized int generation() {
        if (json == null) reset();
        return generation;
    }

    /** The "database" tree as plain maps, strings, numbers and booleans. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> database() {
        generation();
        return (Map<String, Object>) plain(json.optJSONObject("database"));
    }

    /** The "accounts": email, password, uid, creationTimestamp. */
    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, Object>> accounts() {
        generation();
        List<Map<String, Object>> accounts = new ArrayList<>();
        JSONArray array = json.optJSONArray("accounts");
        for (int i = 0; array != null && i < array.length(); i++) {
            accounts.add((Map<String, Object>) plain(array.opt(i)));
        }
        return accounts;
    }

    private static JSONObject read() {
        String path = System.getProperty("stubs.seed");
        if (path == null) return new JSONObject();
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read seed " + path, e);
        }
    }

    private static Object plain(Object o) {
        if (o == null || o == JSONObject.NULL) return null;
        if (o instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) o;
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.opt(key)));
            }
            return map;
        }
        if (o instanceof String) {
            Matcher m = NOW.matcher((String) o);
            if (m.matches()) {
                long amount = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
                long unit = "d".equals(m.group(2)) ? 86400000L : "h".equals(m.group(2)) ? 3600000L : 60000L;
                return String.valueOf(System.currentTimeMillis() + amount * unit);
            }
        }
        return o;
    }
}
