/*
 * A hostile cultivator mob. checkDemonicSpawnRules decides where it may spawn: it first requires
 * the shared cultivator rule from WanderingCultivator, then branches on dimension, village
 * presence and terrain. m_8099_ registers movement goals and a prioritized target list covering
 * players, villagers, iron golems and other cultivators.
 */
package com.example.xianxia_cultivation.content;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biomes;

public class DemonicCultivatorEntity extends WanderingCultivator {
    /**
     * Gives an 8% chance per spawn attempt at a position inside a village.
     */
    private static final float VILLAGE_SPAWN_CHANCE = 0.08f;

    public DemonicCultivatorEntity(EntityType<? extends DemonicCultivatorEntity> entityType, Level level) {
        super(entityType, level);
    }

    public static boolean checkDemonicSpawnRules(
            EntityType<? extends DemonicCultivatorEntity> entityType,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        if (!hasValidCultivatorSpawn(level, pos)) {
            return false;
        }

        // In the Level.f_46429_ dimension, any position that passes the shared check is accepted;
        // every dimension other than Level.f_46428_ is refused on the next check.
        if (level.m_6018_().m_46472_() == Level.f_46429_) {
            return true;
        }

        if (level.m_6018_().m_46472_() != Level.f_46428_) {
            return false;
        }

        boolean insideVillage = level.m_6018_().m_215010_().m_220491_(pos, StructureTags.f_215889_).m_73603_();
        if (insideVillage) {
            // Village positions skip the terrain rules entirely. A random float below 0.08 passes:
            // a roll of 0.05 spawns, and 0.12 does not.
            return random.m_188501_() < VILLAGE_SPAWN_CHANCE;
        }

        // A position counts as a cave when it is below the level's sea level and has no view of
        // the sky.
        boolean inCave = pos.m_123342_() < level.m_5736_() && !level.m_6018_().m_45527_(pos);
        boolean inMountain = level.m_204166_(pos).m_203656_(BiomeTags.f_207606_);
        boolean inSwamp = level.m_204166_(pos).m_203565_(Biomes.f_48207_) || level.m_204166_(pos).m_203565_(Biomes.f_220595_);
        boolean inPlains = level.m_204166_(pos).m_203565_(Biomes.f_48202_) || level.m_204166_(pos).m_203565_(Biomes.f_48176_);

        // Plains only allow spawning at night
        return inCave
                || inMountain
                || inSwamp
                || (inPlains && !level.m_6018_().m_46461_());
    }

    @Override
    public int m_5792_() {
        return 6;
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence, so floating comes first and keeps the mob afloat while it
        // chases.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.10D, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.90D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));

        // Targets are tried in order: whoever hurt it, then players, villagers and iron golems.
        // After that comes any other WanderingCultivator except itself, which includes orthodox
        // and other demonic cultivators, and finally orthodox cultivators.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Villager.class, true));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<>(
                this,
                WanderingCultivator.class,
                10,
                true,
                false,
                target -> target != this
        ));
        this.f_21346_.m_25352_(6, new NearestAttackableTargetGoal<>(this, OrthodoxCultivatorEntity.class, true));
    }
}
