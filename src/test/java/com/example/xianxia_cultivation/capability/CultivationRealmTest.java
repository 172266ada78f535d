/*
 * Checks how realms and stages are numbered into one ladder, and how realm, talent and trait
 * values are looked up by text and id. Most checks pin a concrete input to the enum constant it
 * must return. The tests call only static enum methods, so they share no state and can run in any
 * order.
 */
package com.example.xianxia_cultivation.capability;

import static com.example.xianxia_cultivation.capability.CultivationRealm.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The realm power-rank ladder and the name lookups of the realm, talent and trait enums. */
class CultivationRealmTest {

    @Test
    void powerRankIsOneContinuousLadderWithAnExactInverse() {
        // Mortal and a null realm both rank 0 for any stage passed, so rank 0 stands for no
        // cultivation.
        assertEquals(0, powerRank(MORTAL, 7));
        assertEquals(0, powerRank(null, 3));
        int expected = 0;
        // Walking values() in declaration order and counting every stage from 1 up proves there
        // are no gaps or repeats at realm boundaries. It also proves realmForPowerRank and
        // stageForPowerRank undo powerRank at every step.
        for (CultivationRealm realm : values()) {
            for (int stage = 1; stage <= realm.getMaxStage(); stage++) {
                expected++;
                assertEquals(expected, powerRank(realm, stage), realm + " " + stage);
                assertSame(realm, realmForPowerRank(expected));
                assertEquals(stage, stageForPowerRank(expected));
            }
        }
        // The clamp test gives Qi Condensation ranks 1 to 15 and Foundation Establishment 16 to
        // 19, which leaves 12 ranks for the last three realms.
        assertEquals(31, expected);
        // Ranks out of range are clamped rather than rejected: 0 or below gives Mortal with stage
        // 0, and 40 gives Soul Formation at stage 4.
        assertSame(MORTAL, realmForPowerRank(0));
        assertEquals(0, stageForPowerRank(-5));
        assertSame(SOUL_FORMATION, realmForPowerRank(40));
        assertEquals(4, stageForPowerRank(40));
    }

    @Test
    void powerRankClampsTheStageToTheRealm() {
        // The stage is clamped into the realm's range before ranking, so stage 0 counts as stage 1
        // and stage 99 as stage 15.
        assertEquals(1, powerRank(QI_CONDENSATION, 0));
        assertEquals(15, powerRank(QI_CONDENSATION, 99));
        assertEquals(16, powerRank(FOUNDATION_ESTABLISHMENT, -2));
        assertEquals(19, powerRank(FOUNDATION_ESTABLISHMENT, 9));
    }

    @Test
    void realmLookupsFallBackToMortal() {
        // Command ids are the enum ordinals, and byName trims its text and ignores case.
        for (int id = 0; id < values().length; id++) {
            assertSame(values()[id], byCommandId(id));
            assertSame(values()[id], byName(" " + values()[id].name().toLowerCase() + " "));
        }
        // Id 6, one past the last realm, id -1, and null, blank or unknown names all give Mortal
        // rather than null.
        assertSame(MORTAL, byCommandId(6));
        assertSame(MORTAL, byCommandId(-1));
        assertSame(MORTAL, byName(null));
        assertSame(MORTAL, byName("  "));
        assertSame(MORTAL, byName("immortal"));
    }

    @Test
    void talentByNameAcceptsAliasesAndFallsBackToMortal() {
        // Matching ignores case, and English words such as bad, good and excellent work as
        // aliases.
        assertSame(CultivationTalent.MORTAL, CultivationTalent.byName("bad"));
        assertSame(CultivationTalent.RUDIMENTAR, CultivationTalent.byName("Impuro"));
        assertSame(CultivationTalent.ESPIRITUAL, CultivationTalent.byName("GOOD"));
        assertSame(CultivationTalent.CELESTIAL, CultivationTalent.byName("excellent"));
        assertSame(CultivationTalent.DIVINO, CultivationTalent.byName("divino"));
        assertSame(CultivationTalent.MORTAL, CultivationTalent.byName(null));
        assertSame(CultivationTalent.MORTAL, CultivationTalent.byName(""));
        assertSame(CultivationTalent.MORTAL, CultivationTalent.byName("legendary"));
    }

    @Test
    void traitByCommandNameKnowsCommandNamesAndAliasesOnly() {
        // Each trait's command name is still found after upper-casing.
        for (CultivationTrait trait : CultivationTrait.values()) {
            assertSame(trait, CultivationTrait.byCommandName(trait.getCommandName().toUpperCase()));
        }
        assertSame(CultivationTrait.ORGULHO_CELESTIAL, CultivationTrait.byCommandName("arrogant"));
        assertSame(CultivationTrait.CORACAO_IMPLACAVEL, CultivationTrait.byCommandName("ruthless"));
        assertSame(CultivationTrait.CORPO_TIRANICO, CultivationTrait.byCommandName("tyrannical"));
        assertSame(CultivationTrait.FILHO_DOS_CEUS, CultivationTrait.byCommandName("heavens_child"));
        assertSame(CultivationTrait.FILHO_DOS_CEUS, CultivationTrait.byCommandName("child_of_heaven"));
        assertSame(CultivationTrait.ALMA_DEVORADORA, CultivationTrait.byCommandName("devouring"));
        // This lookup is stricter than byName: the enum name ASTUTO, a number, null and blank text
        // all give null.
        assertNull(CultivationTrait.byCommandName("ASTUTO"));
        assertNull(CultivationTrait.byCommandName("2"));
        assertNull(CultivationTrait.byCommandName(null));
        assertNull(CultivationTrait.byCommandName(" "));
    }

    @Test
    void traitByNameResolvesEveryAliasAndFallsBackToDisciplinado() {
        // byName accepts English aliases, lower-case enum names, the numbers 1 to 3 and the
        // other-language aliases. The inputs 4, null, empty and Compatibility all come back as
        // DISCIPLINADO.
        assertSame(CultivationTrait.ASTUTO, CultivationTrait.byName("cunning"));
        assertSame(CultivationTrait.ALMA_DEVORADORA, CultivationTrait.byName("alma_devoradora"));
        assertSame(CultivationTrait.DISCIPLINADO, CultivationTrait.byName("1"));
        assertSame(CultivationTrait.ASTUTO, CultivationTrait.byName("2"));
        assertSame(CultivationTrait.CORACAO_IMPLACAVEL, CultivationTrait.byName("3"));
        assertSame(CultivationTrait.DISCIPLINADO, CultivationTrait.byName("Compatibility"));
        assertSame(CultivationTrait.ORGULHO_CELESTIAL, CultivationTrait.byName("arrogante"));
        assertSame(CultivationTrait.CORACAO_IMPLACAVEL, CultivationTrait.byName("Implacavel"));
        assertSame(CultivationTrait.DISCIPLINADO, CultivationTrait.byName("4"));
        assertSame(CultivationTrait.DISCIPLINADO, CultivationTrait.byName(null));
        assertSame(CultivationTrait.DISCIPLINADO, CultivationTrait.byName(""));
    }
}
