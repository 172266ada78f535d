// Stand-in for Minecraft's Biome: only what this mod calls, written from its calls (a type argument only).
package net.minecraft.world.level.biome;

public class Biome {}
