/*
 * Runs every /css subcommand through the example host and checks both the exact lines each command
 * returns and the capability state it leaves behind. run returns all feedback, failure, system and
 * action bar lines from one command in order, so the tests compare whole lists.
 * ClientCultivationCache.local() is read after changes to confirm they reached the client. The
 * last test restarts the host with two players to check sect chat formatting.
 */
package com.example.xianxia_cultivation;

import static host.ExampleHost.run;
import static org.junit.jupiter.api.Assertions.*;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.mission.MissionStatus;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModItems;
import com.mojang.authlib.GameProfile;
import host.ExampleHost;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 4: login, every /css subcommand with its errors, and sect chat, from the example host. */
class HostCommandsTest {
    /**
     * Set from ExampleHost.start(); the sect chat test restarts the host and then reads
     * ExampleHost.player instead.
     */
    private ServerPlayer player;

    @BeforeEach
    void start() {
        player = ExampleHost.start();
    }

    private static ICultivationData data(ServerPlayer p) {
        // resolve().orElseThrow() makes a missing capability throw NoSuchElementException at once.
        return p.getCapability(CultivationProvider.CULTIVATION).resolve().orElseThrow();
    }

    @Test
    void loginAttachesSavesAndSyncsTheCapabilityAndGivesStartingRerollsOnce() {
        int rerolls = data(player).getRemainingRerolls();
        assertTrue(rerolls >= 5 && rerolls <= 12, "starting rerolls " + rerolls);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Starting rerolls are rolled between 5 and 12; posting the login event again leaves the
        // count unchanged.
        assertEquals(rerolls, data(player).getRemainingRerolls());
        assertEquals(rerolls, ClientCultivationCache.local().remainingRerolls());

        run("/css setRealm 2 stage 3");
        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        ServerPlayer loaded = new ServerPlayer(ExampleHost.server, ExampleHost.server.m_129783_(),
                new GameProfile(UUID.randomUUID(), "Loaded"));
        // A save and load into a new player with a random UUID must keep the realm, the stage and
        // the rerolls.
        loaded.load(saved);
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, data(loaded).getRealm());
        assertEquals(3, data(loaded).getCultivationStage());
        assertEquals(rerolls, data(loaded).getRemainingRerolls());
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, ClientCultivationCache.local().realm());
    }

    @Test
    void setRealmSetsRealmStageAndMaxQiKeepingQi() {
        run("/css addQi 250");
        // setRealm also completes the first mission, reported after the feedback line in the same
        // list.
        assertEquals(List.of("feedback: Set the realm to id 2, stage 3.",
                "system: Mission complete: Awakening of Qi. Claim your reward in the missions menu."), run("/css setRealm 2 stage 3"));
        ICultivationData d = data(player);
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, d.getRealm());
        assertEquals(3, d.getCultivationStage());
        assertEquals(11000, d.getMaxQi());
        // Realm 2 stage 3 sets max qi to 11000, and qi keeps its 250 plus up to a second of regen.
        assertTrue(d.getQi() >= 250 && d.getQi() < 270, "qi kept, plus a second of regen: " + d.getQi());
        assertEquals(11000, ClientCultivationCache.local().maxQi());
    }

    @Test
    void addQiPromotesAMortalAndAddsRawQi() {
        assertEquals(List.of("feedback: Added 100 Qi."), run("/css addQi 100"));
        ICultivationData d = data(player);
        assertEquals(CultivationRealm.QI_CONDENSATION, d.getRealm());
        assertEquals(1, d.getCultivationStage());
        // Adding qi to a mortal first makes them Qi Condensation stage 1 with 300 max qi.
        assertEquals(300, d.getMaxQi());
        assertTrue(d.getQi() >= 100 && d.getQi() < 110, "raw qi plus a second of regen: " + d.getQi());
        run("/css addQi 1000");
        // 1000 more qi clamps at the 300 maximum.
        assertEquals(300, d.getQi());
        assertEquals(300, ClientCultivationCache.local().qi());
    }

    @Test
    void addComprehensionAddsDaoAndTheGainReachesTheClientHud() {
        // Leaves the mortal state first.
        run("/css addQi 10");
        assertEquals(List.of("feedback: Added 2.5 Dao Comprehension (now 2.5)."), run("/css addComprehension 2.5"));
        assertEquals(2.5, data(player).getDaoComprehension(), 1e-9);
        // The HUD shows the gain with two decimals.
        assertTrue(Minecraft.m_91087_().lastHud.texts.contains("+2.50 Dao Comprehension"),
                () -> Minecraft.m_91087_().lastHud.texts.toString());
        assertEquals(List.of("feedback: Added 97.5 Dao Comprehension (now 100)."), run("/css addComprehension 200"));
        // Dao clamps at 100: from 2.5, asking for 200 adds 97.5, and later requests add 0.
        assertEquals(List.of("feedback: Added 0 Dao Comprehension (now 100)."), run("/css addComprehension 1"));
    }

    @Test
    void resetReturnsToMortalWithTalentAndQuestsCleared() {
        run("/css setTalent divino ambitious");
        run("/css addAbility qi_fist");
        run("/css skipmission principal 1");
        assertEquals(List.of("feedback: Cultivation reset."), run("/css reset"));
        ICultivationData d = data(player);
        assertEquals(CultivationRealm.MORTAL, d.getRealm());
        assertEquals(0, d.getQi());
        assertEquals(CultivationTalent.MORTAL, d.getTalent());
        assertEquals(CultivationTrait.DISCIPLINADO, d.getTrait());
        // Reset clears the talent, trait, rerolls and ability, and puts the quest chain back to
        // mission 1, active.
        assertEquals(0, d.getRemainingRerolls());
        assertFalse(d.hasQiFist());
        assertEquals(1, d.getCurrentQuestId());
        assertEquals(MissionStatus.ACTIVE, CultivationQuestManager.status(d, 1));
        assertEquals(CultivationRealm.MORTAL, ClientCultivationCache.local().realm());
    }

    @Test
    void giveItemsPutsTheStarterItemsInTheInventory() {
        assertEquals(List.of("feedback: Gave the cultivation items."), run("/css giveItems"));
        var inv = player.m_150109_();
        assertEquals(1, inv.m_18947_(ModItems.QI_UNLOCKING_PILL.get()));
        assertEquals(1, inv.m_18947_(ModItems.ALCHEMY_CAULDRON.get()));
        assertEquals(64, inv.m_18947_(ModItems.SPIRIT_HERB_TIER_1.get()));
        assertEquals(64, inv.m_18947_(ModItems.SPIRIT_HERB_TIER_2.get()));
        // One pill, one cauldron and a full stack of 64 of each herb tier.
        assertEquals(64, inv.m_18947_(ModItems.SPIRIT_HERB_TIER_3.get()));
    }

    @Test
    void destinyCommandsRollSetAndAddRerolls() {
        int rerolls = data(player).getRemainingRerolls();
        assertEquals(List.of("feedback: Talent rerolled."), run("/css reroll"));
        ICultivationData d = data(player);
        assertEquals(CultivationRealm.QI_CONDENSATION, d.getRealm());
        assertTrue(d.hasRolledTalent());
        // reroll makes a mortal Qi Condensation and rolls the talent without spending a reroll.
        assertEquals(rerolls, d.getRemainingRerolls());

        assertEquals(List.of("feedback: Set the talent to Common and the trait to Ambitious."),
                run("/css setTalent comum ambitious"));
        assertEquals(CultivationTalent.COMUM, d.getTalent());
        assertEquals(CultivationTrait.byCommandName("ambitious"), d.getTrait());
        run("/css setTalent 12 heavens_child");
        // Talents are accepted by name or by number; 12 gives DIVINO.
        assertEquals(CultivationTalent.DIVINO, d.getTalent());
        // The trait name heavens_child resolves to the same trait as child_of_heavens.
        assertEquals(CultivationTrait.byCommandName("child_of_heavens"), d.getTrait());

        assertEquals(List.of("feedback: Added 3 rerolls."), run("/css addRerolls 3"));
        assertEquals(rerolls + 3, d.getRemainingRerolls());
        run("/css addRerolls 500");
        // Added rerolls clamp at 99.
        assertEquals(99, d.getRemainingRerolls());
        assertEquals(99, ClientCultivationCache.local().remainingRerolls());
        CommandSourceStack source = new CommandSourceStack(player, 4);
        // Suggestions come from a source with permission level 4 and are filtered by the typed
        // prefix.
        assertEquals(List.of("ruthless_heart"), ExampleHost.commands.suggest("css setTalent comum ru", source));
        assertEquals(List.of("principal", "secondary"), ExampleHost.commands.suggest("css skipmission ", source));
    }

    @Test
    void qiFistAbilityAndXpLevelUp() {
        assertEquals(List.of("feedback: Granted Qi Fist."), run("/css addAbility qi_fist"));
        assertTrue(data(player).hasQiFist());
        assertEquals(1, data(player).getQiFistLevel());
        assertEquals(List.of("system: Qi Fist reached level 2!", "feedback: Added 150 XP to Qi Fist."),
                run("/css addxp QI_FIST 150"));
        // 150 XP from level 1 gives level 2 with 50 left over, so level 1 to 2 costs 100; the
        // ability id matches QI_FIST and qi_fist alike.
        assertEquals(2, data(player).getQiFistLevel());
        assertEquals(50, data(player).getQiFistXp());
        run("/css addxp qi_fist 5000");
        assertEquals(5, data(player).getQiFistLevel());
        // Level 5 is the maximum; more XP still reports as added, with an action bar notice first.
        assertEquals(List.of("action bar: Qi Fist is already at its maximum level.", "feedback: Added 1 XP to Qi Fist."),
                run("/css addxp qi_fist 1"));
    }

    @Test
    void missionCommandsSkipAndCompleteByCategoryAndNumber() {
        assertEquals(List.of("feedback: Skipped principal mission 1."), run("/css skipmission principal 1"));
        ICultivationData d = data(player);
        assertEquals(MissionStatus.COMPLETED, CultivationQuestManager.status(d, 1));
        assertEquals(1, d.getActiveMainQuestIndex());
        assertEquals(List.of("system: Mission complete: Essence Hunter. Claim your reward in the missions menu.",
                "feedback: Completed secondary mission 2."), run("/css completemission secondary 2"));
        // Secondary mission 2 has quest id 102 and waits to be claimed rather than being
        // completed.
        assertEquals(MissionStatus.READY_TO_CLAIM, CultivationQuestManager.status(d, 102));
        // main is accepted like principal, and skipping mission 10 leaves the active main index at
        // 1.
        run("/css skipmission main 10");
        assertEquals(MissionStatus.COMPLETED, CultivationQuestManager.status(d, 10));
        assertEquals(1, d.getActiveMainQuestIndex());
    }

    @Test
    void errorsReportTheirMessagesAndChangeNothing() {
        run("/css addQi 10");
        // Realm ids stop at 5, and the argument parser produces this message.
        assertEquals(List.of("failure: Integer must not be more than 5, found 9"), run("/css setRealm 9 stage 1"));
        // Realm 2 has fewer than 5 stages, and stage 0 exists in no realm.
        assertEquals(List.of("failure: That stage does not exist in this realm."), run("/css setRealm 2 stage 5"));
        assertEquals(List.of("failure: That stage does not exist in this realm."), run("/css setRealm 1 stage 0"));
        assertEquals(List.of("failure: Unknown talent."), run("/css setTalent heroic ambitious"));
        // Talent numbers stop at 12, so 13 is unknown.
        assertEquals(List.of("failure: Unknown talent."), run("/css setTalent 13 ambitious"));
        assertEquals(List.of("failure: Unknown trait."), run("/css setTalent comum lazy"));
        assertEquals(List.of("failure: Unknown ability."), run("/css addAbility sword"));
        assertEquals(List.of("failure: Unknown ability."), run("/css addxp sword 10"));
        assertFalse(data(player).hasQiFist());
        assertEquals(List.of("failure: Unknown mission category. Use main or secondary."), run("/css skipmission side 1"));
        // Secondary missions are numbered 1 to 10.
        assertEquals(List.of("failure: There is no mission 11: this category has 10 missions."),
                run("/css completemission secondary 11"));
        List<String> parse = run("/css addQi lots");
        assertEquals(1, parse.size());
        assertTrue(parse.get(0).startsWith("failure: Expected integer"), parse.toString());
        assertEquals(CultivationRealm.QI_CONDENSATION, data(player).getRealm());
        // None of the failed commands changed the realm or the stage set by the first addQi.
        assertEquals(1, data(player).getCultivationStage());
    }

    @Test
    void sectChatPrefixesMembersLinesForEveryoneAndLeavesOthersAlone() {
        ExampleHost.start("Alice", "Bob");
        ServerPlayer bob = ExampleHost.players.get(1);
        // Without a sect, chat is plain and the second player sees the same line.
        assertEquals(List.of("chat: <Alice> hello"), run("hello"));
        assertEquals("chat: <Alice> hello", bob.shown.get(bob.shown.size() - 1));

        ModNetwork.createSect("Azure Cloud");
        // One tick after the sect is created, the player's current sect is set.
        ExampleHost.tick(1);
        assertEquals("Azure Cloud", data(ExampleHost.player).getCurrentSect());
        String line = "system: [Azure Cloud] [Patriarch] Alice: greetings";
        assertEquals(List.of(line), run("greetings"));
        // A sect member's line carries the sect name and rank, and every player receives it as a
        // system line.
        assertEquals(line, bob.shown.get(bob.shown.size() - 1));
    }
}
