// Stand-in for Minecraft's DamageType: only a type argument for the damage keys and tags here.
package net.minecraft.world.damagesource;

public final class DamageType {
}
