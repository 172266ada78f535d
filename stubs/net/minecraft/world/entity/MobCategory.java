// Stand-in for Minecraft's MobCategory: only what this mod and the stand-in use.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, MISC }
