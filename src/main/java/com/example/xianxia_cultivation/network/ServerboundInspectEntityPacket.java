package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.content.WanderingCultivator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client senses the entity it looks at: a cultivator shows its name, with realm and stage, for a
 * while; a player's data is sent to the sender alone.
 */
public record ServerboundInspectEntityPacket(int entityId) {
    /**
     * 64 blocks, squared.
     */
    private static final double MAX_DISTANCE_SQR = 64.0D * 64.0D;

    public static void encode(ServerboundInspectEntityPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
    }

    public static ServerboundInspectEntityPacket decode(FriendlyByteBuf buf) {
        return new ServerboundInspectEntityPacket(buf.m_130242_());
    }

    public static void handle(ServerboundInspectEntityPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            Entity entity = player.m_9236_().m_6815_(msg.entityId);
            if (entity == null || player.m_20280_(entity) > MAX_DISTANCE_SQR) return;
            if (entity instanceof WanderingCultivator cultivator) {
                // A cultivator's own name already carries its realm and stage.
                cultivator.showInspectionName(cultivator.m_7770_());
            } else if (entity instanceof ServerPlayer target) {
                ModNetwork.syncPlayerDataTo(target, player);
            }
        });
        context.setPacketHandled(true);
    }
}
