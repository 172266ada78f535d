/*
 * Registers the mod's single mob effect through a deferred register keyed by the mod id. register
 * must be given the mod event bus before QI_DEVIATION.get() is called, since the effect is only
 * built from QiDeviationEffect::new when that bus fires registration.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.XianxiaCultivation;
import com.example.xianxia_cultivation.content.QiDeviationEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    private static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, XianxiaCultivation.MOD_ID);

    public static final RegistryObject<MobEffect> QI_DEVIATION = MOB_EFFECTS.register("qi_deviation", QiDeviationEffect::new);

    private ModEffects() {
    }

    public static void register(IEventBus bus) {
        MOB_EFFECTS.register(bus);
    }
}
