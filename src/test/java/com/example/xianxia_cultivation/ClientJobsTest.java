/*
 * Drives the client-facing features end to end through ExampleHost. Each test starts a fresh
 * two-player host, changes cultivation state with /css commands, capability setters or ModNetwork
 * calls, and presses keys or sends effect packets. It then ticks the host and reads back what the
 * client holds: HUD text, recorded particle events, camera angles, the open screen or the active
 * damage numbers. Key mappings, option flags and the ClientConfig switch sit on shared static or
 * singleton state, so start resets them before each test; otherwise a key left held or a flag left
 * on would leak into the next test.
 */
package com.example.xianxia_cultivation;

import static org.junit.jupiter.api.Assertions.*;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.ClientConfig;
import com.example.xianxia_cultivation.client.ClientKeyMappings;
import com.example.xianxia_cultivation.client.damage.ClientDamageNumbers;
import com.example.xianxia_cultivation.client.screen.CultivationMenuScreen;
import com.example.xianxia_cultivation.client.screen.QuestScreen;
import com.example.xianxia_cultivation.client.screen.SectScreen;
import com.example.xianxia_cultivation.client.screen.SkillMenuScreen;
import com.example.xianxia_cultivation.common.RealmSuppressionHandler;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket.EffectType;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.registry.ModEntities;
import host.ExampleHost;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client side: HUD, keys, particles, camera effects and damage numbers, each joined from the host. */
class ClientJobsTest {
    /**
     * This one client instance serves every test, so any field a test changes on it must be reset
     * in start or restored within that test.
     */
    private final Minecraft mc = Minecraft.m_91087_();
    private ServerPlayer player;

    @BeforeEach
    void start() {
        for (KeyMapping key : ClientKeyMappings.all()) key.release();
        // Clears the options flag that hudHidesInChatWithHudHiddenAndKeyListBySetting switches on.
        // If that test failed midway, every later HUD would otherwise read as empty.
        mc.f_91066_.f_92063_ = false;
        ClientConfig.showKeybindHUD = true;
        player = ExampleHost.start("Lin", "Chen");
        // Forty host ticks pass before any test acts, so whatever the start sequence queues has
        // had those ticks to run.
        ExampleHost.tick(40);
    }

    /**
     * Throws when the capability is absent, so a missing capability fails at the lookup instead of
     * later on a null.
     */
    private static ICultivationData cap(Entity p) {
        return p.getCapability(CultivationProvider.CULTIVATION).resolve().orElseThrow();
    }

    /**
     * Press and release each get their own tick, so the key is seen down for exactly one tick and
     * then seen up.
     */
    private static void tap(KeyMapping key) {
        key.press();
        ExampleHost.tick(1);
        key.release();
        ExampleHost.tick(1);
    }

    /**
     * Ticks once so the HUD is drawn from the current state before mc.lastHud is read. An empty
     * string means nothing was drawn at all.
     */
    private String hud() {
        ExampleHost.tick(1);
        return mc.lastHud.toString();
    }

    /**
     * Prefix match on recorded event text: "minecraft:" counts every vanilla particle, and a
     * longer id narrows the count. Events pile up across ticks until the list is cleared.
     */
    private long clientParticles(String id) {
        return mc.f_91073_.events.stream().filter(e -> e.startsWith("particle " + id)).count();
    }

    /**
     * The camera counts as moved when its yaw or pitch differs from the yRot or xRot of the entity
     * in mc.f_91074_, or when any roll is set. This is how the shake effects are detected.
     */
    private boolean cameraMoved() {
        return mc.cameraYaw != mc.f_91074_.yRot || mc.cameraPitch != mc.f_91074_.xRot || mc.cameraRoll != 0.0F;
    }

    @Test
    void hudShowsBarsRealmQuestDaoAndKeys() {
        // A player with no realm set gets no HUD at all, not even the health or key lines.
        assertEquals("", hud(), "mortals see no HUD");
        // Realm 2 stage 2 is expected to read "Foundation Establishment - Middle Stage", while
        // realm 1 stage 3 in the next test reads "Qi Condensation - Stage 3". The two realms
        // therefore label their stages differently.
        ExampleHost.run("/css setRealm 2 stage 2");
        ExampleHost.run("/css addComprehension 2.5");
        player.m_21153_(100);
        player.m_36324_().foodLevel = 7;
        String hud = hud();
        // Health shows as the current value over the maximum formatted with one decimal, food
        // shows over 20, and each key hint carries its bound key in brackets.
        for (String part : List.of("100 / " + String.format("%.1f", player.m_21233_()), "7 / 20", "Qi", "Realm: Foundation Establishment - Middle Stage",
                "+2.50 Dao Comprehension", "[R] Gather Qi", "[Z + Scroll] Conceal Power", "[N] Aura Suppression")) {
            assertTrue(hud.contains(part), part + " in\n" + hud);
        }
        // At realm 2 the Awakening of Qi quest reports its reward as ready to claim, whereas at
        // realm 1 stage 3 the next test sees it at 0/5.
        assertTrue(hud.contains("Awakening of Qi: reward ready to claim"), hud);
        // The key list leaves out the sect key, even though that key opens SectScreen in
        // menuKeysOpenTheirScreens.
        assertFalse(hud.contains("Sect Menu"), "the sect key is not listed");
    }

