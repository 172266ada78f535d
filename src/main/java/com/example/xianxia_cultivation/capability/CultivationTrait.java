/*
 * Defines the eight character traits. Each carries a lowercase command name, multipliers for Qi,
 * damage, max health, defense and realm health, a roll weight and an ARGB display colour. Two
 * lookups turn text back into a trait. byCommandName is strict and returns null when nothing
 * matches. byName tries byCommandName first, then legacy codes and enum names, and falls back to
 * DISCIPLINADO.
 */
package com.example.xianxia_cultivation.capability;

import java.util.Locale;

public enum CultivationTrait {
    /**
     * Arguments run in this order: command name, then the Qi, damage, max health, defense and
     * realm health multipliers, then roll weight and colour. Every realm health multiplier is 1.00
     * here.
     */
    AMBICIOSO("ambitious", 2.5D, 1.9D, 1.5D, 1.8D, 1.00D, 20, 0xFF32D17D),
    DISCIPLINADO("disciplined", 2.0D, 2.0D, 2.0D, 2.0D, 1.00D, 22, 0xFF4DA3FF),
    ORGULHO_CELESTIAL("celestial_pride", 2.5D, 2.0D, 1.8D, 2.3D, 1.00D, 15, 0xFFFFD447),
    ASTUTO("cunning", 2.3D, 1.8D, 2.5D, 2.0D, 1.00D, 15, 0xFFA66CFF),
    CORACAO_IMPLACAVEL("ruthless_heart", 2.6D, 3.0D, 2.1D, 2.0D, 1.00D, 10, 0xFFE63946),
    CORPO_TIRANICO("tyrannical_body", 1.7D, 2.7D, 3.4D, 3.2D, 1.00D, 10, 0xFFE27A32),
    FILHO_DOS_CEUS("child_of_heavens", 3.2D, 2.5D, 2.6D, 2.6D, 1.00D, 6, 0xFFFFE66D),
    ALMA_DEVORADORA("devouring_soul", 3.0D, 3.0D, 2.0D, 1.9D, 1.00D, 2, 0xFF7B2CFF);

    private final String commandName;
    private final double qiMultiplier;
    private final double damageMultiplier;
    private final double maxHealthMultiplier;
    private final double defenseMultiplier;
    private final double realmHealthMultiplier;
    private final int rollWeight;
    private final int color;

    CultivationTrait(String commandName, double qiMultiplier, double damageMultiplier, double maxHealthMultiplier,
                     double defenseMultiplier, double realmHealthMultiplier, int rollWeight, int color) {
        this.commandName = commandName;
        this.qiMultiplier = qiMultiplier;
        this.damageMultiplier = damageMultiplier;
        this.maxHealthMultiplier = maxHealthMultiplier;
        this.defenseMultiplier = defenseMultiplier;
        this.realmHealthMultiplier = realmHealthMultiplier;
        this.rollWeight = rollWeight;
        this.color = color;
    }

    public double getQiMultiplier() {
        return this.qiMultiplier;
    }

    public double getDamageMultiplier() {
        return this.damageMultiplier;
    }

    public double getMaxHealthMultiplier() {
        return this.maxHealthMultiplier;
    }

    public double getDefenseMultiplier() {
        return this.defenseMultiplier;
    }

    public double getRealmHealthMultiplier() {
        return this.realmHealthMultiplier;
    }

    public String getCommandName() {
        return this.commandName;
    }

    public int getRollWeight() {
        return this.rollWeight;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Only ASTUTO raises critical chance, to 1.8; every other trait stays at 1.0, since this value
     * is not a constructor field.
     */
    public double getCriticalChanceMultiplier() {
        return this == ASTUTO ? 1.8D : 1.0D;
    }

    public String getTranslationKey() {
        return "cultivation.trait." + this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Builds a new array on each call, in the same order as values().
     */
    public static String[] commandNames() {
        CultivationTrait[] values = values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].commandName;
        }
        return names;
    }

    /**
     * Matches the lowercased input against each command name first, so "Cunning" finds ASTUTO.
     * Only when none match are the short aliases such as "arrogant" or "ruthless" tried. Null,
     * blank or unknown input returns null, which callers must handle.
     */
    public static CultivationTrait byCommandName(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        String normalized = name.toLowerCase(Locale.ROOT);
        for (CultivationTrait trait : values()) {
            if (trait.commandName.equals(normalized)) {
                return trait;
            }
        }
        return switch (normalized) {
            case "arrogant" -> ORGULHO_CELESTIAL;
            case "ruthless" -> CORACAO_IMPLACAVEL;
            case "tyrannical", "tyrannical_body" -> CORPO_TIRANICO;
            case "heavens_child", "child_of_heaven", "child_of_heavens" -> FILHO_DOS_CEUS;
            case "devouring", "devouring_soul" -> ALMA_DEVORADORA;
            default -> null;
        };
    }

    /**
     * Resolves in order: command names and their aliases, then the codes "1" to "3" and two short
     * forms, then the exact enum name. For example, "ASTUTO" misses byCommandName, falls through
     * to valueOf and gives ASTUTO, while "3" gives CORACAO_IMPLACAVEL. Null, blank or unknown text
     * gives DISCIPLINADO rather than null.
     */
    public static CultivationTrait byName(String name) {
        if (name == null || name.isBlank()) {
            return DISCIPLINADO;
        }
        CultivationTrait commandTrait = byCommandName(name);
        if (commandTrait != null) {
            return commandTrait;
        }
        return switch (name.toUpperCase(Locale.ROOT)) {
            case "COMPATIBILITY", "1" -> DISCIPLINADO;
            case "2" -> ASTUTO;
            case "3" -> CORACAO_IMPLACAVEL;
            case "ARROGANTE" -> ORGULHO_CELESTIAL;
            case "IMPLACAVEL" -> CORACAO_IMPLACAVEL;
            default -> {
                try {
                    yield CultivationTrait.valueOf(name.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                    yield DISCIPLINADO;
                }
            }
        };
    }
}
