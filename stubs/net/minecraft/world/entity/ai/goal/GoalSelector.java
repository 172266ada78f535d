// Stand-in for Minecraft's GoalSelector: keeps (priority, goal) pairs; nothing runs them.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<Goal> goals = new ArrayList<>();
    private final List<Integer> priorities = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(goal);
        priorities.add(priority);
    }

    /** Plain host: the goals in the order added. */
    public List<Goal> goals() { return List.copyOf(goals); }

    /** Plain host: the priority a goal was added with, or -1. */
    public int priorityOf(Goal goal) {
        int i = goals.indexOf(goal);
        return i < 0 ? -1 : priorities.get(i);
    }
}
