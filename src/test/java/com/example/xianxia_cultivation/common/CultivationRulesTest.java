/*
 * Checks the cultivation rule helpers against exact numbers by feeding them small CultivationData
 * records and test players. The helpers cover qi cost and gain, regen, defense, damage reduction,
 * realm attribute bonuses, breakthrough odds and random rolls. Tests that need a live player get a
 * new ServerPlayer from player() and put armour, sects and effects on it directly. Checks that
 * span the whole ladder go through assertRisesAlongTheLadder, and the roll tests swap in a
 * RandomSource whose draw they control.
 */
package com.example.xianxia_cultivation.common;

import static com.example.xianxia_cultivation.capability.CultivationRealm.*;
import static com.example.xianxia_cultivation.capability.CultivationTrait.*;
import static com.example.xianxia_cultivation.common.BreakthroughChance.*;
import static com.example.xianxia_cultivation.common.CultivationAttributes.*;
import static com.example.xianxia_cultivation.common.CultivationQiMath.*;
import static com.example.xianxia_cultivation.common.CultivationRng.*;
import static com.example.xianxia_cultivation.common.CustomDefenseSystem.*;
import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.sect.Sect;
import com.example.xianxia_cultivation.sect.SectManager;
import com.mojang.authlib.GameProfile;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToDoubleBiFunction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import host.ExampleHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rule classes of common/: qi math, defense, attributes, breakthrough and rolls. */
class CultivationRulesTest {
    private static final double EPS = 1e-9;

    @BeforeAll
    static void loadMod() {
        // Runs once, before any test builds players, items or effects.
        ExampleHost.start();
    }

    private static ServerPlayer player() {
        MinecraftServer server = new MinecraftServer();
        // Each call makes a new server and a random profile id, so no two tests share a player.
        return new ServerPlayer(server, server.m_129783_(), new GameProfile(UUID.randomUUID(), "Tester"));
    }

    private static CultivationData data(CultivationRealm realm, int stage, CultivationTrait trait) {
        CultivationData d = new CultivationData();
        d.setRealm(realm);
        d.setCultivationStage(stage);
        d.setTrait(trait);
        return d;
    }

    /** Asserts the value rises strictly over every power rank 1..31. */
    private static void assertRisesAlongTheLadder(ToDoubleBiFunction<CultivationRealm, Integer> f) {
        // Starting at negative infinity lets rank 1 pass with any value. Each later rank must then
        // beat the one before it, so an equal value also fails.
        double previous = Double.NEGATIVE_INFINITY;
        for (int rank = 1; rank <= 31; rank++) {
            // Each rank is turned back into its realm and stage through the inverse lookups, so
            // ranks 1 to 31 visit every realm and stage once.
            double v = f.applyAsDouble(realmForPowerRank(rank), stageForPowerRank(rank));
            assertTrue(v > previous, "rank " + rank + ": " + v + " after " + previous);
            previous = v;
        }
    }

    @Test
    void requiredQiFollowsTheTableAndRisesAlongTheLadder() {
        // Qi Condensation rises from 300 to 2300 by stage 14, then jumps to 5000 at its peak stage
        // 15. Stage 99 costs the same as stage 15, and a null realm costs 0.
        assertEquals(300, getRequiredQi(QI_CONDENSATION, 1));
        assertEquals(454, getRequiredQi(QI_CONDENSATION, 2));
        assertEquals(2300, getRequiredQi(QI_CONDENSATION, 14));
        assertEquals(5000, getRequiredQi(QI_CONDENSATION, 15));
        assertEquals(5000, getRequiredQi(QI_CONDENSATION, 99));
        assertEquals(7000, getRequiredQi(FOUNDATION_ESTABLISHMENT, 1));
        assertEquals(13000, getRequiredQi(FOUNDATION_ESTABLISHMENT, 9));
        assertEquals(23000, getRequiredQi(CORE_FORMATION, 4));
        assertEquals(42000, getRequiredQi(NASCENT_SOUL, 4));
        assertEquals(74000, getRequiredQi(SOUL_FORMATION, 4));
        assertEquals(0, getRequiredQi(null, 5));
        // The int overload picks the realm by id, and id 9, past the six realms, gives 0 just as
        // null does.
        assertEquals(14000, getRequiredQi(3, 1));
        assertEquals(0, getRequiredQi(9, 1));
        assertRisesAlongTheLadder(CultivationQiMath::getRequiredQi);
    }

