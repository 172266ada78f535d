/*
 * Checks server-side combat and cultivation rules through ExampleHost. Each test starts a fresh
 * two-player host, sets realms, talents and Qi with /css commands or capability setters, and calls
 * ModNetwork methods as if their packets had arrived. Results are read from the capability,
 * attributes, health lost, the last shown message and the packets recorded on each player. Helpers
 * spawn wandering cultivators with a realm and stage written into a loaded tag, and deal damage of
 * two different source kinds while returning the health actually lost. This lets defense and trait
 * multipliers be compared directly against the attack attribute.
 */
package com.example.xianxia_cultivation;

import static org.junit.jupiter.api.Assertions.*;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.damage.ClientDamageNumbers;
import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.common.CultivationQiMath;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ClientboundDamageNumberPacket;
import com.example.xianxia_cultivation.network.ClientboundScreenShakePacket;
import com.example.xianxia_cultivation.network.CultivationSyncPacket;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundUnlockSectPerkPacket;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.registry.ModEntities;
import com.example.xianxia_cultivation.registry.ModItems;
import host.ExampleHost;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 6: concealment, suppression, qi sense, Qi Fist, trait passives, defense, damage numbers, death and sync. */
class CombatJobsTest {
    private ServerPlayer player;

    @BeforeEach
    void start() {
        player = ExampleHost.start("Hero", "Rival");
    }

    /**
     * Returns null when the capability is absent, so such a test fails with a NullPointerException
     * at the first use.
     */
    private static ICultivationData data(ServerPlayer p) {
        return p.getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    /**
     * Spawns at the given x with y 64 and z 0, then loads a tag holding the realm as a
     * CultivationRealm constant name and the stage as an int. An unknown name would not match any
     * constant.
     */
    private static WanderingCultivator cultivator(String realm, int stage, double x) {
        WanderingCultivator c = ExampleHost.spawn(ModEntities.WANDERING_CULTIVATOR.get(), x, 64, 0);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("CultivationRealm", realm);
        tag.m_128405_("CultivationStage", stage);
        c.m_7378_(tag);
        return c;
    }

    private String last() {
        return player.shown.get(player.shown.size() - 1);
    }

    /**
     * Returns the health difference, so the result already includes every reduction the mod
     * applies to this source. fall uses a different source, which defense does not reduce.
     */
    private static float hit(LivingEntity target, float amount) {
        float before = target.m_21223_();
        target.m_6469_(target.m_9236_().m_269111_().m_269264_(), amount);
        return before - target.m_21223_();
    }

    @Test
    void concealmentLowersShownRankWithinBoundsAndStatsFollow() {
        // At Core Formation the ability flag checked here is set; showing a lower rank clears it,
        // and showing the full rank sets it again.
        ExampleHost.run("/css setRealm 3 stage 1");
        assertTrue(player.m_150110_().f_35936_);
        float fullHealth = player.m_21233_();
        double fullQi = CultivationQiMath.totalQiMultiplier(data(player), 1.0);

        // One step down from Core Formation 1 shows Foundation Establishment 4, crossing into the
        // top stage of the previous realm. The real realm is untouched. Max health drops, and the
        // total Qi multiplier becomes 19/20 of the full value.
        ModNetwork.sendPowerConcealmentScroll(-1);
        var shown = ClientCultivationCache.local();
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, shown.simulatedRealm());
        assertEquals(4, shown.simulatedStage());
        assertEquals(CultivationRealm.CORE_FORMATION, shown.realm());
        assertFalse(player.m_150110_().f_35936_);
        assertTrue(player.m_21233_() < fullHealth);
        assertEquals(fullQi * 19 / 20, CultivationQiMath.totalQiMultiplier(data(player), 1.0), 1e-9);

        // Two steps up from Foundation Establishment 4 land on Core Formation 1. The second step
        // is absorbed because the shown rank never goes above the real one.
        ModNetwork.sendPowerConcealmentScroll(1);
        ModNetwork.sendPowerConcealmentScroll(1);
        assertEquals(CultivationRealm.CORE_FORMATION, ClientCultivationCache.local().simulatedRealm());
        assertEquals(1, ClientCultivationCache.local().simulatedStage());
        assertTrue(player.m_150110_().f_35936_);
        assertEquals(fullHealth, player.m_21233_());

        // While the player has velocity, a scroll is refused with a message and the shown stage
        // stays at 1.
        player.m_20256_(new Vec3(0.5, 0, 0));
        ModNetwork.sendPowerConcealmentScroll(-1);
        assertEquals("action bar: Stand still to change how much power you show.", last());
        assertEquals(1, data(player).getSimulatedStage());
    }

