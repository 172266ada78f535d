/*
 * Moves qi from the sender's own pool into the vault of the sect the server finds for them.
 * Nothing changes unless the player has the capability, a sect, a rank other than NONE and a
 * positive capped amount. After the move the sect manager is called, and then the player's data
 * and the sect view are sent out.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.sect.SectManager;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client gives qi from its own pool to its sect's vault. The amount is capped at the qi held.
 */
public record ServerboundDonateSectQiPacket(int amount) {
    public static void encode(ServerboundDonateSectQiPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.amount);
    }

    public static ServerboundDonateSectQiPacket decode(FriendlyByteBuf buf) {
        return new ServerboundDonateSectQiPacket(buf.m_130242_());
    }

    public static void handle(ServerboundDonateSectQiPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> SectManager.getPlayerSect(player).ifPresent(sect -> {
                // Example: asking for 500 with 120 held donates 120; a zero or negative request
                // yields zero or less and is refused on the next line.
                int donated = Math.min(msg.amount, data.getQi());
                if (donated <= 0 || sect.getRank(player.m_20148_()) == SectRank.NONE) return;
                data.setQi(data.getQi() - donated);
                // Realm progress is kept equal to the remaining qi.
                data.setRealmProgress(data.getQi());
                sect.addQi(donated);
                SectManager.get(player.m_284548_()).m_77762_();
                // The player's qi changed, so their own data is synced before the updated sect
                // view goes to them.
                ModNetwork.syncToTrackingAndSelf(player);
                ModNetwork.sendSectData(player, sect);
            }));
        });
        context.setPacketHandled(true);
    }
}
