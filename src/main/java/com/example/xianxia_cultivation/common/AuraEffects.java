/*
 * Spawns particle auras around a player on a server level. Each spawner makes two m_8767_ calls: a
 * main burst that uses the caller's count, then a smaller second burst. spawnSelectedAura picks a
 * spawner from an AuraColor. The blue, white-energy and gray spawners take their center and
 * spreads from the player through the private helpers, while spawnWhiteAura uses fixed offsets and
 * spreads.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.AuraColor;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public final class AuraEffects {
    private AuraEffects() {}

    /**
     * Fixed offsets: y sits 0.85 above m_20186_(), and the second burst sits 0.15 higher with at
     * least 4 particles, so count 8 gives max(4, 2) = 4 and count 40 gives 10.
     */
    public static void spawnWhiteAura(ServerLevel level, Player player, int count) {
        double x = player.m_20185_();
        double y = player.m_20186_() + 0.85D;
        double z = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123796_, x, y, z, count, 0.75D, 0.65D, 0.75D, 0.02D);
        level.m_8767_(ParticleTypes.f_123810_, x, y + 0.15D, z, Math.max(4, count / 4), 0.55D, 0.50D, 0.55D, 0.01D);
    }

    public static void spawnBlueAura(ServerLevel level, Player player, int count) {
        double x = player.m_20185_();
        double y = auraCenterY(player);
        double z = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123745_, x, y, z, count, auraSpreadX(player), auraSpreadY(player), auraSpreadZ(player), 0.01D);
        level.m_8767_(ParticleTypes.f_123809_, x, y + 0.10D, z, Math.max(2, count / 3), auraSpreadX(player), auraSpreadY(player), auraSpreadZ(player), 0.08D);
    }


    /**
     * A null color falls back to GRAY. WHITE goes to spawnWhiteEnergyAura, not to the public
     * spawnWhiteAura, so the selected white aura scales with the player.
     */
    public static void spawnSelectedAura(ServerLevel level, Player player, AuraColor color, int count) {
        AuraColor safeColor = color == null ? AuraColor.GRAY : color;
        switch (safeColor) {
            case WHITE -> spawnWhiteEnergyAura(level, player, count);
            case BLUE -> spawnBlueAura(level, player, count);
            case GRAY -> spawnGrayAura(level, player, count);
        }
    }

    private static void spawnWhiteEnergyAura(ServerLevel level, Player player, int count) {
        double x = player.m_20185_();
        double y = auraCenterY(player);
        double z = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, count, auraSpreadX(player), auraSpreadY(player), auraSpreadZ(player), 0.012D);
        level.m_8767_(ParticleTypes.f_123796_, x, y + 0.05D, z, Math.max(2, count / 4), auraSpreadX(player) * 0.80D, auraSpreadY(player) * 0.65D, auraSpreadZ(player) * 0.80D, 0.006D);
    }

    private static void spawnGrayAura(ServerLevel level, Player player, int count) {
        double x = player.m_20185_();
        double y = auraCenterY(player);
        double z = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123783_, x, y, z, count, auraSpreadX(player), auraSpreadY(player), auraSpreadZ(player), 0.008D);
        // The gray second burst sits 0.10 below the center with a fifth of the count, floored at
        // 2, so count 5 still gives 2. Its spreads shrink to 0.70 and 0.55 of the main burst.
        level.m_8767_(ParticleTypes.f_123777_, x, y - 0.10D, z, Math.max(2, count / 5), auraSpreadX(player) * 0.70D, auraSpreadY(player) * 0.55D, auraSpreadZ(player) * 0.70D, 0.004D);
    }

    /**
     * The center is raised by 0.48 of m_20206_(), so a value of 2.0 puts it 0.96 above m_20186_().
     */
    private static double auraCenterY(Player player) {
        return player.m_20186_() + player.m_20206_() * 0.48D;
    }

    /**
     * The spreads scale with the player but never fall below 0.35 here (0.55 for Y). For example,
     * m_20205_() of 0.3 gives 0.255, so 0.35 is used.
     */
    private static double auraSpreadX(Player player) {
        return Math.max(0.35D, player.m_20205_() * 0.85D);
    }

    private static double auraSpreadY(Player player) {
        return Math.max(0.55D, player.m_20206_() * 0.42D);
    }

    private static double auraSpreadZ(Player player) {
        return Math.max(0.35D, player.m_20205_() * 0.85D);
    }
}
