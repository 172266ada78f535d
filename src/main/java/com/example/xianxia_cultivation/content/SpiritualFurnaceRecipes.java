package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.registry.ModItems;

import java.util.List;

import net.minecraft.world.item.Item;

/**
 * Each herb tier refines into one grade-one pill: tier 1 the Pure Condensation pill, tier 2 the
 * Boiling Blood pill and tier 3 the Spiritual Echo pill, three herbs of that tier per pill. The
 * cauldron checks presence only, so with mixed herbs the first listed recipe wins.
 */
public final class SpiritualFurnaceRecipes {
    public record SpiritualFurnaceRecipe(Item first, Item second, Item third, Item result) {
    }

    private SpiritualFurnaceRecipes() {
    }

    /**
     * Built on each call, because the items exist only after registration.
     */
    public static List<SpiritualFurnaceRecipe> gradeOneRecipes() {
        Item tierOne = ModItems.SPIRIT_HERB_TIER_1.get();
        Item tierTwo = ModItems.SPIRIT_HERB_TIER_2.get();
        Item tierThree = ModItems.SPIRIT_HERB_TIER_3.get();
        return List.of(
                new SpiritualFurnaceRecipe(tierOne, tierOne, tierOne, ModItems.PURE_CONDENSATION_PILL.get()),
                new SpiritualFurnaceRecipe(tierTwo, tierTwo, tierTwo, ModItems.BOILING_BLOOD_PILL.get()),
                new SpiritualFurnaceRecipe(tierThree, tierThree, tierThree, ModItems.SPIRITUAL_ECHO_PILL.get()));
    }
}
