/*
 * Exercises the cultivation mechanics on a host server with two players, driven by slash commands,
 * client-to-server network calls and ticks. The players come from the static import of the host:
 * player is the first and players.get(1) is the bystander. Each test starts the server afresh and
 * keeps the first player's capability in cap, which the assertions read after every command and
 * tick. The breakthrough helper fills qi and dao, requests an advance and ticks while meditation
 * lasts; startTribulation repeats it until the tribulation announcement appears. Rates are checked
 * in ticks at twenty per second, so 200 ticks are ten seconds.
 */
package com.example.xianxia_cultivation;

import static host.ExampleHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.screen.CharacterCreationScreen;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;
import com.example.xianxia_cultivation.network.ClientboundDaoGainPacket;
import com.example.xianxia_cultivation.network.ClientboundOpenTalentRollScreenPacket;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundRerollAttributePacket.RerollType;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.registry.ModEntities;
import com.example.xianxia_cultivation.registry.ModItems;
import com.example.xianxia_cultivation.sect.SectManager;
import java.util.EnumSet;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 5: awakening, qi, dao, body stats, flight, breakthroughs and tribulation, each from its start. */
class CultivationJobsTest {
    /**
     * Read once per test and queried again after each command, so the assertions rely on the
     * server updating this same capability object.
     */
    private ICultivationData cap;

    @BeforeEach
    void startServer() {
        // Gives two players so that effects reaching only the first player, such as packets and
        // broadcast lines, can be told apart from those reaching everyone.
        start("Alice", "Bob");
        cap = cap(player);
    }