    @Test
    void qiGainMultipliesTalentTraitBoostsConcealmentAndEnvironment() {
        CultivationData d = data(QI_CONDENSATION, 8, DISCIPLINADO);
        // With only DISCIPLINADO set, the multiplier is 1.6 × 2.0 = 3.2. So 10 qi gives 32, 1
        // gives 3.2 rounded to 3, and a factor of 0.5 gives 16. A negative factor is raised to the
        // minimum gain of 1.
        assertEquals(1.6 * 2.0, totalQiMultiplier(d, 1.0), EPS);
        assertEquals(32, modifiedQiGain(d, 10));
        assertEquals(3, modifiedQiGain(d, 1), "rounded to the nearest qi");
        assertEquals(16, modifiedQiGain(d, 10, 0.5));
        assertEquals(1, modifiedQiGain(d, 10, -2.0), "never below 1");

        d.setPermanentQiGainMultiplier(1.5);
        d.setTemporaryQiGainMultiplierTicks(100);
        d.setTemporaryQiGainMultiplier(2.0);
        // A permanent 1.5 and a temporary 2.0 with 100 ticks left multiply in as 3.0.
        assertEquals(3.2 * 3.0, totalQiMultiplier(d, 1.0), EPS);
        d.setSimulatedCultivation(QI_CONDENSATION, 4);
        // Concealing to stage 4 of the real stage 8 halves the multiplier, while concealing to
        // stage 1 stops at the 0.25 floor.
        assertEquals(3.2 * 3.0 * 0.5, totalQiMultiplier(d, 1.0), EPS);
        d.setSimulatedCultivation(QI_CONDENSATION, 1);
        assertEquals(3.2 * 3.0 * 0.25, totalQiMultiplier(d, 1.0), EPS, "concealment floor");
        // Regen is the product of the realm base (1.0 here), 1.27 (MORTAL's regen share), the
        // trait's 2.0 and the boosts' 3.0. It has no concealment factor.
        assertEquals(1.27 * 2.0 * 3.0, qiRegen(d), EPS, "regen ignores concealment");
    }

    @Test
    void qiRegenUsesTheRealmBaseAndTheTalentsRegenShare() {
        // The base is indexed by ordinal, so Mortal gets no regen. For the last realm the result
        // is 6.0 × 4.15 × 2.5 = 62.25.
        double[] base = {0.0, 1.0, 1.5, 2.5, 4.0, 6.0};
        for (CultivationRealm realm : CultivationRealm.values()) {
            CultivationData d = data(realm, 1, AMBICIOSO);
            d.setTalent(CultivationTalent.DIVINO);
            assertEquals(base[realm.ordinal()] * 4.15 * 2.5, qiRegen(d), EPS, realm.name());
        }
        assertEquals(1.27, CultivationTalent.MORTAL.getQiRegenMultiplier(), EPS);
    }

