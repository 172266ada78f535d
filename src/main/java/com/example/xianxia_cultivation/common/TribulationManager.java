/*
 * Runs lightning tribulations that gate realm breakthroughs. start completes breakthroughs below
 * CORE_FORMATION immediately and otherwise stores a per-player TribulationState in a concurrent
 * map. Each end-phase server player tick advances that state, firing at most one strike per tick
 * at a randomly chosen entity or ground point. The breakthrough completes once 600 ticks have
 * passed and every strike has fired. A death while the state exists removes it and fails the
 * breakthrough instead.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TribulationManager {
    /**
     * Completion needs both this many elapsed ticks and all strikes fired.
     */
    private static final int DURATION_TICKS = 600;
    private static final Map<UUID, TribulationState> ACTIVE = new ConcurrentHashMap<>();

    private TribulationManager() {
    }

    public static boolean isInTribulation(ServerPlayer player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    /**
     * Calling this again for a player already in a tribulation replaces the state and restarts the
     * count.
     */
    public static void start(ServerPlayer player, CultivationRealm targetRealm) {
        if (targetRealm.getCommandId() < CultivationRealm.CORE_FORMATION.getCommandId()) {
            CommonForgeEvents.completeTribulationBreakthrough(player, targetRealm);
            return;
        }

        ServerLevel level = player.m_284548_();
        // The first strike is due at tick 40, and the strike count comes from the target realm.
        ACTIVE.put(player.m_20148_(), new TribulationState(targetRealm, 0, 0, strikeCount(targetRealm), 40));
        // Sets level-wide weather parameters with a 680-tick value, longer than the 600-tick run.
        level.m_8606_(0, 680, true, true);
        player.f_8924_.m_6846_().m_240416_(
                Component.m_237110_("message.xianxia_cultivation.tribulation_started", player.m_5446_()),
                false
        );
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.WEATHER, 5.0F, 0.65F);
        // Syncs only when the player has cultivation data.
        ModNetworkSafe.sync(player);
    }

    @SubscribeEvent
    public static void tickTribulations(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        TribulationState state = ACTIVE.get(player.m_20148_());
        if (state == null) {
            return;
        }
        // While the m_21224_ check holds, the state is frozen rather than advanced. Failure itself
        // is left to failOnDeath.
        if (player.m_21224_()) {
            return;
        }

        state.elapsedTicks++;
        // At most one strike per tick, even if several are overdue.
        if (state.elapsedTicks >= state.nextStrikeTick && state.strikesDone < state.strikeCount) {
            strike(player);
            state.strikesDone++;
            // Spacing is 600 divided by the strike count, but never under 35 ticks. Five strikes
            // give 120, so strikes fire at 40, 160, 280, 400 and 520. Nine give 66, ending at 568.
            // Every count here finishes before tick 600.
            state.nextStrikeTick += Math.max(35, DURATION_TICKS / Math.max(1, state.strikeCount));
        }

        if (state.elapsedTicks >= DURATION_TICKS && state.strikesDone >= state.strikeCount) {
            // The state is removed before completing, so a completion that triggers further events
            // cannot run the breakthrough twice.
            ACTIVE.remove(player.m_20148_());
            CommonForgeEvents.completeTribulationBreakthrough(player, state.targetRealm);
        }
    }

    @SubscribeEvent
    public static void failOnDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // remove returns the state, so failure is reported only when a tribulation was actually
        // active.
        TribulationState state = ACTIVE.remove(player.m_20148_());
        if (state != null) {
            CommonForgeEvents.failBreakthrough(player, true);
        }
    }

    private static void strike(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        StrikeTarget target = chooseStrikeTarget(player);
        Vec3 impact = target.position();
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_6027_(impact.f_82479_, impact.f_82480_, impact.f_82481_);
            // Visual only: damage is applied separately below
            bolt.m_20874_(true);
            level.m_7967_(bolt);
        }
        // The same block position anchors the thunder sound and the 3x3x3 block clearing.
        BlockPos impactPos = BlockPos.m_274446_(impact);
        level.m_5594_(null, impactPos, SoundEvents.f_12089_, SoundSource.WEATHER, 3.0F, 0.75F);
        destroyImpactCube(level, impactPos);
        damageEntitiesAtImpact(level, target);
    }

    private static StrikeTarget chooseStrikeTarget(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Three equally likely choices. Case 0 hits the player. Case 1 hits a random other living
        // entity within 40 blocks (1600 is 40 squared), or the player if none exists. The default
        // case hits open ground with no preferred entity.
        return switch (player.m_217043_().m_188503_(3)) {
            case 0 -> new StrikeTarget(player.m_20182_(), player);
            case 1 -> {
                List<LivingEntity> candidates = level.m_6443_(
                        LivingEntity.class,
                        player.m_20191_().m_82400_(40.0),
                        entity -> entity.m_6084_() && entity != player && entity.m_20280_(player) <= 1600.0
                );
                LivingEntity target = candidates.isEmpty()
                        ? player
                        : candidates.get(player.m_217043_().m_188503_(candidates.size()));
                yield new StrikeTarget(target.m_20182_(), target);
            }
            default -> {
                double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
                // Taking the square root of a uniform value spreads points evenly over the area of
                // the 40-block disc instead of bunching them at the centre.
                double radius = Math.sqrt(player.m_217043_().m_188500_()) * 40.0;
                int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * radius);
                int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * radius);
                // The strike lands on the column's heightmap surface, so it hits exposed ground.
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                yield new StrikeTarget(new Vec3(x + 0.5, y, z + 0.5), null);
            }
        };
    }

    private static void destroyImpactCube(ServerLevel level, BlockPos center) {
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    // Positions that pass either state check are skipped. Every other block in the
                    // 27-position cube is replaced with flag 3.
                    if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_60713_(Blocks.f_50752_)) {
                        continue;
                    }
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    private static void damageEntitiesAtImpact(ServerLevel level, StrikeTarget target) {
        List<LivingEntity> victims = new ArrayList<>(level.m_6443_(
                LivingEntity.class,
                AABB.m_165882_(target.position(), 5.0, 5.0, 5.0),
                LivingEntity::m_6084_
        ));
        // The preferred entity is added if the box query missed it, and the contains check stops
        // it from being hit twice.
        if (target.preferredTarget() != null && !victims.contains(target.preferredTarget())) {
            victims.add(target.preferredTarget());
        }
        for (LivingEntity victim : victims) {
            // Each victim, the tribulating player included, takes a fresh random 20 to 30% of its
            // own max health. With 20 max health that is 4 to 6.
            float healthRatio = 0.20F + level.m_213780_().m_188501_() * 0.10F;
            victim.m_6469_(level.m_269111_().m_269548_(), victim.m_21233_() * healthRatio);
        }
    }

    /**
     * Realms without a listed count, including any reaching this after the CORE_FORMATION guard,
     * get 4 strikes.
     */
    private static int strikeCount(CultivationRealm targetRealm) {
        return switch (targetRealm) {
            case CORE_FORMATION -> 5;
            case NASCENT_SOUL -> 7;
            case SOUL_FORMATION -> 9;
            default -> 4;
        };
    }

    private record StrikeTarget(Vec3 position, LivingEntity preferredTarget) {
    }

    /**
     * targetRealm and strikeCount are fixed at start. The three counters are mutated only by
     * tickTribulations.
     */
    private static final class TribulationState {
        private final CultivationRealm targetRealm;
        private final int strikeCount;
        private int elapsedTicks;
        private int strikesDone;
        private int nextStrikeTick;

        private TribulationState(CultivationRealm targetRealm, int elapsedTicks, int strikesDone, int strikeCount, int nextStrikeTick) {
            this.targetRealm = targetRealm;
            this.elapsedTicks = elapsedTicks;
            this.strikesDone = strikesDone;
            this.strikeCount = strikeCount;
            this.nextStrikeTick = nextStrikeTick;
        }
    }

    /**
     * Wraps the sync so it fires only when the player carries cultivation data.
     */
    private static final class ModNetworkSafe {
        private static void sync(ServerPlayer player) {
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(ignored -> ModNetwork.syncToTrackingAndSelf(player));
        }
    }
}