    private static ICultivationData cap(ServerPlayer p) {
        // A player without the capability yields null here, so a test would then fail with a
        // NullPointerException at its first getter.
        return p.getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    private static boolean sent(ServerPlayer p, Class<?> packet) {
        // Matches every packet recorded for the player by runtime class; tests that must see only
        // new packets clear sentPackets first.
        return p.sentPackets.stream().anyMatch(packet::isInstance);
    }

    private ItemStack holdPill() {
        ItemStack pill = new ItemStack(ModItems.QI_UNLOCKING_PILL.get());
        // The returned stack lets tests check whether the pill was eaten or kept.
        player.m_8061_(EquipmentSlot.MAINHAND, pill);
        return pill;
    }

    /** Fills qi and dao with commands, asks for a breakthrough, and ticks until it resolves; returns the ticks held. */
    private int breakthrough(double dao) {
        // Adds exactly the missing qi so qi ends at max; dao is only topped up when below the
        // requested amount, never lowered.
        run("/css addQi " + (cap.getMaxQi() - cap.getQi()));
        if (cap.getDaoComprehension() < dao) run("/css addComprehension " + (dao - cap.getDaoComprehension()));
        ModNetwork.sendBreakthroughRequest();
        int ticks = 0;
        // Capped at 200 ticks so an advance that never resolves ends the loop; the returned count
        // is compared with 60 in the stage test.
        while (cap.isMeditating() && ticks < 200) {
            // Pushing the player at tick 30 checks that the breakthrough pins them; callers then
            // expect x back at 0.5.
            if (ticks == 30) player.setPos(5, 64, 5);
            tick(1);
            ticks++;
        }
        return ticks;
    }

    @Test
    void pillAwakensAMortalAfterAHundredLockedTicks() {
        ItemStack pill = holdPill();
        useItem(player, InteractionHand.MAIN_HAND);
        tick(48);
        assertTrue(pill.m_41619_(), "the pill is eaten");
        // The pill is consumed and the meditation counter is already past 90 after these 48 ticks.
        assertTrue(cap.getMeditationTicks() > 90);
        WanderingCultivator foe = spawn(ModEntities.WANDERING_CULTIVATOR.get(), 2, 64, 0);
        float health = player.m_21223_(), foeHealth = foe.m_21223_();
        // While awakening, this damage call is refused and the attack on the foe changes neither
        // health; the same call is asserted to succeed at the end of the test.
        assertFalse(player.m_6469_(player.m_9236_().m_269111_().m_269333_(foe), 5));
        player.m_5706_(foe);
        assertEquals(health, player.m_21223_());
        assertEquals(foeHealth, foe.m_21223_());
        player.setPos(9, 64, 9);
        tick(40);
        // The move to (9, 64, 9) is undone, so x returns to 0.5, where the player stood before.
        assertEquals(0.5, player.m_20185_(), 1e-6, "held in place");
        assertTrue(player.shown.contains("action bar: Advancing... hold still."));
        // After 88 ticks the player is still mortal; 60 more finish the awakening.
        assertEquals(CultivationRealm.MORTAL, cap.getRealm());

        tick(60);
        assertEquals(CultivationRealm.QI_CONDENSATION, cap.getRealm());
        assertEquals(1, cap.getCultivationStage());
        assertEquals(300, cap.getMaxQi());
        assertTrue(cap.hasRolledTalent());
        // Awakening gives Qi Condensation stage 1 with 300 max qi, a rolled talent and a starting
        // reroll count between 5 and 12.
        assertTrue(cap.getRemainingRerolls() >= 5 && cap.getRemainingRerolls() <= 12);
        assertTrue(sent(player, ClientboundOpenTalentRollScreenPacket.class));
        // The talent roll screen goes only to the awakened player, and the client ends on the
        // character creation screen.
        assertFalse(sent(players.get(1), ClientboundOpenTalentRollScreenPacket.class));
        assertInstanceOf(CharacterCreationScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(player.m_6469_(player.m_9236_().m_269111_().m_269333_(foe), 1), "no longer protected");
    }

    @Test
    void aCultivatorsPillDoesNothingAndIsKept() {
        // Already at realm 1 stage 3, so the pill is ignored: the stack keeps its count of 1, no
        // meditation starts and the stage stays 3.
        run("/css setRealm 1 stage 3");
        ItemStack pill = holdPill();
        useItem(player, InteractionHand.MAIN_HAND);
        tick(60);
        assertEquals(1, pill.m_41613_());
        assertEquals(0, cap.getMeditationTicks());
        assertEquals(3, cap.getCultivationStage());
    }

    @Test
    void characterCreationSavesTheIdentityOnceAndIgnoresBlankNames() {
        run("/css setRealm 1 stage 1");
        // A whitespace-only first name rejects the whole request: the aura stays GRAY and no
        // identity is stored.
        ModNetwork.sendConfirmCharacterCreation("  ", "Li", AuraColor.BLUE);
        assertEquals(AuraColor.GRAY, cap.getAuraColor());
        assertFalse(cap.hasCharacterIdentity());

        // Names are trimmed before saving, so " Wei " is stored as "Wei".
        ModNetwork.sendConfirmCharacterCreation(" Wei ", "Li", AuraColor.BLUE);
        assertEquals("Wei", cap.getFirstName());
        assertEquals("Li", cap.getSurname());
        assertEquals(AuraColor.BLUE, cap.getAuraColor());

        // Once an identity exists, a second confirmation changes neither the name nor the aura.
        ModNetwork.sendConfirmCharacterCreation("Other", "Name", AuraColor.WHITE);
        assertEquals("Wei", cap.getFirstName());
        assertEquals(AuraColor.BLUE, cap.getAuraColor());
    }

    @Test
    void rerollSpendsOneAndRollsAgainUntilNoneAreLeft() {
        run("/css setRealm 1 stage 1");
        int given = cap.getRemainingRerolls();
        ModNetwork.sendRerollAttributeRequest(RerollType.TALENT);
        // Before the first roll a talent reroll is refused and costs nothing; /css reroll then
        // makes that first roll.
        assertEquals(given, cap.getRemainingRerolls(), "refused before the first roll");
        run("/css reroll");
        // Brings the count to exactly 30 so the loop can check that each request spends one.
        run("/css addRerolls " + (30 - cap.getRemainingRerolls()));
        Set<CultivationTalent> seen = EnumSet.noneOf(CultivationTalent.class);
        for (int i = 30; i > 0; i--) {
            ModNetwork.sendRerollAttributeRequest(RerollType.TALENT);
            assertEquals(i - 1, cap.getRemainingRerolls());
            seen.add(cap.getTalent());
        }
        // Passes only if thirty random rolls give at least two different talents.
        assertTrue(seen.size() > 1, "the talent is rolled again");
        // Rerolling the talent at stage 1 leaves max qi at 300.
        assertEquals(300, cap.getMaxQi());
        var trait = cap.getTrait();
        ModNetwork.sendRerollAttributeRequest(RerollType.TRAIT);
        assertEquals(0, cap.getRemainingRerolls());
        // With no rerolls left a trait reroll is refused: the count stays 0 and the trait is
        // unchanged.
        assertEquals(trait, cap.getTrait());
    }

    @Test
    void gatheringHoldsThePlayerAndGainsQiByTheMultipliersAndTheMountain() {
        // Skipping principal missions 1 to 4 makes mission 5 the one that counts gathered qi,
        // checked as 60 below.
        for (int n = 1; n <= 4; n++) run("/css skipmission principal " + n);
        // Talent mortal with trait disciplined gives the 2.54 qi per second regen used in the
        // expected totals.
        run("/css setTalent mortal disciplined");
        ModNetwork.sendQiGathering(true);
        assertTrue(cap.isMeditating());
        int before = cap.getQi();
        player.setPos(7, 64, 7);
        tick(200);
        // The move to (7, 64, 7) was undone while gathering.
        assertEquals(0.5, player.m_20185_(), 1e-6);
        assertTrue(player.shown.contains("action bar: Meditating... hold still."));
        // 20 gathers of round(1.6 * 2.0) = 3, plus about 25 from passive regen (2.54/s).
        assertEquals(85, cap.getQi() - before, 1);
        // Mission 5 counts gathered qi only: 20 gathers of 3 make 60, without the regen.
        assertEquals(60, CultivationQuestManager.progress(cap, 5));
        // A dimension change moves the gathering player, who is then held where they arrived.
        player.setPos(40, 70, 40);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.f_46428_, Level.f_46429_));
        tick(20);
        // x stays at 40, where the player arrived, so after the dimension change the hold point is
        // the new position, not 0.5.
        assertEquals(40, player.m_20185_(), 1e-6);

        ModNetwork.sendQiGathering(false);
        // This biome tag together with y 130 meets the high mountain condition.
        player.m_9236_().biomeTags.add(BiomeTags.f_207606_);
        player.setPos(0.5, 130, 0.5);
        ModNetwork.sendQiGathering(true);
        before = cap.getQi();
        tick(200);
        // 20 gathers of 8 make 160, plus about 25 regen, for 185.
        assertEquals(185, cap.getQi() - before, 1, "round(3.2 * 2.5) = 8 per gather on a high mountain");

        ModNetwork.sendQiGathering(false);
        assertFalse(cap.isMeditating());
        // Stopping the gathering also removes this effect, and the next move at y 130 is not
        // undone.
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        player.setPos(3, 130, 3);
        tick(20);
        assertEquals(3, player.m_20185_(), 1e-6, "released");
    }

