/*
 * Lets a client claim the reward of whatever main quest the server holds as current, so no quest
 * id is sent. On the game thread the handler reads the sender's cultivation capability, brings its
 * quest fields up to date and passes the current quest id to the quest manager.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.common.CultivationQuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client claims the reward of its current main quest.
 */
public record ServerboundClaimQuestRewardPacket() {
    public static void encode(ServerboundClaimQuestRewardPacket msg, FriendlyByteBuf buf) {
    }

    public static ServerboundClaimQuestRewardPacket decode(FriendlyByteBuf buf) {
        return new ServerboundClaimQuestRewardPacket();
    }

    public static void handle(ServerboundClaimQuestRewardPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // A player without the capability gets nothing and no reply.
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                // Brings the quest fields up to date before the current quest id is read.
                CultivationQuestManager.initialize(data);
                CultivationQuestManager.claimReward(player, data.getCurrentQuestId());
            });
        });
        context.setPacketHandled(true);
    }
}
