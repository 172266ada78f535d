// Stand-in for Minecraft's Heightmap: only what this mod calls, written from its calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
