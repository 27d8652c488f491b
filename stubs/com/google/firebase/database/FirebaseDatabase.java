package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase realtime database, which can't be reached here: one in-memory tree per
 * process, first filled from the JSON file named by the system property "firebase.database" when
 * that is set. Objects are kept as maps in key order, leaves as Long, Double, String or Boolean.
 */
public class FirebaseDatabase {
    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = intKey(a), y = intKey(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };
    private static FirebaseDatabase instance;
    final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.database");
            if (file != null) {
                try {
                    String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                    instance.root.putAll((Map<String, Object>) node(new JSONObject(json)));
                } catch (Exception e) {
                    // Unlike Firebase, getInstance can throw here; instance is already set by
                    // then, so the next call returns it with an empty tree.
                    throw new IllegalStateException("cannot read " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    static Integer intKey(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A deep copy of a value as the tree keeps it; null for an empty object or a null. */
    static Object node(Object value) {
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, o.opt(k));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) map.put("" + i, ((JSONArray) value).opt(i));
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put("" + e.getKey(), e.getValue());
        } else if (value instanceof List) {
            for (int i = 0; i < ((List<?>) value).size(); i++) map.put("" + i, ((List<?>) value).get(i));
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else {
            // Other objects are kept as they are; Firebase would turn a bean into its fields.
            return value == JSONObject.NULL ? null : value;
        }
        for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> e = it.next();
            e.setValue(node(e.getValue()));
            if (e.getValue() == null) it.remove();
        }
        return map.isEmpty() ? null : map;
    }

    /** The node at path, or null where there is none. */
    Object read(List<String> path) {
        Object at = root;
        for (String key : path) {
            at = at instanceof Map ? ((Map<?, ?>) at).get(key) : null;
        }
        return at;
    }

    /** Puts value at path, making the objects on the way; a null value removes the node. */
    void write(List<String> path, Object value) {
        TreeMap<String, Object> at = root;
        for (String key : path.subList(0, path.size() - 1)) {
            if (!(at.get(key) instanceof TreeMap)) at.put(key, new TreeMap<String, Object>(KEY_ORDER));
            at = (TreeMap<String, Object>) at.get(key);
        }
        Object v = node(value);
        if (v == null) at.remove(path.get(path.size() - 1));
        else at.put(path.get(path.size() - 1), v);
    }
}
