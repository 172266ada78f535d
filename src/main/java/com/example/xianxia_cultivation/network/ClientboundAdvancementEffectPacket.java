/*
 * Carries a breakthrough effect kind and a world position to the client. The handler forwards it
 * by reflection to ClientPacketHandlers.addAdvancementEffect on the main thread.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A breakthrough effect to play where the player stood.
 */
public record ClientboundAdvancementEffectPacket(EffectType type, double x, double y, double z) {
    public enum EffectType { STAGE_UP, MAJOR_REALM_UP }

    public static void encode(ClientboundAdvancementEffectPacket msg, FriendlyByteBuf buf) {
        // Field order here must match decode exactly: type, then x, y, z.
        buf.m_130068_(msg.type);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static ClientboundAdvancementEffectPacket decode(FriendlyByteBuf buf) {
        return new ClientboundAdvancementEffectPacket(buf.m_130066_(EffectType.class), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(ClientboundAdvancementEffectPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs on the main thread and only on a physical client, so a dedicated server never loads
        // the client class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketReflection.call(
                "com.example.xianxia_cultivation.client.ClientPacketHandlers", "addAdvancementEffect", new Class<?>[]{ClientboundAdvancementEffectPacket.class}, msg)));
        // The packet is marked handled at once; the queued work runs later.
        context.setPacketHandled(true);
    }
}
