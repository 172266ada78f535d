/*
 * Runs the server side of a cultivation progression for players: it attaches the cultivation
 * capability, copies it on clone and keeps clients in sync, handles qi gathering, passive qi
 * regeneration, the qi cost of flight and timed breakthroughs, and advances stages and realms
 * using dao comprehension costs and random success rolls. The public static methods start or stop
 * an action by putting entries into in-memory maps keyed by player id. At the end of each server
 * player tick, tickMeditation reads those maps to hold the player in place, count down and finish
 * that action. Nearly every change ends with ModNetwork.syncToTrackingAndSelf, so the owner and
 * anyone tracking the player see the new state.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundRerollAttributePacket;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.sect.Sect;
import com.example.xianxia_cultivation.sect.SectManager;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommonForgeEvents {
    /**
     * Top Qi Condensation stage. A breakthrough requested at this stage is a major one into
     * Foundation Establishment rather than another stage.
     */
    private static final int MAX_QI_CONDENSATION_STAGE = 15;
    /**
     * Stage cap for realms with named stages, used by finishStageBreakthrough and
     * canAttemptBreakthrough. advanceNamedRealmStage and isMajorBreakthrough use
     * realm.getMaxStage() instead.
     */
    private static final int MAX_NAMED_STAGE_REALM_STAGE = 4;
    /**
     * One gather happens after this many consecutive gathering ticks, so at 20 ticks per second
     * that is two gathers a second.
     */
    private static final int QI_GATHER_INTERVAL_TICKS = 10;
    /**
     * Base qi per gather before CultivationQiMath.modifiedQiGain applies talent and environment
     * multipliers.
     */
    private static final int QI_PER_GATHER = 1;
    /**
     * Each stage gained adds 1/7 to the permanent qi gain multiplier, so a critical two-stage jump
     * adds 2/7.
     */
    private static final double STAGE_QI_GAIN_MULTIPLIER_STEP = 1.0D / 7.0D;
    /**
     * Entering any new realm adds a full 1.0 to the permanent qi gain multiplier.
     */
    private static final double REALM_QI_GAIN_MULTIPLIER_BONUS = 1.0D;
    /**
     * The Qi Condensation stage threshold equals its cost, so a successful stage advance there
     * leaves dao near zero.
     */
    private static final double QI_CONDENSATION_STAGE_DAO_REQUIRED = 15.0D;
    private static final double QI_CONDENSATION_STAGE_DAO_COST = 15.0D;
    /**
     * Higher realms need 50 dao but spend only 35, so at least 15 remains after a successful stage
     * advance.
     */
    private static final double HIGHER_REALM_STAGE_DAO_REQUIRED = 50.0D;
    private static final double HIGHER_REALM_STAGE_DAO_COST = 35.0D;
    /**
     * Dao lost on a failed stage roll. Qi is also reset to zero by failStageAdvance.
     */
    private static final double STAGE_FAILURE_DAO_COST = 5.0D;
    /**
     * Needed for any major (realm) breakthrough. On success completeTribulationBreakthrough resets
     * dao to 1.0.
     */
    private static final double REALM_ADVANCE_DAO_REQUIRED = 100.0D;
    private static final double REALM_FAILURE_DAO_COST = 15.0D;
    /**
     * Chance of advancing two stages instead of one, rolled only when two stages still fit under
     * the cap.
     */
    private static final double CRITICAL_STAGE_ADVANCE_CHANCE = 0.04D;
    /**
     * Breakthrough countdown length: 60 ticks, three seconds at 20 ticks per second.
     */
    private static final int STAGE_BREAKTHROUGH_TICKS = 3 * 20;
    /**
     * Short duration for the lock effects. They are reapplied every locked tick, so they lapse
     * within a second once locking stops even if nothing removes them.
     */
    private static final int MOVEMENT_LOCK_EFFECT_TICKS = 20;
    /**
     * Accumulates in CULTIVATOR_FLIGHT_QI_DEBT: two ticks make one whole qi, so flight drains 10
     * qi per second.
     */
    private static final double CULTIVATOR_FLIGHT_QI_COST_PER_TICK = 0.5D;
    /**
     * Multiplier passed to modifiedQiGain while isHighAltitudeMountain holds. Elsewhere the
     * multiplier is 1.0.
     */
    private static final double HIGH_ALTITUDE_MOUNTAIN_QI_MULTIPLIER = 2.5D;
    /**
     * Key under which attachPlayerCapability registers the CultivationProvider on every Player.
     */
    private static final ResourceLocation CULTIVATION_ID = new ResourceLocation("xianxia_cultivation", "cultivation");
    /**
     * These maps are keyed by player id and kept only in memory. They are emptied by
     * clearPerPlayerState on clone, respawn and logout.
     */
    private static final Map<UUID, Vec3> BREAKTHROUGH_LOCKS = new ConcurrentHashMap<>();
    /**
     * Position captured when qi gathering starts. immobilize teleports the player back to it, kept
     * separately from the breakthrough lock.
     */
    private static final Map<UUID, Vec3> QI_GATHER_LOCKS = new ConcurrentHashMap<>();
    /**
     * An entry here means qi gathering is active. The value counts ticks since the last gather and
     * runs from 0 to QI_GATHER_INTERVAL_TICKS.
     */
    private static final Map<UUID, Integer> QI_GATHER_TICKS = new ConcurrentHashMap<>();
    /**
     * Remaining ticks of a pending stage or realm breakthrough. While an entry exists, gathering
     * requests are ignored and a new breakthrough cannot be requested.
     */
    private static final Map<UUID, Integer> STAGE_BREAKTHROUGH_TICKERS = new ConcurrentHashMap<>();
    /**
     * Fractional flight qi cost not yet charged. It is dropped whenever flight is not in active
     * use.
     */
    private static final Map<UUID, Double> CULTIVATOR_FLIGHT_QI_DEBT = new ConcurrentHashMap<>();
    /**
     * Fractional passive regeneration not yet credited as whole qi points.
     */
    private static final Map<UUID, Double> QI_REGEN_ACCUMULATOR = new ConcurrentHashMap<>();

    private CommonForgeEvents() {
    }

    /**
     * Stores the current position as the breakthrough anchor and zeroes velocity. put overwrites
     * any earlier anchor, whereas immobilize only fills an anchor that is missing.
     */
    public static void lockBreakthroughPosition(ServerPlayer player) {
        BREAKTHROUGH_LOCKS.put(player.m_20148_(), player.m_20182_());
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
    }

    /**
     * Starts or stops qi gathering. Both directions are ignored while a breakthrough countdown
     * runs, so a gathering toggle cannot cut a breakthrough short.
     */
    public static void setQiGathering(ServerPlayer player, boolean gathering) {
        UUID playerId = player.m_20148_();
        if (STAGE_BREAKTHROUGH_TICKERS.containsKey(playerId)) {
            return;
        }
        if (gathering) {
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
                // Mortals cannot gather, and neither can a player still in awakening meditation
                // (meditation ticks above zero).
                if (cap.getRealm() == CultivationRealm.MORTAL || cap.getMeditationTicks() > 0) {
                    return;
                }
                // putIfAbsent makes a repeated start request harmless: the tick counter and anchor
                // position are kept rather than reset to the new spot.
                QI_GATHER_TICKS.putIfAbsent(playerId, 0);
                QI_GATHER_LOCKS.putIfAbsent(playerId, player.m_20182_());
                cap.setMeditating(true);
                // Applied at once so the player is slowed on the same tick; tickQiGathering
                // refreshes these effects on every later gathering tick.
                applyMovementLockEffects(player, MOVEMENT_LOCK_EFFECT_TICKS);
                ModNetwork.syncToTrackingAndSelf(player);
            });
        } else {
            // Both entries must be gone before removeMovementLockEffectsIfFree runs, because that
            // method returns early while QI_GATHER_TICKS still holds the player.
            QI_GATHER_TICKS.remove(playerId);
            QI_GATHER_LOCKS.remove(playerId);
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> cap.setMeditating(false));
            removeMovementLockEffectsIfFree(player);
            ModNetwork.syncToTrackingAndSelf(player);
            // Sect data is resent when gathering stops, alongside the normal cultivation sync.
            syncSectData(player);
        }
    }

    /**
     * Begins a 60-tick breakthrough countdown once every gate passes: a breakthrough-eligible
     * realm and stage, full qi, no awakening meditation, no countdown already running and no
     * active tribulation. Dao is only checked here. finishStageBreakthrough checks it again when
     * the countdown ends, and the cost is taken only on success.
     */
    public static void requestStageBreakthrough(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            UUID playerId = player.m_20148_();
            if (!canAttemptBreakthrough(cap)
                    || cap.getQi() < cap.getMaxQi()
                    || cap.getMeditationTicks() > 0
                    || STAGE_BREAKTHROUGH_TICKERS.containsKey(playerId)
                    || TribulationManager.isInTribulation(player)) {
                return;
            }
            boolean majorBreakthrough = isMajorBreakthrough(cap);
            // A major breakthrough always needs REALM_ADVANCE_DAO_REQUIRED. Stage breakthroughs
            // need 15 in Qi Condensation and 50 elsewhere.
            double requiredDao = majorBreakthrough ? REALM_ADVANCE_DAO_REQUIRED : stageDaoRequired(cap);
            // The 0.0001 slack absorbs floating-point drift: with 14.99995 dao and 15 required,
            // 14.99995 + 0.0001 = 15.00005, so the check passes.
            if (cap.getDaoComprehension() + 0.0001D < requiredDao) {
                player.m_5661_(Component.m_237110_(
                        majorBreakthrough
                                ? "message.xianxia_cultivation.dao_required_realm"
                                : "message.xianxia_cultivation.dao_required_stage",
                        formatDao(requiredDao)), true);
                return;
            }
            // Gathering is cancelled so its entries cannot keep removeMovementLockEffectsIfFree
            // from clearing the lock effects when the breakthrough finishes.
            QI_GATHER_TICKS.remove(playerId);
            QI_GATHER_LOCKS.remove(playerId);
            cap.setMeditating(true);
            // From the next player tick, the presence of this entry routes tickMeditation to
            // tickStageBreakthrough instead of environment buffs and gathering.
            STAGE_BREAKTHROUGH_TICKERS.put(playerId, STAGE_BREAKTHROUGH_TICKS);
            lockBreakthroughPosition(player);
            // These are the same two effects and amplifiers that applyMovementLockEffects uses,
            // but they last the whole countdown and differ in the final flag.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, STAGE_BREAKTHROUGH_TICKS, 255, false, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, STAGE_BREAKTHROUGH_TICKS, 128, false, false, true));
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.75F, 1.65F);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * First awakening roll: it only runs in Qi Condensation before any roll, and
     * initializeAwakeningRolls marks the talent as rolled, so a repeat call does nothing.
     */
    public static void rollTalentIfAllowed(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            if (cap.getRealm() != CultivationRealm.QI_CONDENSATION || cap.hasRolledTalent()) {
                return;
            }
            initializeAwakeningRolls(player, cap);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Rerolls both talent and trait without spending rerolls or checking for any left. A mortal is
     * first raised to Qi Condensation stage 1.
     */
    public static void rerollTalent(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            if (cap.getRealm() == CultivationRealm.MORTAL) {
                cap.setRealm(CultivationRealm.QI_CONDENSATION);
                cap.setCultivationStage(1);
                cap.updateDefenseOnLevelUp(1, true);
                // The first refresh sizes max qi for the new realm. The second runs after the
                // rolls so recalculateQiRegen sees the new talent and trait.
                refreshMaxQi(cap);
            }
            randomizeTalent(player, cap);
            randomizeTrait(player, cap);
            refreshMaxQi(cap);
            cap.setTalentRolled(true);
            CultivationAttributes.applyEffectiveModifiers(player, cap);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Sets talent and trait to the given values instead of rolling them. Mortals are promoted to
     * Qi Condensation stage 1 the same way rerollTalent promotes them.
     */
    public static void setTalentAndTrait(ServerPlayer player, CultivationTalent talent, CultivationTrait trait) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            if (cap.getRealm() == CultivationRealm.MORTAL) {
                cap.setRealm(CultivationRealm.QI_CONDENSATION);
                cap.setCultivationStage(1);
                cap.updateDefenseOnLevelUp(1, true);
            }
            cap.setTalent(talent);
            cap.setTrait(trait);
            refreshMaxQi(cap);
            cap.setTalentRolled(true);
            CultivationAttributes.applyEffectiveModifiers(player, cap);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Adds the amount as given. No bounds are applied, so a negative amount lowers the count.
     */
    public static void addRerolls(ServerPlayer player, int amount) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            cap.setRemainingRerolls(cap.getRemainingRerolls() + amount);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Records the chosen aura colour and marks the talent as rolled, with no realm or prior-roll
     * check.
     */
    public static void confirmAwakening(ServerPlayer player, AuraColor auraColor) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            cap.setAuraColor(auraColor);
            cap.setTalentRolled(true);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Accepts the character identity only when both names are non-blank. A rejected request
     * changes nothing, not even the rolled flag.
     */
    public static void confirmCharacterCreation(ServerPlayer player, String firstName, String surname, AuraColor auraColor) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            if (firstName == null || firstName.isBlank() || surname == null || surname.isBlank()) {
                return;
            }
            // Once a cultivator has an identity, names and aura stay fixed. The rolled flag is
            // still set below, so confirming again only finishes the flow.
            boolean identityLocked = cap.isCultivator() && cap.hasCharacterIdentity();
            if (!identityLocked) {
                cap.setFirstName(firstName);
                cap.setSurname(surname);
                cap.setAuraColor(auraColor);
            }
            cap.setTalentRolled(true);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Shifts the simulated cultivation level by stageDelta, but only while the player is nearly
     * still. The health fraction is kept across the change in maximum health.
     */
    public static void adjustPowerConcealment(ServerPlayer player, int stageDelta) {
        if (!isStillEnoughForPowerConcealment(player)) {
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.power_change_requires_stillness"), true);
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            // The ratio is taken before the modifiers change. The floor of 1 on the divisor avoids
            // dividing by zero.
            float oldMaxHealth = Math.max(1.0F, player.m_21233_());
            float healthRatio = Math.max(0.0F, Math.min(1.0F, player.m_21223_() / oldMaxHealth));
            // When the capability rejects the delta, nothing else runs and no sync is sent.
            if (!cap.adjustSimulatedCultivation(stageDelta)) {
                return;
            }
            CultivationAttributes.applyEffectiveModifiers(player, cap);
            // The old fraction is restored against the new maximum: 15 of 20 health (0.75) becomes
            // 30 of 40. The floor of 1 keeps the change from killing the player.
            player.m_21153_(Math.max(1.0F, Math.min(player.m_21233_(), player.m_21233_() * healthRatio)));
            // Flight access depends on the simulated realm, so concealment can grant or revoke
            // flight.
            refreshCultivatorFlightAbility(player, cap);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Flips the flight preference when the real or simulated realm is at least Core Formation.
     * Otherwise it forces flight off. refreshCultivatorFlightAbility then grants flight only if
     * the simulated realm also qualifies.
     */
    public static void toggleFlightSkill(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            if (!canToggleCultivatorFlight(cap)) {
                cap.setFlightEnabled(false);
                disableCultivatorFlight(player);
                ModNetwork.syncToTrackingAndSelf(player);
                return;
            }
            cap.setFlightEnabled(!cap.isFlightEnabled());
            refreshCultivatorFlightAbility(player, cap);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Spends one reroll to redo a single attribute, only in Qi Condensation after the first roll
     * and while rerolls remain. TALENT rerolls the talent; any other type rerolls the trait.
     */
    public static void rerollAwakeningAttribute(ServerPlayer player, ServerboundRerollAttributePacket.RerollType type) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            if (cap.getRealm() != CultivationRealm.QI_CONDENSATION || !cap.hasRolledTalent() || cap.getRemainingRerolls() <= 0) {
                return;
            }
            cap.setRemainingRerolls(cap.getRemainingRerolls() - 1);
            if (type == ServerboundRerollAttributePacket.RerollType.TALENT) {
                randomizeTalent(player, cap);
            } else {
                randomizeTrait(player, cap);
            }
            refreshMaxQi(cap);
            CultivationAttributes.applyEffectiveModifiers(player, cap);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.75F, 1.55F);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    @SubscribeEvent
    public static void attachPlayerCapability(AttachCapabilitiesEvent<Entity> event) {
        // Every Player gets the capability, on both logical sides.
        if (event.getObject() instanceof Player) {
            event.addCapability(CULTIVATION_ID, new CultivationProvider());
        }
    }

    /**
     * Carries cultivation data to the new player entity after death or a dimension return, and
     * drops the in-memory maps for that id.
     */
    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        clearPerPlayerState(event.getEntity().m_20148_());
        // The original entity's capabilities are revived so they can be read for the copy. They
        // are invalidated again after copying.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(CultivationProvider.CULTIVATION).ifPresent(oldCap ->
                event.getEntity().getCapability(CultivationProvider.CULTIVATION).ifPresent(newCap -> {
                    newCap.copyFrom(oldCap);
                    if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                        CultivationAttributes.applyEffectiveModifiers(serverPlayer, newCap);
                        // After a death the copied modifiers may change maximum health, so health
                        // is set to the new maximum.
                        if (event.isWasDeath()) {
                            serverPlayer.m_21153_(serverPlayer.m_21233_());
                        }
                    }
                })
        );
        event.getOriginal().invalidateCaps();
    }

    /**
     * The meditating flag lives in the capability but the tick maps do not, so login clears the
     * flag to match the empty maps before attributes, flight and sect data are resent.
     */
    @SubscribeEvent
    public static void syncOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearTransientMeditationState(player);
            initializeStartingRerollsIfNeeded(player);
            reapplyCultivationAttributes(player);
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> refreshCultivatorFlightAbility(player, cap));
            ModNetwork.syncToTrackingAndSelf(player);
            syncSectData(player);
        }
    }

    /**
     * Respawn clears all per-player maps and the meditating flag, reapplies modifiers and flight,
     * and sets health to the maximum from those modifiers.
     */
    @SubscribeEvent
    public static void syncOnRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearPerPlayerState(player.m_20148_());
            clearTransientMeditationState(player);
            reapplyCultivationAttributes(player);
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> refreshCultivatorFlightAbility(player, cap));
            player.m_21153_(player.m_21233_());
            ModNetwork.syncToTrackingAndSelf(player);
            syncSectData(player);
        }
    }

    /**
     * Only the anchors are dropped. Gathering and breakthrough counters survive, and immobilize
     * captures a fresh anchor in the new dimension.
     */
    @SubscribeEvent
    public static void syncOnDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Lock positions belong to the old dimension; the next locked tick takes them again.
            BREAKTHROUGH_LOCKS.remove(player.m_20148_());
            QI_GATHER_LOCKS.remove(player.m_20148_());
            clearTransientMeditationState(player);
            reapplyCultivationAttributes(player);
            ModNetwork.syncToTrackingAndSelf(player);
        }
    }

    @SubscribeEvent
    public static void syncTrackedPlayerCultivation(PlayerEvent.StartTracking event) {
        // Sends only the target's data, and only to the viewer who began tracking, instead of
        // broadcasting.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer target) {
            ModNetwork.syncPlayerDataTo(target, viewer);
        }
    }

    /**
     * For players with both a sect and a rank, replaces the normal chat line with one prefixed
     * "[Sect] [Rank] Name: ". Everyone else's chat is left untouched.
     */
    @SubscribeEvent
    public static void formatSectChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            if (cap.getCurrentSect().isBlank() || cap.getSectRank() == SectRank.NONE) {
                return;
            }
            var message = Component.m_237113_("[").m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_(cap.getCurrentSect()).m_130940_(ChatFormatting.GOLD))
                    .m_7220_(Component.m_237113_("] [").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237115_(cap.getSectRank().getTranslationKey()).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(player.m_5446_().m_6881_().m_130940_(ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(event.getMessage());
            // The original event is cancelled so the message is not delivered twice: once plain
            // and once with the sect prefix.
            event.setCanceled(true);
            player.f_8924_.m_6846_().m_240416_(message, false);
        });
    }

    @SubscribeEvent
    public static void clearGatheringOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        clearPerPlayerState(event.getEntity().m_20148_());
    }

    /**
     * Per-player driver, server side only, on the END phase. The multiplier countdown, flight
     * drain and passive regen run on every tick. After that, either awakening meditation runs
     * (meditation ticks above zero), or a breakthrough countdown runs, or environment buffs and
     * gathering run.
     */
    @SubscribeEvent
    public static void tickMeditation(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            tickTemporaryQiGainMultiplier(player, cap);
            tickCultivatorFlight(player, cap);
            tickPassiveQiRegen(player, cap);
            if (cap.getMeditationTicks() <= 0) {
                if (STAGE_BREAKTHROUGH_TICKERS.containsKey(player.m_20148_())) {
                    tickStageBreakthrough(player, cap);
                } else {
                    // With no meditation and no countdown, any leftover breakthrough anchor is
                    // stale and is dropped, so a later breakthrough captures a fresh one.
                    BREAKTHROUGH_LOCKS.remove(player.m_20148_());
                    tickEnvironmentalBuffs(player, cap);
                    tickQiGathering(player, cap);
                }
                return;
            }

            immobilize(player);
            showLockMessage(player, "message.xianxia_cultivation.advancing");
            // Particles are spawned on every fourth tick to keep their number down.
            if (player.m_9236_() instanceof ServerLevel level && player.f_19797_ % 4 == 0) {
                AuraEffects.spawnWhiteAura(level, player, 22);
            }
            cap.setMeditationTicks(cap.getMeditationTicks() - 1);
            // On the tick the counter reaches zero, the anchor and lock effects are cleared. A
            // player still mortal then finishes awakening into Qi Condensation.
            if (cap.getMeditationTicks() == 0) {
                BREAKTHROUGH_LOCKS.remove(player.m_20148_());
                player.m_21195_(MobEffects.f_19597_);
                player.m_21195_(MobEffects.f_19603_);
                if (cap.getRealm() == CultivationRealm.MORTAL) {
                    completeQiCondensation(player);
                }
                ModNetwork.syncToTrackingAndSelf(player);
            }
        });
    }

    @SubscribeEvent
    public static void blockLockedAttacks(AttackEntityEvent event) {
        // Locked means gathering, a breakthrough countdown or awakening meditation. Only events
        // that can be cancelled are cancelled.
        if (isActionLocked(event.getEntity()) && event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void blockLockedInteractions(PlayerInteractEvent event) {
        if (isActionLocked(event.getEntity()) && event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    /**
     * Only awakening meditation (meditation ticks above zero) cancels incoming attacks. Gathering
     * and breakthrough countdowns leave the player open to damage.
     */
    @SubscribeEvent
    public static void protectBreakthrough(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player player) {
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
                if (cap.getMeditationTicks() > 0) {
                    event.setCanceled(true);
                }
            });
        }
    }

    /**
     * Normal priority, so the HIGH listeners (Qi Fist) scale the hit before defense cuts it.
     */
    @SubscribeEvent
    public static void applyCustomDefense(LivingHurtEvent event) {
        // Sources flagged by bypassesCustomDefense pass unchanged. Other damage is reduced using
        // the player's total defense.
        if (event.getEntity() instanceof Player player && !CustomDefenseSystem.bypassesCustomDefense(event.getSource())) {
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap ->
                    event.setAmount(CustomDefenseSystem.applyReduction(event.getAmount(), cap.getTotalDefense(player))));
        }
    }

    /**
     * Uses the breakthrough anchor map.
     */
    private static void immobilize(ServerPlayer player) {
        immobilize(player, BREAKTHROUGH_LOCKS);
    }

    /**
     * Pins the player to the anchor in the given map and captures the current position on the
     * first locked tick. Each call zeroes velocity, resets movement state and forces the standing
     * pose. It teleports only when the squared distance exceeds 1e-6, so a player who has not
     * moved is not teleported every tick.
     */
    private static void immobilize(ServerPlayer player, Map<UUID, Vec3> locks) {
        Vec3 lock = locks.computeIfAbsent(player.m_20148_(), ignored -> player.m_20182_());
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_6858_(false);
        player.m_20260_(false);
        player.m_20124_(Pose.STANDING);
        if (player.m_20182_().m_82557_(lock) > 1.0E-6D) {
            player.m_6021_(lock.f_82479_, lock.f_82480_, lock.f_82481_);
        }
        player.f_19864_ = true;
    }

    /**
     * Very high amplifiers on short-lived effects. Callers repeat this every locked tick, so the
     * effects never run out while the lock holds.
     */
    private static void applyMovementLockEffects(ServerPlayer player, int durationTicks) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, durationTicks, 255, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, durationTicks, 128, false, false, false));
    }

    /**
     * Removes the lock effects only when no gathering, breakthrough countdown or awakening
     * meditation still needs them. Callers must clear their own map entries first.
     */
    private static void removeMovementLockEffectsIfFree(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        if (QI_GATHER_TICKS.containsKey(playerId) || STAGE_BREAKTHROUGH_TICKERS.containsKey(playerId)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            if (cap.getMeditationTicks() <= 0) {
                player.m_21195_(MobEffects.f_19597_);
                player.m_21195_(MobEffects.f_19603_);
            }
        });
    }

    /**
     * Sent on every twentieth tick of the player's tick count, about once a second, rather than
     * every tick.
     */
    private static void showLockMessage(ServerPlayer player, String translationKey) {
        if (player.f_19797_ % 20 == 0) {
            player.m_5661_(Component.m_237115_(translationKey), true);
        }
    }

    /**
     * Drops every in-memory entry for the id. Capability fields such as the meditating flag are
     * left as they are.
     */
    private static void clearPerPlayerState(UUID playerId) {
        QI_GATHER_TICKS.remove(playerId);
        QI_GATHER_LOCKS.remove(playerId);
        BREAKTHROUGH_LOCKS.remove(playerId);
        STAGE_BREAKTHROUGH_TICKERS.remove(playerId);
        CULTIVATOR_FLIGHT_QI_DEBT.remove(playerId);
        QI_REGEN_ACCUMULATOR.remove(playerId);
    }

    /**
     * Counts down the temporary qi gain multiplier. The client is synced when it expires and once
     * a second in between, rather than on every tick.
     */
    private static void tickTemporaryQiGainMultiplier(ServerPlayer player, ICultivationData cap) {
        int ticks = cap.getTemporaryQiGainMultiplierTicks();
        if (ticks <= 0) {
            return;
        }
        cap.setTemporaryQiGainMultiplierTicks(ticks - 1);
        if (cap.getTemporaryQiGainMultiplierTicks() == 0 || player.f_19797_ % 20 == 0) {
            ModNetwork.syncToTrackingAndSelf(player);
        }
    }

    /**
     * Credits passive regen once every 20 ticks. Fractions are kept in QI_REGEN_ACCUMULATOR until
     * they reach a whole point.
     */
    private static void tickPassiveQiRegen(ServerPlayer player, ICultivationData cap) {
        UUID playerId = player.m_20148_();
        // Mortals, players with no qi pool, full pools and qi deviation all stop regen and discard
        // any fractional progress.
        if (cap.getRealm() == CultivationRealm.MORTAL
                || cap.getMaxQi() <= 0
                || cap.getQi() >= cap.getMaxQi()
                || player.m_21023_(ModEffects.QI_DEVIATION.get())) {
            QI_REGEN_ACCUMULATOR.remove(playerId);
            return;
        }
        if (player.f_19797_ % 20 != 0) {
            return;
        }

        cap.recalculateQiRegen();
        double regen = cap.getQiRegen();
        if (!cap.getCurrentSect().isBlank()) {
            // The sect multiplier applies only if the sect exists in SectManager and has the regen
            // buff; otherwise the factor is 1.0.
            regen *= SectManager.get(player.m_284548_()).getSect(cap.getCurrentSect())
                    .filter(Sect::hasQiRegenBuff)
                    .map(ignored -> SectManager.QI_REGEN_BUFF_MULTIPLIER)
                    .orElse(1.0D);
        }
        if (regen <= 0.0D) {
            QI_REGEN_ACCUMULATOR.remove(playerId);
            return;
        }

        // Example with 0.4 regen per second: the sum goes 0.4, 0.8, then 1.2. The third second
        // credits 1 qi and keeps 0.2.
        double accumulated = QI_REGEN_ACCUMULATOR.merge(playerId, regen, Double::sum);
        int wholeQi = (int) accumulated;
        if (wholeQi <= 0) {
            return;
        }

        int oldQi = cap.getQi();
        cap.setQi(Math.min(cap.getMaxQi(), oldQi + wholeQi));
        // Realm progress mirrors the current qi, as it does elsewhere in this class.
        cap.setRealmProgress(cap.getQi());
        int added = Math.max(0, cap.getQi() - oldQi);
        if (added > 0) {
            // The remainder is carried only when qi actually rose. When the pool fills, the next
            // check drops the accumulator entirely.
            QI_REGEN_ACCUMULATOR.put(playerId, accumulated - wholeQi);
            ModNetwork.syncToTrackingAndSelf(player);
        }
        if (cap.getQi() >= cap.getMaxQi()) {
            QI_REGEN_ACCUMULATOR.remove(playerId);
        }
    }

    /**
     * Charges qi for active cultivator flight. Debt is cleared whenever flight is not allowed or
     * the player's f_35935_ ability flag is false.
     */
    private static void tickCultivatorFlight(ServerPlayer player, ICultivationData cap) {
        boolean canUseCultivatorFlight = refreshCultivatorFlightAbility(player, cap);
        if (!canUseCultivatorFlight || !player.m_150110_().f_35935_) {
            CULTIVATOR_FLIGHT_QI_DEBT.remove(player.m_20148_());
            return;
        }

        // Fractional qi cost builds up as debt; only whole points are deducted.
        double qiDebt = CULTIVATOR_FLIGHT_QI_DEBT.merge(player.m_20148_(), CULTIVATOR_FLIGHT_QI_COST_PER_TICK, Double::sum);
        // Example: the first tick leaves 0.5 debt and charges nothing. The second brings debt to
        // 1.0, charges 1 qi and leaves 0.
        int wholeQiCost = (int) qiDebt;
        if (wholeQiCost <= 0) {
            return;
        }
        // When qi cannot cover the whole-point cost, qi drops to zero and flight is switched off
        // until the player re-enables it.
        if (cap.getQi() < wholeQiCost) {
            cap.setQi(0);
            cap.setRealmProgress(0);
            disableCultivatorFlight(player);
            CULTIVATOR_FLIGHT_QI_DEBT.remove(player.m_20148_());
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.flight_no_qi"), true);
            ModNetwork.syncToTrackingAndSelf(player);
            return;
        }

        cap.setQi(cap.getQi() - wholeQiCost);
        cap.setRealmProgress(cap.getQi());
        CULTIVATOR_FLIGHT_QI_DEBT.put(player.m_20148_(), qiDebt - wholeQiCost);
        // This sync fires on each charge, every other tick while flying.
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Returns whether cultivator flight is currently granted, and sets or clears the ability flags
     * to match. When player.m_7500_() or m_5833_() is true, the flags are not touched and the
     * result is false, so the flight drain never charges in that state.
     */
    private static boolean refreshCultivatorFlightAbility(ServerPlayer player, ICultivationData cap) {
        if (player.m_7500_() || player.m_5833_()) {
            CULTIVATOR_FLIGHT_QI_DEBT.remove(player.m_20148_());
            return false;
        }
        boolean shouldAllowFlight = canAccessCultivatorFlight(cap) && cap.isFlightEnabled();
        if (shouldAllowFlight) {
            // The flag is written, and m_6885_ called, only on a change, so a steady state sends
            // no update each tick.
            if (!player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = true;
                player.m_6885_();
            }
            return true;
        }
        // Flags are cleared only if one is set, which avoids an update every tick for players who
        // never had flight.
        if (player.m_150110_().f_35936_ || player.m_150110_().f_35935_) {
            disableCultivatorFlight(player);
        }
        CULTIVATOR_FLIGHT_QI_DEBT.remove(player.m_20148_());
        return false;
    }

    /**
     * Skips players for whom m_7500_() or m_5833_() holds, so their own ability flags are kept.
     */
    private static void disableCultivatorFlight(ServerPlayer player) {
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }
        player.m_150110_().f_35935_ = false;
        player.m_150110_().f_35936_ = false;
        player.m_6885_();
    }

    /**
     * Access follows the simulated realm alone, so concealing below Core Formation removes flight.
     */
    private static boolean canAccessCultivatorFlight(ICultivationData cap) {
        return cap.getSimulatedRealm().getCommandId() >= CultivationRealm.CORE_FORMATION.getCommandId();
    }

    /**
     * Toggling is allowed when either the real or the simulated realm reaches Core Formation.
     */
    private static boolean canToggleCultivatorFlight(ICultivationData cap) {
        return cap.getRealm().getCommandId() >= CultivationRealm.CORE_FORMATION.getCommandId()
                || cap.getSimulatedRealm().getCommandId() >= CultivationRealm.CORE_FORMATION.getCommandId();
    }

    private static boolean isStillEnoughForPowerConcealment(ServerPlayer player) {
        // A squared velocity below 0.01 means a speed under 0.1 blocks per tick.
        return player.m_20184_().m_82556_() < 0.01D;
    }

    /**
     * Clears only the meditating flag. Meditation ticks and the maps are not touched.
     */
    private static void clearTransientMeditationState(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> cap.setMeditating(false));
    }

    /**
     * Used by the attack and interaction blockers. The map checks come first and avoid a
     * capability lookup.
     */
    private static boolean isActionLocked(Player player) {
        UUID playerId = player.m_20148_();
        if (QI_GATHER_TICKS.containsKey(playerId) || STAGE_BREAKTHROUGH_TICKERS.containsKey(playerId)) {
            return true;
        }
        return player.getCapability(CultivationProvider.CULTIVATION).map(cap -> cap.getMeditationTicks() > 0).orElse(false);
    }

    /**
     * Turns a mortal into a Qi Condensation stage 1 cultivator at the end of awakening. Qi and
     * stamina are reset, then talent, trait and rolled flag are given defaults that
     * initializeAwakeningRolls replaces straight away.
     */
    private static void completeQiCondensation(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            cap.setRealm(CultivationRealm.QI_CONDENSATION);
            cap.setCultivationStage(1);
            cap.updateDefenseOnLevelUp(1, true);
            cap.setQi(0);
            cap.setMaxStamina(100);
            cap.setStamina(100);
            cap.setTalent(CultivationTalent.MORTAL);
            cap.setTrait(CultivationTrait.DISCIPLINADO);
            cap.setAuraColor(AuraColor.GRAY);
            cap.setTalentRolled(false);
            initializeAwakeningRolls(player, cap);
            // Max qi is computed after the realm change, since maxQiFor returns 0 for mortals.
            refreshMaxQi(cap);
            CultivationAttributes.applyEffectiveModifiers(player, cap);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.75F);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85F, 1.4F);
            if (player.m_9236_() instanceof ServerLevel level) {
                AuraEffects.spawnWhiteAura(level, player, 100);
            }
            healAfterAdvancement(player);
            ModNetwork.syncToTrackingAndSelf(player);
            // The talent screen opens after the sync so the client already holds the new rolls.
            ModNetwork.openTalentRollScreen(player);
        });
    }

    /**
     * One gathering tick. A player who became mortal is released. Otherwise the player is held in
     * place and gathers once every QI_GATHER_INTERVAL_TICKS ticks.
     */
    private static void tickQiGathering(ServerPlayer player, ICultivationData cap) {
        UUID playerId = player.m_20148_();
        if (!QI_GATHER_TICKS.containsKey(playerId)) {
            return;
        }
        if (cap.getRealm() == CultivationRealm.MORTAL) {
            QI_GATHER_TICKS.remove(playerId);
            QI_GATHER_LOCKS.remove(playerId);
            cap.setMeditating(false);
            removeMovementLockEffectsIfFree(player);
            ModNetwork.syncToTrackingAndSelf(player);
            return;
        }

        immobilize(player, QI_GATHER_LOCKS);
        applyMovementLockEffects(player, MOVEMENT_LOCK_EFFECT_TICKS);
        showLockMessage(player, "message.xianxia_cultivation.meditating");
        if (player.m_9236_() instanceof ServerLevel level && player.f_19797_ % 4 == 0) {
            AuraEffects.spawnSelectedAura(level, player, cap.getAuraColor(), 14);
        }
        // merge returns the updated count. The tenth call reaches the interval, gathers and resets
        // the count to 0.
        int ticks = QI_GATHER_TICKS.merge(playerId, 1, Integer::sum);
        if (ticks < QI_GATHER_INTERVAL_TICKS) {
            return;
        }
        QI_GATHER_TICKS.put(playerId, 0);
        int gained = gatherQi(player, cap, CultivationQiMath.modifiedQiGain(cap, QI_PER_GATHER, qiEnvironmentMultiplier(player)));
        // The quest manager gets the qi actually added, which is less than requested when the pool
        // fills.
        CultivationQuestManager.recordQiGained(player, cap, gained);
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Adds qi up to the cap and returns the real increase. Example: 98 qi, max 100, amount 5 gives
     * 100 and returns 2. Max qi is floored at 1 so a zero pool still has a positive cap.
     */
    private static int gatherQi(ServerPlayer player, ICultivationData cap, int amount) {
        int oldQi = cap.getQi();
        int maxQi = Math.max(1, cap.getMaxQi());
        int nextQi = cap.getQi() + amount;
        if (nextQi >= maxQi) {
            cap.setQi(maxQi);
            cap.setRealmProgress(maxQi);
            cap.setRealmProgressRequired(maxQi);
            return Math.max(0, cap.getQi() - oldQi);
        }
        cap.setQi(nextQi);
        cap.setRealmProgressRequired(maxQi);
        cap.setRealmProgress(nextQi);
        return Math.max(0, cap.getQi() - oldQi);
    }

    /**
     * Successful Qi Condensation stage advance. It may jump two stages (capped at 15) and applies
     * the defense step for each stage passed. It takes the stage dao cost and starts the next
     * stage with empty qi and a new max.
     */
    private static void advanceStage(ServerPlayer player, ICultivationData cap) {
        int oldStage = cap.getCultivationStage();
        int stageCount = stageAdvanceCount(player, oldStage, MAX_QI_CONDENSATION_STAGE);
        int nextStage = Math.min(MAX_QI_CONDENSATION_STAGE, oldStage + stageCount);
        cap.setRealm(CultivationRealm.QI_CONDENSATION);
        cap.setCultivationStage(nextStage);
        cap.addPermanentQiGainMultiplier(STAGE_QI_GAIN_MULTIPLIER_STEP * stageCount);
        // With a two-stage jump from 5, defense steps run for stages 6 and 7 in order.
        for (int stage = oldStage + 1; stage <= nextStage; stage++) {
            cap.updateDefenseOnLevelUp(stage, false);
        }
        consumeStageAdvanceDao(cap);
        int nextMaxQi = maxQiFor(cap, CultivationRealm.QI_CONDENSATION, nextStage);
        cap.setMaxQi(nextMaxQi);
        cap.setQi(0);
        cap.setRealmProgressRequired(nextMaxQi);
        cap.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, cap);
        healAfterAdvancement(player);
        CultivationQuestManager.completeStageAdvancementQuest(player, cap);
        // Pitch rises by 0.02 per stage, so higher stages sound higher.
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.75F, 1.0F + nextStage * 0.02F);
        if (player.m_9236_() instanceof ServerLevel level) {
            AuraEffects.spawnSelectedAura(level, player, cap.getAuraColor(), 60);
        }
        ModNetwork.sendAdvancementEffect(player, ClientboundAdvancementEffectPacket.EffectType.STAGE_UP);
        notifyCriticalStageAdvance(player, stageCount);
    }

    /**
     * One countdown tick. The player is held in place, effects are refreshed and particles are
     * shown. The breakthrough resolves on the tick the counter reaches zero, the 60th tick after
     * the request.
     */
    private static void tickStageBreakthrough(ServerPlayer player, ICultivationData cap) {
        UUID playerId = player.m_20148_();
        int ticksRemaining = STAGE_BREAKTHROUGH_TICKERS.getOrDefault(playerId, 0);
        // A missing or non-positive entry finishes at once instead of counting.
        if (ticksRemaining <= 0) {
            finishStageBreakthrough(player, cap);
            return;
        }

        immobilize(player);
        applyMovementLockEffects(player, MOVEMENT_LOCK_EFFECT_TICKS);
        showLockMessage(player, "message.xianxia_cultivation.advancing");
        if (player.m_9236_() instanceof ServerLevel level) {
            AuraEffects.spawnSelectedAura(level, player, cap.getAuraColor(), 34);
        }

        ticksRemaining--;
        if (ticksRemaining <= 0) {
            finishStageBreakthrough(player, cap);
        } else {
            STAGE_BREAKTHROUGH_TICKERS.put(playerId, ticksRemaining);
        }
    }

    /**
     * Ends the countdown and then re-checks qi and dao, since both can change during the 60 ticks
     * (for example qi spent on flight). The branch is chosen by realm and stage. If none matches,
     * the countdown simply ends with no change beyond the sync.
     */
    private static void finishStageBreakthrough(ServerPlayer player, ICultivationData cap) {
        // The countdown and anchor are removed before removeMovementLockEffectsIfFree so it is
        // able to clear the effects.
        STAGE_BREAKTHROUGH_TICKERS.remove(player.m_20148_());
        BREAKTHROUGH_LOCKS.remove(player.m_20148_());
        cap.setMeditating(false);
        removeMovementLockEffectsIfFree(player);
        if (cap.getRealm() == CultivationRealm.QI_CONDENSATION
                && cap.getCultivationStage() < MAX_QI_CONDENSATION_STAGE
                && cap.getQi() >= cap.getMaxQi()
                && hasStageAdvanceDao(player, cap)) {
            attemptStageAdvance(player, cap);
        } else if (cap.getRealm() == CultivationRealm.QI_CONDENSATION
                && cap.getCultivationStage() >= MAX_QI_CONDENSATION_STAGE
                && cap.getQi() >= cap.getMaxQi()
                && hasRealmAdvanceDao(player, cap)) {
            attemptMajorBreakthrough(player, cap, CultivationRealm.FOUNDATION_ESTABLISHMENT);
        } else if (cap.getRealm().hasNamedStages()
                && cap.getCultivationStage() < MAX_NAMED_STAGE_REALM_STAGE
                && cap.getQi() >= cap.getMaxQi()
                && hasStageAdvanceDao(player, cap)) {
            attemptStageAdvance(player, cap);
        } else if (cap.getRealm().hasNamedStages()
                && cap.getCultivationStage() >= MAX_NAMED_STAGE_REALM_STAGE
                && cap.getQi() >= cap.getMaxQi()
                && hasRealmAdvanceDao(player, cap)
                && nextRealm(cap.getRealm()) != CultivationRealm.MORTAL) {
            attemptMajorBreakthrough(player, cap, nextRealm(cap.getRealm()));
        }
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Checks full qi and dao again, then rolls against BreakthroughChance.successRate. Targets at
     * or above Core Formation (by command id) start a tribulation; lower targets complete at once.
     */
    private static void attemptMajorBreakthrough(ServerPlayer player, ICultivationData cap, CultivationRealm targetRealm) {
        if (targetRealm == CultivationRealm.MORTAL || cap.getQi() < cap.getMaxQi() || cap.getDaoComprehension() + 0.0001D < REALM_ADVANCE_DAO_REQUIRED) {
            return;
        }
        // A roll of at most the success rate succeeds. With a rate of 0.8, rolls above 0.8 fail.
        if (player.m_217043_().m_188500_() > BreakthroughChance.successRate(cap)) {
            failRealmBreakthrough(player, cap);
            return;
        }
        if (targetRealm.getCommandId() >= CultivationRealm.CORE_FORMATION.getCommandId()) {
            TribulationManager.start(player, targetRealm);
        } else {
            completeTribulationBreakthrough(player, targetRealm);
        }
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Failing the roll costs realm dao and applies qi deviation for 2400 ticks, which also halts
     * passive regen. Qi is kept. No lower bound is applied to dao here.
     */
    private static void failRealmBreakthrough(ServerPlayer player, ICultivationData cap) {
        cap.setDaoComprehension(cap.getDaoComprehension() - REALM_FAILURE_DAO_COST);
        player.m_7292_(new MobEffectInstance(ModEffects.QI_DEVIATION.get(), 2400, 0, false, true, true));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.65F, 0.65F);
        player.m_5661_(Component.m_237115_("message.xianxia_cultivation.breakthrough_failed"), true);
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Failure path for tribulations. Qi is halved with integer division (7 becomes 3) and realm
     * dao is taken. Deviation is stronger when the failure came from dying in the tribulation.
     */
    public static void failBreakthrough(ServerPlayer player, boolean fromTribulationDeath) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            cap.setQi(cap.getQi() / 2);
            cap.setRealmProgress(cap.getQi());
            cap.setDaoComprehension(cap.getDaoComprehension() - REALM_FAILURE_DAO_COST);
            player.m_7292_(new MobEffectInstance(ModEffects.QI_DEVIATION.get(), 2400, fromTribulationDeath ? 1 : 0, false, true, true));
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.65F, 0.65F);
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.breakthrough_failed"), true);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Applies the realm change for a completed breakthrough. Dao comprehension is reset to 1.0
     * after whichever branch ran.
     */
    public static void completeTribulationBreakthrough(ServerPlayer player, CultivationRealm targetRealm) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            if (targetRealm == CultivationRealm.FOUNDATION_ESTABLISHMENT) {
                enterFoundationEstablishment(player, cap);
            } else if (targetRealm == CultivationRealm.CORE_FORMATION) {
                enterCoreFormation(player, cap);
            } else if (targetRealm != CultivationRealm.MORTAL) {
                enterNamedRealm(player, cap, targetRealm);
            }
            cap.setDaoComprehension(1.0D);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    private static void reapplyCultivationAttributes(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            // The defense bonus is rebuilt before the modifiers that read it are applied.
            cap.recalculateDefenseBonus();
            CultivationAttributes.applyEffectiveModifiers(player, cap);
        });
    }

    private static void syncSectData(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            // No sect, or a sect name SectManager cannot find, both send empty sect data so the
            // client drops stale data.
            if (cap.getCurrentSect().isBlank()) {
                ModNetwork.sendEmptySectData(player);
                return;
            }
            SectManager.get(player.m_284548_()).getSect(cap.getCurrentSect()).ifPresentOrElse(
                    sect -> ModNetwork.sendSectData(player, sect),
                    () -> ModNetwork.sendEmptySectData(player));
        });
    }

    /**
     * Rolls talent and trait and marks them rolled. Starting rerolls are granted only when none
     * remain, so existing rerolls are not reset.
     */
    private static void initializeAwakeningRolls(ServerPlayer player, ICultivationData cap) {
        randomizeTalent(player, cap);
        randomizeTrait(player, cap);
        cap.setTalentRolled(true);
        if (cap.getRemainingRerolls() <= 0) {
            cap.setRemainingRerolls(CultivationRng.startingRerolls(player.m_217043_()));
        }
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85F, 1.8F);
    }

    private static void randomizeTalent(ServerPlayer player, ICultivationData cap) {
        cap.setTalent(CultivationRng.rollTalent(player.m_217043_()));
    }

    private static void randomizeTrait(ServerPlayer player, ICultivationData cap) {
        cap.setTrait(CultivationRng.rollTrait(player.m_217043_()));
    }

    /**
     * Grants starting rerolls at login only to players who have not rolled and hold none.
     */
    private static void initializeStartingRerollsIfNeeded(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            if (!cap.hasRolledTalent() && cap.getRemainingRerolls() <= 0) {
                cap.setRemainingRerolls(CultivationRng.startingRerolls(player.m_217043_()));
            }
        });
    }

    /**
     * Non-mortal buffs when not locked: occasional mountain qi particles, and a periodic effect
     * inside villages.
     */
    private static void tickEnvironmentalBuffs(ServerPlayer player, ICultivationData cap) {
        if (cap.getRealm() == CultivationRealm.MORTAL) {
            return;
        }
        // Checked on 20-tick boundaries with a 35% chance, so particles appear about once every
        // three seconds.
        if (isHighAltitudeMountain(player) && player.f_19797_ % 20 == 0 && player.m_217043_().m_188501_() < 0.35F) {
            spawnSparseMountainQi(player);
        }
        if (player.f_19797_ % 40 == 0 && isInsideVillage(player)) {
            // Applied every 40 ticks with a 60-tick duration, so it overlaps and stays on while
            // the player remains in the village.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 1, true, false, true));
        }
    }

    private static double qiEnvironmentMultiplier(ServerPlayer player) {
        return isHighAltitudeMountain(player) ? HIGH_ALTITUDE_MOUNTAIN_QI_MULTIPLIER : 1.0D;
    }

    private static boolean isHighAltitudeMountain(ServerPlayer player) {
        BlockPos pos = player.m_20183_();
        // Requires a block height of at least 120 and a biome in the BiomeTags.f_207606_ tag.
        return pos.m_123342_() >= 120 && player.m_284548_().m_204166_(pos).m_203656_(BiomeTags.f_207606_);
    }

    /**
     * Spawns two particles per call at random points on a ring 2 to 10 blocks around the player,
     * 0.25 to 3.75 blocks above the player's y.
     */
    private static void spawnSparseMountainQi(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        for (int i = 0; i < 2; i++) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0D;
            double radius = 2.0D + player.m_217043_().m_188500_() * 8.0D;
            double x = player.m_20185_() + Math.cos(angle) * radius;
            double y = player.m_20186_() + 0.25D + player.m_217043_().m_188500_() * 3.5D;
            double z = player.m_20189_() + Math.sin(angle) * radius;
            level.m_8767_(ParticleTypes.f_123745_, x, y, z, 1, 0.02D, 0.04D, 0.02D, 0.003D);
        }
    }

    private static boolean isInsideVillage(ServerPlayer player) {
        // Structure lookup at the player's block position against StructureTags.f_215889_.
        return player.m_284548_().m_215010_().m_220491_(player.m_20183_(), StructureTags.f_215889_).m_73603_();
    }

    /**
     * Qi Condensation qualifies at every stage up to 15, where the breakthrough is major.
     * Named-stage realms qualify below stage 4, or at any stage while a next realm exists, so the
     * last realm is blocked from stage 4 on.
     */
    private static boolean canAttemptBreakthrough(ICultivationData cap) {
        return (cap.getRealm() == CultivationRealm.QI_CONDENSATION && cap.getCultivationStage() <= MAX_QI_CONDENSATION_STAGE)
                || (cap.getRealm().hasNamedStages()
                && (cap.getCultivationStage() < MAX_NAMED_STAGE_REALM_STAGE || nextRealm(cap.getRealm()) != CultivationRealm.MORTAL));
    }

    /**
     * Entering Foundation Establishment: stage 1, the realm multiplier bonus, a defense reset
     * step, the realm quest and a fresh empty pool sized for stage 1. This dao is not reduced
     * here; completeTribulationBreakthrough resets it afterwards.
     */
    private static void enterFoundationEstablishment(ServerPlayer player, ICultivationData cap) {
        cap.setRealm(CultivationRealm.FOUNDATION_ESTABLISHMENT);
        cap.setCultivationStage(1);
        cap.addPermanentQiGainMultiplier(REALM_QI_GAIN_MULTIPLIER_BONUS);
        cap.updateDefenseOnLevelUp(1, true);
        CultivationQuestManager.completeRealmAdvancementQuest(player, cap, CultivationRealm.FOUNDATION_ESTABLISHMENT);
        int maxQi = maxQiFor(cap, CultivationRealm.FOUNDATION_ESTABLISHMENT, 1);
        cap.setMaxQi(maxQi);
        cap.setQi(0);
        cap.setRealmProgressRequired(maxQi);
        cap.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, cap);
        healAfterAdvancement(player);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.6F);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.85F, 1.1F);
        if (player.m_9236_() instanceof ServerLevel level) {
            AuraEffects.spawnSelectedAura(level, player, cap.getAuraColor(), 120);
            AuraEffects.spawnWhiteAura(level, player, 80);
        }
        ModNetwork.sendAdvancementEffect(player, ClientboundAdvancementEffectPacket.EffectType.MAJOR_REALM_UP);
    }

    /**
     * Single-stage Foundation Establishment advance with no critical roll and no dao cost.
     */
    private static void advanceFoundationStage(ServerPlayer player, ICultivationData cap) {
        int nextStage = Math.min(MAX_NAMED_STAGE_REALM_STAGE, cap.getCultivationStage() + 1);
        cap.setRealm(CultivationRealm.FOUNDATION_ESTABLISHMENT);
        cap.setCultivationStage(nextStage);
        cap.addPermanentQiGainMultiplier(STAGE_QI_GAIN_MULTIPLIER_STEP);
        cap.updateDefenseOnLevelUp(nextStage, false);
        int nextMaxQi = maxQiFor(cap, CultivationRealm.FOUNDATION_ESTABLISHMENT, nextStage);
        cap.setMaxQi(nextMaxQi);
        cap.setQi(0);
        cap.setRealmProgressRequired(nextMaxQi);
        cap.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, cap);
        healAfterAdvancement(player);
        CultivationQuestManager.completeStageAdvancementQuest(player, cap);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.9F, 0.8F + nextStage * 0.08F);
        if (player.m_9236_() instanceof ServerLevel level) {
            AuraEffects.spawnSelectedAura(level, player, cap.getAuraColor(), 90);
        }
        ModNetwork.sendAdvancementEffect(player, ClientboundAdvancementEffectPacket.EffectType.STAGE_UP);
    }

    private static void enterCoreFormation(ServerPlayer player, ICultivationData cap) {
        cap.setRealm(CultivationRealm.CORE_FORMATION);
        cap.setCultivationStage(1);
        cap.addPermanentQiGainMultiplier(REALM_QI_GAIN_MULTIPLIER_BONUS);
        cap.updateDefenseOnLevelUp(1, true);
        CultivationQuestManager.completeRealmAdvancementQuest(player, cap, CultivationRealm.CORE_FORMATION);
        int maxQi = maxQiFor(cap, CultivationRealm.CORE_FORMATION, 1);
        cap.setMaxQi(maxQi);
        cap.setQi(0);
        cap.setRealmProgressRequired(maxQi);
        cap.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, cap);
        healAfterAdvancement(player);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.55F);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.95F, 0.9F);
        if (player.m_9236_() instanceof ServerLevel level) {
            AuraEffects.spawnSelectedAura(level, player, cap.getAuraColor(), 140);
            AuraEffects.spawnWhiteAura(level, player, 100);
        }
        ModNetwork.sendAdvancementEffect(player, ClientboundAdvancementEffectPacket.EffectType.MAJOR_REALM_UP);
    }

    /**
     * Core Formation stages use the generic named-realm advance.
     */
    private static void advanceCoreFormationStage(ServerPlayer player, ICultivationData cap) {
        advanceNamedRealmStage(player, cap);
    }

    /**
     * Generic realm entry for realms beyond Core Formation, with the same steps as the Foundation
     * and Core entries but stronger effects.
     */
    private static void enterNamedRealm(ServerPlayer player, ICultivationData cap, CultivationRealm realm) {
        cap.setRealm(realm);
        cap.setCultivationStage(1);
        cap.addPermanentQiGainMultiplier(REALM_QI_GAIN_MULTIPLIER_BONUS);
        cap.updateDefenseOnLevelUp(1, true);
        CultivationQuestManager.completeRealmAdvancementQuest(player, cap, realm);
        int maxQi = maxQiFor(cap, realm, 1);
        cap.setMaxQi(maxQi);
        cap.setQi(0);
        cap.setRealmProgressRequired(maxQi);
        cap.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, cap);
        healAfterAdvancement(player);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.52F);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.95F, 0.85F);
        if (player.m_9236_() instanceof ServerLevel level) {
            AuraEffects.spawnSelectedAura(level, player, cap.getAuraColor(), 150);
            AuraEffects.spawnWhiteAura(level, player, 110);
        }
        ModNetwork.sendAdvancementEffect(player, ClientboundAdvancementEffectPacket.EffectType.MAJOR_REALM_UP);
    }

    /**
     * Named-realm stage advance, capped by realm.getMaxStage(). Like advanceStage, it applies a
     * defense step for each stage passed and the higher-realm dao cost.
     */
    private static void advanceNamedRealmStage(ServerPlayer player, ICultivationData cap) {
        CultivationRealm realm = cap.getRealm();
        int oldStage = cap.getCultivationStage();
        int stageCount = stageAdvanceCount(player, oldStage, realm.getMaxStage());
        int nextStage = Math.min(realm.getMaxStage(), oldStage + stageCount);
        cap.setRealm(realm);
        cap.setCultivationStage(nextStage);
        cap.addPermanentQiGainMultiplier(STAGE_QI_GAIN_MULTIPLIER_STEP * stageCount);
        for (int stage = oldStage + 1; stage <= nextStage; stage++) {
            cap.updateDefenseOnLevelUp(stage, false);
        }
        consumeStageAdvanceDao(cap);
        int nextMaxQi = maxQiFor(cap, realm, nextStage);
        cap.setMaxQi(nextMaxQi);
        cap.setQi(0);
        cap.setRealmProgressRequired(nextMaxQi);
        cap.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, cap);
        healAfterAdvancement(player);
        CultivationQuestManager.completeStageAdvancementQuest(player, cap);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.9F, 0.75F + nextStage * 0.08F);
        if (player.m_9236_() instanceof ServerLevel level) {
            AuraEffects.spawnSelectedAura(level, player, cap.getAuraColor(), 100);
        }
        ModNetwork.sendAdvancementEffect(player, ClientboundAdvancementEffectPacket.EffectType.STAGE_UP);
        notifyCriticalStageAdvance(player, stageCount);
    }

    /**
     * Decides whether a breakthrough request needs realm dao (100) or stage dao. Qi Condensation
     * is major at 15; named-stage realms are major at getMaxStage() when a next realm exists.
     */
    private static boolean isMajorBreakthrough(ICultivationData cap) {
        if (cap.getRealm() == CultivationRealm.QI_CONDENSATION) {
            return cap.getCultivationStage() >= MAX_QI_CONDENSATION_STAGE;
        }
        return cap.getRealm().hasNamedStages()
                && cap.getCultivationStage() >= cap.getRealm().getMaxStage()
                && nextRealm(cap.getRealm()) != CultivationRealm.MORTAL;
    }

    /**
     * On failure, tells the player the required amount in the action bar.
     */
    private static boolean hasStageAdvanceDao(ServerPlayer player, ICultivationData cap) {
        double requiredDao = stageDaoRequired(cap);
        if (cap.getDaoComprehension() + 0.0001D >= requiredDao) {
            return true;
        }
        player.m_5661_(Component.m_237110_(
                "message.xianxia_cultivation.dao_required_stage",
                formatDao(requiredDao)), true);
        return false;
    }

    private static boolean hasRealmAdvanceDao(ServerPlayer player, ICultivationData cap) {
        if (cap.getDaoComprehension() + 0.0001D >= REALM_ADVANCE_DAO_REQUIRED) {
            return true;
        }
        player.m_5661_(Component.m_237110_(
                "message.xianxia_cultivation.dao_required_realm",
                formatDao(REALM_ADVANCE_DAO_REQUIRED)), true);
        return false;
    }

    private static int stageAdvanceCount(ServerPlayer player, int currentStage, int maxStage) {
        // The critical roll applies only when two stages fit. With a cap of 15, stage 13 can jump
        // to 15, but stage 14 always gets 1.
        return currentStage + 2 <= maxStage && player.m_217043_().m_188500_() < CRITICAL_STAGE_ADVANCE_CHANCE ? 2 : 1;
    }

    private static void attemptStageAdvance(ServerPlayer player, ICultivationData cap) {
        // The roll fails when it is at least the rate. At a rate of 0.9, rolls from 0.9 upward
        // fail.
        if (player.m_217043_().m_188500_() >= stageAdvanceSuccessRate(cap.getRealm())) {
            failStageAdvance(player, cap);
            return;
        }
        if (cap.getRealm() == CultivationRealm.QI_CONDENSATION) {
            advanceStage(player, cap);
        } else {
            advanceNamedRealmStage(player, cap);
        }
    }

    /**
     * Empties qi and takes stage failure dao. The required progress is kept at least 1. The
     * caller, finishStageBreakthrough, does the sync.
     */
    private static void failStageAdvance(ServerPlayer player, ICultivationData cap) {
        cap.setQi(0);
        cap.setRealmProgress(0);
        cap.setRealmProgressRequired(Math.max(1, cap.getMaxQi()));
        cap.setDaoComprehension(cap.getDaoComprehension() - STAGE_FAILURE_DAO_COST);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 0.8F, 0.8F);
        player.m_5661_(Component.m_237115_("message.xianxia_cultivation.stage_advance_failed"), true);
    }

    private static double stageDaoRequired(ICultivationData cap) {
        return cap.getRealm() == CultivationRealm.QI_CONDENSATION
                ? QI_CONDENSATION_STAGE_DAO_REQUIRED
                : HIGHER_REALM_STAGE_DAO_REQUIRED;
    }

    private static void consumeStageAdvanceDao(ICultivationData cap) {
        double cost = cap.getRealm() == CultivationRealm.QI_CONDENSATION
                ? QI_CONDENSATION_STAGE_DAO_COST
                : HIGHER_REALM_STAGE_DAO_COST;
        cap.setDaoComprehension(cap.getDaoComprehension() - cost);
    }

    private static double stageAdvanceSuccessRate(CultivationRealm realm) {
        // Each command id step lowers the rate by 5%, floored at 70%: an id of 2 gives 0.90, and
        // any id of 6 or more gives 0.70.
        return Math.max(0.70D, 1.0D - realm.getCommandId() * 0.05D);
    }

    private static void notifyCriticalStageAdvance(ServerPlayer player, int stageCount) {
        if (stageCount > 1) {
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.critical_stage_advance"), true);
        }
    }

    private static String formatDao(double value) {
        // Whole values print without decimals (15.0 gives "15"). Others print one decimal with
        // Locale.ROOT, so 12.5 gives "12.5" in any locale.
        if (value == Math.rint(value)) {
            return Integer.toString((int) value);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static CultivationRealm nextRealm(CultivationRealm realm) {
        // MORTAL serves as "no next realm" for the last realm and for mortals themselves, and
        // callers check for it.
        return switch (realm) {
            case QI_CONDENSATION -> CultivationRealm.FOUNDATION_ESTABLISHMENT;
            case FOUNDATION_ESTABLISHMENT -> CultivationRealm.CORE_FORMATION;
            case CORE_FORMATION -> CultivationRealm.NASCENT_SOUL;
            case NASCENT_SOUL -> CultivationRealm.SOUL_FORMATION;
            case SOUL_FORMATION -> CultivationRealm.MORTAL;
            case MORTAL -> CultivationRealm.MORTAL;
        };
    }

    private static void healAfterAdvancement(ServerPlayer player) {
        // Heals by 75% of the value m_21233_ returns.
        player.m_5634_(player.m_21233_() * 0.75F);
    }

    /**
     * Resizes the pool for the current realm and stage, recomputes regen and mirrors qi into
     * progress. Qi itself is not clamped to the new max.
     */
    private static void refreshMaxQi(ICultivationData cap) {
        int maxQi = maxQiFor(cap, cap.getRealm(), cap.getCultivationStage());
        cap.setMaxQi(maxQi);
        cap.recalculateQiRegen();
        // Kept at least 1 because mortals have a max of 0.
        cap.setRealmProgressRequired(Math.max(1, maxQi));
        cap.setRealmProgress(cap.getQi());
    }

    private static int maxQiFor(ICultivationData cap, CultivationRealm realm, int stage) {
        // Mortals have no qi pool, so their max is 0.
        if (realm == CultivationRealm.MORTAL) {
            return 0;
        }
        return CultivationQiMath.getRequiredQi(realm, stage);
    }

}
