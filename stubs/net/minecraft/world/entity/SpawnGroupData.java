// Stand-in for Minecraft's SpawnGroupData: shared data of a spawn group (opaque here).
package net.minecraft.world.entity;

public interface SpawnGroupData {}