    @Test
    void totalDefenseAddsCultivationArmourAndSectAndHalvesUnderQiDeviation() {
        ServerPlayer p = player();
        CultivationData d = data(QI_CONDENSATION, 10, DISCIPLINADO);
        d.setMissionDefenseBonus(0.7);
        // A null record gives 0 defense. With no armour and no sect, the total equals the
        // cultivation value 2.0.
        assertEquals(2.0, cultivationDefense(d), EPS);
        assertEquals(0.0, cultivationDefense(null));
        assertEquals(2.0, totalDefense(p, d), EPS);

        Item[] iron = {f_42468_, f_42469_, f_42470_, f_42471_};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // The four pieces in the iron array add 1.0 of armour, raising the total to 3.0.
        for (int i = 0; i < 4; i++) p.m_8061_(slots[i], new ItemStack(iron[i]));
        assertEquals(1.0, customArmorDefense(p), EPS);
        assertEquals(3.0, totalDefense(p, d), EPS);

        Sect sect = SectManager.get(p.m_284548_()).createSect("Azure", p).orElseThrow();
        // The sect is created as Azure but joined as azure, and the buff still applies later, so
        // sect names are matched ignoring case. The sect adds nothing until the buff is unlocked
        // with DEFENSE_BUFF_COST qi.
        d.setCurrentSect("azure");
        assertEquals(3.0, totalDefense(p, d), EPS, "no buff yet");
        sect.addQi(SectManager.DEFENSE_BUFF_COST);
        assertTrue(sect.unlockDefenseBuff());
        // The unlocked buff adds 2.0, and naming a sect that does not exist drops it again.
        assertEquals(5.0, totalDefense(p, d), EPS);
        d.setCurrentSect("Nowhere");
        assertEquals(3.0, totalDefense(p, d), EPS);
        d.setCurrentSect("Azure");
        // This overload takes the two numbers directly (0.3 and 2.0 give 0.6) and adds only the
        // armour.
        assertEquals(0.6 + 1.0, totalDefense(p, 0.3, 2.0), EPS, "leaves out mission and sect");

        p.m_7292_(new MobEffectInstance(ModEffects.QI_DEVIATION.get(), 200, 0, false, true, true));
        // Qi deviation halves every total: 5.0 becomes 2.5 and 1.6 becomes 0.8.
        assertEquals(2.5, totalDefense(p, d), EPS);
        assertEquals(0.8, totalDefense(p, 0.3, 2.0), EPS);
    }

    @Test
    void armourPiecesGiveTheirMaterialsDefense() {
        // Each item gives a fixed per-piece value, while an item that is not armour and the empty
        // stack both give 0.
        Item[] items = {f_42407_, f_42354_, f_42477_, f_42466_, f_42471_, f_42472_, f_42483_};
        double[] defense = {0.0625, 0.0625, 0.125, 0.1875, 0.25, 0.625, 0.75};
        for (int i = 0; i < items.length; i++) assertEquals(defense[i], customArmorDefense(new ItemStack(items[i])), EPS);
        assertEquals(0.0, customArmorDefense(new ItemStack(f_42416_)));
        assertEquals(0.0, customArmorDefense(ItemStack.f_41583_));
    }

    @Test
    void damageReductionIsDefenseOverHundredCappedAtNinetyPercent() {
        // Reduction is damage × (1 − defense/100), with the fraction capped at 0.9. So 45 defense
        // turns 10 into 5.5, and both 90 and 500 leave 1.0. Zero or negative defense, and negative
        // damage, pass through unchanged.
        assertEquals(5.5F, applyReduction(10.0F, 45.0), 1e-5);
        assertEquals(1.0F, applyReduction(10.0F, 90.0), 1e-5);
        assertEquals(1.0F, applyReduction(10.0F, 500.0), 1e-5);
        assertEquals(10.0F, applyReduction(10.0F, 0.0));
        assertEquals(10.0F, applyReduction(10.0F, -20.0));
        assertEquals(-2.0F, applyReduction(-2.0F, 45.0));
    }

