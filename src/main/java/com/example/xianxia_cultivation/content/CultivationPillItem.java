/*
 * A consumable pill item whose behaviour is chosen by its PillType. m_7203_ starts an eating use
 * unless the item is on cooldown. After the 32-tick use, m_5922_ applies the type's effect on the
 * server, starts the type's cooldown and consumes one pill unless the player is in creative mode.
 * Two types change the player's cultivation capability data and then sync it to the player and to
 * those tracking them; the third heals and applies a mob effect.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class CultivationPillItem extends Item {
    /**
     * 20 ticks × 60 × 3 = 3600 ticks, which is three minutes of doubled Qi gain.
     */
    private static final int SPIRITUAL_ECHO_TICKS = 20 * 60 * 3;

    private final PillType type;

    public CultivationPillItem(PillType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A pill on cooldown fails at once, so no eating animation starts.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The cooldown is checked again when the use finishes, so a use ending while this item is
        // on cooldown applies nothing. Client-side and non-player users also get the stack back
        // untouched.
        if (entity instanceof ServerPlayer player && !player.m_36335_().m_41519_(this)) {
            player.m_36246_(Stats.f_12982_.m_12902_(this));
            applyEffect(player);
            // The cooldown is keyed by this Item object and lasts the type's ticks; for example,
            // BOILING_BLOOD blocks further use for 2400 ticks.
            player.m_36335_().m_41524_(this, type.cooldownTicks);
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
        return stack;
    }

    private void applyEffect(ServerPlayer player) {
        switch (type) {
            case PURE_CONDENSATION -> player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                // Adds 2000 Qi, then sets realm progress to the new total. For example, 500 Qi
                // becomes 2500, and realm progress becomes 2500.
                data.addQi(2000);
                data.setRealmProgress(data.getQi());
                ModNetwork.syncToTrackingAndSelf(player);
            });
            case BOILING_BLOOD -> {
                // Heals 30% of max health (6 points for a player with 20 max health), then adds a
                // 200-tick effect at amplifier 1.
                player.m_5634_(player.m_21233_() * 0.3f);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 20 * 10, 1, false, true, true));
            }
            case SPIRITUAL_ECHO -> player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                // Sets a 2.0 multiplier together with a 3600-tick timer for it.
                data.setTemporaryQiGainMultiplier(2.0);
                data.setTemporaryQiGainMultiplierTicks(SPIRITUAL_ECHO_TICKS);
                ModNetwork.syncToTrackingAndSelf(player);
            });
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The use duration in ticks before m_5922_ runs.
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Each type gets a gold grade line, followed by its own coloured description lines built
        // from translation keys.
        if (type != null) {
            tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.grade_1").m_130940_(ChatFormatting.GOLD));
            switch (type) {
                case PURE_CONDENSATION ->
                        tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.pure_condensation_pill.desc").m_130940_(ChatFormatting.AQUA));
                case BOILING_BLOOD -> {
                    tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.boiling_blood_pill.desc_one").m_130940_(ChatFormatting.RED));
                    tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.boiling_blood_pill.desc_two").m_130940_(ChatFormatting.GOLD));
                }
                case SPIRITUAL_ECHO ->
                        tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.spiritual_echo_pill.desc").m_130940_(ChatFormatting.LIGHT_PURPLE));
            }
            return;
        }
        switch (type) {
            case PURE_CONDENSATION ->
                    tooltip.add(Component.m_237113_("Uma pílula gélida que acalma os meridianos. Restaura 2.000 Qi.").m_130940_(ChatFormatting.AQUA));
            case BOILING_BLOOD -> {
                tooltip.add(Component.m_237113_("Forjada com a força vital da natureza.").m_130940_(ChatFormatting.RED));
                tooltip.add(Component.m_237113_("Cura feridas instantaneamente.").m_130940_(ChatFormatting.GOLD));
            }
            case SPIRITUAL_ECHO ->
                    tooltip.add(Component.m_237113_("Aumenta a absorção de Qi da atmosfera (2x) por 3 minutos.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    public enum PillType {
        /**
         * Cooldowns are 1200 ticks (1 minute), 2400 ticks (2 minutes) and 6000 ticks (5 minutes);
         * m_5922_ reads them.
         */
        PURE_CONDENSATION(20 * 60),
        BOILING_BLOOD(20 * 60 * 2),
        SPIRITUAL_ECHO(20 * 60 * 5);

        private final int cooldownTicks;

        PillType(int cooldownTicks) {
            this.cooldownTicks = cooldownTicks;
        }
    }
}
