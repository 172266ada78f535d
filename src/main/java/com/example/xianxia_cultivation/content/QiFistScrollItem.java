/*
 * A scroll that teaches the Qi Fist technique once. On server use it reads the player's
 * cultivation capability. If the technique is not yet known, it sets level 1, zero XP and
 * inactive, consumes the scroll unless the player is in creative mode, messages the player and
 * syncs the data.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.network.ModNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class QiFistScrollItem extends Item {
    public QiFistScrollItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns success at once without touching any data; the server decides what
        // happens.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // When the capability is absent, orElse(false) turns the use into a failure, the same as
        // the already-learned case.
        boolean learned = serverPlayer.getCapability(CultivationProvider.CULTIVATION).map(data -> {
            if (data.hasQiFist()) {
                // An already-learned player gets an action-bar notice, and the scroll is not
                // consumed.
                serverPlayer.m_5661_(Component.m_237115_("message.xianxia_cultivation.qi_fist_already_learned"), true);
                return false;
            }

            data.setHasQiFist(true);
            data.setQiFistLevel(1);
            data.setQiFistXp(0);
            data.setQiFistActive(false);
            if (!serverPlayer.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            serverPlayer.m_213846_(Component.m_237115_("message.xianxia_cultivation.qi_fist_learned"));
            ModNetwork.syncToTrackingAndSelf(serverPlayer);
            return true;
        }).orElse(false);

        return learned ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
    }
}
