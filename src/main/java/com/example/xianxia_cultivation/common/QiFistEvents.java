/*
 * Implements the Qi Fist skill, a toggle that multiplies the damage a player deals while it is
 * active, drains qi at a fixed tick interval and earns skill XP from kills. Its state lives in the
 * player's cultivation capability: the learned flag, active flag, level, XP and qi. Each handler
 * that changes that state syncs the player to themselves and their trackers afterwards. The drain
 * switches the skill off when qi can no longer cover the cost. Wandering cultivator NPCs using the
 * skill get the level-one multiplier, and low-stage Qi Condensation cultivators can drop the
 * skill's scroll.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QiFistEvents {
	private static final float LEVEL_ONE_DAMAGE_MULTIPLIER = 1.5F;
	private static final float MAX_LEVEL_DAMAGE_MULTIPLIER = 2.5F;
	private static final double SCROLL_DROP_CHANCE = 0.15D;

	private QiFistEvents() {}

	/**
	 * Turning the skill off is always allowed, but turning it on needs the skill learned and qi
	 * above zero.
	 */
	public static void toggleQiFistSkill(ServerPlayer player) {
		player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
			if (!data.hasQiFist()) {
				player.m_5661_(Component.m_237115_("message.xianxia_cultivation.qi_fist_not_learned"), true);
				return;
			}

			if (!data.isQiFistActive() && data.getQi() <= 0) {
				player.m_5661_(Component.m_237115_("message.xianxia_cultivation.qi_fist_no_qi"), true);
				return;
			}

			data.toggleQiFistActive();
			player.m_5661_(data.isQiFistActive()
					? Component.m_237115_("message.xianxia_cultivation.qi_fist_enabled")
					: Component.m_237115_("message.xianxia_cultivation.qi_fist_disabled"), true);
			ModNetwork.syncToTrackingAndSelf(player);
		});
	}

	/**
	 * HIGH priority runs this before normal-priority LivingHurtEvent handlers, so they see the
	 * boosted amount.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void amplifyQiFistDamage(LivingHurtEvent event) {
		if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
			return;
		}

		Entity attackerEntity = event.getSource().m_7639_();
		// Cultivator NPCs use the fixed level-one multiplier and return here whether or not they
		// boosted the hit.
		if (attackerEntity instanceof WanderingCultivator cultivator) {
			if (cultivator.isUsingQiFist()) {
				event.setAmount(event.getAmount() * LEVEL_ONE_DAMAGE_MULTIPLIER);
			}
			return;
		}

		if (!(attackerEntity instanceof ServerPlayer attacker)) {
			return;
		}

		attacker.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
			if (!data.isQiFistActive()) {
				return;
			}

			// Example: level 3 gives a multiplier of 2.0, so 6 damage becomes 12.
			event.setAmount(event.getAmount() * damageMultiplier(data.getQiFistLevel()));
		});
	}

	@SubscribeEvent
	public static void grantQiFistXpOnKill(LivingDeathEvent event) {
		if (event.getEntity().m_9236_().f_46443_) {
			return;
		}

		ServerPlayer killer = killerFrom(event);
		if (killer == null) {
			return;
		}

		killer.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
			if (!data.isQiFistActive()) {
				return;
			}

			// XP accrues only if the skill is active at the moment of the kill.
			data.addQiFistXp(xpForKill(event.getEntity()));
			ModNetwork.syncToTrackingAndSelf(killer);
		});
	}

	@SubscribeEvent
	public static void dropQiFistScroll(LivingDropsEvent event) {
		if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof WanderingCultivator cultivator)) {
			return;
		}

		// The scroll drops only from QI_CONDENSATION cultivators at stages 1 to 15, and only when
		// the random draw is below 0.15, a 15% chance.
		if (cultivator.getCultivationRealm() != CultivationRealm.QI_CONDENSATION
				|| cultivator.getCultivationStage() < 1
				|| cultivator.getCultivationStage() > 15
				|| event.getEntity().m_217043_().m_188500_() >= SCROLL_DROP_CHANCE) {
			return;
		}

		ItemStack stack = new ItemStack(ModItems.QI_FIST_SCROLL.get());
		event.getDrops().add(new ItemEntity(
				event.getEntity().m_9236_(),
				event.getEntity().m_20185_(),
				event.getEntity().m_20186_(),
				event.getEntity().m_20189_(),
				stack));
	}

	@SubscribeEvent
	public static void drainQiFistQi(TickEvent.PlayerTickEvent event) {
		// The END phase and server-player checks limit the drain to one run per tick, and the
		// modulo lets it run only when f_19797_ is a multiple of 20.
		if (event.phase != TickEvent.Phase.END
				|| event.player.m_9236_().f_46443_
				|| !(event.player instanceof ServerPlayer player)
				|| player.f_19797_ % 20 != 0) {
			return;
		}

		player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
			if (!data.isQiFistActive()) {
				return;
			}

			int cost = qiCostPerSecond(data.getQiFistLevel());
			// When qi cannot cover the full cost, the skill is switched off and the remaining qi
			// is left untouched rather than drained partially.
			if (data.getQi() < cost) {
				data.setQiFistActive(false);
				player.m_5661_(Component.m_237115_("message.xianxia_cultivation.qi_fist_no_qi"), true);
				ModNetwork.syncToTrackingAndSelf(player);
				return;
			}

			data.setQi(data.getQi() - cost);
			ModNetwork.syncToTrackingAndSelf(player);
		});
	}

	private static float damageMultiplier(int level) {
		// The level is clamped to at least 1 and at most MAX_QI_FIST_LEVEL, and progress is (level
		// - 1) / 4, so each level adds 0.25: level 1 gives 1.5, level 3 gives 2.0 and level 5
		// gives 2.5.
		int clampedLevel = Math.max(1, Math.min(CultivationData.MAX_QI_FIST_LEVEL, level));
		float progress = (clampedLevel - 1) / 4.0F;
		return LEVEL_ONE_DAMAGE_MULTIPLIER + (MAX_LEVEL_DAMAGE_MULTIPLIER - LEVEL_ONE_DAMAGE_MULTIPLIER) * progress;
	}

	private static int qiCostPerSecond(int level) {
		// Integer division makes levels 1 and 2 cost 2, levels 3 and 4 cost 3 and level 5 cost 4,
		// as far as MAX_QI_FIST_LEVEL allows; a level of 0 or below costs 2.
		return 2 + Math.max(0, Math.min(CultivationData.MAX_QI_FIST_LEVEL, level) - 1) / 2;
	}

	private static int xpForKill(Entity entity) {
		int baseXp;
		if (entity instanceof WanderingCultivator cultivator) {
			// XP rises by 4 per power rank, and the floor of 1 keeps a negative rank from giving
			// zero or negative XP.
			baseXp = 40 + CultivationRealm.powerRank(cultivator.getCultivationRealm(), cultivator.getCultivationStage()) * 4;
		} else {
			baseXp = 20;
		}

		return Math.max(1, baseXp);
	}

	private static ServerPlayer killerFrom(LivingDeathEvent event) {
		Entity source = event.getSource().m_7639_();
		// The damage source's entity is checked first; otherwise the dying entity's m_21232_()
		// result is used, so a player can still get credit when the killing blow came from another
		// entity.
		if (source instanceof ServerPlayer player) {
			return player;
		}

		if (event.getEntity().m_21232_() instanceof ServerPlayer player) {
			return player;
		}

		return null;
	}
}
