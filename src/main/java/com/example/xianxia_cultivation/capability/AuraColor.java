/*
 * Lists the aura colours, each with a packed ARGB int whose alpha byte is 0xFF, and a translation
 * key built from its lowercased name.
 */
package com.example.xianxia_cultivation.capability;

import java.util.Locale;

public enum AuraColor {
    GRAY(0xFF9A9A9A),
    WHITE(0xFFFFFFFF),
    BLUE(0xFF4AA8FF);

    private final int argb;

    AuraColor(int argb) {
        this.argb = argb;
    }

    public int getArgb() {
        return this.argb;
    }

    public String getTranslationKey() {
        return "cultivation.aura_color." + this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Case-insensitive lookup, so "blue" gives BLUE; null, blank or unknown names fall back to
     * GRAY instead of throwing.
     */
    public static AuraColor byName(String name) {
        if (name == null || name.isBlank()) {
            return GRAY;
        }
        try {
            return AuraColor.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return GRAY;
        }
    }
}
