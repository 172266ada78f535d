// Stand-in for Minecraft's EntityDataSerializer: a type marker for synched data.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
