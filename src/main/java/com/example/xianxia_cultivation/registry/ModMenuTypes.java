/*
 * Registers the alchemy cauldron's menu type through Forge's extended factory. That factory passes
 * the extra buffer written when the screen is opened into the AlchemyCauldronMenu constructor.
 * register attaches the deferred register to the mod event bus, and that must happen before
 * ALCHEMY_CAULDRON.get() is used.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.XianxiaCultivation;
import com.example.xianxia_cultivation.content.AlchemyCauldronMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, XianxiaCultivation.MOD_ID);

    /**
     * The client builds its menu from the cauldron position that the server writes when it opens
     * the screen.
     */
    public static final RegistryObject<MenuType<AlchemyCauldronMenu>> ALCHEMY_CAULDRON = MENUS.register("alchemy_cauldron",
            () -> IForgeMenuType.create(AlchemyCauldronMenu::new));

    private ModMenuTypes() {
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
