/*
 * Runs the main quest chain, mission claims, quest saves and the sect system on a server with
 * three players, Ash, Bo and Cy. Realms are set with /css commands, whose shown messages reveal
 * when a mission turns ready, and ModNetwork calls claim, accept, create, donate, unlock and
 * manage. Their effects are read from Ash's capability data, the SectManager of the server's
 * level, ClientSectCache and packets sent to a player. Save tests serialize quest or sect state,
 * start the host again and load it back.
 */
package com.example.xianxia_cultivation;

import static com.example.xianxia_cultivation.mission.MissionStatus.*;
import static com.example.xianxia_cultivation.network.ServerboundSectManagementPacket.Action.*;
import static com.example.xianxia_cultivation.sect.SectRank.*;
import static host.ExampleHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.ClientSectCache;
import com.example.xianxia_cultivation.client.ClientSectCache.MemberEntry;
import com.example.xianxia_cultivation.common.CultivationQiMath;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.mission.MissionStatus;
import com.example.xianxia_cultivation.network.ClientboundSectDataPacket;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundMissionActionPacket;
import com.example.xianxia_cultivation.network.ServerboundUnlockSectPerkPacket.Perk;
import com.example.xianxia_cultivation.sect.Sect;
import com.example.xianxia_cultivation.sect.SectManager;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 7: the main quest chain, mission rewards and saves; sects, their vault, perks and members. */
class QuestSectJobsTest {
    /**
     * Reassigned before every test, so each test starts with three fresh players.
     */
    private ServerPlayer ash, bo, cy;

    @BeforeEach
    void startServer() {
        // start returns the first player started; the host's players list holds the other two in
        // the order given.
        ash = start("Ash", "Bo", "Cy");
        bo = players.get(1);
        cy = players.get(2);
    }

