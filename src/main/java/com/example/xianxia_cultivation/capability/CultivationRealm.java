package com.example.xianxia_cultivation.capability;

import java.util.Locale;

/**
 * Declaration order is the realm order: command ids and power ranks rise with it.
 */
public enum CultivationRealm {
    MORTAL(0, 0),
    QI_CONDENSATION(1, 15),
    FOUNDATION_ESTABLISHMENT(2, 4),
    CORE_FORMATION(3, 4),
    NASCENT_SOUL(4, 4),
    SOUL_FORMATION(5, 4);

    private final int commandId;
    private final int maxStage;

    CultivationRealm(int commandId, int maxStage) {
        this.commandId = commandId;
        this.maxStage = maxStage;
    }

    public int getCommandId() {
        return this.commandId;
    }

    public int getMaxStage() {
        return this.maxStage;
    }

    /**
     * The four realms above Qi Condensation name their stages early, mid, late and peak.
     */
    public boolean hasNamedStages() {
        return this.ordinal() > QI_CONDENSATION.ordinal();
    }

    public String getTranslationKey() {
        return "cultivation.realm." + this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matching ignores case; null, blank or unknown names all fall back to MORTAL.
     */
    public static CultivationRealm byName(String name) {
        if (name == null || name.isBlank()) {
            return MORTAL;
        }
        try {
            return CultivationRealm.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return MORTAL;
        }
    }

    /**
     * An unknown id gives MORTAL, whose id differs, so callers can detect it by a round trip.
     */
    public static CultivationRealm byCommandId(int id) {
        for (CultivationRealm realm : values()) {
            if (realm.commandId == id) {
                return realm;
            }
        }
        return MORTAL;
    }

    /**
     * One ladder over all realms: MORTAL is 0, Qi Condensation 1 to 15, and each later realm
     * continues by its stages (Foundation 16 to 19 ... Soul Formation 28 to 31). The stage is
     * clamped to 1..max.
     */
    public static int powerRank(CultivationRealm realm, int stage) {
        if (realm == null || realm == MORTAL) {
            return 0;
        }
        int rank = 0;
        for (CultivationRealm earlier : values()) {
            if (earlier == realm) {
                break;
            }
            rank += earlier.maxStage;
        }
        return rank + Math.max(1, Math.min(realm.maxStage, stage));
    }

    /**
     * Inverse of powerRank: 0 or below is MORTAL, above the top is Soul Formation.
     */
    public static CultivationRealm realmForPowerRank(int rank) {
        if (rank <= 0) {
            return MORTAL;
        }
        for (CultivationRealm realm : values()) {
            if (realm != MORTAL && rank <= realm.maxStage) {
                return realm;
            }
            rank -= realm.maxStage;
        }
        return SOUL_FORMATION;
    }

    /**
     * Stage within realmForPowerRank(rank): 0 for MORTAL, the peak stage above the top.
     */
    public static int stageForPowerRank(int rank) {
        CultivationRealm realm = realmForPowerRank(rank);
        return realm == MORTAL ? 0 : Math.min(realm.maxStage, rank - powerRank(realm, 1) + 1);
    }
}
