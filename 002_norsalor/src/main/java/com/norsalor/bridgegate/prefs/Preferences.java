package com.norsalor.bridgegate.prefs;

/**
 * A node of stored user preferences, named by a path such as "/bridgegate/client/4.0". The values
 * are kept in the user's preference store (java.util.prefs).
 */
public final class Preferences {

    private final java.util.prefs.Preferences node;

    private Preferences(java.util.prefs.Preferences node) {
        this.node = node;
    }

    /** The node at the path, created when it is not there yet. */
    public static Preferences of(String path) {
        return new Preferences(java.util.prefs.Preferences.userRoot().node(path));
    }

    /** The value stored for the key, or the default when there is none. */
    public String get(String key, String def) {
        return node.get(key, def);
    }

    /**
     * java.util.prefs throws NullPointerException for a null key or value, and
     * IllegalArgumentException for a key over 80 or a value over 8192 characters.
     */
    public void put(String key, String value) {
        node.put(key, value);
    }
}
