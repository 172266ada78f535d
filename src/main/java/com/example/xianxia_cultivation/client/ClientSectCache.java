/*
 * Holds the latest sect data from the server as one static snapshot. apply replaces the whole
 * record from a ClientboundSectDataPacket, and local returns the current one. Until the first
 * packet arrives, local returns EMPTY, whose blank name makes hasSect false.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.network.ClientboundSectDataPacket;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.List;
import java.util.UUID;

public final class ClientSectCache {
    private static SectSnapshot local = SectSnapshot.EMPTY;

    private ClientSectCache() {
    }

    public static void apply(ClientboundSectDataPacket packet) {
        // The snapshot is rebuilt whole rather than patched, so a reader holding an earlier
        // snapshot keeps a consistent set of values.
        local = new SectSnapshot(
                packet.sectName(),
                packet.level(),
                packet.sectQiVault(),
                packet.qiRegenBuff(),
                packet.defenseBuff(),
                packet.members()
        );
    }

    public static SectSnapshot local() {
        return local;
    }

    public record SectSnapshot(
            String sectName,
            int level,
            double sectQiVault,
            boolean qiRegenBuff,
            boolean defenseBuff,
            List<MemberEntry> members
    ) {
        public static final SectSnapshot EMPTY = new SectSnapshot("", 0, 0.0D, false, false, List.of());

        public boolean hasSect() {
            // A name made only of whitespace also counts as having no sect.
            return !sectName.isBlank();
        }
    }

    public record MemberEntry(UUID uuid, String name, SectRank rank, boolean online) {
    }
}