    private static ICultivationData data(ServerPlayer p) {
        return p.getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    private static List<MissionStatus> statuses(int... ids) {
        // Reads the host's player, which is Ash after every start in this class.
        return IntStream.of(ids).mapToObj(id -> CultivationQuestManager.status(data(player), id)).toList();
    }

    private static void claim(int id) {
        ModNetwork.sendMissionAction(id, ServerboundMissionActionPacket.Action.CLAIM);
    }

    private static void assertReady(List<String> shown, String title) {
        // A mission is taken as ready when this exact system message is among the lines the
        // command showed; the whole list is printed on failure.
        assertTrue(shown.contains("system: Mission complete: " + title + ". Claim your reward in the missions menu."), shown.toString());
    }

    private static SectManager sects() {
        // Sects are kept per level, here the one server.m_129783_() returns.
        return SectManager.get(server.m_129783_());
    }

    private static Sect sect(String name) {
        // Lookups ignore case, as "jade peak" finds "Jade Peak" below; orElseThrow fails the test
        // when no sect has the name.
        return sects().getSect(name).orElseThrow();
    }

    @Test
    void mainQuestChainRunsFromAwakeningToFinalAscension() {
        ICultivationData d = data(ash);
        assertReady(run("/css setRealm 1 stage 5"), "Awakening of Qi");
        // The 500 qi reward passes through modifiedQiGain and is capped at max qi: with 900 of
        // 1000 held and a reward of 500, qi ends at 1000.
        int qi = d.getQi(), qiReward = CultivationQiMath.modifiedQiGain(d, 500);
        claim(1);
        assertEquals(Math.min(d.getMaxQi(), qi + qiReward), d.getQi());
        assertEquals(List.of(COMPLETED, ACTIVE), statuses(1, 2));

        assertReady(run("/css setRealm 2 stage 1"), "First Breakthrough");
        float maxHealth = ash.m_21233_();
        claim(2);
        // Claiming mission 2 raises max health by 10.
        assertEquals(maxHealth + 10, ash.m_21233_(), 1e-3);

        // Foundation Establishment has four stages: its peak meets mission 3, which once asked for stage 10.
        run("/css setRealm 2 stage 3");
        assertEquals(ACTIVE, statuses(3).get(0));
        assertReady(run("/css setRealm 2 stage 4"), "Consolidation");
        assertEquals(4, CultivationQuestManager.progress(d, 3));
        claim(3);
        // Mission 3's reward sets the defense bonus to 1; it is 3 once missions 5 and 6 are
        // claimed.
        assertEquals(1, d.getMissionDefenseBonus(), 1e-9);

        assertReady(run("/css setRealm 3 stage 1"), "Path of the Core");
        // Accepting the trait reward of mission 4 sets ORGULHO_CELESTIAL, and declining the one of
        // mission 8 keeps it.
        ModNetwork.resolveMissionTraitReward(4, true);
        assertEquals(CultivationTrait.ORGULHO_CELESTIAL, d.getTrait());

        ModNetwork.sendQiGathering(true);
        // Sixty ticks of qi gathering must count toward mission 5 before the command completes it.
        tick(60);
        ModNetwork.sendQiGathering(false);
        assertTrue(CultivationQuestManager.progress(d, 5) > 0);
        run("/css completemission principal 5");
        claim(5);

        assertReady(run("/css setRealm 4 stage 1"), "Path of the Spirit");
        claim(6);
        assertEquals(3, d.getMissionDefenseBonus(), 1e-9);
        assertReady(run("/css setRealm 4 stage 4"), "Resonance");
        claim(7);
        assertReady(run("/css setRealm 5 stage 1"), "Soul Forging");
        ModNetwork.resolveMissionTraitReward(8, false);
        assertEquals(CultivationTrait.ORGULHO_CELESTIAL, d.getTrait());
        assertReady(run("/css setRealm 5 stage 4"), "Spiritual Olympus");
        claim(9);
        // Mission 10 is ready at once after mission 9 is claimed, with no further realm change.
        assertEquals(READY_TO_CLAIM, statuses(10).get(0));
        claim(10);
        assertEquals(List.of(COMPLETED, COMPLETED, COMPLETED), statuses(8, 9, 10));
        // A current quest id of 0 marks the finished chain.
        assertEquals(0, d.getCurrentQuestId());
    }

    @Test
    void onlyTheActiveQuestCompletesAndClaimsNeedAReadyQuest() {
        ICultivationData d = data(ash);
        // Foundation peak meets missions 1 to 3, but only mission 1, the active one, turns ready.
        assertReady(run("/css setRealm 2 stage 4"), "Awakening of Qi");
        // Mission 2 is still locked, so this claim changes nothing.
        claim(2);
        assertEquals(List.of(READY_TO_CLAIM, LOCKED, LOCKED), statuses(1, 2, 3));
        ModNetwork.claimQuestReward();
        // Claiming re-checks at once, so the quest already met turns ready.
        assertEquals(List.of(COMPLETED, READY_TO_CLAIM, LOCKED), statuses(1, 2, 3));
        // Mission 3 asks for the Foundation peak, which a player already in Core Formation has passed.
        run("/css setRealm 3 stage 1");
        ModNetwork.claimQuestReward();
        assertEquals(List.of(COMPLETED, READY_TO_CLAIM), statuses(2, 3));
        assertEquals(3, d.getCurrentQuestId());
        // A second claim of a paid quest pays nothing.
        float maxHealth = ash.m_21233_();
        claim(2);
        // Max health unchanged shows the repeated claim paid nothing.
        assertEquals(maxHealth, ash.m_21233_(), 1e-3);
    }

    @Test
    void itemRewardsArriveAndSecondaryMissionsStayLocked() {
        assertEquals(List.of(LOCKED, LOCKED), statuses(101, 110));
        run("/css completemission secondary 1");
        claim(101);
        // Mission 101 rewards ten of Items.f_42416_.
        assertEquals(10, ash.m_150109_().m_18947_(Items.f_42416_));
        assertEquals(COMPLETED, statuses(101).get(0));

        // Mission 110 counts the Nether and the End only once accepted, even when visited before.
        Runnable visitBoth = () -> List.of(Level.f_46429_, Level.f_46430_).forEach(to ->
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(ash, Level.f_46428_, to)));
        visitBoth.run();
        // Mission 110 starts locked, so its saved entry is edited to AVAILABLE and written back
        // with setMissionData before it can be accepted.
        CompoundTag missions = data(ash).getMissionData(), traveler = missions.m_128469_("Mission_110");
        traveler.m_128359_("Status", AVAILABLE.name());
        missions.m_128365_("Mission_110", traveler);
        data(ash).setMissionData(missions);
        ModNetwork.sendMissionAction(110, ServerboundMissionActionPacket.Action.ACCEPT);
        // Only visits after acceptance count, so the second round is what makes mission 110 ready.
        visitBoth.run();
        assertEquals(READY_TO_CLAIM, statuses(110).get(0));
    }

