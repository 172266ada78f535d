/*
 * Awards Dao comprehension to cultivator players for kills and for breaking rare ore blocks. Both
 * handlers read the player's cultivation capability, skip non-cultivators and pass a computed
 * amount to grant. grant applies the amount, measures how much was actually stored and sends that
 * gain to the player and to those tracking them. Kill rewards depend on the victim's class, and
 * wandering cultivators are scaled by how their realm compares with the killer's.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DaoComprehensionEvents {

	private DaoComprehensionEvents() {}

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		// Only deaths whose damage source entity is a ServerPlayer count, and a player dying from
		// their own damage is excluded.
		if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || event.getEntity() == player) {
			return;
		}

		player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
			if (!data.isCultivator()) {
				return;
			}

			grant(player, data, daoGainForKill(player, data, event.getEntity()));
		});
	}

	@SubscribeEvent
	public static void onRareOreBroken(BlockEvent.BreakEvent event) {
		if (!(event.getPlayer() instanceof ServerPlayer player) || !isRareOre(event.getState())) {
			return;
		}

		player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
			if (!data.isCultivator()) {
				return;
			}

			// The reward is 2 times a draw from the player's random source, so it varies from one
			// block to the next.
			grant(player, data, 2.0D * player.m_217043_().m_188500_());
		});
	}

	public static void grant(ServerPlayer player, ICultivationData data, double requestedAmount) {
		// Nothing is granted at 100 or above, so a player at the cap gets no message.
		if (requestedAmount <= 0.0D || data.getDaoComprehension() >= 100.0D) {
			return;
		}

		double before = data.getDaoComprehension();
		data.addDaoComprehension(requestedAmount);
		// The gain is measured from the stored value before and after the add, so the message
		// reports what addDaoComprehension actually kept; if nothing changed, no packet is sent.
		double actualGain = data.getDaoComprehension() - before;
		if (actualGain <= 0.0D) {
			return;
		}

		// The gain notice goes out before the full data sync.
		ModNetwork.sendDaoGain(player, actualGain);
		ModNetwork.syncToTrackingAndSelf(player);
	}

	private static double daoGainForKill(ServerPlayer player, ICultivationData data, LivingEntity defeated) {
		if (defeated instanceof WanderingCultivator cultivator) {
			// Realms are ordered by command ID; a cultivator at the same or a higher realm gives
			// 12 plus 3 times a random draw, and a lower realm gives 5 plus 5 times a draw.
			boolean equalOrHigherRealm = cultivator.getCultivationRealm().getCommandId() >= data.getRealm().getCommandId();
			return equalOrHigherRealm
					? 12.0D + player.m_217043_().m_188500_() * 3.0D
					: 5.0D + player.m_217043_().m_188500_() * 5.0D;
		}

		if (defeated instanceof Warden) {
			return 10.0D;
		}

		if (defeated instanceof EnderDragon) {
			return 10.0D;
		}

		// Checked before the generic Enemy branch, so these classes get a fixed 5 instead of the
		// random small reward.
		if (defeated instanceof IronGolem || defeated instanceof PiglinBrute || defeated instanceof Ravager) {
			return 5.0D;
		}

		if (defeated instanceof Enemy) {
			// Any other Enemy gives 1 plus a random integer drawn with bound 3; non-hostile
			// victims give 0, which grant ignores.
			return 1.0D + player.m_217043_().m_188503_(3);
		}

		return 0.0D;
	}

	private static boolean isRareOre(BlockState state) {
		// Exactly eight block types count as rare ore; breaking any other block grants nothing.
		return state.m_60713_(Blocks.f_50089_)
				|| state.m_60713_(Blocks.f_152474_)
				|| state.m_60713_(Blocks.f_49995_)
				|| state.m_60713_(Blocks.f_152467_)
				|| state.m_60713_(Blocks.f_49998_)
				|| state.m_60713_(Blocks.f_50264_)
				|| state.m_60713_(Blocks.f_152479_)
				|| state.m_60713_(Blocks.f_50722_);
	}
}
