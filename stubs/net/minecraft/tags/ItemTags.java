// Stand-in for Minecraft's ItemTags: the tag constants this mod uses, with vanilla-like ids.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private static final ResourceKey<Registry<Item>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("item"));
    public static final TagKey<Item> f_13180_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("saplings"));
}
