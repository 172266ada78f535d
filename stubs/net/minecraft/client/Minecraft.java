// Stand-in for Minecraft's client Minecraft: only what this mod and the example host call, written from their calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkHooks;

public class Minecraft {
    /**
     * Every screen and overlay is given this fixed GUI size, while the real client takes the size
     * from its window.
     */
    public static final int WIDTH = 427, HEIGHT = 240;
    private static Minecraft instance;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public Screen f_91080_;
    public HitResult f_91077_;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    public final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();
    public GuiGraphics lastHud, lastScreen;
    public float cameraYaw, cameraPitch, cameraRoll;

    private Minecraft() {
        NetworkHooks.clientOpener = MenuScreens::open;
    }

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /**
     * This only swaps the screen and calls init, while Minecraft's setScreen puts the title or
     * death screen in place of null, which this stub does not do.
     */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91074_ != null) f_91074_.m_8119_();
        MenuScreens.syncData();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void renderFrame() {
        ViewportEvent.ComputeCameraAngles camera = new ViewportEvent.ComputeCameraAngles(0.0D,
                f_91074_ == null ? 0.0F : f_91074_.yRot, f_91074_ == null ? 0.0F : f_91074_.xRot, 0.0F);
        MinecraftForge.EVENT_BUS.post(camera);
        cameraYaw = camera.getYaw();
        cameraPitch = camera.getPitch();
        cameraRoll = camera.getRoll();
        lastHud = new GuiGraphics();
        ForgeGui gui = new ForgeGui();
        for (IGuiOverlay overlay : overlays.values()) overlay.render(gui, lastHud, 0.0F, WIDTH, HEIGHT);
        lastScreen = new GuiGraphics();
        if (f_91080_ != null) f_91080_.m_88315_(lastScreen, -1, -1, 0.0F);
    }

    /** In-game mouse wheel (no screen open); returns true when a listener cancelled it. */
    public boolean scroll(double delta) {
        return f_91080_ == null && MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta));
    }
}
