package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.sect.Sect;
import com.example.xianxia_cultivation.sect.SectManager;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client invites, promotes or kicks an online player by name. Only a rank that can manage members
 * may do so, and promote and kick reach only members ranked below the sender.
 */
public record ServerboundSectManagementPacket(Action action, String sectName, String targetPlayerName) {
    public enum Action { INVITE, PROMOTE, KICK }

    public static void encode(ServerboundSectManagementPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.m_130072_(msg.sectName, 32);
        buf.m_130072_(msg.targetPlayerName, 16);
    }

    public static ServerboundSectManagementPacket decode(FriendlyByteBuf buf) {
        return new ServerboundSectManagementPacket(buf.m_130066_(Action.class), buf.m_130136_(32), buf.m_130136_(16));
    }

    public static void handle(ServerboundSectManagementPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            SectManager manager = SectManager.get(player.m_284548_());
            Sect sect = SectManager.getPlayerSect(player).orElse(null);
            // The sect named in the packet must be the sender's own.
            if (sect == null || manager.getSect(msg.sectName).orElse(null) != sect) return;
            SectRank actorRank = sect.getRank(player.m_20148_());
            if (!actorRank.canManageMembers()) return;
            ServerPlayer target = player.m_20194_().m_6846_().m_11255_(msg.targetPlayerName);
            if (target == null) return;
            target.getCapability(CultivationProvider.CULTIVATION).ifPresent(targetData -> {
                if (apply(msg.action, actorRank, target, targetData, sect)) {
                    manager.m_77762_();
                    // The target's own data goes out first, then each side gets its sect view.
                    ModNetwork.syncToTrackingAndSelf(target);
                    if (msg.action == Action.KICK) ModNetwork.sendEmptySectData(target);
                    else ModNetwork.sendSectData(target, sect);
                    ModNetwork.sendSectData(player, sect);
                }
            });
        });
        context.setPacketHandled(true);
    }

    /**
     * Returns true when the sect and the target's data changed. Enum order follows authority, so
     * compareTo ranks two members.
     */
    private static boolean apply(Action action, SectRank actorRank, ServerPlayer target, ICultivationData targetData, Sect sect) {
        UUID id = target.m_20148_();
        SectRank targetRank = sect.getRank(id);
        if (action == Action.INVITE) {
            if (targetRank != SectRank.NONE || !targetData.getCurrentSect().isBlank()) return false;
            sect.setMember(id, SectRank.OUTER_DISCIPLE);
            targetData.setCurrentSect(sect.getSectName());
            targetData.setSectRank(SectRank.OUTER_DISCIPLE);
            return true;
        }
        if (targetRank == SectRank.NONE || targetRank.compareTo(actorRank) >= 0) return false;
        if (action == Action.PROMOTE) {
            SectRank promoted = targetRank.promoted();
            // A promotion stays below the sender's own rank.
            if (promoted == targetRank || promoted.compareTo(actorRank) >= 0) return false;
            sect.setMember(id, promoted);
            targetData.setSectRank(promoted);
            return true;
        }
        sect.removeMember(id);
        // A blank sect also clears the rank.
        targetData.setCurrentSect("");
        return true;
    }
}
