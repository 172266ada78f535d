// Stand-in for Minecraft's Stat: a (type, value) pair, equal by content so counts can be kept in a map.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
