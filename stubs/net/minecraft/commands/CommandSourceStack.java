// Stand-in for Minecraft's CommandSourceStack: a player (or none) with a permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /**
     * Ignores broadcast, while Minecraft's also sends the message to operators when it is true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        if (player != null) player.show("feedback", message.get());
    }

    public void m_81352_(Component message) {
        if (player != null) player.show("failure", message);
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(Component.m_237115_("permissions.requires.player"));
        return player;
    }
}
