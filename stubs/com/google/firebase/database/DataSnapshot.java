package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the copy of one node that a read answers with (see FirebaseDatabase).
 */
public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String key) {
        // A slash is not split here, unlike Firebase, where child takes a relative path.
        return new DataSnapshot(key, node instanceof Map ? ((Map<?, ?>) node).get(key) : null);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /**
     * An object is a HashMap, or an ArrayList (null at missing indexes) when all its keys are
     * non-negative integers and it holds more than half of the indexes up to its highest key.
     */
    public Object getValue() {
        return value(node);
    }

    private static Object value(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        for (String k : map.keySet()) {
            Integer i = FirebaseDatabase.intKey(k);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max != Integer.MAX_VALUE && map.size() * 2 > max + 1) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(value(map.get("" + i)));
            return list;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) copy.put(e.getKey(), value(e.getValue()));
        return copy;
    }
}