    @Test
    void hudHidesInChatWithHudHiddenAndKeyListBySetting() {
        ExampleHost.run("/css setRealm 1 stage 3");
        // Turning showKeybindHUD off removes only the key lines; the realm and quest lines still
        // appear.
        ClientConfig.showKeybindHUD = false;
        String hud = hud();
        assertTrue(hud.contains("Realm: Qi Condensation - Stage 3"), hud);
        assertTrue(hud.contains("Awakening of Qi (0/5)"), hud);
        assertFalse(hud.contains("Gather Qi"), hud);
        // Each hide condition is checked on its own: the options flag is cleared again before the
        // chat screen is opened, so the two empty results cannot mask each other.
        mc.f_91066_.f_92063_ = true;
        assertEquals("", hud());
        mc.f_91066_.f_92063_ = false;
        mc.m_91152_(new ChatScreen(""));
        assertEquals("", hud());
    }

    @Test
    void gatherKeyHeldGathersOnTheServerUntilReleased() {
        ExampleHost.run("/css setRealm 1 stage 1");
        // The gather key is held rather than tapped, because meditation lasts only while the key
        // stays down and ends within one tick of release.
        ClientKeyMappings.GATHER_QI.press();
        ExampleHost.tick(2);
        assertTrue(cap(player).isMeditating());
        ClientKeyMappings.GATHER_QI.release();
        ExampleHost.tick(1);
        assertFalse(cap(player).isMeditating());
    }

    @Test
    void auraParticlesShowWhileGathering() {
        ExampleHost.run("/css setRealm 1 stage 1");
        ClientKeyMappings.GATHER_QI.press();
        ExampleHost.tick(4);
        // Only a floor of ten particles over four ticks is asserted; the exact count is left open.
        assertTrue(clientParticles("minecraft:") >= 10, mc.f_91073_.events.toString());
        ClientKeyMappings.GATHER_QI.release();
        ExampleHost.tick(1);
        // Clearing the recorded events here makes the zero count cover only the ticks after
        // release.
        mc.f_91073_.events.clear();
        ExampleHost.tick(4);
        assertEquals(0, clientParticles("minecraft:"), "no aura once released");
    }

    @Test
    void gatherKeyDoesNothingForMortalsOrBehindAScreen() {
        // First half: a mortal holding the key never starts meditating. The key is released before
        // the realm is set, so the second half tests a fresh press made while the chat screen is
        // open.
        ClientKeyMappings.GATHER_QI.press();
        ExampleHost.tick(5);
        assertFalse(cap(player).isMeditating(), "mortals cannot gather");
        ClientKeyMappings.GATHER_QI.release();
        ExampleHost.run("/css setRealm 1 stage 1");
        mc.m_91152_(new ChatScreen(""));
        ClientKeyMappings.GATHER_QI.press();
        ExampleHost.tick(5);
        assertFalse(cap(player).isMeditating(), "keys act only in game");
    }

    @Test
    void breakthroughKeyStartsTheBreakthrough() {
        ExampleHost.run("/css setRealm 1 stage 1");
        ExampleHost.run("/css addQi 300");
        ExampleHost.run("/css addComprehension 20");
        // The message count is remembered so that only messages shown after the breakthrough tap
        // are searched.
        int before = player.shown.size();
        tap(ClientKeyMappings.BREAKTHROUGH);
        assertTrue(cap(player).isMeditating());
        // The breakthrough tap both starts meditation and applies the vanilla effect checked here.
        // Its progress message then appears within the next twenty ticks.
        assertTrue(player.m_21023_(MobEffects.f_19597_));
        ExampleHost.tick(20);
        assertTrue(player.shown.subList(before, player.shown.size()).contains("action bar: Advancing... hold still."),
                player.shown.toString());
    }