    @Test
    void concealmentStopsAtRankOneAndIgnoresMortals() {
        // A mortal stays mortal when scrolling. From Qi Condensation 2, a step of -5 stops at
        // stage 1, and a further -1 does not drop into MORTAL.
        ModNetwork.sendPowerConcealmentScroll(-1);
        assertEquals(CultivationRealm.MORTAL, data(player).getSimulatedRealm());
        ExampleHost.run("/css setRealm 1 stage 2");
        ModNetwork.sendPowerConcealmentScroll(-5);
        assertEquals(1, data(player).getSimulatedStage());
        ModNetwork.sendPowerConcealmentScroll(-1);
        assertEquals(1, data(player).getSimulatedStage());
        assertEquals(CultivationRealm.QI_CONDENSATION, data(player).getSimulatedRealm());
    }

    @Test
    void suppressionSlowsWeakerPlayersAndCultivatorsForQi() {
        ServerPlayer rival = ExampleHost.players.get(1);
        rival.setPos(5, 64, 0);
        WanderingCultivator weak = cultivator("QI_CONDENSATION", 3, -5);
        WanderingCultivator strong = cultivator("NASCENT_SOUL", 1, 4);
        ExampleHost.run("/css setRealm 2 stage 1");
        ExampleHost.run("/css addQi 10");
        int qi = data(player).getQi();

        // Two actions from a realm 2 player with ten added Qi cost exactly one Qi in total. The
        // weaker player and NPC are affected, while the Nascent Soul NPC and the user are not. The
        // rival receives one shake packet per action, so two.
        for (int i = 0; i < 2; i++) ModNetwork.sendSuppressionAction();
        assertEquals(qi - 1, data(player).getQi());
        assertTrue(rival.m_21023_(MobEffects.f_19597_));
        assertTrue(weak.m_21023_(MobEffects.f_19597_));
        assertFalse(strong.m_21023_(MobEffects.f_19597_));
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        assertEquals(2, rival.sentPackets.stream().filter(ClientboundScreenShakePacket.class::isInstance).count());
    }

