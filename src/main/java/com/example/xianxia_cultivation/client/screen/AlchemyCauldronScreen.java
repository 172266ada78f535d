package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.content.AlchemyCauldronMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The cauldron screen in its plainest form: a flat panel, a dark square under every slot, and a
 * progress arrow between the three inputs and the output, with the progress as text.
 */
public class AlchemyCauldronScreen extends AbstractContainerScreen<AlchemyCauldronMenu> {
    private static final int ARROW_X = 88;
    private static final int ARROW_WIDTH = 30;

    public AlchemyCauldronScreen(AlchemyCauldronMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        AlchemyCauldronMenu menu = m_6700_();
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFFC6C6C6);
        for (Slot slot : menu.f_38839_) {
            graphics.m_280509_(x + slot.f_40219_ - 1, y + slot.f_40220_ - 1, x + slot.f_40219_ + 17, y + slot.f_40220_ + 17, 0xFF8B8B8B);
        }

        // 100 of 200 fills half the arrow; a zero maximum shows it empty.
        int filled = menu.getMaxProgress() > 0 ? ARROW_WIDTH * menu.getProgress() / menu.getMaxProgress() : 0;
        graphics.m_280509_(x + ARROW_X, y + 39, x + ARROW_X + ARROW_WIDTH, y + 47, 0xFF555555);
        graphics.m_280509_(x + ARROW_X, y + 39, x + ARROW_X + filled, y + 47, 0xFFE0A030);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
        graphics.m_280614_(f_96547_, Component.m_237110_("container.xianxia_cultivation.alchemy_cauldron.progress",
                m_6700_().getProgress(), m_6700_().getMaxProgress()), 8, 60, 0x404040, false);
    }
}
