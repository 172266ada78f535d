// Stand-in for Minecraft's HumanoidArm: only what this mod calls, written from its calls.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