    @Test
    void suppressionWithoutQiLiftsTheSlowness() {
        ServerPlayer rival = ExampleHost.players.get(1);
        ExampleHost.run("/css setRealm 2 stage 1");
        data(player).setQi(0);
        // The rival already carries the effect with amplifier 5 for 60 ticks. An action made with
        // zero Qi fails with the warning and also removes that effect.
        rival.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 5, true, false, true));
        ModNetwork.sendSuppressionAction();
        assertEquals("action bar: Not enough Qi to keep up your aura suppression.", last());
        assertFalse(rival.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void wanderingCultivatorSuppressesOnlyTheWeakerPlayerItAttacks() {
        ServerPlayer rival = ExampleHost.players.get(1);
        WanderingCultivator npc = cultivator("FOUNDATION_ESTABLISHMENT", 2, 3);
        // The Qi Condensation 15 player is weaker than the Foundation Establishment 2 NPC, yet
        // nothing happens until m_6710_ is called with that player. Only that player is then
        // affected and shaken. Once the player rises to realm 3, the effect is gone within sixty
        // ticks.
        ExampleHost.run("/css setRealm 1 stage 15");
        ExampleHost.tick(20);
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        npc.m_6710_(player);
        ExampleHost.tick(20);
        assertTrue(player.m_21023_(MobEffects.f_19597_));
        assertFalse(rival.m_21023_(MobEffects.f_19597_));
        assertTrue(player.sentPackets.stream().anyMatch(ClientboundScreenShakePacket.class::isInstance));

        ExampleHost.run("/css setRealm 3 stage 1");
        ExampleHost.tick(60);
        assertFalse(player.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void qiSenseShowsTheCultivatorsRealmForSixtyTicks() {
        WanderingCultivator npc = cultivator("CORE_FORMATION", 3, 6);
        assertFalse(npc.m_20151_());
        // Inspecting by entity id shows "Wandering Cultivator - Core Formation 3". It is still
        // shown after 59 ticks and gone after the 60th.
        ModNetwork.inspectEntity(npc.m_19879_());
        assertTrue(npc.m_20151_());
        assertEquals("Wandering Cultivator - Core Formation 3", npc.m_7770_().getString());
        ExampleHost.tick(59);
        assertTrue(npc.m_20151_());
        ExampleHost.tick(1);
        assertFalse(npc.m_20151_());
    }

    @Test
    void qiFistScrollTeachesToggleAndFight() {
        // A stack of two scrolls lets both outcomes be checked. The first use teaches the skill
        // and uses up one scroll; the second use only reports that the skill is already known,
        // leaving one scroll.
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.QI_FIST_SCROLL.get(), 2));
        ModNetwork.toggleQiFistSkill();
        assertEquals("action bar: You have not learned Qi Fist.", last());
        ExampleHost.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals("system: You learned Qi Fist!", last());
        ExampleHost.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals("action bar: You already know Qi Fist.", last());
        assertEquals(1, player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());

        // Toggling needs Qi: with none the toggle is refused, and after realm 1 and 50 Qi it
        // switches on.
        ModNetwork.toggleQiFistSkill();
        assertEquals("action bar: Not enough Qi for Qi Fist.", last());
        ExampleHost.run("/css setRealm 1 stage 1");
        ExampleHost.run("/css addQi 50");
        ModNetwork.toggleQiFistSkill();
        assertEquals("action bar: Qi Fist on.", last());

        WanderingCultivator npc = cultivator("CORE_FORMATION", 4, 1);
        float plain = (float) player.m_21133_(Attributes.f_22281_);
        float before = npc.m_21223_();
        player.m_5706_(npc);
        // A level 1 Qi Fist hit deals 1.5 times the attack attribute. Punching until the Core
        // Formation 4 NPC dies leaves level 2 with XP 40 + 92 - 100 = 32.
        assertEquals(plain * 1.5F, before - npc.m_21223_(), 1e-3);
        while (npc.m_6084_()) player.m_5706_(npc);
        assertEquals(2, data(player).getQiFistLevel());
        assertEquals(40 + 23 * 4 - 100, data(player).getQiFistXp());

        ModNetwork.toggleQiFistSkill();
        assertEquals("action bar: Qi Fist off.", last());
    }

    @Test
    void qiFistLevelsRaiseDamageAndUpkeepEndsWithoutQi() {
        ExampleHost.run("/css setRealm 1 stage 1");
        ExampleHost.run("/css addxp qi_fist 1000");
        // 1000 XP gives level 5, where a hit deals 2.5 times the attack attribute compared with
        // 1.5 at level 1. With Qi active the upkeep lowers Qi within twenty ticks.
        assertEquals(5, data(player).getQiFistLevel());
        ExampleHost.run("/css addQi 40");
        ModNetwork.toggleQiFistSkill();
        int qi = data(player).getQi();
        ExampleHost.tick(20);
        assertTrue(data(player).getQi() < qi);
        WanderingCultivator npc = cultivator("CORE_FORMATION", 4, 1);
        float plain = (float) player.m_21133_(Attributes.f_22281_);
        float before = npc.m_21223_();
        player.m_5706_(npc);
        assertEquals(plain * 2.5F, before - npc.m_21223_(), 1e-3);
        // Three Qi does not keep the skill on for twenty ticks: it switches off and the refusal
        // message is shown.
        data(player).setQi(3);
        ExampleHost.tick(20);
        assertFalse(data(player).isQiFistActive());
        assertTrue(player.shown.contains("action bar: Not enough Qi for Qi Fist."));
    }

    @Test
    void onlyQiCondensationCultivatorsSometimesDropTheScroll() {
        // Core Formation kills never drop the scroll in 100 tries. For Qi Condensation only a
        // loose band of 11 to 59 drops in 200 kills is required, since the drop is random.
        assertEquals(0, scrollsDropped("CORE_FORMATION", 100));
        long drops = scrollsDropped("QI_CONDENSATION", 200);
        assertTrue(drops > 10 && drops < 60, "drops " + drops);
    }

    private long scrollsDropped(String realm, int kills) {
        // Each kill spawns a new cultivator at x 2 and hits it for 100000. Scroll item entities
        // are then counted in one box around the player, so drops from all kills are summed
        // together.
        for (int i = 0; i < kills; i++) hit(cultivator(realm, 2, 2), 100000);
        return player.m_9236_().m_6443_(ItemEntity.class, player.m_20191_().m_82400_(50),
                e -> e.m_32055_().m_41720_() == ModItems.QI_FIST_SCROLL.get()).size();
    }

    private float base() {
        return (float) player.m_21133_(Attributes.f_22281_);
    }

    private float attack(LivingEntity target) {
        float before = target.m_21223_();
        player.m_5706_(target);
        return before - target.m_21223_();
    }

    @Test
    void traitPassivesChangeDamageAndKills() {
        ExampleHost.run("/css setRealm 2 stage 1");
        ExampleHost.run("/css setTalent 1 celestial_pride");
        // celestial_pride adds 25% against a weaker Qi Condensation target and nothing against a
        // Nascent Soul target.
        assertEquals(base() * 1.25F, attack(cultivator("QI_CONDENSATION", 3, 1)), 1e-3);
        assertEquals(base(), attack(cultivator("NASCENT_SOUL", 1, 1)), 1e-3);

        ExampleHost.run("/css setTalent 1 cunning");
        WanderingCultivator npc = cultivator("NASCENT_SOUL", 1, 1);
        // cunning gives 1.5 times on the first hit against a fresh NPC and 0.9 times on the next
        // hit against the same NPC.
        assertEquals(base() * 1.5F, attack(npc), 1e-3);
        assertEquals(base() * 0.9F, attack(npc), 1e-3);

        ExampleHost.run("/css setTalent 1 ruthless_heart");
        npc = cultivator("NASCENT_SOUL", 1, 1);
        npc.m_21153_(npc.m_21233_() / 2);
        // ruthless_heart gives 1.2 times against an NPC at half its max health.
        assertEquals(base() * 1.2F, attack(npc), 1e-3);

        ExampleHost.run("/css setTalent 1 devouring_soul");
        data(player).setQi(0);
        player.m_21153_(10);
        npc = cultivator("QI_CONDENSATION", 1, 1);
        npc.m_21153_(1);
        attack(npc);
        // devouring_soul on a kill heals 8% of max health on top of the remaining 10, and sets Qi
        // from zero to 12% of max Qi rounded to the nearest whole number.
        assertEquals(10 + player.m_21233_() * 0.08F, player.m_21223_(), 1e-3);
        assertEquals(Math.round(data(player).getMaxQi() * 0.12), data(player).getQi());
    }

    @Test
    void tyrannicalBodyTakesLessDamageWhenLow() {
        ExampleHost.run("/css setTalent 1 tyrannical_body");
        float max = player.m_21233_();
        player.m_21153_(max);
        // tyrannical_body takes the full 4 at full health, but only 3 of 4 (a quarter less) at 30%
        // health.
        assertEquals(4, fall(player, 4), 1e-3);
        player.m_21153_(max * 0.3F);
        assertEquals(3, fall(player, 4), 1e-3);
    }

    private static float fall(LivingEntity target, float amount) {
        float before = target.m_21223_();
        target.m_6469_(target.m_9236_().m_269111_().m_269425_(), amount);
        return before - target.m_21223_();
    }

    @Test
    void defenseCutsDamageExceptBypassingTypes() {
        ExampleHost.run("/css setRealm 3 stage 2");
        player.m_21153_(player.m_21233_());
        double realm = data(player).getTotalDefense(player);
        assertTrue(realm > 0);
        // Defense works as a percentage: 10 damage becomes 10 × (1 - defense/100). Fall damage
        // ignores it and deals the full 10.
        assertEquals(10 * (1 - realm / 100), hit(player, 10), 1e-4);
        assertEquals(10, fall(player, 10), 1e-4);

        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42473_));
        data(player).setMissionDefenseBonus(1.0);
        ModNetwork.createSect("Iron");
        ExampleHost.run("/css addQi 7500");
        ModNetwork.donateSectQi(7500);
        ModNetwork.unlockSectPerk(ServerboundUnlockSectPerkPacket.Perk.DEFENSE);
        double full = data(player).getTotalDefense(player);
        // Full defense is the realm part, plus the mission bonus times the defense multiplier,
        // plus the constants 0.625 and 2.0 contributed by the chest item and the sect DEFENSE
        // perk. The perk needs a sect funded with 7500 Qi.
        assertEquals(realm + 1.0 * data(player).getDefenseMultiplier() + 0.625 + 2.0, full, 1e-9);
        assertEquals(10 * (1 - full / 100), hit(player, 10), 1e-4);

        player.m_7292_(new MobEffectInstance(ModEffects.QI_DEVIATION.get(), 100, 0, false, true, true));
        // Under QI_DEVIATION the same formula uses a divisor of 200, which halves the defense.
        assertEquals(10 * (1 - full / 200), hit(player, 10), 1e-4);

        data(player).setMissionDefenseBonus(500);
        // With a defense far above 100, a 10-point hit still deals 1, rather than zero or negative
        // damage.
        assertEquals(1, hit(player, 10), 1e-4);
    }

    @Test
    void damageNumbersShowTheFinalDamageToThoseWhoSee() {
        ServerPlayer rival = ExampleHost.players.get(1);
        WanderingCultivator npc = cultivator("QI_CONDENSATION", 1, 3);
        int shown = ClientDamageNumbers.active().size();
        hit(npc, 5);
        // The new entry starts at the index recorded before the hit. It holds the 5 damage at the
        // NPC's y plus m_20206_ plus 0.25, and the rival is also sent the packet.
        var number = ClientDamageNumbers.active().get(shown);
        assertEquals(5, number.amount, 1e-4);
        assertEquals(npc.m_20186_() + npc.m_20206_() + 0.25, number.y, 1e-9);
        assertTrue(rival.sentPackets.stream().anyMatch(ClientboundDamageNumberPacket.class::isInstance));

        ExampleHost.run("/css setRealm 3 stage 1");
        // At realm 3 the player's number carries the reduced amount actually taken, not the 10
        // requested.
        float taken = hit(player, 10);
        assertTrue(taken < 10);
        List<ClientDamageNumbers.DamageNumber> all = ClientDamageNumbers.active();
        assertEquals(taken, all.get(all.size() - 1).amount, 1e-4);

        shown = all.size();
        // With meditation ticks set to 40, a hit adds no damage number.
        data(player).setMeditationTicks(40);
        hit(player, 10);
        assertEquals(shown, ClientDamageNumbers.active().size());
    }

    @Test
    void respawnCloneKeepsCultivationAndSyncsAgain() {
        ExampleHost.run("/css setRealm 2 stage 3");
        ExampleHost.run("/css addQi 30");
        int qi = data(player).getQi();
        float maxHealth = player.m_21233_();
        // After death by a 100000 fall, the respawned player keeps realm, stage, Qi and max
        // health, starts at full health, and is sent a sync that reaches the client cache.
        fall(player, 100000);
        assertFalse(player.m_6084_());

        ServerPlayer fresh = ExampleHost.respawn(player);
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, data(fresh).getRealm());
        assertEquals(3, data(fresh).getCultivationStage());
        assertEquals(qi, data(fresh).getQi());
        assertEquals(maxHealth, fresh.m_21233_());
        assertEquals(maxHealth, fresh.m_21223_());
        assertTrue(fresh.sentPackets.stream().anyMatch(CultivationSyncPacket.class::isInstance));
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, ClientCultivationCache.local().realm());
    }

    @Test
    void dimensionChangeReappliesStatsAndTrackingSendsData() {
        ExampleHost.run("/css setRealm 2 stage 3");
        float maxHealth = player.m_21233_();
        // With the health modifier removed, a dimension change event re-adds it, restoring the max
        // health, and sends a sync. StartTracking sends the tracker a sync carrying the tracked
        // player's UUID and realm.
        player.m_21051_(Attributes.f_22276_).m_22120_(CultivationAttributes.HEALTH_MODIFIER_ID);
        player.sentPackets.clear();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.f_46428_, Level.f_46429_));
        assertEquals(maxHealth, player.m_21233_());
        assertTrue(player.sentPackets.stream().anyMatch(CultivationSyncPacket.class::isInstance));

        ServerPlayer rival = ExampleHost.players.get(1);
        rival.sentPackets.clear();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(rival, player));
        assertTrue(rival.sentPackets.stream().anyMatch(p -> p instanceof CultivationSyncPacket sync
                && sync.playerId().equals(player.m_20148_()) && sync.realm() == CultivationRealm.FOUNDATION_ESTABLISHMENT));
    }

    @Test
    void logoutEndsGathering() {
        ExampleHost.run("/css setRealm 1 stage 1");
        // While gathering, the text returned by ExampleHost.run("") includes the meditation
        // message; after logout it no longer does.
        ModNetwork.sendQiGathering(true);
        assertTrue(ExampleHost.run("").contains("action bar: Meditating... hold still."));
        ExampleHost.logout();
        assertFalse(ExampleHost.run("").contains("action bar: Meditating... hold still."));
    }
}
