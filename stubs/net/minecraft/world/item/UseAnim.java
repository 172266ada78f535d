// Stand-in for Minecraft's UseAnim: only what this mod calls, written from its calls.
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT }
