/*
 * Serves one CultivationData per holder through the CULTIVATION capability, and persists it by
 * passing NBT straight to and from that data.
 */
package com.example.xianxia_cultivation.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attached to every player. It owns the only CultivationData instance and saves it with the
 * player.
 */
public class CultivationProvider implements ICapabilitySerializable<CompoundTag> {
    /**
     * Identity key compared in getCapability; CapabilityManager resolves it from the token's
     * generic type.
     */
    public static final Capability<ICultivationData> CULTIVATION = CapabilityManager.get(new CapabilityToken<>() {});

    private final CultivationData data = new CultivationData();
    /**
     * Every lookup of CULTIVATION receives this same optional, so all callers share the one data
     * instance.
     */
    private final LazyOptional<ICultivationData> optional = LazyOptional.of(() -> data);

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Any other capability gets an empty optional, whatever the side, including a null side.
        return cap == CULTIVATION ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        data.deserializeNBT(tag);
    }
}
