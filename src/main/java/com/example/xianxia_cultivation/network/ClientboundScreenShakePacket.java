/*
 * Asks the client to shake the camera for a number of ticks at a given strength. encode writes the
 * int duration and then the float magnitude, and decode reads them back in that same order, so
 * reordering either side breaks the stream.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Shakes the receiving player's camera.
 */
public record ClientboundScreenShakePacket(int durationTicks, float magnitude) {
    public static void encode(ClientboundScreenShakePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.durationTicks);
        buf.writeFloat(msg.magnitude);
    }

    public static ClientboundScreenShakePacket decode(FriendlyByteBuf buf) {
        return new ClientboundScreenShakePacket(buf.m_130242_(), buf.readFloat());
    }

    public static void handle(ClientboundScreenShakePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Both values are passed by position, so the Class array order, int then float, must match
        // the handler method's parameters.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketReflection.call(
                "com.example.xianxia_cultivation.client.ClientPacketHandlers", "startSuppressionShake", new Class<?>[]{int.class, float.class}, msg.durationTicks, msg.magnitude)));
        context.setPacketHandled(true);
    }
}
