/*
 * Exercises CultivationData on its own, with no host. Setters clamp input and recompute derived
 * values (defense bonus, qi regen, shown realm). Concealment moves the shown realm and stage
 * between QI_CONDENSATION 1 and the true rank. Qi Fist xp rolls over into levels. NBT save and
 * load, and copyFrom, carry the state across except for the meditation flag and expired boosts.
 * Helpers build a cultivator at a given rank, an instance with every saved field changed, or one
 * loaded from a hand-built tag.
 */
package com.example.xianxia_cultivation.capability;

import static com.example.xianxia_cultivation.capability.CultivationRealm.*;
import static com.example.xianxia_cultivation.capability.CultivationTrait.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.sect.SectRank;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class CultivationDataTest {
    /**
     * Tolerance for derived doubles, which are products of decimal factors.
     */
    private static final double EPS = 1e-9;

    /**
     * The stage is set after the realm because the stage limit depends on the realm; for example,
     * QI_CONDENSATION with 20 ends at 15.
     */
    private static CultivationData cultivator(CultivationRealm realm, int stage) {
        CultivationData d = new CultivationData();
        d.setRealm(realm);
        d.setCultivationStage(stage);
        return d;
    }

    private static void assertShown(CultivationData d, CultivationRealm realm, int stage) {
        // Checks the concealed rank shown to others, not the true rank.
        assertSame(realm, d.getSimulatedRealm());
        assertEquals(stage, d.getSimulatedStage());
    }

    /**
     * Pushes the int extremes through a setter to show both bounds; the getter must report low and
     * then high.
     */
    private static void assertClamps(IntConsumer set, IntSupplier get, int low, int high) {
        set.accept(Integer.MIN_VALUE);
        assertEquals(low, get.getAsInt());
        set.accept(Integer.MAX_VALUE);
        assertEquals(high, get.getAsInt());
    }

    /** Every saved field away from its default, concealed below the true rank. */
    private static CultivationData populated() {
        CultivationData d = cultivator(CORE_FORMATION, 3);
        // The concealed rank sits below the true CORE_FORMATION 3, so loading must keep it as
        // saved.
        d.setSimulatedCultivation(QI_CONDENSATION, 9);
        d.setTalent(CultivationTalent.SAGRADO);
        d.setTrait(CORPO_TIRANICO);
        d.setAuraColor(AuraColor.BLUE);
        d.setFirstName("Lin");
        d.setSurname("Feng");
        d.setCurrentSect("Azure Cloud");
        d.setSectRank(SectRank.ELDER);
        d.setDefenseMultiplier(1.25);
        d.setMissionHealthBonus(6);
        d.setMissionDefenseBonus(1.5);
        d.setTalentRolled(true);
        d.setRemainingRerolls(7);
        d.setCurrentQuestId(42);
        d.setActiveMainQuestIndex(3);
        d.setQuestQiProgress(55);
        d.setQuestStatus(1);
        CompoundTag mission = new CompoundTag();
        mission.m_128405_("Kills", 4);
        d.setMissionData(mission);
        d.setPendingReward(new PendingReward(PendingReward.Type.ITEM, "minecraft:iron_ingot", 3, 12));
        // Maximums are set before current values because each current value is clipped to its
        // maximum.
        d.setMaxQi(20000);
        d.setQi(12345);
        d.setPermanentQiGainMultiplier(1.2);
        // Ticks come before the temporary multiplier because the multiplier stays at 1 while no
        // ticks remain.
        d.setTemporaryQiGainMultiplierTicks(600);
        d.setTemporaryQiGainMultiplier(2.0);
        d.setRealmProgressRequired(20000);
        d.setRealmProgress(12000);
        d.setDaoComprehension(37.5);
        d.setMaxStamina(150);
        d.setStamina(90);
        d.setMeditationTicks(40);
        d.setFlightEnabled(false);
        // Owning the fist comes first: without it the level is held at 1 and activation is
        // refused.
        d.setHasQiFist(true);
        d.setQiFistLevel(3);
        d.setQiFistXp(40);
        d.setQiFistActive(true);
        return d;
    }

    /**
     * Builds a tag from alternating key and value arguments, picking the put method by the value's
     * type; any value that is not a String, Integer or Double is cast to Boolean.
     */
    private static CultivationData loaded(Object... keysAndValues) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof String s) tag.m_128359_(key, s);
            else if (v instanceof Integer n) tag.m_128405_(key, n);
            else if (v instanceof Double x) tag.m_128347_(key, x);
            else tag.m_128379_(key, (Boolean) v);
        }
        CultivationData d = new CultivationData();
        d.deserializeNBT(tag);
        return d;
    }

    @Test
    void realmAndStageSettersClampAndRefreshTheDerivedFields() {
        // A stage of 20 is cut to 15; the defense bonus is 15 × 0.03 = 0.45.
        CultivationData d = cultivator(QI_CONDENSATION, 20);
        assertEquals(15, d.getCultivationStage());
        assertEquals(0.45, d.getDefenseBonus(), EPS);
        // The stage falls to 0, but the shown stage stays at 1 and the bonus follows the shown
        // stage, 0.03.
        d.setCultivationStage(-3);
        assertEquals(0, d.getCultivationStage());
        assertShown(d, QI_CONDENSATION, 1);
        assertEquals(0.03, d.getDefenseBonus(), EPS);

        d.setCultivationStage(9);
        d.setSimulatedCultivation(QI_CONDENSATION, 2);
        // Changing the realm cuts the stage 9 to 4 and returns the shown rank to the true one, so
        // the earlier concealment is dropped.
        d.setRealm(FOUNDATION_ESTABLISHMENT);
        assertEquals(4, d.getCultivationStage());
        assertShown(d, FOUNDATION_ESTABLISHMENT, 4);
        assertEquals(2.75, d.getDefenseBonus(), EPS);
        assertEquals(1.5 * 1.27 * 2.0, d.getQiRegen(), EPS);

        // A null realm falls back to MORTAL, which has no stage and no derived bonuses.
        d.setRealm(null);
        assertSame(MORTAL, d.getRealm());
        assertEquals(0, d.getCultivationStage());
        assertShown(d, MORTAL, 0);
        assertEquals(0.0, d.getDefenseBonus());
        assertEquals(0.0, d.getQiRegen());
    }

    @Test
    void talentTraitAndGainMultipliersRefreshQiRegen() {
        CultivationData d = cultivator(QI_CONDENSATION, 5);
        // At the default talent, QI_CONDENSATION regen is 1.27 × 2.0.
        assertEquals(1.27 * 2.0, d.getQiRegen(), EPS);
        d.setTalent(CultivationTalent.DIVINO);
        // DIVINO replaces the 1.27 factor with 4.15, and FILHO_DOS_CEUS then replaces 2.0 with 3.2
        // and sets the defense multiplier to 2.6.
        assertEquals(4.15 * 2.0, d.getQiRegen(), EPS);
        d.setTrait(FILHO_DOS_CEUS);
        assertEquals(4.15 * 3.2, d.getQiRegen(), EPS);
        assertEquals(2.6, d.getDefenseMultiplier(), EPS);

        // A permanent multiplier below 1 is raised to 1.
        d.setPermanentQiGainMultiplier(0.5);
        assertEquals(1.0, d.getPermanentQiGainMultiplier());
        d.setPermanentQiGainMultiplier(2.0);
        assertEquals(4.15 * 3.2 * 2.0, d.getQiRegen(), EPS);

        // With no ticks the boost is held at 1; only after ticks are set does 1.5 take effect.
        d.setTemporaryQiGainMultiplier(1.5);
        assertEquals(1.0, d.getTemporaryQiGainMultiplier(), "no ticks: the boost is not active");
        d.setTemporaryQiGainMultiplierTicks(100);
        assertEquals(4.15 * 3.2 * 2.0 * 1.5, d.getQiRegen(), EPS);
        // Dropping to zero ticks resets the multiplier to 1, so ticks added later do not bring
        // back 1.5.
        d.setTemporaryQiGainMultiplierTicks(0);
        d.setTemporaryQiGainMultiplierTicks(100);
        assertEquals(1.0, d.getTemporaryQiGainMultiplier(), "an expired boost is not revived");
        assertEquals(4.15 * 3.2 * 2.0, d.getQiRegen(), EPS);

        d.setTalent(null);
        d.setTrait(null);
        assertSame(CultivationTalent.MORTAL, d.getTalent());
        assertSame(DISCIPLINADO, d.getTrait());
    }

    @Test
    void currentValuesStayWithinTheirMaximum() {
        CultivationData d = new CultivationData();
        // Stamina is never given a maximum here, so its upper clamp of 100 comes from the default.
        d.setMaxQi(100);
        d.setRealmProgressRequired(200);
        assertClamps(d::setQi, d::getQi, 0, 100);
        assertClamps(d::setRealmProgress, d::getRealmProgress, 0, 200);
        assertClamps(d::setStamina, d::getStamina, 0, 100);
        // Lowering a maximum clips the current value (qi 100 to 50); maximums of 0 are raised to
        // 1, and their current values follow down to 1.
        d.setMaxQi(50);
        d.setRealmProgressRequired(0);
        d.setMaxStamina(0);
        assertArrayEquals(new int[] {50, 1, 1, 1, 1}, new int[] {d.getQi(), d.getRealmProgressRequired(),
                d.getRealmProgress(), d.getMaxStamina(), d.getStamina()});
        d.setMaxQi(-1);
        // A negative maximum becomes 0 and takes qi to 0, so the sum is 0.
        assertEquals(0, d.getMaxQi() + d.getQi());
    }

    @Test
    void boundedFieldsAreClampedAndNullsGetDefaults() {
        CultivationData d = new CultivationData();
        // Each bounded counter is clamped to the range given here, for example quest ids to 0 to
        // 110.
        assertClamps(d::setRemainingRerolls, d::getRemainingRerolls, 0, 99);
        assertClamps(d::setCurrentQuestId, d::getCurrentQuestId, 0, 110);
        assertClamps(d::setActiveMainQuestIndex, d::getActiveMainQuestIndex, 0, 10);
        assertClamps(d::setQuestQiProgress, d::getQuestQiProgress, 0, 100);
        assertClamps(d::setQuestStatus, d::getQuestStatus, 0, 1);
        assertClamps(d::setMeditationTicks, d::getMeditationTicks, 0, Integer.MAX_VALUE);
        assertClamps(d::setTemporaryQiGainMultiplierTicks, d::getTemporaryQiGainMultiplierTicks, 0, Integer.MAX_VALUE);
        d.setDaoComprehension(-1);
        assertEquals(0.0, d.getDaoComprehension());
        d.setDaoComprehension(250);
        assertEquals(100.0, d.getDaoComprehension());
        // Negative defense values and mission bonuses all become 0, so their sum is exactly 0.
        d.setDefenseMultiplier(-1);
        d.setDefenseBonus(-1);
        d.setMissionHealthBonus(-1);
        d.setMissionDefenseBonus(-1);
        assertEquals(0.0, d.getDefenseMultiplier() + d.getDefenseBonus() + d.getMissionHealthBonus() + d.getMissionDefenseBonus());

        // Null enum, reward and tag arguments are replaced by defaults rather than stored.
        d.setAuraColor(null);
        d.setPendingReward(null);
        d.setMissionData(null);
        assertSame(AuraColor.GRAY, d.getAuraColor());
        assertSame(PendingReward.NONE, d.getPendingReward());
        assertTrue(d.getMissionData().m_128456_());
    }

    @Test
    void namesAreTrimmedAndCutAndSectAndRankStayConsistent() {
        CultivationData d = new CultivationData();
        d.setFirstName("  Li  ");
        assertEquals("Li", d.getFirstName());
        // A 30-character surname is cut and trimmed, leaving the 23 letters; sect names are cut to
        // 32.
        d.setSurname("A".repeat(23) + " BBBBBB");
        assertEquals("A".repeat(23), d.getSurname());
        d.setFirstName(null);
        assertEquals("", d.getFirstName());
        d.setCurrentSect("S".repeat(40));
        assertEquals(32, d.getCurrentSect().length());

        d.setCurrentSect("Azure");
        d.setSectRank(SectRank.ELDER);
        // A blank sect name drops the rank to NONE, and a null rank clears the sect name, so one
        // is never set without the other.
        d.setCurrentSect("   ");
        assertSame(SectRank.NONE, d.getSectRank());
        d.setCurrentSect("Azure");
        d.setSectRank(SectRank.ELDER);
        d.setSectRank(null);
        assertEquals("", d.getCurrentSect());

        CompoundTag tag = new CompoundTag();
        d.setMissionData(tag);
        // Neither the caller's tag changed after setting nor the tag returned by the getter
        // reaches the stored copy.
        tag.m_128405_("Late", 1);
        d.getMissionData().m_128405_("Outside", 1);
        assertTrue(d.getMissionData().m_128456_(), "mission data is copied in and out");
    }

    @Test
    void concealmentMovesWithinOneAndTheTrueRank() {
        CultivationData d = cultivator(FOUNDATION_ESTABLISHMENT, 2);
        // Zero is no move and +1 would go past the true FOUNDATION_ESTABLISHMENT 2, so both return
        // false.
        assertFalse(d.adjustSimulatedCultivation(0));
        assertFalse(d.adjustSimulatedCultivation(1), "cannot show more than the true rank");
        // Three steps down cross the realm border: FOUNDATION_ESTABLISHMENT 1, then
        // QI_CONDENSATION 15, then 14, giving a bonus of 14 × 0.03 = 0.42.
        assertTrue(d.adjustSimulatedCultivation(-3));
        assertShown(d, QI_CONDENSATION, 14);
        assertEquals(0.42, d.getDefenseBonus(), EPS);
        // A move past the floor stops at QI_CONDENSATION 1 and still returns true; a further step
        // down returns false.
        assertTrue(d.adjustSimulatedCultivation(-100));
        assertShown(d, QI_CONDENSATION, 1);
        assertFalse(d.adjustSimulatedCultivation(-1));
        // From QI_CONDENSATION 1, 14 steps reach 15 and the fifteenth enters
        // FOUNDATION_ESTABLISHMENT 1; +100 then stops at the true stage 2.
        assertTrue(d.adjustSimulatedCultivation(15));
        assertShown(d, FOUNDATION_ESTABLISHMENT, 1);
        assertTrue(d.adjustSimulatedCultivation(100));
        assertShown(d, FOUNDATION_ESTABLISHMENT, 2);

        // Direct settings are capped the same way: above the true rank gives the true rank, MORTAL
        // gives QI_CONDENSATION 1.
        d.setSimulatedCultivation(SOUL_FORMATION, 4);
        assertShown(d, FOUNDATION_ESTABLISHMENT, 2);
        d.setSimulatedCultivation(MORTAL, 0);
        assertShown(d, QI_CONDENSATION, 1);
        d.resetSimulatedCultivation();
        assertShown(d, FOUNDATION_ESTABLISHMENT, 2);
        assertEquals(2.55, d.getDefenseBonus(), EPS);

        CultivationData mortal = new CultivationData();
        // A mortal has nothing to conceal, so any move fails and the shown rank stays MORTAL 0.
        assertFalse(mortal.adjustSimulatedCultivation(-1));
        mortal.setSimulatedCultivation(QI_CONDENSATION, 5);
        assertShown(mortal, MORTAL, 0);
    }

    @Test
    void qiFistGainsLevelsAtItsThresholds() {
        CultivationData d = new CultivationData();
        // Without the fist, xp gives no levels and activation is refused.
        assertEquals(0, d.addQiFistXp(500), "no fist, no xp");
        d.setQiFistActive(true);
        assertFalse(d.isQiFistActive(), "cannot activate a fist not owned");

        d.setHasQiFist(true);
        // The return value is the number of levels gained; negative xp adds nothing, and 99 + 1
        // reaches the 100 needed for level 2, leaving 0.
        assertEquals(0, d.addQiFistXp(-10));
        assertEquals(0, d.addQiFistXp(99));
        assertEquals(1, d.addQiFistXp(1));
        assertEquals(2, d.getQiFistLevel());
        assertEquals(0, d.getQiFistXp());
        d.setHasQiFist(false);
        d.setHasQiFist(true);
        assertEquals(1, d.getQiFistLevel(), "losing the fist resets it");

        // 300 xp from level 1 spends 100 on level 2 and 175 on level 3, leaving 25.
        assertEquals(2, d.addQiFistXp(300));
        assertEquals(3, d.getQiFistLevel());
        assertEquals(25, d.getQiFistXp());
        // 25 + 549 = 574; level 4 costs 250, leaving 324, one short of the 325 that level 5 needs.
        assertEquals(1, d.addQiFistXp(549), "849 in total stops one short of the last level");
        assertEquals(4, d.getQiFistLevel());
        assertEquals(324, d.getQiFistXp());
        // Reaching MAX_QI_FIST_LEVEL discards any remaining xp, and further xp gains nothing.
        assertEquals(1, d.addQiFistXp(1000));
        assertEquals(CultivationData.MAX_QI_FIST_LEVEL, d.getQiFistLevel());
        assertEquals(0, d.getQiFistXp(), "leftover xp is dropped at the max level");
        assertEquals(0, d.addQiFistXp(100));

        d.setQiFistActive(true);
        d.setHasQiFist(false);
        assertFalse(d.isQiFistActive());
        assertEquals(1, d.getQiFistLevel());
        d.setHasQiFist(true);
        // The level is clamped to 1 to 5.
        d.setQiFistLevel(9);
        assertEquals(5, d.getQiFistLevel());
        d.setQiFistLevel(0);
        assertEquals(1, d.getQiFistLevel());
    }

    @Test
    void saveAndLoadRoundTripEverySavedField() {
        CultivationData original = populated();
        CultivationData copy = new CultivationData();
        // The round trip is checked by comparing the two tags, so any field saved but not loaded
        // shows up as a difference.
        copy.deserializeNBT(original.serializeNBT());
        assertEquals(original.serializeNBT(), copy.serializeNBT());
        assertShown(copy, QI_CONDENSATION, 9);
        assertEquals(original.getPendingReward(), copy.getPendingReward());
        assertTrue(copy.isQiFistActive());
    }

    @Test
    void loadingAnEmptyTagGivesAFreshStateWhateverWasHeld() {
        CultivationData d = populated();
        d.setMeditating(true);
        // Loading an empty tag resets every saved field to its default; the meditation flag is not
        // saved, so it is cleared as well.
        d.deserializeNBT(new CompoundTag());
        assertFalse(d.isMeditating(), "meditation is never restored");
        assertEquals(new CultivationData().serializeNBT(), d.serializeNBT());
    }

    @Test
    void loadingFillsClampsAndDerivesMissingOrBadValues() {
        // A realm without a stage loads at stage 1, and regen is derived from it; an explicit
        // QiRegen value, by contrast, is kept as loaded.
        CultivationData d = loaded("Realm", "qi_condensation");
        assertEquals(1, d.getCultivationStage(), "a cultivator without a stage starts at 1");
        assertShown(d, QI_CONDENSATION, 1);
        assertEquals(1.27 * 2.0, d.getQiRegen(), EPS);
        assertEquals(7.5, loaded("Realm", "QI_CONDENSATION", "QiRegen", 7.5).getQiRegen());

        // With no SimulatedStage, the shown stage follows the true stage 3, and the defense bonus
        // of 3 × 0.03 = 0.09 ignores the saved 99.
        d = loaded("Realm", "FOUNDATION_ESTABLISHMENT", "CultivationStage", 3, "SimulatedRealm", "QI_CONDENSATION",
                "DefenseBonus", 99.0);
        assertShown(d, QI_CONDENSATION, 3);
        assertEquals(0.09, d.getDefenseBonus(), EPS, "the bonus is derived, not read");

        // Loaded values are clamped as the setters clamp them: the stage to 15, the shown rank to
        // the true rank, the quest id to 110, comprehension to 100, and a boost with zero ticks to
        // 1.
        d = loaded("Realm", "QI_CONDENSATION", "CultivationStage", 99, "SimulatedRealm", "SOUL_FORMATION",
                "SimulatedStage", 4, "CurrentQuestId", 500, "DaoComprehension", 150.0,
                "TemporaryQiGainMultiplier", 3.0, "TemporaryQiGainMultiplierTicks", 0);
        assertEquals(15, d.getCultivationStage());
        assertShown(d, QI_CONDENSATION, 15);
        assertEquals(110, d.getCurrentQuestId());
        assertEquals(100.0, d.getDaoComprehension());
        assertEquals(1.0, d.serializeNBT().m_128459_("TemporaryQiGainMultiplier"), "an expired boost loads as 1");

        // A fist that is not owned loads at level 1 and inactive; an owned fist with no level
        // starts at 1 and keeps its xp.
        d = loaded("HasQiFist", false, "QiFistLevel", 4, "QiFistXp", 50, "QiFistActive", true);
        assertEquals(1, d.getQiFistLevel());
        assertFalse(d.isQiFistActive());
        d = loaded("HasQiFist", true, "QiFistXp", 50);
        assertEquals(1, d.getQiFistLevel());
        assertEquals(50, d.getQiFistXp());
    }

    @Test
    void legacyCompatibilityKeyPicksTheTraitWhenNoTraitIsSaved() {
        // With no saved Trait, the old Compatibility number picks one: 2 gives ASTUTO, 3 and above
        // give CORACAO_IMPLACAVEL, and other values give DISCIPLINADO.
        assertSame(ASTUTO, loaded("Compatibility", 2).getTrait());
        assertSame(CORACAO_IMPLACAVEL, loaded("Compatibility", 3).getTrait());
        assertSame(CORACAO_IMPLACAVEL, loaded("Compatibility", 7).getTrait());
        assertSame(DISCIPLINADO, loaded("Compatibility", -4).getTrait());
        // A saved Trait wins over Compatibility, and with no saved multiplier the trait's own 3.2
        // is used.
        CultivationData d = loaded("Trait", "tyrannical_body", "Compatibility", 2);
        assertSame(CORPO_TIRANICO, d.getTrait());
        assertEquals(3.2, d.getDefenseMultiplier(), "without a saved multiplier the trait's is used");
    }

    @Test
    void copyFromCarriesEveryFieldButTheMeditationFlagAndAnExpiredBoost() {
        CultivationData source = populated();
        // Unlike loading, copyFrom keeps a directly set defense bonus of 9.0, and the target's own
        // SOUL_FORMATION rank is replaced.
        source.setDefenseBonus(9.0);
        source.setMeditating(true);
        CultivationData target = cultivator(SOUL_FORMATION, 4);
        target.copyFrom(source);
        assertEquals(source.serializeNBT(), target.serializeNBT());
        assertEquals(9.0, target.getDefenseBonus());
        assertShown(target, QI_CONDENSATION, 9);

        // With the ticks zeroed on both, the source still meditates but the target does not, since
        // the flag is not copied.
        source.setMeditationTicks(0);
        target.setMeditationTicks(0);
        assertTrue(source.isMeditating());
        assertFalse(target.isMeditating());

        CultivationData expired = new CultivationData();
        // No ticks are set, so the copied boost has already expired and adding ticks later does
        // not bring back 3.0.
        expired.setTemporaryQiGainMultiplier(3.0);
        target.copyFrom(expired);
        target.setTemporaryQiGainMultiplierTicks(100);
        assertEquals(1.0, target.getTemporaryQiGainMultiplier());
    }
}
