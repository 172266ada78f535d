// Stand-in for Minecraft's NearestAttackableTargetGoal: stores its target class and predicate (host getters); not run.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Class<T> targetType;
    @Nullable private final Predicate<LivingEntity> predicate;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int interval, boolean mustSee, boolean mustReach,
            @Nullable Predicate<LivingEntity> predicate) {
        this.targetType = targetType;
        this.predicate = predicate;
    }

    /** Plain host: the class of entities this goal targets. */
    public Class<T> targetType() { return targetType; }

    /** Plain host: the goal's predicate (accepts everything when none was given). */
    public Predicate<LivingEntity> predicate() { return predicate != null ? predicate : e -> true; }
}
