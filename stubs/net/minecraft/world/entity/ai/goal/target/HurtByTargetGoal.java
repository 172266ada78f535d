// Stand-in for Minecraft's HurtByTargetGoal: stores its settings (host getters); not run.
package net.minecraft.world.entity.ai.goal.target;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    @Nullable private List<Class<?>> alertOthers;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignored) {
    }

    public HurtByTargetGoal m_26044_(Class<?>... notAlerted) {
        alertOthers = List.of(notAlerted);
        return this;
    }

    /** Plain host: classes given to m_26044_ (alert others), or null when it was not called. */
    @Nullable public List<Class<?>> alertOthers() { return alertOthers; }
}
