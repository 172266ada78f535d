// Stand-in for Minecraft's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.server.ServerLifecycleHooks;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Plain: first takes the local server player's max health and speed, health and food, as the game's packets bring them. */
    @Override
    public void m_8119_() {
        ServerPlayer p = ServerLifecycleHooks.getCurrentServer().m_6846_().localPlayer();
        if (p != null) {
            m_21051_(Attributes.f_22276_).copyFrom(p.m_21051_(Attributes.f_22276_));
            m_21051_(Attributes.f_22279_).copyFrom(p.m_21051_(Attributes.f_22279_));
            m_21153_(p.m_21223_());
            m_36324_().foodLevel = p.m_36324_().foodLevel;
        }
        super.m_8119_();
    }
}
