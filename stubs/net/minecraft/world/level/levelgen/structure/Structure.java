// Stand-in for Minecraft's Structure: only what this mod calls, written from its calls (a type argument only).
package net.minecraft.world.level.levelgen.structure;

public class Structure {}
