/*
 * Shows a small centered dialog asking whether to accept a mission's trait reward, naming the
 * trait through a translation key built from traitId. Either button sends missionId and the yes/no
 * answer through ModNetwork.resolveMissionTraitReward, then switches back to the parent screen.
 * m_7379_ also returns to the parent, but sends nothing.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TraitRewardDecisionScreen extends Screen {
    private static final int WIDTH = 280;
    private static final int HEIGHT = 100;

    /**
     * Screen restored on every exit path, whether accept, decline or m_7379_.
     */
    private final Screen parent;
    /**
     * Appended to a fixed prefix to form the trait's translation key, so it must match an existing
     * key suffix.
     */
    private final String traitId;
    private final int missionId;

    public TraitRewardDecisionScreen(Screen parent, int missionId, String traitId) {
        super(Component.m_237115_("cultivation.menu.missions.trait_dialog.title"));
        this.parent = parent;
        this.missionId = missionId;
        this.traitId = traitId;
    }

    @Override
    protected void m_7856_() {
        // Centered box; the buttons use the same origin as render.
        int x = (this.f_96543_ - WIDTH) / 2;
        int y = (this.f_96544_ - HEIGHT) / 2;
        // Two 104-wide buttons, at x + 24 and at x + 280 - 128 = x + 152, each 24 from its side of
        // the box.
        this.m_142416_(Button.m_253074_(Component.m_237115_("cultivation.menu.missions.accept"),
                        button -> {
                            // The screen switches right after sending, without waiting for any
                            // reply.
                            ModNetwork.resolveMissionTraitReward(missionId, true);
                            this.f_96541_.m_91152_(parent);
                        })
                .m_252987_(x + 24, y + 66, 104, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("cultivation.menu.missions.decline"),
                        button -> {
                            ModNetwork.resolveMissionTraitReward(missionId, false);
                            this.f_96541_.m_91152_(parent);
                        })
                .m_252987_(x + WIDTH - 128, y + 66, 104, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int x = (this.f_96543_ - WIDTH) / 2;
        int y = (this.f_96544_ - HEIGHT) / 2;
        // A border color fill 2 pixels larger than the box, covered by the box fill, leaves a
        // 2-pixel frame.
        graphics.m_280509_(x - 2, y - 2, x + WIDTH + 2, y + HEIGHT + 2, 0xFF1E3C72);
        graphics.m_280509_(x, y, x + WIDTH, y + HEIGHT, 0xF20A1428);
        // The trait key is rebuilt on each render from traitId.
        Component trait = Component.m_237115_("mission.xianxia_cultivation.trait." + traitId);
        Component question = Component.m_237110_("cultivation.menu.missions.trait_dialog.question", trait);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, y + 14, 0xFFFFD447);
        graphics.m_280653_(this.f_96547_, question, this.f_96543_ / 2, y + 39, 0xFFFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without sending a decision, so closing this way leaves the reward
        // unresolved from this screen.
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
