// Stand-in for Minecraft's GoalSelector: keeps the goals added; nothing runs them.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<Goal> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(goal);
    }

    /** Plain host: the goals in the order added. */
    public List<Goal> goals() { return List.copyOf(goals); }
}
