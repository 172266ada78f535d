// Stand-in for Minecraft's Stats: the stat type this mod awards.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> f_12982_ = new StatType<>(new ResourceLocation("used"));
}
