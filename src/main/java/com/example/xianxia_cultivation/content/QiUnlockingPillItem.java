/*
 * Consumable item that starts a Mortal player's breakthrough once a server player finishes eating
 * it. It sets the player's cultivation meditation timer to 100 ticks and pins their position
 * through the shared event handler. It also applies two 100-tick effects, plays a sound and draws
 * a white aura, then pushes the changed cultivation data to the player and to those tracking them.
 * Use lasts 48 ticks with the eating animation.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.common.AuraEffects;
import com.example.xianxia_cultivation.common.CommonForgeEvents;
import com.example.xianxia_cultivation.network.ModNetwork;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class QiUnlockingPillItem extends Item {
    /**
     * Used as both the meditation timer and the duration of both effects, so they run out
     * together.
     */
    private static final int BREAKTHROUGH_TICKS = 100;

    public QiUnlockingPillItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        return ItemUtils.m_150959_(pLevel, pPlayer, pUsedHand);
    }

    @Override
    public ItemStack m_5922_(ItemStack pStack, Level pLevel, LivingEntity pLivingEntity) {
        // Only the server changes anything; on the client the stack comes back unchanged.
        if (pLivingEntity instanceof ServerPlayer player) {
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                // A player who is already past Mortal, or is mid-breakthrough, gets no effect and
                // keeps the pill, because the stack is returned without being shrunk.
                if (data.getRealm() != CultivationRealm.MORTAL || data.getMeditationTicks() > 0) {
                    return;
                }

                player.m_36246_(Stats.f_12982_.m_12902_(this));
                // Players whose abilities allow instant building keep the pill.
                if (!player.m_150110_().f_35937_) {
                    pStack.m_41774_(1);
                }

                // Set before the sync at the end so the sent data already carries the running
                // timer.
                data.setMeditationTicks(BREAKTHROUGH_TICKS);
                CommonForgeEvents.lockBreakthroughPosition(player);
                // Amplifiers 255 and 128, with ambient and particles off but the icon shown.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, BREAKTHROUGH_TICKS, 255, false, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, BREAKTHROUGH_TICKS, 128, false, false, true));
                // A null player argument lets every nearby listener hear the sound, the user
                // included.
                pLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85F, 1.2F);
                if (pLevel instanceof ServerLevel serverLevel) {
                    AuraEffects.spawnWhiteAura(serverLevel, player, 80);
                }
                ModNetwork.syncToTrackingAndSelf(player);
            });
        }

        return pStack;
    }

    @Override
    public int m_8105_(ItemStack pStack) {
        return 48;
    }

    @Override
    public UseAnim m_6164_(ItemStack pStack) {
        return UseAnim.EAT;
    }
}
