// Stand-in for Minecraft's InventoryScreen: the entity preview draws nothing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float lookX, float lookY, LivingEntity entity) {
    }
}
