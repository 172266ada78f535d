/*
 * Registers the mod's items under the mod id: plain herb items, scroll and pill items built from
 * their own classes, and a block item for the cauldron. Each supplier runs only during the item
 * registry event, so a supplier may look up other registered objects at that point. ITEMS is
 * public, unlike the other registers, so other code can reach the same deferred register.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.XianxiaCultivation;
import com.example.xianxia_cultivation.content.CultivationPillItem;
import com.example.xianxia_cultivation.content.QiFistScrollItem;
import com.example.xianxia_cultivation.content.QiUnlockingPillItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, XianxiaCultivation.MOD_ID);

    public static final RegistryObject<Item> QI_UNLOCKING_PILL = ITEMS.register("qi_unlocking_pill",
            () -> new QiUnlockingPillItem(new Item.Properties()));
    /**
     * The supplier resolves ModBlocks.ALCHEMY_CAULDRON only when items are built. That block must
     * therefore be registered on the same mod bus, because RegistryObject.get() throws if the
     * entry is not present yet. Forge registers blocks before items, which makes this ordering
     * work.
     */
    public static final RegistryObject<Item> ALCHEMY_CAULDRON = ITEMS.register("alchemy_cauldron",
            () -> new BlockItem(ModBlocks.ALCHEMY_CAULDRON.get(), new Item.Properties()));
    public static final RegistryObject<Item> SPIRIT_HERB_TIER_1 = ITEMS.register("spirit_herb_tier_1",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SPIRIT_HERB_TIER_2 = ITEMS.register("spirit_herb_tier_2",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SPIRIT_HERB_TIER_3 = ITEMS.register("spirit_herb_tier_3",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> QI_FIST_SCROLL = ITEMS.register("qi_fist_scroll",
            () -> new QiFistScrollItem(new Item.Properties()));
    // The three grade-one pills the alchemy cauldron refines.
    public static final RegistryObject<Item> PURE_CONDENSATION_PILL = ITEMS.register("pure_condensation_pill",
            () -> new CultivationPillItem(CultivationPillItem.PillType.PURE_CONDENSATION, new Item.Properties()));
    /**
     * The three pills share one item class and differ only in the PillType constant passed in. A
     * new pill therefore needs its own PillType value as well as its own registry id here.
     */
    public static final RegistryObject<Item> BOILING_BLOOD_PILL = ITEMS.register("boiling_blood_pill",
            () -> new CultivationPillItem(CultivationPillItem.PillType.BOILING_BLOOD, new Item.Properties()));
    public static final RegistryObject<Item> SPIRITUAL_ECHO_PILL = ITEMS.register("spiritual_echo_pill",
            () -> new CultivationPillItem(CultivationPillItem.PillType.SPIRITUAL_ECHO, new Item.Properties()));

    private ModItems() {
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
