/*
 * Sets up the mod when Forge constructs it. The constructor takes the mod event bus and passes it
 * to each registry class in turn. It then calls the network setup and subscribes three private
 * handlers to that same bus. Those handlers run later, when Forge fires the matching events, and
 * register the cultivation data capability, the attribute sets for the three cultivator entity
 * types, and the ground spawn rules for those types.
 */
package com.example.xianxia_cultivation;

import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.content.DemonicCultivatorEntity;
import com.example.xianxia_cultivation.content.OrthodoxCultivatorEntity;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModBlockEntities;
import com.example.xianxia_cultivation.registry.ModBlocks;
import com.example.xianxia_cultivation.registry.ModCreativeTabs;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.registry.ModEntities;
import com.example.xianxia_cultivation.registry.ModItems;
import com.example.xianxia_cultivation.registry.ModMenuTypes;

import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(XianxiaCultivation.MOD_ID)
public class XianxiaCultivation {
    public static final String MOD_ID = "xianxia_cultivation";

    public XianxiaCultivation() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModEffects.register(modBus);
        ModEntities.register(modBus);
        ModBlockEntities.register(modBus);
        ModMenuTypes.register(modBus);
        ModCreativeTabs.register(modBus);
        ModNetwork.register();

        // Forge picks the event type for each listener from its handler's parameter type, so each
        // handler runs only for its own event.
        modBus.addListener(this::registerCapabilities);
        modBus.addListener(this::registerEntityAttributes);
        modBus.addListener(this::registerSpawnPlacements);
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(ICultivationData.class);
    }

    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        // All three entity types get a fresh attribute set from
        // WanderingCultivator.createAttributes, so the orthodox and demonic cultivators share the
        // wandering cultivator's base stats; giving one its own stats means changing its line
        // here.
        event.put(ModEntities.WANDERING_CULTIVATOR.get(), WanderingCultivator.createAttributes().m_22265_());
        event.put(ModEntities.ORTHODOX_CULTIVATOR.get(), WanderingCultivator.createAttributes().m_22265_());
        event.put(ModEntities.DEMONIC_CULTIVATOR.get(), WanderingCultivator.createAttributes().m_22265_());
    }

    private void registerSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // REPLACE overrides any placement already registered for the type. Each type spawns on the
        // ground, measured against the highest motion-blocking block ignoring leaves, and only
        // where its own check method allows it.
        event.register(
                ModEntities.WANDERING_CULTIVATOR.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                WanderingCultivator::checkWanderingSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE
        );
        event.register(
                ModEntities.ORTHODOX_CULTIVATOR.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                OrthodoxCultivatorEntity::checkOrthodoxSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE
        );
        event.register(
                ModEntities.DEMONIC_CULTIVATOR.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                DemonicCultivatorEntity::checkDemonicSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE
        );
    }
}
