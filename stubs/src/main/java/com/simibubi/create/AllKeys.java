// Stand-in for Create's AllKeys (com.simibubi.create): the Alt modifier; with no keyboard here, a host or test sets `held`.
package com.simibubi.create;

public enum AllKeys {
    ALT_MODIFIER("Left Alt");

    private final String boundKey;
    /** Whether the key is currently held down. */
    public boolean held;

    AllKeys(String boundKey) {
        this.boundKey = boundKey;
    }

    public String getBoundKey() {
        return boundKey;
    }

    public static boolean altDown() {
        return ALT_MODIFIER.held;
    }
}
