// Stand-in for Minecraft's Goal: AI goals are constructed and stored, not run.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {}
