package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.sect.SectManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client buys a sect perk from the sect's vault. Only a rank that can manage perks may do so.
 */
public record ServerboundUnlockSectPerkPacket(Perk perk) {
    public enum Perk { QI_REGEN, DEFENSE }

    public static void encode(ServerboundUnlockSectPerkPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.perk);
    }

    public static ServerboundUnlockSectPerkPacket decode(FriendlyByteBuf buf) {
        return new ServerboundUnlockSectPerkPacket(buf.m_130066_(Perk.class));
    }

    public static void handle(ServerboundUnlockSectPerkPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            SectManager.getPlayerSect(player).ifPresent(sect -> {
                if (!sect.getRank(player.m_20148_()).canManagePerks()) return;
                // Each unlock spends the vault itself and refuses an owned perk or a short vault.
                boolean unlocked = switch (msg.perk) {
                    case QI_REGEN -> sect.unlockQiRegenBuff();
                    case DEFENSE -> sect.unlockDefenseBuff();
                };
                if (!unlocked) return;
                SectManager.get(player.m_284548_()).m_77762_();
                ModNetwork.sendSectData(player, sect);
            });
        });
        context.setPacketHandled(true);
    }
}
