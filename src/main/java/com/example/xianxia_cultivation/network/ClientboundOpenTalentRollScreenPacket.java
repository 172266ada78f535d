/*
 * Signals the client to open the talent roll screen; the message carries no fields, so encode
 * writes nothing and decode just builds a new empty record.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the client to open the talent roll screen.
 */
public record ClientboundOpenTalentRollScreenPacket() {
    public static void encode(ClientboundOpenTalentRollScreenPacket msg, FriendlyByteBuf buf) {
    }

    public static ClientboundOpenTalentRollScreenPacket decode(FriendlyByteBuf buf) {
        return new ClientboundOpenTalentRollScreenPacket();
    }

    public static void handle(ClientboundOpenTalentRollScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Deferred to the game thread and run only on the client; the empty Class array names a
        // handler method that takes no arguments.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketReflection.call(
                "com.example.xianxia_cultivation.client.ClientPacketHandlers", "openTalentRollScreen", new Class<?>[]{})));
        context.setPacketHandled(true);
    }
}
