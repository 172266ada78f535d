/*
 * Drives the mod's client behaviour from Forge events. At the end of each tick it reads the mod's
 * keys, sends the matching requests through ModNetwork or opens a screen, then advances the
 * particle, advancement-effect and damage-number animations. The static gathering flag remembers
 * the last qi-gathering state, so a packet goes out only when that state changes. The nested
 * ModBusEvents registers the keys, two HUD layers, three entity renderers and the cauldron screen
 * during startup.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.XianxiaCultivation;
import com.example.xianxia_cultivation.client.damage.ClientDamageNumbers;
import com.example.xianxia_cultivation.client.effect.ClientAdvancementEffects;
import com.example.xianxia_cultivation.client.hud.CultivationHudOverlay;
import com.example.xianxia_cultivation.client.render.DemonicCultivatorRenderer;
import com.example.xianxia_cultivation.client.render.OrthodoxCultivatorRenderer;
import com.example.xianxia_cultivation.client.render.WanderingCultivatorRenderer;
import com.example.xianxia_cultivation.client.screen.AlchemyCauldronScreen;
import com.example.xianxia_cultivation.client.screen.CultivationMenuScreen;
import com.example.xianxia_cultivation.client.screen.QuestScreen;
import com.example.xianxia_cultivation.client.screen.SectScreen;
import com.example.xianxia_cultivation.client.screen.SkillMenuScreen;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModEntities;
import com.example.xianxia_cultivation.registry.ModMenuTypes;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The client wiring on the Forge bus: key actions, the client-side ticks, the camera shake and the
 * conceal scroll. Registration runs on the mod bus in ModBusEvents below.
 */
@Mod.EventBusSubscriber(modid = XianxiaCultivation.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEvents {
    /**
     * Gathering state from the previous tick, compared so the toggle is sent only on change.
     */
    private static boolean gathering;

    private ClientEvents() {
    }

    /**
     * Keys act only in game (a player and no screen), as Minecraft handles them; clicks made
     * meanwhile are dropped. Gathering stops once the key is up or a screen opens; aura
     * suppression is sent each tick while its key is held.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases; acting only on END handles each key once
        // per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        boolean inGame = minecraft.f_91074_ != null && minecraft.f_91080_ == null;

        boolean gather = inGame && ClientKeyMappings.isGatherQiDown();
        // Example: holding the key from tick 5 to tick 8 sends true at tick 5 and false at tick 9,
        // nothing in between; opening a screen also drops gather to false and sends it.
        if (gather != gathering) {
            gathering = gather;
            if (minecraft.f_91074_ != null) {
                ModNetwork.sendQiGathering(gather);
            }
        }
        // clicked runs before the inGame test, so clicks queued while a screen is open are
        // consumed here instead of acting once the screen closes.
        if (clicked(ClientKeyMappings.BREAKTHROUGH) && inGame) {
            ModNetwork.sendBreakthroughRequest();
        }
        // At most one screen opens per tick; after the first matching branch, the later keys keep
        // their clicks until the drain loop below.
        if (clicked(ClientKeyMappings.CULTIVATION_MENU) && inGame) {
            minecraft.m_91152_(new CultivationMenuScreen());
        } else if (clicked(ClientKeyMappings.SKILLS_MENU) && inGame) {
            minecraft.m_91152_(new SkillMenuScreen());
        } else if (clicked(ClientKeyMappings.OPEN_QUESTS) && inGame) {
            minecraft.m_91152_(new QuestScreen());
        } else if (clicked(ClientKeyMappings.SECT_MENU) && inGame) {
            minecraft.m_91152_(new SectScreen());
        }
        // Inspection needs an entity under the crosshair; the id sent is taken from that hit.
        if (clicked(ClientKeyMappings.QI_SENSE) && inGame && minecraft.f_91077_ instanceof EntityHitResult hit) {
            ModNetwork.inspectEntity(hit.m_82443_().m_19879_());
        }
        // A tap counts through the click and a hold through the down state, so holding sends one
        // action every tick.
        if ((clicked(ClientKeyMappings.AURA_SUPPRESSION) || ClientKeyMappings.AURA_SUPPRESSION.m_90857_()) && inGame) {
            ModNetwork.sendSuppressionAction();
        }
        // Drains every key, including those skipped by the else-if chain, so no click carries over
        // to a later tick.
        for (KeyMapping mapping : ClientKeyMappings.all()) {
            clicked(mapping);
        }

        // These animation ticks run on every END tick, whether or not a screen is open.
        ClientAuraParticles.tick(minecraft);
        ClientQiFistParticles.tick(minecraft);
        ClientAdvancementEffects.tick();
        ClientDamageNumbers.tick();
    }

    /**
     * Takes every queued click of the key, so each key press acts at most once a tick.
     */
    private static boolean clicked(KeyMapping mapping) {
        // Example: two presses queued in one tick make this return true once; the second press is
        // swallowed.
        boolean any = false;
        while (mapping.m_90859_()) {
            any = true;
        }
        return any;
    }

    /**
     * Forge fires this only in game and for a non-zero step. While the conceal key is held, each
     * step moves the shown stage and the hotbar does not scroll.
     */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (ClientKeyMappings.CONCEAL_POWER.m_90857_()) {
            // Only the direction is sent: any positive delta gives 1 and any negative delta gives
            // -1, whatever its size.
            ModNetwork.sendPowerConcealmentScroll(event.getScrollDelta() > 0.0D ? 1 : -1);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        ClientAdvancementEffects.applyCameraShake(event);
    }

    @Mod.EventBusSubscriber(modid = XianxiaCultivation.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBusEvents {
        private ModBusEvents() {
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // Registers the same list that onClientTick drains, so a key added to all() gets both.
            for (KeyMapping mapping : ClientKeyMappings.all()) {
                event.register(mapping);
            }
        }

        @SubscribeEvent
        public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
            event.registerAboveAll("cultivation_hud", CultivationHudOverlay::render);
            // The lambda adapts the overlay signature, dropping the gui and the partial tick and
            // fetching the client's font at draw time.
            event.registerAboveAll("damage_numbers",
                    (gui, graphics, partialTick, width, height) -> ClientDamageNumbers.render(graphics, Minecraft.m_91087_().f_91062_, width, height));
        }

        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.WANDERING_CULTIVATOR.get(), WanderingCultivatorRenderer::new);
            event.registerEntityRenderer(ModEntities.ORTHODOX_CULTIVATOR.get(), OrthodoxCultivatorRenderer::new);
            event.registerEntityRenderer(ModEntities.DEMONIC_CULTIVATOR.get(), DemonicCultivatorRenderer::new);
        }

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // enqueueWork defers the screen binding to the main thread, because setup events run
            // in parallel.
            event.enqueueWork(() -> MenuScreens.m_96206_(ModMenuTypes.ALCHEMY_CAULDRON.get(), AlchemyCauldronScreen::new));
        }
    }
}
