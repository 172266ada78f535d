// Stand-in for Minecraft's MenuScreens: menu type -> screen constructor; opens the screen when the server opens a menu.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();
    private static AbstractContainerMenu serverMenu, clientMenu;

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    /** NetworkHooks.clientOpener: builds the client menu from the server menu's type and opens its screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void open(AbstractContainerMenu menu, Component title, FriendlyByteBuf buf) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        Inventory inventory = minecraft.f_91074_.m_150109_();
        serverMenu = menu;
        clientMenu = menu.m_6772_().create(menu.f_38840_, inventory, buf);
        minecraft.f_91074_.f_36096_ = clientMenu;
        syncData();
        ScreenConstructor constructor = SCREENS.get(menu.m_6772_());
        if (constructor != null) minecraft.m_91152_(constructor.create(clientMenu, inventory, title));
    }


    /** Stands in for the server sending the open menu's data slots to the client (each client tick). */
    public static void syncData() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (clientMenu == null || minecraft.f_91074_ == null || minecraft.f_91074_.f_36096_ != clientMenu) return;
        List<ContainerData> from = serverMenu.dataSlots(), to = clientMenu.dataSlots();
        for (int i = 0; i < Math.min(from.size(), to.size()); i++) {
            for (int j = 0; j < Math.min(from.get(i).m_6499_(), to.get(i).m_6499_()); j++) to.get(i).m_8050_(j, from.get(i).m_6413_(j));
        }
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
