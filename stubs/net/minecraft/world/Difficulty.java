// Stand-in for Minecraft's Difficulty: only what this mod calls, written from its calls.
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
