// Stands in for the app's backend, which can't be had: the backend's data, kept in memory and
// loaded from a seed file (stubs/server/seed.json or one given on the command line).
package com.mivanor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Workers, orders, tasks (a worker's share of an order), wallet entries, leave requests,
 * sign-ins, config lists, the app version, weather, the object store, uploaded files, login
 * tokens and SMS codes. Callers hold the lock of this object while they read or change it.
 */
class State {
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** Seed times relative to the load day: "@-2 09:00:00" is two days ago at 09:00:00. */
    private static final Pattern RELATIVE = Pattern.compile("@([+-]?\\d+) (\\d\\d:\\d\\d(:\\d\\d)?)");

    final List<JsonObject> workers, orders, tasks, wallet, leaves, signIns;
    final JsonObject config, version, weather;
    /** Bucket of the object store that holds the workers' QR-code images. */
    final String bucket;
    /** Object store ("bucket/key" -> bytes) and uploaded files (path -> bytes). */
    final Map<String, byte[]> objects = new HashMap<>(), files = new HashMap<>();
    /** Login token -> worker telephone; telephone -> last SMS code sent. */
    final Map<String, String> tokens = new HashMap<>(), smsCodes = new HashMap<>();
    private long nextId = 1000;

    State(String seedFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        resolveTimes(seed);
        workers = list(seed, "workers");
        orders = list(seed, "orders");
        tasks = list(seed, "tasks");
        wallet = list(seed, "wallet");
        leaves = list(seed, "leaves");
        signIns = list(seed, "signIns");
        config = seed.getAsJsonObject("config");
        version = seed.getAsJsonObject("version");
        weather = seed.getAsJsonObject("weather");
        bucket = str(seed, "bucket");
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    JsonObject workerByPhone(String telephone) {
        for (JsonObject w : workers) {
            if (w.get("telephone").getAsString().equals(telephone)) return w;
        }
        return null;
    }

    JsonObject order(String orderNum) {
        for (JsonObject o : orders) {
            if (o.get("orderNum").getAsString().equals(orderNum)) return o;
        }
        return null;
    }

    /** Tasks of one order, one per worker on it. */
    List<JsonObject> tasksOf(String orderNum) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : tasks) {
            if (t.get("orderNum").getAsString().equals(orderNum)) found.add(t);
        }
        return found;
    }

    /** Entries of a list (wallet, leaves, sign-ins, tasks) that belong to one worker. */
    static List<JsonObject> of(List<JsonObject> list, JsonObject worker) {
        String tel = worker.get("telephone").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : list) {
            if (tel.equals(str(e, "worker"))) found.add(e);
        }
        return found;
    }

    /** An order is in the grab pool while it has a grab type and nobody holds it. */
    boolean inPool(JsonObject order) {
        return num(order, "grabType", 0) > 0 && tasksOf(order.get("orderNum").getAsString()).isEmpty();
    }

    /**
     * The PNG under the worker's QR-code key, made on first use: a code-like pattern drawn from
     * the telephone (no QR encoder is at hand), 25 x 25 modules of 12 px: 300 x 300, larger than
     * the app's 150-px share thumbnail, as a real code picture is.
     */
    void ensureQrImage(String key, String telephone) throws IOException {
        if (objects.containsKey(bucket + "/" + key)) return;
        int modules = 25, px = 12;
        BufferedImage img = new BufferedImage(modules * px, modules * px, BufferedImage.TYPE_INT_RGB);
        long bits = telephone.hashCode() * 0x9E3779B97F4A7C15L;
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                boolean dark;
                int fx = x < 7 ? x : x - (modules - 7), fy = y < 7 ? y : y - (modules - 7);
                boolean finder = (x < 7 || x >= modules - 7) && y < 7 || x < 7 && y >= modules - 7;
                if (finder) {
                    // finder squares in three corners
                    int r = Math.max(Math.abs(fx - 3), Math.abs(fy - 3));
                    dark = r != 2;
                } else {
                    bits ^= bits << 13; bits ^= bits >>> 7; bits ^= bits << 17;
                    dark = (bits & 1) == 1;
                }
                int rgb = dark ? Color.BLACK.getRGB() : Color.WHITE.getRGB();
                for (int dy = 0; dy < px; dy++) {
                    for (int dx = 0; dx < px; dx++) img.setRGB(x * px + dx, y * px + dy, rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        objects.put(bucket + "/" + key, out.toByteArray());
    }

    static String now() {
        return new SimpleDateFormat(TIME).format(new java.util.Date());
    }

    /** Millis of "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; -1 if unreadable. */
    static long millis(String time) {
        if (time == null) return -1;
        for (String f : new String[]{TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(f);
                format.setLenient(false);
                return format.parse(time.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        return -1;
    }

    /** A member as a string (numbers too), or null when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** A member as an int (numeric strings too), or the default when absent or not a number. */
    static int num(JsonObject o, String key, int def) {
        String s = str(o, key);
        try {
            return s == null ? def : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray a = seed.getAsJsonArray(key);
        if (a != null) {
            for (JsonElement e : a) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Replaces every "@<days> HH:mm[:ss]" string of the seed with that time of the load day + days. */
    private static void resolveTimes(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement r = resolve(a.get(i));
                if (r != null) a.set(i, r); else resolveTimes(a.get(i));
            }
        } else if (e.isJsonObject()) {
            for (Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement r = resolve(m.getValue());
                if (r != null) m.setValue(r); else resolveTimes(m.getValue());
            }
        }
    }

    private static JsonElement resolve(JsonElement e) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return null;
        Matcher m = RELATIVE.matcher(e.getAsString());
        if (!m.matches()) return null;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return new JsonPrimitive(day + " " + m.group(2));
    }
}