    @Test
    void attributeBonusesFollowTheRealmAndStageRules() {
        // Mortal and a negative stage get no bonus. Stage 20 of Qi Condensation gives 0.45, which
        // is 15 × 0.03, the stage 1 value seen later. Foundation Establishment starts at 2.45.
        assertEquals(0.0, defenseBonusForRealmStage(MORTAL, 5));
        assertEquals(0.0, defenseBonusForRealmStage(QI_CONDENSATION, -1));
        assertEquals(0.45, defenseBonusForRealmStage(QI_CONDENSATION, 20), EPS);
        assertEquals(2.45, defenseBonusForRealmStage(FOUNDATION_ESTABLISHMENT, 1), EPS);
        assertEquals(2.75, defenseBonusForRealmStage(FOUNDATION_ESTABLISHMENT, 9), EPS);
        assertEquals(4.85, defenseBonusForRealmStage(CORE_FORMATION, 2), EPS);
        assertEquals(9.65, defenseBonusForRealmStage(SOUL_FORMATION, 4), EPS);
        assertRisesAlongTheLadder(CultivationAttributes::defenseBonusForRealmStage);

        // CORACAO_IMPLACAVEL raises the 4.0 at stage 10 by half, to 6.0. The three-argument form
        // also accepts a null trait.
        assertEquals(4.0, attackBonus(QI_CONDENSATION, 10), EPS);
        assertEquals(6.0, attackBonus(QI_CONDENSATION, 20), EPS);
        assertEquals(6.0, attackBonus(QI_CONDENSATION, 10, CORACAO_IMPLACAVEL), EPS);
        assertEquals(32.4, attackBonus(CORE_FORMATION, 2, null), EPS);
        assertEquals(14.8, attackBonus(FOUNDATION_ESTABLISHMENT, 9), EPS);
        assertEquals(0.0, attackBonus(MORTAL, 3));
        assertRisesAlongTheLadder(CultivationAttributes::attackBonus);

        // The target max health for Mortal is the base 20. Qi Condensation stage 1 adds 85 to it,
        // and Soul Formation stage 4 reaches 1530.
        assertEquals(20.0, targetMaxHealth(MORTAL, 0));
        assertEquals(0.0, healthBonus(MORTAL, 0, null));
        assertEquals(85.0, healthBonus(QI_CONDENSATION, 1, null), EPS);
        assertEquals(250.0, healthBonus(FOUNDATION_ESTABLISHMENT, 1, null), EPS);
        assertEquals(1530.0, targetMaxHealth(SOUL_FORMATION, 4), EPS);
        assertRisesAlongTheLadder(CultivationAttributes::targetMaxHealth);
    }

    @Test
    void appliedModifiersReplaceEachOtherPerRealmAndStage() {
        ServerPlayer p = player();
        // Each row holds a realm, a stage and an expected bonus, and the rows include stages
        // outside the realm's range.
        Object[][] speeds = {{FOUNDATION_ESTABLISHMENT, 0, 0.081}, {CORE_FORMATION, 1, 0.234}, {CORE_FORMATION, 4, 0.264},
                {NASCENT_SOUL, 4, 0.306}, {SOUL_FORMATION, 1, 0.346}, {SOUL_FORMATION, 4, 0.358}, {QI_CONDENSATION, 20, 0.075}};
        for (Object[] row : speeds) {
            CultivationRealm realm = (CultivationRealm) row[0];
            int stage = (Integer) row[1];
            // The same player is reused row after row, and the values still come out exact each
            // time. This shows each call replaces the previous modifiers instead of adding to
            // them.
            applyRealmStageModifiers(p, realm, stage);
            // f_22279_ reads 0.1 plus the row's bonus, and f_22281_ reads 1.0 plus attackBonus.
            // The modifier under HEALTH_MODIFIER_ID holds the target minus 20.
            assertEquals(0.1 + (Double) row[2], p.m_21133_(Attributes.f_22279_), EPS, realm + " " + stage);
            assertEquals(1.0 + attackBonus(realm, stage), p.m_21133_(Attributes.f_22281_), EPS);
            assertEquals(targetMaxHealth(realm, stage) - 20.0,
                    p.m_21051_(Attributes.f_22276_).m_22111_(HEALTH_MODIFIER_ID).m_22218_(), EPS);
        }
        // Mortal brings every attribute back to its bare value.
        applyRealmStageModifiers(p, MORTAL, 3);
        assertEquals(20.0F, p.m_21233_());
        assertEquals(1.0, p.m_21133_(Attributes.f_22281_));
        assertEquals(0.1, p.m_21133_(Attributes.f_22279_), EPS);
    }

