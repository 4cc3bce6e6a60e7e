package com.selvitec.arcana.render.entity.venom;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;

/**
 * The venom: a small round body with four tendrils that sway while it lives, and a head that
 * turns towards what it looks at.
 */
public class ModelVenom extends EntityModel<LivingEntityRenderState> {
    private static final String[] TENDRILS = {"tendril0", "tendril1", "tendril2", "tendril3"};

    private final ModelPart head;
    private final ModelPart[] tendrils = new ModelPart[TENDRILS.length];

    public ModelVenom(ModelPart root) {
        super(root);
        ModelPart body = root.getChild("body");
        this.head = body.getChild("head");
        for (int i = 0; i < TENDRILS.length; i++) {
            this.tendrils[i] = body.getChild(TENDRILS[i]);
        }
    }

    /**
     * The layer registered under selvitec:venom#main. The body is a 6-pixel cube resting on the
     * ground, the head sits on top of it, and one tendril hangs from each corner of the body.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -6.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 12).addBox(-2.0F, -4.0F, -2.0F, 4.0F, 4.0F, 4.0F),
                PartPose.offset(0.0F, -6.0F, 0.0F));
        for (int i = 0; i < TENDRILS.length; i++) {
            // Corners at (±3, ±3) on the body's lower edge.
            float x = (i & 1) == 0 ? -3.0F : 3.0F;
            float z = (i & 2) == 0 ? -3.0F : 3.0F;
            body.addOrReplaceChild(TENDRILS[i],
                    CubeListBuilder.create().texOffs(24, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F),
                    PartPose.offset(x, -2.0F, z));
        }
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        super.setupAnim(state);
        this.head.yRot = state.yRot * Mth.DEG_TO_RAD;
        this.head.xRot = state.xRot * Mth.DEG_TO_RAD;
        // Each tendril swings outwards from its corner, a quarter turn out of step with the next.
        for (int i = 0; i < this.tendrils.length; i++) {
            float swing = 0.35F + 0.25F * Mth.sin(state.ageInTicks * 0.15F + i * Mth.HALF_PI);
            this.tendrils[i].xRot = (i & 2) == 0 ? -swing : swing;
            this.tendrils[i].zRot = (i & 1) == 0 ? swing : -swing;
        }
    }
}
