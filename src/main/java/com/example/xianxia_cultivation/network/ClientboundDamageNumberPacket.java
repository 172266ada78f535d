/*
 * Sends one damage amount, hit position and critical flag to the client. There it is handed by
 * reflection to ClientPacketHandlers.addDamageNumber on the main thread.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A damage number to show at a point in the world.
 */
public record ClientboundDamageNumberPacket(float amount, double x, double y, double z, boolean critical) {
    /**
     * Writes a float, three doubles and a boolean; decode reads them in that same order, so the
     * two must change together.
     */
    public static void encode(ClientboundDamageNumberPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.amount);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeBoolean(msg.critical);
    }

    public static ClientboundDamageNumberPacket decode(FriendlyByteBuf buf) {
        return new ClientboundDamageNumberPacket(buf.readFloat(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean());
    }

    public static void handle(ClientboundDamageNumberPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The class name is a plain string, so this common class compiles and loads without client
        // code.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketReflection.call(
                "com.example.xianxia_cultivation.client.ClientPacketHandlers", "addDamageNumber", new Class<?>[]{ClientboundDamageNumberPacket.class}, msg)));
        context.setPacketHandled(true);
    }
}
