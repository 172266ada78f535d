/*
 * A cultivator mob that spawns only by day, in the mountain-tagged biomes or two plains biomes. It
 * hunts demonic cultivators, hostile mobs that are not cultivators, and players who have just hurt
 * a protected entity. Target goals are tried by priority with retaliation first. The player goal's
 * predicate reads the player's last-hurt mob and its timestamp on each search.
 */
package com.example.xianxia_cultivation.content;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biomes;

public class OrthodoxCultivatorEntity extends WanderingCultivator {
    /**
     * 200 ticks, ten seconds after the player's last hit.
     */
    private static final long PLAYER_AGGRO_WINDOW_TICKS = 200L;

    public OrthodoxCultivatorEntity(EntityType<? extends OrthodoxCultivatorEntity> entityType, Level level) {
        super(entityType, level);
    }

    public static boolean checkOrthodoxSpawnRules(
            EntityType<? extends OrthodoxCultivatorEntity> entityType,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // Three conditions must all hold: the shared cultivator rule, daytime, and one of the
        // listed biomes. There is no dimension or village branch as in the demonic rules.
        return hasValidCultivatorSpawn(level, pos)
                && level.m_6018_().m_46461_()
                && (level.m_204166_(pos).m_203656_(BiomeTags.f_207606_)
                || level.m_204166_(pos).m_203565_(Biomes.f_48202_)
                || level.m_204166_(pos).m_203565_(Biomes.f_48176_));
    }

    @Override
    public int m_5792_() {
        return 6;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Uses slightly slower chase and stroll speeds and a shorter 8-block look range than the
        // demonic cultivator.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.05D, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.85D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, DemonicCultivatorEntity.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                this,
                Monster.class,
                10,
                true,
                false,
                OrthodoxCultivatorEntity::isStandardHostile
        ));
        // Players are picked only while the predicate holds, so an idle player is never targeted
        // by this goal.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                10,
                true,
                false,
                target -> target instanceof Player player && recentlyAttackedProtectedEntity(player)
        ));
    }

    private static boolean isStandardHostile(Entity target) {
        // Cultivators are excluded here, so demonic ones are found only by the priority-2 goal,
        // and other orthodox cultivators are never picked by this one.
        return target instanceof Enemy && !(target instanceof WanderingCultivator);
    }

    // True if the player hit a protected entity within the aggro window
    private boolean recentlyAttackedProtectedEntity(Player player) {
        Entity lastHurtMob = player.m_21214_();
        // A null last-hurt mob fails the instanceof checks, so the result is false.
        if (!isProtectedEntity(lastHurtMob)) {
            return false;
        }
        // For example, tickCount 5000 with a last hit at 4850 gives an age of 150, and the player
        // is targeted; at tickCount 5201 the age is 351 and they are not. A negative age is
        // rejected.
        long age = player.f_19797_ - player.m_21215_();
        return age >= 0L && age <= PLAYER_AGGRO_WINDOW_TICKS;
    }

    private static boolean isProtectedEntity(Entity entity) {
        // WanderingCultivator includes demonic cultivators, so a player who has just hit a demonic
        // cultivator is also targeted.
        return entity instanceof Villager || entity instanceof IronGolem || entity instanceof AbstractHorse
                || entity instanceof WanderingCultivator;
    }
}