    @Test
    void aMortalCannotGather() {
        // A mortal's gathering request is ignored: no meditation starts and qi stays 0 for 40
        // ticks, so there is no passive regen either.
        ModNetwork.sendQiGathering(true);
        tick(40);
        assertFalse(cap.isMeditating());
        assertEquals(0, cap.getQi());
    }

    @Test
    void passiveRegenFollowsDeviationThePillBoostAndTheSectPerk() {
        run("/css setTalent mortal disciplined");
        int before = cap.getQi();
        tick(200);
        // 200 ticks are ten seconds, so 25.4 qi, within a tolerance of 1 of 25.
        assertEquals(25, cap.getQi() - before, 1, "1 * 1.27 * 2.0 = 2.54 per second");

        // The 400-tick Qi Deviation covers the whole 200-tick window that follows.
        player.m_7292_(new MobEffectInstance(ModEffects.QI_DEVIATION.get(), 400, 0, false, true, true));
        before = cap.getQi();
        tick(200);
        assertEquals(before, cap.getQi(), "no regen under Qi Deviation");
        player.m_21195_(ModEffects.QI_DEVIATION.get());

        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.SPIRITUAL_ECHO_PILL.get()));
        useItem(player, InteractionHand.MAIN_HAND);
        tick(40);
        // The spiritual echo pill sets a temporary qi gain multiplier of 2.0.
        assertEquals(2.0, cap.getTemporaryQiGainMultiplier());
        before = cap.getQi();
        tick(200);
        // Doubled regen: 5.08 per second over ten seconds is 50.8, about 51.
        assertEquals(51, cap.getQi() - before, 1);
        tick(3600);
        assertEquals(0, cap.getTemporaryQiGainMultiplierTicks());
        // After 3600 more ticks the multiplier's tick counter reaches 0 and the multiplier is back
        // to 1.0.
        assertEquals(1.0, cap.getTemporaryQiGainMultiplier(), "the boost runs out");

        // Empties qi so the sect perk window is measured from 0.
        run("/css addQi " + -cap.getQi());
        ModNetwork.createSect("Azure");
        var sect = SectManager.get(player.m_284548_()).getSect("Azure").orElseThrow();
        sect.addQi(5000);
        // Funding the sect with 5000 qi lets the regen perk unlock.
        assertTrue(sect.unlockQiRegenBuff());
        before = cap.getQi();
        tick(200);
        // With the perk, 2.794 per second over ten seconds is 27.94, about 28.
        assertEquals(28, cap.getQi() - before, 1, "2.54 * 1.1 = 2.794 per second");
    }

    @Test
    void killsAndRareOresGrantDaoUpToOneHundred() {
        // Realm 1 stage 1, because mortals gain no dao, as aMortalGainsNoDao shows.
        run("/css setRealm 1 stage 1");
        WanderingCultivator foe = spawn(ModEntities.WANDERING_CULTIVATOR.get(), 2, 64, 0);
        // A very large hit from a source built from the player kills the foe, so the kill is
        // credited to the player.
        foe.m_6469_(player.m_9236_().m_269111_().m_269075_(player), 100000);
        assertFalse(foe.m_6084_());
        double gain = cap.getDaoComprehension();
        // Dao started at 0, so the total is the kill's gain: 12 to 15 when the foe's realm command
        // id is 1 or more, otherwise 5 to 10.
        if (foe.getCultivationRealm().getCommandId() >= 1) assertTrue(gain >= 12 && gain <= 15, "" + gain);
        else assertTrue(gain >= 5 && gain <= 10, "" + gain);
        assertTrue(sent(player, ClientboundDaoGainPacket.class));
        // Killing the second player the same way grants nothing.
        players.get(1).m_6469_(player.m_9236_().m_269111_().m_269075_(player), 100000);
        assertEquals(gain, cap.getDaoComprehension(), "a player is no enemy");

        BlockPos ore = new BlockPos(0, 60, 3);
        player.m_9236_().m_7731_(ore, Blocks.f_50089_.m_49966_(), 3);
        breakBlock(player, ore);
        // The block placed first counts as a rare ore and adds more than 0 but at most 2 dao.
        assertTrue(cap.getDaoComprehension() > gain && cap.getDaoComprehension() <= gain + 2);
        player.m_9236_().m_7731_(ore, Blocks.f_50493_.m_49966_(), 3);
        double dao = cap.getDaoComprehension();
        breakBlock(player, ore);
        assertEquals(dao, cap.getDaoComprehension(), "dirt is no rare ore");

        // Brings dao to 99.9, so five more ore breaks must clamp at exactly 100.
        run("/css addComprehension " + (99.9 - dao));
        for (int i = 0; i < 5; i++) {
            player.m_9236_().m_7731_(ore, Blocks.f_50722_.m_49966_(), 3);
            breakBlock(player, ore);
        }
        assertEquals(100.0, cap.getDaoComprehension());
        // With the packet list cleared, any dao gain packet from this break would mean a gain past
        // 100.
        player.sentPackets.clear();
        player.m_9236_().m_7731_(ore, Blocks.f_50089_.m_49966_(), 3);
        breakBlock(player, ore);
        assertFalse(sent(player, ClientboundDaoGainPacket.class), "nothing past 100");
    }

    @Test
    void aMortalGainsNoDao() {
        BlockPos ore = new BlockPos(0, 60, 3);
        player.m_9236_().m_7731_(ore, Blocks.f_50089_.m_49966_(), 3);
        breakBlock(player, ore);
        // Without a realm, breaking the same ore grants no dao.
        assertEquals(0.0, cap.getDaoComprehension());
    }

    @Test
    void bodyStatsFollowTheShownRealmAndStage() {
        // Mortal baselines, read before any realm is set.
        double health = player.m_21233_(), attack = player.m_21133_(Attributes.f_22281_), speed = player.m_21133_(Attributes.f_22279_);
        run("/css setRealm 1 stage 5");
        double qcHealth = player.m_21233_();
        assertTrue(qcHealth > health);
        // At realm 1 stage 5 attack rises by 5 * 0.2 * 2.0 = 2.0 and speed by 0.025.
        assertEquals(attack + 5 * 0.2 * 2.0, player.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals(speed + 0.025, player.m_21133_(Attributes.f_22279_), 1e-6);
        run("/css setRealm 3 stage 2");
        assertTrue(player.m_21233_() > qcHealth);
        assertTrue(player.m_21133_(Attributes.f_22279_) > speed + 0.2);
        double cfHealth = player.m_21233_();
        // Concealing by -1 lowers the shown stage, and max health drops with it, so the stats
        // follow the shown stage, not the real one.
        ModNetwork.sendPowerConcealmentScroll(-1);
        assertTrue(player.m_21233_() < cfHealth, "concealing lowers the shown stage");
        run("/css reset");
        // Reset restores the mortal max health and attack exactly.
        assertEquals(health, player.m_21233_());
        assertEquals(attack, player.m_21133_(Attributes.f_22281_), 1e-6);
    }

    @Test
    void flightFromCoreFormationDrainsQiAndTogglesOffAndOn() {
        run("/css setRealm 2 stage 1");
        assertFalse(player.m_150110_().f_35936_);
        ModNetwork.toggleFlightSkill();
        // Realm 2 is below Core Formation, so the toggle is refused.
        assertFalse(cap.isFlightEnabled(), "refused below Core Formation");

        run("/css setRealm 3 stage 1");
        ModNetwork.toggleFlightSkill();
        assertTrue(cap.isFlightEnabled());
        tick(1);
        // One tick after the skill is enabled, the flag asserted false at the start is set.
        assertTrue(player.m_150110_().f_35936_, "may fly");
        run("/css addQi 100");
        // Setting this flag puts the player into flight, so the drain applies during the next 20
        // ticks.
        player.m_150110_().f_35935_ = true;
        int before = cap.getQi();
        tick(20);
        // Over one second the net change is about 6.35 - 10 = -3.65, so qi falls.
        assertTrue(cap.getQi() < before, "flying costs 10 qi per second against 6.35 regen");

        run("/css addQi " + -cap.getQi());
        tick(40);
        assertFalse(player.m_150110_().f_35935_);
        // With qi at 0, flight ends within 40 ticks and the action bar gives the reason.
        assertTrue(player.shown.contains("action bar: Your Qi ran out and your flight ends."));

        ModNetwork.toggleFlightSkill();
        assertFalse(cap.isFlightEnabled());
        assertFalse(player.m_150110_().f_35936_);
        ModNetwork.toggleFlightSkill();
        // Toggling the skill off removes the permission; toggling it on restores it at once,
        // without a tick.
        assertTrue(player.m_150110_().f_35936_);
    }

    @Test
    void stageBreakthroughNeedsDaoThenSucceedsOrFails() {
        run("/css setRealm 1 stage 1");
        ModNetwork.sendBreakthroughRequest();
        assertFalse(cap.isMeditating(), "refused without full qi");
        // With empty qi the request is refused before any Dao message is shown.
        assertFalse(player.shown.stream().anyMatch(line -> line.contains("Dao")));
        run("/css addQi 300");
        ModNetwork.sendBreakthroughRequest();
        // With full qi but no dao, the last action bar line names the 15 dao needed.
        assertEquals("action bar: You need 15 Dao Comprehension to advance a stage.", player.shown.get(player.shown.size() - 1));
        assertFalse(cap.isMeditating());

        boolean succeeded = false, failed = false;
        // Success is random, so up to 100 attempts from realm 5 stage 1 are made until both
        // outcomes have been seen.
        for (int i = 0; i < 100 && !(succeeded && failed); i++) {
            run("/css setRealm 5 stage 1");
            player.sentPackets.clear();
            player.setPos(0.5, 64, 0.5);
            // Every attempt holds the player exactly 60 ticks and spends all qi, whether it
            // succeeds or fails.
            assertEquals(60, breakthrough(50));
            assertEquals(0.5, player.m_20185_(), 1e-6, "held in place");
            assertEquals(0, cap.getQi());
            if (cap.getCultivationStage() > 1) {
                succeeded = true;
                // On success max qi is 44000 plus 10000 per stage above 1, so 54000 at stage 2,
                // and dao drops from 50 to 15.
                assertEquals(44000 + 10000 * (cap.getCultivationStage() - 1), cap.getMaxQi());
                assertEquals(15, cap.getDaoComprehension(), 1e-6);
                assertTrue(sent(player, ClientboundAdvancementEffectPacket.class));
            } else {
                failed = true;
                // On failure only 5 of the 50 dao are lost.
                assertEquals(45, cap.getDaoComprehension(), 1e-6);
                assertTrue(player.shown.contains("action bar: The stage advance failed and your Qi scattered."));
            }
        }
        assertTrue(succeeded && failed);
    }

    @Test
    void qiCondensationPeakLeadsToFoundationOrDeviation() {
        run("/css setRealm 1 stage 15");
        run("/css addQi 5000");
        ModNetwork.sendBreakthroughRequest();
        // At the peak, stage 15, the advance needs 100 dao instead of 15.
        assertTrue(player.shown.get(player.shown.size() - 1).contains("You need 100 Dao Comprehension"));

        boolean succeeded = false, failed = false;
        for (int i = 0; i < 200 && !(succeeded && failed); i++) {
            run("/css setRealm 1 stage 15");
            // Each attempt starts without Qi Deviation, so its presence afterwards marks a
            // failure.
            player.m_21195_(ModEffects.QI_DEVIATION.get());
            breakthrough(100);
            if (cap.getRealm() == CultivationRealm.FOUNDATION_ESTABLISHMENT) {
                succeeded = true;
                assertEquals(7000, cap.getMaxQi());
                // Success opens Foundation Establishment with 7000 max qi and sets dao to 1.0.
                assertEquals(1.0, cap.getDaoComprehension());
            } else {
                failed = true;
                assertTrue(player.m_21023_(ModEffects.QI_DEVIATION.get()));
                assertEquals(85, cap.getDaoComprehension(), 1e-6);
                // Failure applies Qi Deviation, takes 15 dao (100 to 85) and keeps the 5000 qi.
                assertEquals(5000, cap.getQi(), "qi is kept");
            }
        }
        assertTrue(succeeded && failed);
    }

    /** Breaks through from Foundation Establishment 4 until the roll starts the tribulation. */
    private void startTribulation(int realmId) {
        // Tries up to 100 times at stage 4 of the given realm id; success is the announcement
        // reaching the second player, and every miss must leave Qi Deviation.
        for (int i = 0; i < 100; i++) {
            run("/css setRealm " + realmId + " stage 4");
            player.m_21195_(ModEffects.QI_DEVIATION.get());
            breakthrough(100);
            if (players.get(1).shown.contains("system: Heavenly Tribulation descends upon Alice!")) return;
            assertTrue(player.m_21023_(ModEffects.QI_DEVIATION.get()), "a failed roll deviates");
        }
        fail("no tribulation");
    }

    @Test
    void tribulationStrikesNearbyAndThenEntersTheNextRealm() {
        startTribulation(4); // the Soul Formation tribulation strikes nine times
        // While the strikes last the realm is still Nascent Soul.
        assertEquals(CultivationRealm.NASCENT_SOUL, cap.getRealm());
        ServerPlayer bob = players.get(1);
        bob.setPos(2, 64, 0);
        // The second player and a foe stand two blocks to either side as bystanders for the
        // strikes.
        WanderingCultivator foe = spawn(ModEntities.WANDERING_CULTIVATOR.get(), -2, 64, 0);
        float bobHealth = bob.m_21223_(), foeHealth = foe.m_21223_();
        boolean playerHurt = false;
        // 590 ticks in steps of 10, recording whether the player was hurt during any step.
        for (int t = 0; t < 590; t += 10) {
            tick(10);
            playerHurt |= player.m_21223_() < player.m_21233_();
            player.m_21153_(player.m_21233_()); // heals between strikes, as food and pills would
        }
        assertEquals(CultivationRealm.NASCENT_SOUL, cap.getRealm());
        // Any one of the three taking damage passes the check.
        assertTrue(playerHurt || bob.m_21223_() < bobHealth || foe.m_21223_() < foeHealth, "strikes hurt what stands near");
        assertTrue(player.m_9236_().entities.stream().anyMatch(e -> e instanceof LightningBolt));
        tick(20);
        // 20 more ticks, 610 in all, end the tribulation and enter Soul Formation with 44000 max
        // qi.
        assertEquals(CultivationRealm.SOUL_FORMATION, cap.getRealm());
        assertEquals(44000, cap.getMaxQi());
    }

    @Test
    void dyingDuringTheTribulationFailsIt() {
        // Realm id 2 at stage 4 starts a tribulation from Foundation Establishment.
        startTribulation(2);
        int qi = cap.getQi();
        player.m_6469_(player.m_9236_().m_269111_().m_269264_(), 1e9f);
        assertTrue(player.m_21023_(ModEffects.QI_DEVIATION.get()));
        // The failure applies Qi Deviation whose m_19564_ value is 1, and halves qi with integer
        // division, so 301 would become 150.
        assertEquals(1, player.m_21124_(ModEffects.QI_DEVIATION.get()).m_19564_());
        assertEquals(qi / 2, cap.getQi());
        assertTrue(player.shown.contains("action bar: The breakthrough failed! Your Qi deviates."));
        tick(700);
        // After 700 ticks the realm is still Foundation Establishment, so the failed tribulation
        // grants no advance later on.
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, cap.getRealm());
    }
}
