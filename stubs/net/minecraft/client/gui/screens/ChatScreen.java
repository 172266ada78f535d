// Stand-in for Minecraft's ChatScreen: only its type is used by this mod.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.m_237119_());
    }
}