    @Test
    void menuKeysOpenTheirScreens() {
        ExampleHost.run("/css setRealm 1 stage 1");
        tap(ClientKeyMappings.CULTIVATION_MENU);
        assertInstanceOf(CultivationMenuScreen.class, mc.f_91080_);
        tap(ClientKeyMappings.SKILLS_MENU);
        // A key pressed while a mod screen is open leaves that screen in place, so each later tap
        // is preceded by closing the screen with null.
        assertInstanceOf(CultivationMenuScreen.class, mc.f_91080_, "no key acts while a screen is open");
        mc.m_91152_(null);
        tap(ClientKeyMappings.SKILLS_MENU);
        assertInstanceOf(SkillMenuScreen.class, mc.f_91080_);
        mc.m_91152_(null);
        tap(ClientKeyMappings.OPEN_QUESTS);
        assertInstanceOf(QuestScreen.class, mc.f_91080_);
        mc.m_91152_(null);
        tap(ClientKeyMappings.SECT_MENU);
        assertInstanceOf(SectScreen.class, mc.f_91080_);
    }

    @Test
    void qiSenseInspectsTheEntityUnderTheCrosshair() {
        WanderingCultivator cultivator = ExampleHost.spawn(ModEntities.WANDERING_CULTIVATOR.get(),
                player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
        tap(ClientKeyMappings.QI_SENSE);
        // On the first tap nothing is targeted, so the check stays false. Setting mc.f_91077_ to a
        // hit on the cultivator lets the second tap inspect it.
        assertFalse(cultivator.m_20151_(), "nothing under the crosshair");
        mc.f_91077_ = new EntityHitResult(cultivator);
        tap(ClientKeyMappings.QI_SENSE);
        assertTrue(cultivator.m_20151_(), "the inspected cultivator's name shows");
    }

    @Test
    void concealHeldWithTheWheelMovesTheShownStage() {
        ExampleHost.run("/css setRealm 2 stage 3");
        // scroll reports whether the mod took the wheel event. Without the conceal key held it
        // returns false, so the hotbar keeps normal scrolling.
        assertFalse(mc.scroll(-1), "the wheel alone is left to the hotbar");
        ClientKeyMappings.CONCEAL_POWER.press();
        // One step down moves the shown stage from 3 to 2 once a tick carries it to the server;
        // one step up brings it back to 3.
        assertTrue(mc.scroll(-1));
        ExampleHost.tick(1);
        assertEquals(2, cap(player).getSimulatedStage());
        mc.scroll(1);
        ExampleHost.tick(1);
        assertEquals(3, cap(player).getSimulatedStage());
    }

    @Test
    void holdingAuraSuppressionKeepsWeakerCultivatorsSlowedForQi() throws Exception {
        ServerPlayer junior = ExampleHost.players.get(1);
        // The second player is set to realm 1 stage 1 through a permission-level-4 source, and the
        // NPC is given a CultivationRealm tag of QI_CONDENSATION. Both are weaker than the
        // holder's realm 2.
        ExampleHost.commands.execute("css setRealm 1 stage 1", new CommandSourceStack(junior, 4));
        WanderingCultivator npc = ExampleHost.spawn(ModEntities.WANDERING_CULTIVATOR.get(), 3, 64, 0);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("CultivationRealm", "QI_CONDENSATION");
        npc.m_7378_(tag);
        ExampleHost.run("/css setRealm 2 stage 1");
        ExampleHost.run("/css addQi 5000");
        player.m_7292_(new MobEffectInstance(ModEffects.QI_DEVIATION.get(), 200, 0, false, true, true)); // no passive regen
        int qi = cap(player).getQi();
        ClientKeyMappings.AURA_SUPPRESSION.press();
        ExampleHost.tick(20);
        ClientKeyMappings.AURA_SUPPRESSION.release();
        // Twenty held ticks cost exactly ten Qi from the starting amount.
        assertEquals(qi - 10, cap(player).getQi());
        assertTrue(junior.m_21023_(MobEffects.f_19597_) && npc.m_21023_(MobEffects.f_19597_));
        // The holder's own suppression never applies the effect to the holder.
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        // After release no new effect is applied, and the existing one has lapsed on both targets
        // within 61 ticks.
        ExampleHost.tick(61);
        assertFalse(junior.m_21023_(MobEffects.f_19597_) || npc.m_21023_(MobEffects.f_19597_), "run out");

        ClientKeyMappings.AURA_SUPPRESSION.press();
        ExampleHost.tick(1);
        assertTrue(npc.m_21023_(MobEffects.f_19597_));
        // Emptying Qi while the key is still held ends suppression on the next tick. The warning
        // becomes the last message, and the effect is removed from both targets at once rather
        // than left to run out.
        cap(player).setQi(0);
        ExampleHost.tick(1);
        assertEquals("action bar: Not enough Qi to keep up your aura suppression.", player.shown.get(player.shown.size() - 1));
        assertFalse(junior.m_21023_(MobEffects.f_19597_) || npc.m_21023_(MobEffects.f_19597_), "cleared with the qi");
    }

    @Test
    void suppressionShakeMovesTheVictimsCamera() throws Exception {
        // Here the second player is the stronger one (realm 2 with Qi) and the local player has no
        // realm. Calling trySuppressNearby for that player shakes this client's camera within one
        // tick, and the shake has stopped by forty ticks later.
        ServerPlayer elder = ExampleHost.players.get(1);
        ExampleHost.commands.execute("css setRealm 2 stage 1", new CommandSourceStack(elder, 4));
        ExampleHost.commands.execute("css addQi 5000", new CommandSourceStack(elder, 4));
        ExampleHost.tick(1);
        assertFalse(cameraMoved());
        RealmSuppressionHandler.trySuppressNearby(elder);
        ExampleHost.tick(1);
        assertTrue(cameraMoved());
        ExampleHost.tick(40);
        assertFalse(cameraMoved(), "the shake ends");
    }

    @Test
    void stageAndRealmUpEffectsMoveTheCamera() {
        // STAGE_UP shakes the camera for under thirteen ticks and emits block particles.
        // MAJOR_REALM_UP still moves the camera after twenty ticks and emits dust particles.
        ModNetwork.sendAdvancementEffect(player, EffectType.STAGE_UP);
        ExampleHost.tick(1);
        assertTrue(cameraMoved());
        assertTrue(clientParticles("minecraft:block") > 0, "a ring of dirt");
        ExampleHost.tick(12);
        assertFalse(cameraMoved(), "the stage shake is short");
        ModNetwork.sendAdvancementEffect(player, EffectType.MAJOR_REALM_UP);
        ExampleHost.tick(20);
        assertTrue(cameraMoved(), "the realm shake lasts longer");
        assertTrue(clientParticles("minecraft:dust") > 0, "a pillar of light");
    }

    @Test
    void qiFistShowsParticlesAtTheHand() {
        ExampleHost.run("/css setRealm 1 stage 1");
        ExampleHost.run("/css addQi 100");
        ExampleHost.run("/css addAbility qi_fist");
        ExampleHost.tick(2);
        // Even with the ability learned and Qi available, no dust appears until the skill is
        // toggled on.
        assertEquals(0, clientParticles("minecraft:dust"));
        ModNetwork.toggleQiFistSkill();
        ExampleHost.tick(2);
        assertTrue(clientParticles("minecraft:dust") > 0);
    }

    @Test
    void damageNumbersAppearWhereAnEntityIsHurtMarkCriticalsAndFade() {
        WanderingCultivator target = ExampleHost.spawn(ModEntities.WANDERING_CULTIVATOR.get(),
                player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
        // The first punch is made with f_19789_ set and onGround false, which the assertion calls
        // a falling punch; its number ends in "!". The second punch, made with onGround true, gets
        // no "!".
        player.f_19789_ = 1.5F;
        player.onGround = false;
        player.m_5706_(target);
        player.onGround = true;
        player.m_5706_(target);
        List<ClientDamageNumbers.DamageNumber> numbers = ClientDamageNumbers.active();
        assertEquals(2, numbers.size());
        // The number is placed at the target's x and above its y plus m_20206_, and the same text
        // also shows in the HUD.
        assertEquals(target.m_20185_(), numbers.get(0).x, 1e-9);
        assertTrue(numbers.get(0).y > target.m_20186_() + target.m_20206_());
        assertTrue(numbers.get(0).text().endsWith("!"), "falling punch is critical");
        assertFalse(numbers.get(1).text().endsWith("!"), "standing punch is not");
        assertTrue(hud().contains(numbers.get(0).text()));
        // Twenty ticks are enough for every damage number to expire from the active list.
        ExampleHost.tick(20);
        assertTrue(ClientDamageNumbers.active().isEmpty(), "faded");
    }

    @Test
    void syncAboveTheClientsOldMaxKeepsTheQi() throws Exception {
        ExampleHost.commands.execute("css addQi 100", new CommandSourceStack(player, 4));
        // The client's copy starts with a max of 0. A single sync carrying qi 100 and max 300 must
        // leave the client at qi 100, so the qi is not cut to the old max.
        assertEquals(300, cap(mc.f_91074_).getMaxQi());
        assertEquals(100, cap(mc.f_91074_).getQi(), "one sync raises max 0 to 300 and qi to 100");
    }
}
