/*
 * Spawns client-side dust particles each time tick runs. Dust appears around the local player's
 * hand when the cached cultivation snapshot says qi fist is active. It also appears around both
 * hands and the torso of each nearby WanderingCultivator that passes isUsingQiFist. Hand points
 * come from the entity's look vector, a sideways vector derived from it and world up, and fixed
 * offsets. Each cloud is a batch of particles with random position jitter and a small upward
 * drift. The player's colour comes from the snapshot's AuraColor, while cultivators always use
 * BLUE.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.content.WanderingCultivator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ClientQiFistParticles {
    private ClientQiFistParticles() {
    }

    public static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        // With no player or level there is nothing to draw on, and the m_20145_ check also
        // suppresses all particles for this tick.
        if (player == null || level == null || player.m_20145_()) {
            return;
        }

        ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
        if (snapshot.qiFistActive()) {
            spawnPlayerHandAura(level, player, snapshot.auraColor());
        }
        // Runs whether or not the local player's qi fist is active, so nearby cultivators still
        // show their aura.
        spawnCultivatorAuras(level, player);
    }

    private static void spawnPlayerHandAura(ClientLevel level, LocalPlayer player, AuraColor auraColor) {
        RandomSource random = level.f_46441_;
        Vec3 hand = handPosition(player);
        DustParticleOptions dust = new DustParticleOptions(colorVector(auraColor), 1.15F);
        spawnDustCloud(level, random, dust, hand, 8, 0.22D, 0.18D);
    }

    private static void spawnCultivatorAuras(ClientLevel level, LocalPlayer viewer) {
        DustParticleOptions dust = new DustParticleOptions(colorVector(AuraColor.BLUE), 1.2F);
        RandomSource random = level.f_46441_;

        // Only WanderingCultivator entities in the region built from the viewer's box and 36.0 are
        // visited, and the isUsingQiFist predicate filters them before the loop body runs.
        for (WanderingCultivator cultivator : level.m_6443_(
                WanderingCultivator.class,
                viewer.m_20191_().m_82400_(36.0D),
                WanderingCultivator::isUsingQiFist)) {
            Vec3 rightHand = npcHandPosition(cultivator, 1.0D);
            Vec3 leftHand = npcHandPosition(cultivator, -1.0D);
            spawnDustCloud(level, random, dust, rightHand, 5, 0.18D, 0.16D);
            spawnDustCloud(level, random, dust, leftHand, 5, 0.18D, 0.16D);
            // A third, looser cloud of 3 particles sits above the entity's position at 0.55 times
            // its m_20206_ value, with a wider vertical spread of 0.45.
            spawnDustCloud(level, random, dust, cultivator.m_20182_().m_82520_(0.0D, cultivator.m_20206_() * 0.55D, 0.0D),
                    3, 0.35D, 0.45D);
        }
    }

    private static Vec3 handPosition(LocalPlayer player) {
        Vec3 forward = player.m_20154_().m_82541_();
        // When the player looks straight up or down, forward is parallel to world up and the
        // derived sideways vector is near zero. The check below then falls back to +X rather than
        // keep a degenerate direction.
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();
        if (right.m_82556_() < 0.001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        // side flips the sideways offset to the other hand when m_5737_ is not RIGHT.
        double side = player.m_5737_() == HumanoidArm.RIGHT ? 1.0D : -1.0D;
        double crouchOffset = player.m_6047_() ? -0.18D : 0.0D;
        // The hand point is 1.15 above the base position (0.97 while crouching), 0.45 along
        // forward and 0.36 toward the chosen side.
        return player.m_20182_()
                .m_82520_(0.0D, 1.15D + crouchOffset, 0.0D)
                .m_82549_(forward.m_82490_(0.45D))
                .m_82549_(right.m_82490_(0.36D * side));
    }

    /**
     * Unlike the player version, height scales with the entity (0.58 of m_20206_), and the hand
     * sits closer at 0.28 forward and 0.32 sideways. side is passed as +1 or -1 for the two hands.
     */
    private static Vec3 npcHandPosition(LivingEntity entity, double side) {
        Vec3 forward = entity.m_20154_().m_82541_();
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();
        if (right.m_82556_() < 0.001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        return entity.m_20182_()
                .m_82520_(0.0D, entity.m_20206_() * 0.58D, 0.0D)
                .m_82549_(forward.m_82490_(0.28D))
                .m_82549_(right.m_82490_(0.32D * side));
    }

    /**
     * Each random draw is centred by subtracting 0.5 and then scaled by the spread, so the spread
     * is the full width of the jitter box. Velocity has small horizontal jitter and an upward
     * component from 0.01 plus up to 0.025.
     */
    private static void spawnDustCloud(ClientLevel level, RandomSource random, DustParticleOptions dust,
                                       Vec3 center, int count, double horizontalSpread, double verticalSpread) {
        for (int i = 0; i < count; i++) {
            double ox = (random.m_188500_() - 0.5D) * horizontalSpread;
            double oy = (random.m_188500_() - 0.5D) * verticalSpread;
            double oz = (random.m_188500_() - 0.5D) * horizontalSpread;
            double vx = (random.m_188500_() - 0.5D) * 0.02D;
            double vy = 0.01D + random.m_188500_() * 0.025D;
            double vz = (random.m_188500_() - 0.5D) * 0.02D;
            level.m_7106_(dust, center.f_82479_ + ox, center.f_82480_ + oy, center.f_82481_ + oz, vx, vy, vz);
        }
    }

    private static Vector3f colorVector(AuraColor auraColor) {
        // A null colour falls back to GRAY. The red, green and blue bytes of the ARGB int are
        // scaled by 1/255 and alpha is dropped. For example, 0xFF3366FF gives 0.2, 0.4 and 1.0,
        // each then passed through Mth.m_14036_ with bounds 0.05 and 1.0.
        int argb = auraColor == null ? AuraColor.GRAY.getArgb() : auraColor.getArgb();
        float r = ((argb >> 16) & 255) / 255.0F;
        float g = ((argb >> 8) & 255) / 255.0F;
        float b = (argb & 255) / 255.0F;
        return new Vector3f(Mth.m_14036_(r, 0.05F, 1.0F), Mth.m_14036_(g, 0.05F, 1.0F), Mth.m_14036_(b, 0.05F, 1.0F));
    }
}
