/*
 * Computes a player's defense value from cultivation stats, worn armor and a sect buff, and turns
 * that value into reduced damage. totalDefense adds cultivationDefense, customArmorDefense over
 * the four armor slots and, in the data-based overload, sectDefenseBonus, then halves the sum
 * while the QI_DEVIATION effect is present. applyReduction converts the total at one percent
 * reduction per defense point, capped at 90%. bypassesCustomDefense picks out damage sources that
 * a caller can exempt from the reduction. All members are static and hold no mutable state.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.sect.Sect;
import com.example.xianxia_cultivation.sect.SectManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CustomDefenseSystem {
	/**
	 * Upper bound on the fraction of damage removed, so any hit keeps at least 10% of its damage.
	 */
	public static final float MAX_DAMAGE_REDUCTION = 0.90F;
	/**
	 * Defense is divided by this to get the reduction fraction, so each defense point removes 1%
	 * of the damage.
	 */
	public static final float DEFENSE_TO_REDUCTION = 100.0F;
	private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[]{
			EquipmentSlot.HEAD,
			EquipmentSlot.CHEST,
			EquipmentSlot.LEGS,
			EquipmentSlot.FEET
	};
	/**
	 * Each per-piece value is scaled by 0.125; for example, four pieces at the iron value of 0.25
	 * sum to 1.0 defense, which is only a 1% reduction.
	 */
	private static final double LEATHER_PIECE_DEFENSE = 0.5D * 0.125D;
	private static final double GOLD_PIECE_DEFENSE = 1.0D * 0.125D;
	private static final double CHAIN_PIECE_DEFENSE = 1.5D * 0.125D;
	private static final double IRON_PIECE_DEFENSE = 2.0D * 0.125D;
	private static final double DIAMOND_PIECE_DEFENSE = 5.0D * 0.125D;
	private static final double NETHERITE_PIECE_DEFENSE = 6.0D * 0.125D;

	private CustomDefenseSystem() {}

	public static double cultivationDefense(ICultivationData data) {
		if (data == null) {
			return 0.0D;
		}
		// Both bonuses are summed before clamping, so a negative mission bonus can cancel a
		// positive one but the base never drops below zero; bonus 10, mission 5 and multiplier 1.5
		// give 22.5.
		double base = Math.max(0.0D, data.getDefenseBonus() + data.getMissionDefenseBonus());
		double multiplier = Math.max(0.0D, data.getDefenseMultiplier());
		return base * multiplier;
	}

	public static double totalDefense(Player player, ICultivationData data) {
		// The qi deviation penalty halves the whole sum, armor and sect bonus included.
		return applyQiDeviationDefensePenalty(player, cultivationDefense(data) + customArmorDefense(player) + sectDefenseBonus(player, data));
	}

	/**
	 * Overload for raw bonus and multiplier values: it clamps each factor separately and adds no
	 * mission or sect bonus.
	 */
	public static double totalDefense(Player player, double defenseBonus, double defenseMultiplier) {
		double cultivationDefense = Math.max(0.0D, defenseBonus) * Math.max(0.0D, defenseMultiplier);
		return applyQiDeviationDefensePenalty(player, cultivationDefense + customArmorDefense(player));
	}

	public static double customArmorDefense(Player player) {
		if (player == null) {
			return 0.0D;
		}

		double total = 0.0D;
		for (EquipmentSlot slot : ARMOR_SLOTS) {
			total += customArmorDefense(player.m_6844_(slot));
		}
		return total;
	}

	/**
	 * Items are matched by identity against fixed groups, five items in the first and four in each
	 * of the others; any other item adds nothing.
	 */
	public static double customArmorDefense(ItemStack stack) {
		if (stack.m_41619_()) {
			return 0.0D;
		}

		Item item = stack.m_41720_();
		if (item == Items.f_42407_
				|| item == Items.f_42408_
				|| item == Items.f_42462_
				|| item == Items.f_42463_
				|| item == Items.f_42354_) {
			return LEATHER_PIECE_DEFENSE;
		}

		if (item == Items.f_42476_
				|| item == Items.f_42477_
				|| item == Items.f_42478_
				|| item == Items.f_42479_) {
			return GOLD_PIECE_DEFENSE;
		}

		if (item == Items.f_42464_
				|| item == Items.f_42465_
				|| item == Items.f_42466_
				|| item == Items.f_42467_) {
			return CHAIN_PIECE_DEFENSE;
		}

		if (item == Items.f_42468_
				|| item == Items.f_42469_
				|| item == Items.f_42470_
				|| item == Items.f_42471_) {
			return IRON_PIECE_DEFENSE;
		}

		if (item == Items.f_42472_
				|| item == Items.f_42473_
				|| item == Items.f_42474_
				|| item == Items.f_42475_) {
			return DIAMOND_PIECE_DEFENSE;
		}

		if (item == Items.f_42480_
				|| item == Items.f_42481_
				|| item == Items.f_42482_
				|| item == Items.f_42483_) {
			return NETHERITE_PIECE_DEFENSE;
		}

		return 0.0D;
	}

	/**
	 * True when the source carries either of two damage-type tags or is one of five specific
	 * damage types.
	 */
	public static boolean bypassesCustomDefense(DamageSource source) {
		return source.m_269533_(DamageTypeTags.f_268490_)
				|| source.m_269533_(DamageTypeTags.f_268738_)
				|| source.m_276093_(DamageTypes.f_268724_)
				|| source.m_276093_(DamageTypes.f_268450_)
				|| source.m_276093_(DamageTypes.f_286973_)
				|| source.m_276093_(DamageTypes.f_286979_)
				|| source.m_276093_(DamageTypes.f_268441_);
	}

	public static float applyReduction(float damage, double totalDefense) {
		// Zero or negative damage, or no defense, returns the damage unchanged.
		if (damage <= 0.0F || totalDefense <= 0.0D) {
			return damage;
		}

		// Example: defense 30 gives 0.3, so 10 damage becomes 7; defense 120 gives 1.2, capped at
		// 0.9, so 10 damage becomes 1.
		float reductionFraction = Math.min((float) totalDefense / DEFENSE_TO_REDUCTION, MAX_DAMAGE_REDUCTION);
		return damage * (1.0F - reductionFraction);
	}

	private static double applyQiDeviationDefensePenalty(Player player, double totalDefense) {
		if (player != null && player.m_21023_(ModEffects.QI_DEVIATION.get())) {
			return totalDefense * 0.5D;
		}

		return totalDefense;
	}

	// Members of a sect with the defense buff get a flat bonus.
	private static double sectDefenseBonus(Player player, ICultivationData data) {
		// Only a ServerPlayer gets a SectManager lookup; any other player, null data or a blank
		// sect name yields no bonus.
		if (!(player instanceof ServerPlayer serverPlayer) || data == null || data.getCurrentSect().isBlank()) {
			return 0.0D;
		}

		// A sect name that no longer resolves, or a sect without the buff, yields 0; otherwise the
		// fixed DEFENSE_BUFF_BONUS is added.
		return SectManager.get(serverPlayer.m_284548_()).getSect(data.getCurrentSect())
			.filter(Sect::hasDefenseBuff)
			.map(sect -> SectManager.DEFENSE_BUFF_BONUS)
			.orElse(0.0D);
	}
}
