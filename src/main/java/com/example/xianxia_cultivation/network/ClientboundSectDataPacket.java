/*
 * Carries a snapshot of a sect from server to client: its name, level, qi vault, two buff flags
 * and member list. encode and decode must write and read fields in the same order, and the member
 * list is sent as a count followed by that many entries. On receipt, the handler queues
 * client-side work that passes the packet to ClientSectCache.apply, named by string through
 * ClientPacketReflection.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.client.ClientSectCache;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundSectDataPacket(String sectName, int level, double sectQiVault, boolean qiRegenBuff,
                                        boolean defenseBuff, List<ClientSectCache.MemberEntry> members) {
    public static void encode(ClientboundSectDataPacket message, FriendlyByteBuf buf) {
        buf.m_130072_(message.sectName, 32); buf.m_130130_(message.level); buf.writeDouble(message.sectQiVault);
        buf.writeBoolean(message.qiRegenBuff); buf.writeBoolean(message.defenseBuff); buf.m_130130_(message.members.size());
        // Each member is written as uuid, name with bound 32, rank and online flag, and decode
        // reads them back in that same order.
        for (ClientSectCache.MemberEntry member : message.members) { buf.m_130077_(member.uuid()); buf.m_130072_(member.name(), 32); buf.m_130068_(member.rank()); buf.writeBoolean(member.online()); }
    }

    public static ClientboundSectDataPacket decode(FriendlyByteBuf buf) {
        String sectName = buf.m_130136_(32);
        int level = buf.m_130242_();
        double vault = buf.readDouble();
        boolean qiRegenBuff = buf.readBoolean();
        boolean defenseBuff = buf.readBoolean();
        // A count of 0 skips the loop and leaves the member list empty.
        int size = buf.m_130242_();
        List<ClientSectCache.MemberEntry> members = new ArrayList<>();
        for (int i = 0; i < size; i++) members.add(new ClientSectCache.MemberEntry(buf.m_130259_(), buf.m_130136_(32), buf.m_130066_(SectRank.class), buf.readBoolean()));
        return new ClientboundSectDataPacket(sectName, level, vault, qiRegenBuff, defenseBuff, members);
    }

    public static void handle(ClientboundSectDataPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketReflection.call(
                "com.example.xianxia_cultivation.client.ClientSectCache", "apply", new Class<?>[]{ClientboundSectDataPacket.class}, message)));
        // Marked handled at once, while the queued work runs afterwards.
        context.setPacketHandled(true);
    }
}
