/*
 * Registers one creative tab for the mod, titled from the itemGroup.xianxia_cultivation key and
 * built with a qi unlocking pill stack that is supplied lazily. Its contents are read from
 * ModItems.ITEMS when the tab fills, so an item added there shows up with no change here.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.XianxiaCultivation;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, XianxiaCultivation.MOD_ID);

    /**
     * Lists every mod item in registration order.
     */
    public static final RegistryObject<CreativeModeTab> XIANXIA_TAB = CREATIVE_TABS.register("xianxia_cultivation",
            () -> CreativeModeTab.m_257815_()
                    .m_257941_(Component.m_237115_("itemGroup.xianxia_cultivation"))
                    .m_257737_(() -> new ItemStack(ModItems.QI_UNLOCKING_PILL.get()))
                    .m_257501_((parameters, output) -> ModItems.ITEMS.getEntries().forEach(item -> output.m_246326_(item.get())))
                    .m_257652_());

    private ModCreativeTabs() {
    }

    /**
     * Must be given the event bus for the tab to be registered at all.
     */
    public static void register(IEventBus bus) {
        CREATIVE_TABS.register(bus);
    }
}
