/*
 * Tracks each player's missions in one tag on the cultivation capability, with one entry per
 * mission holding a status name and a progress count. Missions move through LOCKED, AVAILABLE,
 * ACTIVE, READY_TO_CLAIM and COMPLETED. Forge event handlers and public calls turn pickups, block
 * breaks, kills, dimension changes, a once-a-second inventory scan and cultivation changes into
 * progress. That progress goes through updateProgress or completeObjective into markReadyToClaim.
 * Main quests form an ordered chain in which only the quest at the active index can finish, and
 * claiming it grants its reward and activates the next. Every status or progress read first runs
 * initialize, so stored data is rebuilt whenever its schema version differs from SCHEMA_VERSION.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.mission.Mission;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.mission.MissionStatus;
import com.example.xianxia_cultivation.mission.MissionType;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.mission.TraitRewardRegistry;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivationQuestManager {
    /**
     * Values passed to setQuestStatus; they describe the current quest as a whole and are separate
     * from the per-mission MissionStatus names.
     */
    public static final int QUEST_STATUS_ACTIVE = 0;
    public static final int QUEST_STATUS_READY_TO_CLAIM = 1;

    /**
     * Stored under SchemaVersion; any other stored value makes initialize rebuild the mission
     * data.
     */
    private static final int SCHEMA_VERSION = 3;

    private CultivationQuestManager() {
    }

    /**
     * Rebuilds mission data when its version differs and otherwise returns at once, so callers can
     * run it before every read. Example: main quests A, B, C and D are stored as COMPLETED,
     * COMPLETED, READY_TO_CLAIM and COMPLETED. A and B stay completed, C stays ready to claim at
     * index 2, and D is locked with progress 0 because it lies past the first gap.
     */
    public static void initialize(ICultivationData data) {
        CompoundTag previous = data.getMissionData();
        if (previous.m_128451_("SchemaVersion") == SCHEMA_VERSION) {
            return;
        }

        CompoundTag states = new CompoundTag();
        states.m_128405_("SchemaVersion", SCHEMA_VERSION);
        int previousSequentialIndex = 0;

        for (int i = 0; i < MissionRegistry.MAIN_QUESTS.size(); i++) {
            Mission mission = MissionRegistry.MAIN_QUESTS.get(i);
            // statusFrom and progressFrom read the old tag directly, because status and progress
            // would re-enter initialize.
            MissionStatus previousStatus = statusFrom(previous, mission.id());
            int previousProgress = progressFrom(previous, mission.id());

            // Only the unbroken chain of completed main quests is kept; the first
            // quest after it becomes active and every later one is locked again.
            if (previousStatus == MissionStatus.COMPLETED && i == previousSequentialIndex) {
                setState(states, mission.id(), MissionStatus.COMPLETED, mission.target());
                previousSequentialIndex++;
            } else if (i == previousSequentialIndex) {
                MissionStatus status = previousStatus == MissionStatus.READY_TO_CLAIM
                        ? MissionStatus.READY_TO_CLAIM
                        : MissionStatus.ACTIVE;
                // Carried-over progress is capped at the target, so a lowered target cannot leave
                // progress above it.
                setState(states, mission.id(), status, Math.min(mission.target(), previousProgress));
            } else {
                setState(states, mission.id(), MissionStatus.LOCKED, 0);
            }
        }

        // Every secondary mission is reset to LOCKED with no progress, including ones completed
        // before the rebuild.
        for (Mission mission : MissionRegistry.MISSIONS) {
            if (mission.type() == MissionType.SECONDARY) {
                setState(states, mission.id(), MissionStatus.LOCKED, 0);
            }
        }

        // The new tag, which carries the current version, is stored before the status lookup
        // below; that lookup's own initialize call then returns at the version check instead of
        // rebuilding again.
        data.setMissionData(states);
        data.setPendingReward(PendingReward.NONE);
        // If every main quest was completed, the index points past the list, no mission is found
        // and the current quest id becomes 0.
        data.setActiveMainQuestIndex(previousSequentialIndex);
        Mission activeMission = MissionRegistry.mainAtIndex(previousSequentialIndex).orElse(null);
        data.setCurrentQuestId(activeMission == null ? 0 : activeMission.id());
        data.setQuestStatus(activeMission != null
                && status(data, activeMission.id()) == MissionStatus.READY_TO_CLAIM
                ? QUEST_STATUS_READY_TO_CLAIM
                : QUEST_STATUS_ACTIVE);
    }

    /**
     * A stored name that matches no MissionStatus reads as LOCKED instead of throwing.
     */
    public static MissionStatus status(ICultivationData data, int missionId) {
        initialize(data);
        try {
            return MissionStatus.valueOf(data.getMissionData()
                    .m_128469_(key(missionId))
                    .m_128461_("Status"));
        } catch (IllegalArgumentException exception) {
            return MissionStatus.LOCKED;
        }
    }

    /**
     * Negative stored values read as 0.
     */
    public static int progress(ICultivationData data, int missionId) {
        initialize(data);
        return Math.max(0, data.getMissionData()
                .m_128469_(key(missionId))
                .m_128451_("Progress"));
    }

    /**
     * Mission 5 adds gained qi on top of stored progress; non-positive gains are dropped, and
     * updateProgress ignores the call unless the mission is ACTIVE.
     */
    public static void recordQiGained(ServerPlayer player, ICultivationData data, int gained) {
        if (gained > 0) {
            updateProgress(player, data, 5, progress(data, 5) + gained);
        }
    }

    /**
     * Both advancement hooks rerun the full cultivation check, which reads realm and stage from
     * data rather than from arguments.
     */
    public static void completeStageAdvancementQuest(ServerPlayer player, ICultivationData data) {
        evaluateCultivationMissions(player, data);
    }

    public static void completeRealmAdvancementQuest(ServerPlayer player, ICultivationData data, CultivationRealm ignored) {
        evaluateCultivationMissions(player, data);
    }

    /**
     * Safe to call repeatedly: each check only moves a mission that is ACTIVE, and a main quest
     * only when it is the active one. Realm checks compare command ids, so they rely on those ids
     * rising with realm order. Stage checks compare power ranks, so a quest that asks for a stage
     * is also met in any later realm.
     */
    public static void evaluateCultivationMissions(ServerPlayer player, ICultivationData data) {
        CultivationRealm realm = data.getRealm();
        int stage = data.getCultivationStage();
        // One rank for realm and stage lets a single comparison cover both a later realm and a
        // later stage of the same realm.
        int rank = CultivationRealm.powerRank(realm, stage);
        if (rank >= CultivationRealm.powerRank(CultivationRealm.QI_CONDENSATION, 5)) {
            completeObjective(player, data, 1);
        }
        if (realm.getCommandId() >= CultivationRealm.FOUNDATION_ESTABLISHMENT.getCommandId()) {
            completeObjective(player, data, 2);
        }
        if (rank >= CultivationRealm.powerRank(CultivationRealm.FOUNDATION_ESTABLISHMENT, 10)) {
            completeObjective(player, data, 3);
        }
        if (realm.getCommandId() >= CultivationRealm.CORE_FORMATION.getCommandId()) {
            completeObjective(player, data, 4);
        }
        if (realm.getCommandId() >= CultivationRealm.NASCENT_SOUL.getCommandId()) {
            completeObjective(player, data, 6);
        }
        if (rank >= CultivationRealm.powerRank(CultivationRealm.NASCENT_SOUL, 5)) {
            completeObjective(player, data, 7);
        }
        if (realm.getCommandId() >= CultivationRealm.SOUL_FORMATION.getCommandId()) {
            completeObjective(player, data, 8);
        }
        // The threshold is stage 10 or the realm's last stage, whichever is lower; in a realm with
        // 8 stages, stage 8 meets it.
        if (realm == CultivationRealm.SOUL_FORMATION && stage >= Math.min(10, realm.getMaxStage())) {
            completeObjective(player, data, 9);
        }
        // When the realm's last stage is 10 or less, this check and the one above are met at the
        // same stage.
        if (realm == CultivationRealm.SOUL_FORMATION && stage >= realm.getMaxStage()) {
            completeObjective(player, data, 10);
        }
    }

    /**
     * Only an AVAILABLE mission can be accepted, and its stored progress is kept as it becomes
     * ACTIVE. Returns false when the player has no cultivation data.
     */
    public static boolean acceptMission(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION).map(data -> {
            if (status(data, missionId) != MissionStatus.AVAILABLE) {
                return false;
            }
            setMissionState(data, missionId, MissionStatus.ACTIVE, progress(data, missionId));
            ModNetwork.syncToTrackingAndSelf(player);
            return true;
        }).orElse(false);
    }

    /**
     * Moves a LOCKED mission flagged as NPC-locked to AVAILABLE, after which acceptMission can
     * activate it. Any other mission or status returns false and changes nothing.
     */
    public static boolean unlockNpcMission(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION).map(data -> {
            Mission mission = MissionRegistry.byId(missionId).orElse(null);
            if (mission == null || !mission.isNpcLocked()
                    || status(data, missionId) != MissionStatus.LOCKED) {
                return false;
            }
            setMissionState(data, missionId, MissionStatus.AVAILABLE, progress(data, missionId));
            ModNetwork.syncToTrackingAndSelf(player);
            return true;
        }).orElse(false);
    }

    @SubscribeEvent
    public static void trackPickedUpItems(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Progress counts whole stacks, so picking up a stack of 3 adds 3.
        ItemStack stack = event.getItem().m_32055_();
        int count = stack.m_41613_();
        if (stack.m_150930_(Items.f_42580_)) {
            recordObjectiveProgress(player, 101, count);
        }
        if (stack.m_204117_(ItemTags.f_13180_)) {
            recordObjectiveProgress(player, 104, count);
        }
        if (stack.m_150930_(Items.f_42589_) || stack.m_150930_(Items.f_42736_) || stack.m_150930_(Items.f_42739_)) {
            recordObjectiveProgress(player, 107, count);
        }
        // Mission 103 is set to an absolute total, the matching items already held plus this
        // stack, instead of being added to stored progress. Its value can therefore also fall
        // below what was stored.
        if (stack.m_150930_(Items.f_42416_)) {
            int inventoryCount = player.m_150109_().m_18947_(Items.f_42416_) + count;
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                updateProgress(player, data, 103, inventoryCount);
            });
        }
    }

    @SubscribeEvent
    public static void trackDiamondMining(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // Each break of either block adds 1 to mission 105.
        if (event.getState().m_60713_(Blocks.f_50089_) || event.getState().m_60713_(Blocks.f_152474_)) {
            recordObjectiveProgress(player, 105, 1);
        }
    }

    @SubscribeEvent
    public static void trackKills(LivingDeathEvent event) {
        // Credit goes to the player behind the damage source, or failing that to the player the
        // dying entity returns from m_21232_; kills with neither are ignored.
        ServerPlayer player = killerFrom(event);
        if (player == null) {
            return;
        }
        // One kill of this type advances both 102 and 109, and each moves only while ACTIVE.
        if (event.getEntity() instanceof WanderingCultivator) {
            recordObjectiveProgress(player, 102, 1);
            recordObjectiveProgress(player, 109, 1);
        }
        if (event.getEntity() instanceof Pillager) {
            recordObjectiveProgress(player, 106, 1);
        }
        if (event.getEntity() instanceof IronGolem) {
            recordObjectiveProgress(player, 108, 1);
        }
    }

    /**
     * Mission 110 keeps one flag per dimension on its own entry. Progress is the number of
     * distinct dimensions visited, 0 to 2, and a repeat visit changes nothing. As with every
     * mission, visits count only while it is ACTIVE.
     */
    @SubscribeEvent
    public static void trackDimensionVisits(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only the two destinations that have flags below count; all other dimension changes are
        // ignored.
        if (event.getTo() != Level.f_46429_ && event.getTo() != Level.f_46430_) {
            return;
        }

        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (status(data, 110) != MissionStatus.ACTIVE) {
                return;
            }
            CompoundTag states = data.getMissionData();
            CompoundTag entry = states.m_128469_(key(110));
            String flag = event.getTo() == Level.f_46429_ ? "VisitedNether" : "VisitedEnd";
            if (entry.m_128471_(flag)) {
                return;
            }
            // The flag and the recomputed count are written into the entry, which is put back
            // under its key and stored, so the flags sit alongside Status and Progress.
            entry.m_128379_(flag, true);
            int visits = (entry.m_128471_("VisitedNether") ? 1 : 0)
                    + (entry.m_128471_("VisitedEnd") ? 1 : 0);
            entry.m_128405_("Progress", visits);
            states.m_128365_(key(110), entry);
            data.setMissionData(states);
            // Completion goes through completeObjective, which repeats the ACTIVE check; below two
            // visits only a sync is sent.
            if (visits >= 2) {
                completeObjective(player, data, 110);
            } else {
                ModNetwork.syncToTrackingAndSelf(player);
            }
        });
    }

    @SubscribeEvent
    public static void checkInventoryObjectives(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, only for server players, and only on every 20th value of the
        // player's tick counter, about once a second.
        if (event.phase != TickEvent.Phase.END
                || event.player.m_9236_().f_46443_
                || event.player.f_19797_ % 20 != 0
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Mission 103 is written whenever 24 or more are held. Missions 101, 104 and 107 are
        // written only when the inventory holds more than stored progress, so this scan never
        // lowers progress gained from pickups.
        int iron = player.m_150109_().m_18947_(Items.f_42416_);
        int cookedBeef = player.m_150109_().m_18947_(Items.f_42580_);
        int saplings = countTaggedItems(player, ItemTags.f_13180_);
        int potions = player.m_150109_().m_18947_(Items.f_42589_)
                + player.m_150109_().m_18947_(Items.f_42736_)
                + player.m_150109_().m_18947_(Items.f_42739_);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (iron >= 24) {
                updateProgress(player, data, 103, iron);
            }
            if (cookedBeef > progress(data, 101)) {
                updateProgress(player, data, 101, cookedBeef);
            }
            if (saplings > progress(data, 104)) {
                updateProgress(player, data, 104, saplings);
            }
            if (potions > progress(data, 107)) {
                updateProgress(player, data, 107, potions);
            }
            // The scan also rechecks cultivation missions each second, so a main quest whose
            // condition already holds becomes ready soon after it turns active.
            evaluateCultivationMissions(player, data);
        });
    }

    /**
     * Zero or negative amounts are ignored. Otherwise the amount is added to stored progress and
     * passed to updateProgress, which applies the ACTIVE check and the cap.
     */
    public static void recordObjectiveProgress(ServerPlayer player, int missionId, int amount) {
        if (amount <= 0) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            updateProgress(player, data, missionId, progress(data, missionId) + amount);
        });
    }

    /**
     * Completes a mission from any status without granting its reward or touching the pending
     * reward. For a main quest the chain advances only if it was the active one, and the next
     * quest is checked at once.
     */
    public static boolean skipMission(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION).map(data -> {
            Mission mission = MissionRegistry.byId(missionId).orElse(null);
            if (mission == null) {
                return false;
            }
            setMissionState(data, missionId, MissionStatus.COMPLETED, mission.target());
            if (mission.type() == MissionType.MAIN) {
                advanceActiveMainQuest(data, missionId);
                evaluateCultivationMissions(player, data);
            }
            ModNetwork.syncToTrackingAndSelf(player);
            return true;
        }).orElse(false);
    }

    /**
     * Marks a mission ready to claim regardless of its current status.
     */
    public static boolean completeMission(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION).map(data -> {
            Mission mission = MissionRegistry.byId(missionId).orElse(null);
            if (mission == null) {
                return false;
            }
            markReadyToClaim(player, data, mission);
            return true;
        }).orElse(false);
    }

    /**
     * Claims with any trait reward accepted.
     */
    public static boolean claimReward(ServerPlayer player, int missionId) {
        return resolveReward(player, missionId, true);
    }

    /**
     * With acceptTrait false, a trait reward is declined, yet the mission is still completed and
     * the chain still advances.
     */
    public static boolean resolveTraitReward(ServerPlayer player, int missionId, boolean acceptTrait) {
        return resolveReward(player, missionId, acceptTrait);
    }

    /**
     * Requires READY_TO_CLAIM. An accepted trait whose id TraitRewardRegistry cannot resolve
     * returns false and leaves the mission ready to claim; every other path completes it.
     */
    private static boolean resolveReward(ServerPlayer player, int missionId, boolean acceptTrait) {
        return player.getCapability(CultivationProvider.CULTIVATION).map(data -> {
            Mission mission = MissionRegistry.byId(missionId).orElse(null);
            if (mission == null || status(data, missionId) != MissionStatus.READY_TO_CLAIM) {
                return false;
            }
            PendingReward reward = mission.reward();
            if (reward.type() == PendingReward.Type.TRAIT) {
                if (acceptTrait) {
                    Optional<CultivationTrait> trait = TraitRewardRegistry.resolve(reward.rewardId());
                    if (trait.isEmpty()) {
                        return false;
                    }
                    data.setTrait(trait.get());
                }
            } else {
                grantReward(player, data, reward);
            }
            setMissionState(data, missionId, MissionStatus.COMPLETED, mission.target());
            // The pending reward is cleared only when it belongs to this mission, since
            // markReadyToClaim may have replaced it with a later one.
            if (data.getPendingReward().missionId() == missionId) {
                data.setPendingReward(PendingReward.NONE);
            }
            // Advancing may make the next main quest ready at once if its cultivation condition
            // already holds.
            if (mission.type() == MissionType.MAIN) {
                advanceActiveMainQuest(data, missionId);
                evaluateCultivationMissions(player, data);
            } else if (data.getCurrentQuestId() == missionId) {
                // A claimed secondary mission hands the current quest back to the active main quest.
                data.setCurrentQuestId(activeMainQuestId(data));
                data.setQuestStatus(status(data, data.getCurrentQuestId()) == MissionStatus.READY_TO_CLAIM
                        ? QUEST_STATUS_READY_TO_CLAIM
                        : QUEST_STATUS_ACTIVE);
            }
            // Attribute modifiers are reapplied after every claim so that health or defense
            // bonuses take effect.
            CultivationAttributes.applyEffectiveModifiers(player, data);
            // The message names the reward type through rewardKey and does not include the amount.
            player.m_213846_(Component.m_237110_(
                    "quest.xianxia_cultivation.claimed",
                    Component.m_237115_(rewardKey(reward))
            ));
            ModNetwork.syncToTrackingAndSelf(player);
            return true;
        }).orElse(false);
    }

    /**
     * Bonuses are added to the existing ones, so repeated claims stack. TRAIT and any other type
     * do nothing here, because the caller handles traits.
     */
    private static void grantReward(ServerPlayer player, ICultivationData data, PendingReward reward) {
        switch (reward.type()) {
            case QI -> data.addQi(reward.amount());
            case HEALTH -> {
                data.setMissionHealthBonus(data.getMissionHealthBonus() + reward.amount());
                // Modifiers are reapplied before the player call with the same amount, so the
                // raised bonus is already in place.
                CultivationAttributes.applyEffectiveModifiers(player, data);
                player.m_5634_(reward.amount());
            }
            case DEFENSE -> data.setMissionDefenseBonus(data.getMissionDefenseBonus() + reward.amount());
            case ITEM -> {
                // The reward id is read as a registry name; an unknown name or the registry's
                // default item gives no item.
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(reward.rewardId()));
                if (item != null && item != Items.f_41852_) {
                    giveOrDrop(player, new ItemStack(item, reward.amount()));
                }
            }
            default -> {
            }
        }
    }

    /**
     * Writes a value clamped to the range 0 to target and marks the mission ready once it reaches
     * the target. Example: with target 24, a value of 30 stores 24 and marks it ready, and a value
     * of -3 stores 0. Unknown or non-ACTIVE missions are left alone.
     */
    private static void updateProgress(ServerPlayer player, ICultivationData data, int missionId, int value) {
        Mission mission = MissionRegistry.byId(missionId).orElse(null);
        if (mission == null || status(data, missionId) != MissionStatus.ACTIVE) {
            return;
        }
        int clamped = Math.min(mission.target(), Math.max(0, value));
        setMissionState(data, missionId, MissionStatus.ACTIVE, clamped);
        if (clamped >= mission.target()) {
            markReadyToClaim(player, data, mission);
        } else {
            ModNetwork.syncToTrackingAndSelf(player);
        }
    }

    /**
     * Completes a condition-based mission outright whatever its progress, as long as it is ACTIVE
     * and, for a main quest, sits at the active index.
     */
    private static void completeObjective(ServerPlayer player, ICultivationData data, int missionId) {
        Mission mission = MissionRegistry.byId(missionId).orElse(null);
        if (mission == null || status(data, missionId) != MissionStatus.ACTIVE) {
            return;
        }
        if (mission.type() == MissionType.MAIN && mission.id() != activeMainQuestId(data)) {
            return;
        }
        markReadyToClaim(player, data, mission);
    }

    /**
     * Progress is filled to the target, and this mission overwrites the current quest id and
     * pending reward, so only the most recently readied mission is pending.
     */
    private static void markReadyToClaim(ServerPlayer player, ICultivationData data, Mission mission) {
        setMissionState(data, mission.id(), MissionStatus.READY_TO_CLAIM, mission.target());
        data.setCurrentQuestId(mission.id());
        data.setQuestStatus(QUEST_STATUS_READY_TO_CLAIM);
        data.setPendingReward(mission.reward());
        player.m_213846_(Component.m_237110_(
                "quest.xianxia_cultivation.ready_to_claim",
                Component.m_237115_(mission.titleKey())
        ));
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Returns 0 when the active index lies past the last main quest.
     */
    private static int activeMainQuestId(ICultivationData data) {
        return MissionRegistry.mainAtIndex(data.getActiveMainQuestIndex())
                .map(Mission::id)
                .orElse(0);
    }

    /**
     * Does nothing unless the completed mission is the main quest at the active index. The next
     * quest becomes ACTIVE with its stored progress, whatever status it held; past the last quest
     * the current quest id becomes 0.
     */
    private static void advanceActiveMainQuest(ICultivationData data, int completedMissionId) {
        int completedIndex = MissionRegistry.mainQuestIndex(completedMissionId);
        if (completedIndex < 0 || completedIndex != data.getActiveMainQuestIndex()) {
            return;
        }
        int nextIndex = completedIndex + 1;
        data.setActiveMainQuestIndex(nextIndex);
        Mission next = MissionRegistry.mainAtIndex(nextIndex).orElse(null);
        data.setCurrentQuestId(next == null ? 0 : next.id());
        data.setQuestStatus(QUEST_STATUS_ACTIVE);
        if (next != null) {
            setMissionState(data, next.id(), MissionStatus.ACTIVE, progress(data, next.id()));
        }
    }

    private static String rewardKey(PendingReward reward) {
        // A QI reward gives mission.xianxia_cultivation.reward.qi; Locale.ROOT keeps the lowercase
        // form independent of the system locale.
        return "mission.xianxia_cultivation.reward." + reward.type().name().toLowerCase(Locale.ROOT);
    }

    /**
     * Updates the existing entry in place, keeping extra keys such as the dimension flags. It does
     * not run initialize, so callers read status first.
     */
    private static void setMissionState(ICultivationData data, int missionId, MissionStatus status, int progress) {
        CompoundTag states = data.getMissionData();
        CompoundTag entry = states.m_128469_(key(missionId));
        entry.m_128359_("Status", status.name());
        entry.m_128405_("Progress", Math.max(0, progress));
        states.m_128365_(key(missionId), entry);
        data.setMissionData(states);
    }

    /**
     * Builds a fresh entry with only Status and Progress, so keys such as the dimension flags do
     * not survive a rebuild.
     */
    private static void setState(CompoundTag states, int missionId, MissionStatus status, int progress) {
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Status", status.name());
        entry.m_128405_("Progress", Math.max(0, progress));
        states.m_128365_(key(missionId), entry);
    }

    private static String key(int missionId) {
        // Mission 7 is stored under Mission_7.
        return "Mission_" + missionId;
    }

    /**
     * Same LOCKED fallback as status, but read from a given tag without running initialize.
     */
    private static MissionStatus statusFrom(CompoundTag states, int missionId) {
        try {
            return MissionStatus.valueOf(states.m_128469_(key(missionId)).m_128461_("Status"));
        } catch (IllegalArgumentException exception) {
            return MissionStatus.LOCKED;
        }
    }

    private static int progressFrom(CompoundTag states, int missionId) {
        return Math.max(0, states.m_128469_(key(missionId)).m_128451_("Progress"));
    }

    private static ServerPlayer killerFrom(LivingDeathEvent event) {
        Entity source = event.getSource().m_7639_();
        if (source instanceof ServerPlayer player) {
            return player;
        }
        return event.getEntity().m_21232_() instanceof ServerPlayer player ? player : null;
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // If m_36054_ returns false, the stack is dropped at the player instead.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Sums stack sizes over f_35974_, so stacks of 16 and 5 count 21.
     */
    private static int countTaggedItems(ServerPlayer player, TagKey<Item> tag) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_204117_(tag)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }
}