    @Test
    void questStateSurvivesSaveAndLoadAndAnOldLayoutIsUpgraded() {
        run("/css setRealm 1 stage 5");
        claim(1);
        run("/css setRealm 2 stage 1");
        CompoundTag saved = data(ash).serializeNBT();

        // Starting the host again gives a fresh Ash, so the statuses come only from the saved tag.
        ash = start("Ash", "Bo", "Cy");
        data(ash).deserializeNBT(saved);
        assertEquals(List.of(COMPLETED, READY_TO_CLAIM, LOCKED), statuses(1, 2, 3));
        claim(2);
        assertEquals(List.of(COMPLETED, ACTIVE), statuses(2, 3));

        // An old layout: quest 3 done out of order, a secondary mission accepted, no schema version.
        CompoundTag old = new CompoundTag();
        // Each mission is saved as a Mission_<id> tag with a status name and a progress value.
        for (var e : Map.of(1, "COMPLETED", 2, "ACTIVE", 3, "COMPLETED", 101, "ACTIVE").entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Status", e.getValue());
            entry.m_128405_("Progress", 1);
            old.m_128365_("Mission_" + e.getKey(), entry);
        }
        saved.m_128365_("MissionData", old);
        data(ash).deserializeNBT(saved);
        // The loader rebuilds the chain: quest 3 done out of order and secondary 101 accepted both
        // return to LOCKED, leaving quest 2 active.
        assertEquals(List.of(COMPLETED, ACTIVE, LOCKED, LOCKED), statuses(1, 2, 3, 101));
        assertEquals(2, data(ash).getCurrentQuestId());
        // The active main index is 1 for quest id 2, so it counts from 0.
        assertEquals(1, data(ash).getActiveMainQuestIndex());
    }

    @Test
    void createSectMakesTheCreatorPatriarchAndRefusesTakenBlankOrSecondNames() {
        // Bo makes Azure directly; Ash's "aZURE" is refused as the same name in another case, and
        // a blank name is refused too.
        sects().createSect("Azure", bo);
        ModNetwork.createSect("aZURE");
        ModNetwork.createSect("   ");
        assertEquals("", data(ash).getCurrentSect());
        assertEquals(1, sects().getSects().size());

        ModNetwork.createSect("Jade Peak");
        assertEquals("Jade Peak", data(ash).getCurrentSect());
        assertEquals(PATRIARCH, data(ash).getSectRank());
        assertEquals(PATRIARCH, sect("jade peak").getRank(ash.m_20148_()));
        assertEquals("Jade Peak", ClientSectCache.local().sectName());

        // Ash already leads a sect, so the second name is refused; the count of 2 is Azure and
        // Jade Peak.
        ModNetwork.createSect("Second");
        assertEquals("Jade Peak", data(ash).getCurrentSect());
        assertEquals(2, sects().getSects().size());
    }

    @Test
    void requestSectDataShowsTheSectWithRanksAndOnlineStateOrTheEmptyView() {
        ModNetwork.createSect("Jade");
        UUID away = UUID.randomUUID();
        // This member has no online player, so the view must fall back on its UUID.
        sect("Jade").setMember(away, ELDER);
        ModNetwork.requestSectData();
        // An offline member is shown by the first 8 characters of its UUID with online set to
        // false.
        assertEquals(List.of(new MemberEntry(ash.m_20148_(), "Ash", PATRIARCH, true),
                new MemberEntry(away, away.toString().substring(0, 8), ELDER, false)), ClientSectCache.local().members());

        data(ash).setCurrentSect("");
        ModNetwork.requestSectData();
        assertEquals(ClientSectCache.SectSnapshot.EMPTY, ClientSectCache.local());
    }

