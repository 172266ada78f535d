/*
 * Keeps the server's sects in one saved-data object, keyed by a trimmed, at most 32-character,
 * lower-cased name so lookups ignore case and surrounding spaces. get fetches or creates it
 * through load and the no-argument constructor under DATA_NAME, getPlayerSect resolves a player's
 * current sect name through it, and createSect and putSect call m_77762_ after each change.
 * m_7176_ writes each sect's save output into a list that load reads back through putSect.
 */
package com.example.xianxia_cultivation.sect;

import com.example.xianxia_cultivation.capability.CultivationProvider;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class SectManager extends SavedData {
    private static final String DATA_NAME = "xianxia_cultivation_sects";

    public static final double QI_REGEN_BUFF_COST = 5000.0D;
    public static final double DEFENSE_BUFF_COST = 7500.0D;
    public static final double QI_REGEN_BUFF_MULTIPLIER = 1.1D;
    public static final double DEFENSE_BUFF_BONUS = 2.0D;

    private final Map<String, Sect> sects = new LinkedHashMap<>();

    public static SectManager get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(SectManager::load, SectManager::new, DATA_NAME);
    }

    /**
     * Empty when the player lacks the cultivation capability or the stored sect name is blank or
     * matches no sect.
     */
    public static Optional<Sect> getPlayerSect(ServerPlayer player) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> get(player.m_284548_()).getSect(data.getCurrentSect()))
                .orElse(Optional.empty());
    }

    public Collection<Sect> getSects() {
        return sects.values();
    }

    public Optional<Sect> getSect(String name) {
        if (name == null || name.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(sects.get(key(name)));
    }

    /**
     * Fails on a blank name or a taken key, e.g. "azure cloud" after "Azure Cloud"; the sect keeps
     * its trimmed casing and the owner joins as PATRIARCH.
     */
    public Optional<Sect> createSect(String name, ServerPlayer owner) {
        String trimmed = sanitizeName(name);
        if (trimmed.isBlank() || sects.containsKey(key(trimmed))) {
            return Optional.empty();
        }

        Sect sect = new Sect(trimmed);
        sect.setMember(owner.m_20148_(), SectRank.PATRIARCH);
        sects.put(key(trimmed), sect);
        m_77762_();
        return Optional.of(sect);
    }

    /**
     * A sect whose key already exists replaces the earlier one in its old position, so when load
     * meets two sects with one key the later wins.
     */
    public void putSect(Sect sect) {
        if (sect == null || sect.getSectName().isBlank()) {
            return;
        }
        sects.put(key(sect.getSectName()), sect);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        sects.values().forEach(sect -> list.add(sect.save()));
        tag.m_128365_("Sects", list);
        return tag;
    }

    public static SectManager load(CompoundTag tag) {
        SectManager manager = new SectManager();
        // 10 is the NBT compound tag type
        ListTag list = tag.m_128437_("Sects", 10);
        for (int i = 0; i < list.size(); i++) {
            Sect sect = Sect.load(list.m_128728_(i));
            manager.putSect(sect);
        }
        // freshly loaded data does not need to be saved again
        manager.m_77760_(false);
        return manager;
    }

    /**
     * Trims, cuts to 32 characters, then trims again, so a name whose 32nd character is a space
     * ends up 31 long.
     */
    public static String sanitizeName(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.length() > 32) {
            return trimmed.substring(0, 32).trim();
        }
        return trimmed;
    }

    private static String key(String name) {
        return sanitizeName(name).toLowerCase(Locale.ROOT);
    }
}
