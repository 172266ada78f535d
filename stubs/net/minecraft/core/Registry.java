// Stand-in for Minecraft's Registry: a type marker for registry keys only.
package net.minecraft.core;

public interface Registry<T> {
}