    @Test
    void effectiveModifiersFollowConcealmentAddMissionHealthAndCapHealth() {
        ServerPlayer p = player();
        CultivationData d = data(NASCENT_SOUL, 4, DISCIPLINADO);
        // At Nascent Soul stage 4 the maximum health is at least 940, so setting health to 940
        // holds.
        applyEffectiveModifiers(p, d);
        p.m_21153_(940.0F);
        assertEquals(940.0F, p.m_21223_());

        // Once concealed, the modifiers follow the shown realm: max health is 20 + 85 + 10 = 115.
        // The current 940 is cut down to 115, and the stored defense 50 is replaced by 0.03.
        d.setSimulatedCultivation(QI_CONDENSATION, 1);
        d.setMissionHealthBonus(10);
        d.setDefenseBonus(50);
        applyEffectiveModifiers(p, d);
        assertEquals(115.0F, p.m_21233_());
        assertEquals(115.0F, p.m_21223_());
        assertEquals(0.03, d.getDefenseBonus(), EPS);
    }

    @Test
    void breakthroughTargetsTheNextRealmOnlyAtThePeak() {
        // Only a peak stage (15 for Qi Condensation, 4 for the other realms) points to the next
        // realm. Lower stages, Mortal and the last realm all give MORTAL, meaning there is no
        // breakthrough.
        Object[][] cases = {{MORTAL, 0, MORTAL}, {QI_CONDENSATION, 14, MORTAL}, {QI_CONDENSATION, 15, FOUNDATION_ESTABLISHMENT},
                {FOUNDATION_ESTABLISHMENT, 3, MORTAL}, {FOUNDATION_ESTABLISHMENT, 4, CORE_FORMATION},
                {CORE_FORMATION, 4, NASCENT_SOUL}, {NASCENT_SOUL, 4, SOUL_FORMATION}, {SOUL_FORMATION, 4, MORTAL}};
        for (Object[] c : cases) {
            CultivationRealm realm = (CultivationRealm) c[0];
            int stage = (Integer) c[1];
            assertSame(c[2], targetRealm(realm, stage), realm + " " + stage);
            // The record overload agrees with the realm-and-stage one, even when the trait is
            // null.
            assertSame(c[2], targetRealm(data(realm, stage, null)), realm + " " + stage);
        }
        assertSame(MORTAL, targetRealm(null));
    }

    @Test
    void breakthroughChanceDropsPerRealmAndIsClamped() {
        CultivationTrait plain = DISCIPLINADO;
        CultivationTrait lucky = FILHO_DOS_CEUS;
        // The plain odds at each peak are 0.90, 0.70 and 0.50, and the percent forms give the same
        // values as whole numbers.
        assertEquals(0.90, successRate(data(QI_CONDENSATION, 15, plain)), EPS);
        assertEquals(70, successRatePercent(data(FOUNDATION_ESTABLISHMENT, 4, plain)));
        assertEquals(0.50, successRate(data(CORE_FORMATION, 4, plain)), EPS);
        assertEquals(0.35, successRate(data(NASCENT_SOUL, 4, lucky)), EPS);
        assertEquals(35, successRatePercent(NASCENT_SOUL, 4, lucky));
        // The second argument is an extra bonus: 0.10 lifts the lucky first peak to 0.98, while
        // −1.0 is held at 0.05 instead of going negative.
        assertEquals(0.98, successRate(data(QI_CONDENSATION, 15, lucky), 0.10), EPS);
        assertEquals(0.05, successRate(data(NASCENT_SOUL, 4, plain), -1.0), EPS);
        // With no breakthrough pending the rate is 1.0 (100 as a percent), and null data gives 0.
        assertEquals(1.0, successRate(data(QI_CONDENSATION, 3, plain), -1.0), "nothing pending");
        assertEquals(100, successRatePercent(SOUL_FORMATION, 4, plain));
        assertEquals(0.0, successRate(null));
    }

