/*
 * Spawns a particle aura around the client's own player while that player's displayed realm is not
 * MORTAL and they are meditating or holding the key checked by ClientKeyMappings.isGatherQiDown.
 * tick reads the cached snapshot, applies the realm, meditation and even-tick gates, then picks an
 * aura colour. spawnAuraParticles maps that colour to one or two particle clouds, and
 * spawnParticleCloud scatters and launches each particle.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public final class ClientAuraParticles {

    private ClientAuraParticles() {
    }

    /**
     * Returns without spawning when there is no player or level. A player with no synced data gets
     * the MORTAL snapshot, which fails the cultivator check.
     */
    public static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (player == null || level == null) {
            return;
        }

        ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
        if (!snapshot.isCultivator() || !shouldRenderMeditationAura(snapshot)) {
            return;
        }

        // Only spawn particles every other tick
        if ((player.f_19797_ % 2) != 0) {
            return;
        }

        // The colour from the live capability wins; the cached snapshot's colour is used only when
        // the capability is absent on the client player.
        AuraColor auraColor = player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> data.getAuraColor())
                .orElse(snapshot.auraColor());
        spawnAuraParticles(level, player, auraColor);
    }

    private static boolean shouldRenderMeditationAura(ClientCultivationCache.CultivationSnapshot snapshot) {
        // displayRealm reads the simulated realm, so a simulated MORTAL shows no aura even while
        // meditating. Otherwise the meditating flag, positive meditation ticks or the held key is
        // each enough.
        return snapshot.displayRealm() != CultivationRealm.MORTAL && (snapshot.isMeditating() || ClientKeyMappings.isGatherQiDown());
    }

    private static void spawnAuraParticles(ClientLevel level, LocalPlayer player, AuraColor auraColor) {
        // A null colour gets the same single five-particle cloud as the default branch.
        if (auraColor == null) {
            spawnParticleCloud(level, player, ParticleTypes.f_123777_, 5, 0.004D);
            return;
        }

        // WHITE, BLUE and GRAY each layer a main cloud with a smaller two-particle accent cloud;
        // every other colour gets one five-particle cloud.
        switch (auraColor) {
            case WHITE -> {
                spawnParticleCloud(level, player, ParticleTypes.f_123810_, 5, 0.012D);
                spawnParticleCloud(level, player, ParticleTypes.f_123796_, 2, 0.004D);
            }
            case BLUE -> {
                spawnParticleCloud(level, player, ParticleTypes.f_123745_, 5, 0.010D);
                spawnParticleCloud(level, player, ParticleTypes.f_123809_, 2, 0.050D);
            }
            case GRAY -> {
                spawnParticleCloud(level, player, ParticleTypes.f_123783_, 6, 0.006D);
                spawnParticleCloud(level, player, ParticleTypes.f_123777_, 2, 0.003D);
            }
            default -> spawnParticleCloud(level, player, ParticleTypes.f_123777_, 5, 0.004D);
        }
    }

    /**
     * Each particle starts at a random point in a box derived from the player's bounding box with
     * margins 0.25, 0.05 and 0.25. Its horizontal velocity is centred on zero, and its vertical
     * velocity is speed plus a random multiple of speed.
     */
    private static void spawnParticleCloud(ClientLevel level, LocalPlayer player, ParticleOptions particle, int count,
                                           double speed) {
        RandomSource random = level.f_46441_;
        AABB box = player.m_20191_().m_82377_(0.25D, 0.05D, 0.25D);

        for (int i = 0; i < count; i++) {
            double x = box.f_82288_ + random.m_188500_() * box.m_82362_();
            double y = box.f_82289_ + random.m_188500_() * box.m_82376_();
            double z = box.f_82290_ + random.m_188500_() * box.m_82385_();
            // Example with speed 0.010: random draws of 0.75 give vx 0.0025 and vy 0.010 + 0.0075
            // = 0.0175.
            double vx = (random.m_188500_() - 0.5D) * speed;
            double vy = speed + random.m_188500_() * speed;
            double vz = (random.m_188500_() - 0.5D) * speed;
            level.m_7106_(particle, x, y, z, vx, vy, vz);
        }
    }
}
