/*
 * Asks the server to found a sect with a name the client chose. The handler creates it only for a
 * player not yet in a sect. It then makes that player the patriarch and pushes the new state back
 * to the clients.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.sect.Sect;
import com.example.xianxia_cultivation.sect.SectManager;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 客户端 → 服务端：请求创建宗门。 */
public record ServerboundCreateSectPacket(String sectName) {

    public static void encode(ServerboundCreateSectPacket msg, FriendlyByteBuf buf) {
        // The 32 limit here must match the one decode passes, or strings near the limit fail to
        // read.
        buf.m_130072_(msg.sectName, 32);
    }

    public static ServerboundCreateSectPacket decode(FriendlyByteBuf buf) {
        return new ServerboundCreateSectPacket(buf.m_130136_(32));
    }

    public static void handle(ServerboundCreateSectPacket msg,
                               Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                // 必须未加入宗门才能创建
                if (!data.getCurrentSect().isBlank()) return;
                SectManager manager = SectManager.get(player.m_284548_());
                // When createSect returns an empty Optional, the player's data stays unchanged and
                // no reply packet is sent.
                Optional<Sect> created = manager.createSect(msg.sectName, player);
                created.ifPresent(sect -> {
                    // Sect and rank are set before syncing, so the cultivation packet already
                    // carries them. After the change, m_77762_ is called on the manager. The full
                    // sect data then goes only to the creator.
                    data.setCurrentSect(sect.getSectName());
                    data.setSectRank(SectRank.PATRIARCH);
                    manager.m_77762_();
                    ModNetwork.syncToTrackingAndSelf(player);
                    ModNetwork.sendSectData(player, sect);
                });
            });
        });
        context.setPacketHandled(true);
    }
}