    /** A RandomSource whose int draw is fixed; it records the bound asked for. */
    private static RandomSource fixed(int draw, int[] bound) {
        // Only the bounded int draw is supported, and the other draws throw. A roll that used them
        // would therefore fail the test instead of reading an invented value.
        return new RandomSource() {
            public double m_188500_() { throw new UnsupportedOperationException(); }
            public float m_188501_() { throw new UnsupportedOperationException(); }
            public boolean m_188499_() { throw new UnsupportedOperationException(); }
            public int m_188503_(int b) { bound[0] = b; return draw; }
        };
    }

    @Test
    void rollsMapDrawsOntoCumulativeWeights() {
        int[] bound = new int[1];
        // Talent draws run from 0 to 10030 over cumulative weights: 3499 still falls in MORTAL,
        // 3500 starts RUDIMENTAR, and 10030 lands in DIVINO.
        assertSame(CultivationTalent.MORTAL, rollTalent(fixed(3499, bound)));
        assertEquals(10031, bound[0]);
        assertSame(CultivationTalent.RUDIMENTAR, rollTalent(fixed(3500, bound)));
        assertSame(CultivationTalent.DIVINO, rollTalent(fixed(10030, bound)));
        // Traits use bound 100: AMBICIOSO covers draws up to 19, DISCIPLINADO starts at 20, and
        // draw 98 falls in ALMA_DEVORADORA.
        assertSame(AMBICIOSO, rollTrait(fixed(19, bound)));
        assertEquals(100, bound[0]);
        assertSame(DISCIPLINADO, rollTrait(fixed(20, bound)));
        assertSame(ALMA_DEVORADORA, rollTrait(fixed(98, bound)));
        // Rerolls are 5 plus a draw below 8, so a draw of 0 gives 5 and 7 gives 12.
        assertEquals(5, startingRerolls(fixed(0, bound)));
        assertEquals(12, startingRerolls(fixed(7, bound)));
        assertEquals(8, bound[0]);
    }

    @Test
    void seededRollsAreRepeatableAndFollowTheWeights() {
        // Two sources with the same seed, called in the same interleaved order, must give
        // identical results.
        RandomSource a = RandomSource.m_216335_(42L);
        RandomSource b = RandomSource.m_216335_(42L);
        for (int i = 0; i < 200; i++) {
            assertSame(rollTalent(a), rollTalent(b));
            assertSame(rollTrait(a), rollTrait(b));
            assertEquals(startingRerolls(a), startingRerolls(b));
        }

        int n = 200_000;
        RandomSource r = RandomSource.m_216335_(7L);
        Map<CultivationTalent, Integer> talents = new EnumMap<>(CultivationTalent.class);
        Map<CultivationTrait, Integer> traits = new EnumMap<>(CultivationTrait.class);
        Set<Integer> rerolls = new HashSet<>();
        for (int i = 0; i < n; i++) {
            talents.merge(rollTalent(r), 1, Integer::sum);
            traits.merge(rollTrait(r), 1, Integer::sum);
            rerolls.add(startingRerolls(r));
        }
        // Every reroll count from 5 to 12 appears at least once in 200,000 draws.
        assertEquals(Set.of(5, 6, 7, 8, 9, 10, 11, 12), rerolls);
        for (CultivationTalent t : CultivationTalent.values()) {
            assertNear(n * t.getRollWeight() / 10031.0, talents.getOrDefault(t, 0), t.name());
        }
        for (CultivationTrait t : CultivationTrait.values()) {
            assertNear(n * t.getRollWeight() / 100.0, traits.getOrDefault(t, 0), t.name());
        }
    }

    private static void assertNear(double expected, int actual, String what) {
        // The allowed slack is five times the square root of the expected count. For example, a
        // weight of 3500 out of 10031 expects about 69,784 hits and allows about 1,321 either way.
        assertTrue(Math.abs(actual - expected) <= 5 * Math.sqrt(expected), what + ": " + actual + " vs " + expected);
    }
}
