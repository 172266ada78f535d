/*
 * Renders the wandering cultivator mob using the standard humanoid model, built from the
 * ModelLayers.f_171162_ layer, with one fixed texture from the xianxia_cultivation namespace.
 */
package com.example.xianxia_cultivation.client.render;

import com.example.xianxia_cultivation.content.WanderingCultivator;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class WanderingCultivatorRenderer extends HumanoidMobRenderer<WanderingCultivator, HumanoidModel<WanderingCultivator>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "xianxia_cultivation",
            "textures/entity/wandering_cultivator.png"
    );

    public WanderingCultivatorRenderer(EntityRendererProvider.Context context) {
        // The 0.5F passed to HumanoidMobRenderer is the radius of the entity's shadow.
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(WanderingCultivator entity) {
        return TEXTURE;
    }
}