    @Test
    void donatingMovesQiToTheVaultButNeverMoreThanHeld() {
        run("/css addQi 300");
        // Without a sect, the donation is ignored and Ash keeps all 300 qi.
        ModNetwork.donateSectQi(100);
        assertEquals(300, data(ash).getQi());

        ModNetwork.createSect("Jade");
        ModNetwork.donateSectQi(100);
        assertEquals(200, data(ash).getQi());
        // Asking for 1000 with 200 held moves only the 200, so the vault reaches 100 + 200 = 300.
        ModNetwork.donateSectQi(1000);
        assertEquals(0, data(ash).getQi());
        assertEquals(300, sect("Jade").getSectQiVault(), 1e-9);
        assertEquals(300, ClientSectCache.local().sectQiVault(), 1e-9);
    }

    @Test
    void perksArePaidFromTheVaultByThePatriarchOnlyOnce() {
        ModNetwork.createSect("Jade");
        Sect jade = sect("Jade");
        // With an empty vault the unlock fails.
        ModNetwork.unlockSectPerk(Perk.QI_REGEN);
        assertFalse(jade.hasQiRegenBuff());

        jade.addQi(9000);
        ModNetwork.unlockSectPerk(Perk.QI_REGEN);
        ModNetwork.unlockSectPerk(Perk.QI_REGEN);
        ModNetwork.unlockSectPerk(Perk.DEFENSE);
        assertTrue(jade.hasQiRegenBuff());
        assertTrue(ClientSectCache.local().qiRegenBuff());
        assertFalse(jade.hasDefenseBuff());
        // The regen perk is paid once: 9000 - 5000 = 4000, too little for the defense perk, which
        // costs 7500 in the save test.
        assertEquals(4000, jade.getSectQiVault(), 1e-9);

        jade.addQi(4000);
        // Now 8000 is enough for the defense perk, but Ash is only an elder, so the unlock is
        // refused and the vault is unchanged.
        jade.setMember(ash.m_20148_(), ELDER);
        ModNetwork.unlockSectPerk(Perk.DEFENSE);
        assertFalse(jade.hasDefenseBuff());
        assertEquals(8000, jade.getSectQiVault(), 1e-9);
    }

    @Test
    void patriarchInvitesPromotesAndKicksAndTheTargetsDataFollows() {
        ModNetwork.createSect("Jade");
        ModNetwork.manageSect(INVITE, "Jade", "Bo");
        assertEquals("Jade", data(bo).getCurrentSect());
        assertEquals(OUTER_DISCIPLE, data(bo).getSectRank());
        // Three promotions take Bo from OUTER_DISCIPLE to ELDER.
        ModNetwork.manageSect(PROMOTE, "Jade", "Bo");
        ModNetwork.manageSect(PROMOTE, "Jade", "Bo");
        ModNetwork.manageSect(PROMOTE, "Jade", "Bo");
        assertEquals(ELDER, data(bo).getSectRank());
        assertEquals(ELDER, sect("Jade").getRank(bo.m_20148_()));
        // Bo's latest sect packet shows the change reached Bo's client view.
        assertEquals("Jade", lastSectView(bo).sectName());

        ModNetwork.manageSect(KICK, "Jade", "Bo");
        assertEquals("", data(bo).getCurrentSect());
        assertEquals(NONE, sect("Jade").getRank(bo.m_20148_()));
        assertEquals("", lastSectView(bo).sectName());
        assertEquals(List.of(ash.m_20148_()), List.copyOf(sect("Jade").getMembers().keySet()));
    }

