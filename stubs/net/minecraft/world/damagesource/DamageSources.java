// Stand-in for Minecraft's DamageSources: the damage-source factory of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Makes sources from fixed keys with no registry; attacks set the attacker as both direct and
 * causing entity.
 */
public class DamageSources {
    public DamageSource m_269548_() { return new DamageSource(DamageTypes.LIGHTNING_BOLT, null, null); }
    public DamageSource m_269075_(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource m_269264_() { return new DamageSource(DamageTypes.GENERIC, null, null); }
    public DamageSource m_269425_() { return new DamageSource(DamageTypes.FALL, null, null); }
}
