/*
 * Empty client request for its sect view. On the game thread the server looks up the sender's sect
 * and replies with sendSectData when one is found, or with sendEmptySectData when none is, so each
 * request from a known sender gets exactly one reply.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.sect.SectManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client asks for the view of its sect; no sect gives the empty view.
 */
public record ServerboundRequestSectDataPacket() {
    public static void encode(ServerboundRequestSectDataPacket msg, FriendlyByteBuf buf) {
    }

    public static ServerboundRequestSectDataPacket decode(FriendlyByteBuf buf) {
        return new ServerboundRequestSectDataPacket();
    }

    public static void handle(ServerboundRequestSectDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            SectManager.getPlayerSect(player).ifPresentOrElse(
                    sect -> ModNetwork.sendSectData(player, sect),
                    () -> ModNetwork.sendEmptySectData(player));
        });
        context.setPacketHandled(true);
    }
}
