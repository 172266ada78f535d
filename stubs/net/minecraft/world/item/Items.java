// Stand-in for Minecraft's Items: only what this mod calls, written from its calls; each is registered under its vanilla id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item f_41852_ = reg("air", 64);
    /**
     * All armor here, leather included, is a plain Item or its dyeable subclass rather than
     * Minecraft's ArmorItem, so it has no slot or armor values.
     */
    public static final Item f_42407_ = leather("leather_helmet");
    public static final Item f_42408_ = leather("leather_chestplate");
    public static final Item f_42462_ = leather("leather_leggings");
    public static final Item f_42463_ = leather("leather_boots");
    public static final Item f_42354_ = reg("turtle_helmet", 1);
    public static final Item f_42464_ = reg("chainmail_helmet", 1);
    public static final Item f_42465_ = reg("chainmail_chestplate", 1);
    public static final Item f_42466_ = reg("chainmail_leggings", 1);
    public static final Item f_42467_ = reg("chainmail_boots", 1);
    public static final Item f_42468_ = reg("iron_helmet", 1);
    public static final Item f_42469_ = reg("iron_chestplate", 1);
    public static final Item f_42470_ = reg("iron_leggings", 1);
    public static final Item f_42471_ = reg("iron_boots", 1);
    public static final Item f_42472_ = reg("diamond_helmet", 1);
    public static final Item f_42473_ = reg("diamond_chestplate", 1);
    public static final Item f_42474_ = reg("diamond_leggings", 1);
    public static final Item f_42475_ = reg("diamond_boots", 1);
    public static final Item f_42476_ = reg("golden_helmet", 1);
    public static final Item f_42477_ = reg("golden_chestplate", 1);
    public static final Item f_42478_ = reg("golden_leggings", 1);
    public static final Item f_42479_ = reg("golden_boots", 1);
    public static final Item f_42480_ = reg("netherite_helmet", 1);
    public static final Item f_42481_ = reg("netherite_chestplate", 1);
    public static final Item f_42482_ = reg("netherite_leggings", 1);
    public static final Item f_42483_ = reg("netherite_boots", 1);
    public static final Item f_42416_ = reg("iron_ingot", 64);
    public static final Item f_42580_ = reg("cooked_beef", 64);
    /**
     * Potions are plain Items here, not Minecraft's PotionItem subclasses, so using them does
     * nothing special.
     */
    public static final Item f_42589_ = reg("potion", 1);
    public static final Item f_42736_ = reg("splash_potion", 1);
    public static final Item f_42739_ = reg("lingering_potion", 1);

    static {
        reg("golden_apple", 64);
        reg("enchanted_golden_apple", 64);
        reg("oak_sapling", 64).tags.add(ItemTags.f_13180_);
    }

    private static Item reg(String id, int maxStack) {
        return reg(id, new Item(new Item.Properties().m_41487_(maxStack)));
    }

    private static Item leather(String id) {
        return reg(id, new DyeableArmor(new Item.Properties().m_41487_(1)));
    }

    private static Item reg(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }

    private static final class DyeableArmor extends Item implements DyeableLeatherItem {
        DyeableArmor(Properties properties) { super(properties); }
    }
}
