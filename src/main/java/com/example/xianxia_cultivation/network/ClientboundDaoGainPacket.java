/*
 * Sends a dao comprehension amount from server to client, where it goes to a client-side display
 * method. encode and decode move the single double in the same order, and handle defers the
 * display call to the game thread.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Dao comprehension the player just gained, for the HUD notice.
 */
public record ClientboundDaoGainPacket(double amount) {
    public static void encode(ClientboundDaoGainPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.amount);
    }

    public static ClientboundDaoGainPacket decode(FriendlyByteBuf buf) {
        return new ClientboundDaoGainPacket(buf.readDouble());
    }

    public static void handle(ClientboundDaoGainPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs only on the client; the handler is found by class and method name, so the Class
        // array must match that method's one double parameter.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketReflection.call(
                "com.example.xianxia_cultivation.client.ClientPacketHandlers", "showDaoGain", new Class<?>[]{double.class}, msg.amount)));
        context.setPacketHandled(true);
    }
}
