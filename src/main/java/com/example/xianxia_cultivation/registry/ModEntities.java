/*
 * Declares three monster entity types under the mod id, each built lazily from its constructor
 * reference during the entity-type registry event. register attaches the deferred register to the
 * mod event bus. The RegistryObject fields resolve only after that event has run, so anything that
 * spawns these types, such as the tests' spawn calls, must come after registration.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.XianxiaCultivation;
import com.example.xianxia_cultivation.content.DemonicCultivatorEntity;
import com.example.xianxia_cultivation.content.OrthodoxCultivatorEntity;
import com.example.xianxia_cultivation.content.WanderingCultivator;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All three cultivators are humanoid monsters of the same size.
 */
public final class ModEntities {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, XianxiaCultivation.MOD_ID);

    /**
     * The id passed to register and the string given to the builder's last call are the same text
     * in every entry; changing one without the other lets the two identifiers drift apart.
     */
    public static final RegistryObject<EntityType<WanderingCultivator>> WANDERING_CULTIVATOR = ENTITY_TYPES.register("wandering_cultivator",
            () -> EntityType.Builder.<WanderingCultivator>m_20704_(WanderingCultivator::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F).m_20712_("wandering_cultivator"));
    public static final RegistryObject<EntityType<OrthodoxCultivatorEntity>> ORTHODOX_CULTIVATOR = ENTITY_TYPES.register("orthodox_cultivator",
            () -> EntityType.Builder.<OrthodoxCultivatorEntity>m_20704_(OrthodoxCultivatorEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F).m_20712_("orthodox_cultivator"));
    public static final RegistryObject<EntityType<DemonicCultivatorEntity>> DEMONIC_CULTIVATOR = ENTITY_TYPES.register("demonic_cultivator",
            () -> EntityType.Builder.<DemonicCultivatorEntity>m_20704_(DemonicCultivatorEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F).m_20712_("demonic_cultivator"));

    private ModEntities() {
    }

    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }
}
