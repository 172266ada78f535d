/*
 * Lists the ranks a sect member can hold, each with a translation key and an authority number;
 * permission checks compare that number with a threshold rank, promotion steps one rank up, and
 * byName turns saved names back into ranks.
 */
package com.example.xianxia_cultivation.sect;

import java.util.Locale;

public enum SectRank {
    NONE("cultivation.sect.rank.none", 0),
    OUTER_DISCIPLE("cultivation.sect.rank.outer_disciple", 1),
    INNER_DISCIPLE("cultivation.sect.rank.inner_disciple", 2),
    ELDER("cultivation.sect.rank.elder", 3),
    PATRIARCH("cultivation.sect.rank.patriarch", 4);

    private final String translationKey;
    private final int authority;

    SectRank(String translationKey, int authority) {
        this.translationKey = translationKey;
        this.authority = authority;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /**
     * Only PATRIARCH passes here; canManageMembers also admits ELDER.
     */
    public boolean canManagePerks() {
        return authority >= PATRIARCH.authority;
    }

    public boolean canManageMembers() {
        return authority >= ELDER.authority;
    }

    /**
     * Promotion stops at ELDER, so PATRIARCH is never reached this way, and NONE stays NONE.
     */
    public SectRank promoted() {
        return switch (this) {
            case OUTER_DISCIPLE -> INNER_DISCIPLE;
            case INNER_DISCIPLE -> ELDER;
            case NONE, ELDER, PATRIARCH -> this;
        };
    }

    /**
     * Case is ignored, e.g. "elder" gives ELDER, but spaces are not trimmed, so "elder " falls
     * back to NONE like any unknown name.
     */
    public static SectRank byName(String name) {
        if (name == null || name.isBlank()) {
            return NONE;
        }
        try {
            return SectRank.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }
}
