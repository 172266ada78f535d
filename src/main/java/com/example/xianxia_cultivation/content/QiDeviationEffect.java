package com.example.xianxia_cultivation.content;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Needs no tick logic: passive regen and defense check for the effect themselves.
 */
public class QiDeviationEffect extends MobEffect {
    public QiDeviationEffect() {
        super(MobEffectCategory.HARMFUL, 0x6A1B9A);
    }
}