    private static ClientboundSectDataPacket lastSectView(ServerPlayer p) {
        // reduce keeps the later of each pair, leaving the last sect packet sent; orElseThrow
        // fails if none was sent.
        return (ClientboundSectDataPacket) p.sentPackets.stream()
                .filter(ClientboundSectDataPacket.class::isInstance).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void membersAreManagedOnlyWithinTheRanksSectRankAllows() {
        // Bo leads Azure and Ash joins as an elder, with both sides of the membership set by hand.
        Sect azure = sects().createSect("Azure", bo).orElseThrow();
        data(bo).setCurrentSect("Azure");
        azure.setMember(ash.m_20148_(), ELDER);
        data(ash).setCurrentSect("Azure");
        data(ash).setSectRank(ELDER);

        // An invite naming a sect Ash is not in does nothing.
        ModNetwork.manageSect(INVITE, "Other", "Cy");
        assertEquals("", data(cy).getCurrentSect());
        ModNetwork.manageSect(INVITE, "Azure", "Cy");
        ModNetwork.manageSect(PROMOTE, "Azure", "Cy");
        ModNetwork.manageSect(PROMOTE, "Azure", "Cy");
        ModNetwork.manageSect(KICK, "Azure", "Bo");
        // Two promotions by an elder stop at INNER_DISCIPLE, and the kick aimed at the patriarch
        // is refused.
        assertEquals(INNER_DISCIPLE, azure.getRank(cy.m_20148_()));
        assertEquals(PATRIARCH, azure.getRank(bo.m_20148_()));

        // Dropped to inner disciple, Ash can no longer kick.
        azure.setMember(ash.m_20148_(), INNER_DISCIPLE);
        ModNetwork.manageSect(KICK, "Azure", "Cy");
        assertEquals("Azure", data(cy).getCurrentSect());
    }

    @Test
    void regenAndDefensePerksTakeEffectForMembers() {
        ModNetwork.createSect("Jade");
        Sect jade = sect("Jade");
        float health = ash.m_21223_();
        ash.m_6469_(ash.m_9236_().m_269111_().m_269075_(bo), 10);
        // Loss from a 10-damage hit by Bo without perks, the baseline for the defense check.
        float plainLoss = health - ash.m_21223_();
        ash.m_21153_(health);
        // Twenty ticks let the invulnerability after the first hit pass, so the second hit lands
        // in full.
        tick(20);
        jade.addQi(12_500);
        ModNetwork.unlockSectPerk(Perk.DEFENSE);
        ash.m_6469_(ash.m_9236_().m_269111_().m_269075_(bo), 10);
        // The defense perk cuts the loss by 2%: a plain loss of 8 becomes 7.84.
        assertEquals(plainLoss * 0.98F, health - ash.m_21223_(), 1e-3);

        // The peak realm gives a larger qi gain, so the 10% regen perk stands out against the
        // tolerance of 2.
        run("/css setRealm 5 stage 4");
        data(ash).setQi(0);
        tick(200);
        int plainGain = data(ash).getQi();
        ModNetwork.unlockSectPerk(Perk.QI_REGEN);
        data(ash).setQi(0);
        tick(200);
        // The regen perk adds 10%: a plain gain of 400 expects 440, within 2.
        assertEquals(plainGain * 1.1, data(ash).getQi(), 2);
    }

    @Test
    void sectsSurviveSaveAndLoad() {
        ModNetwork.createSect("Jade");
        ModNetwork.manageSect(INVITE, "Jade", "Bo");
        sect("Jade").addQi(8000);
        ModNetwork.unlockSectPerk(Perk.DEFENSE);
        Map<UUID, ?> members = Map.of(ash.m_20148_(), PATRIARCH, bo.m_20148_(), OUTER_DISCIPLE);
        // Saves the sect data through the map returned by m_8895_().save() on the server's level.
        Map<String, CompoundTag> saved = server.m_129783_().m_8895_().save();

        // A new host with only Ash holds no sects until the saved map is preloaded.
        start("Ash");
        server.m_129783_().m_8895_().preload(saved);
        Sect loaded = sect("jade");
        assertEquals(members, loaded.getMembers());
        assertTrue(loaded.hasDefenseBuff());
        // The vault keeps 8000 - 7500 = 500 after the defense perk.
        assertEquals(500, loaded.getSectQiVault(), 1e-9);
    }
}
