package com.selvitec.client.door;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.door.CraftedDoorSpec;
import com.selvitec.door.SelvitecDoors;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Renders the crafted door item from the {@link CraftedDoorSpec} carried in the stack: both
 * halves of the door, at half scale, drawn through {@link CraftedDoorLook}.
 */
public final class CraftedDoorItemRenderer implements SpecialModelRenderer<CraftedDoorSpec> {

    public static final Identifier TYPE = SelvitecMaxMod.id("crafted_door");

    @Override
    public CraftedDoorSpec extractArgument(ItemStack stack) {
        // Stacks without the component render the default spec.
        return stack.getOrDefault(SelvitecDoors.CRAFTED_DOOR_SPEC, CraftedDoorSpec.DEFAULT);
    }

    @Override
    public void submit(
            CraftedDoorSpec spec,
            PoseStack pose,
            SubmitNodeCollector collector,
            int light,
            int overlay,
            boolean glint,
            int outline) {
        if (spec == null) {
            return;
        }

        // With a null level the tints come from each block's default colour, so the position is
        // not read.
        CraftedDoorLook.Skin skin = CraftedDoorLook.skin(spec, null, BlockPos.ZERO);

        pose.pushPose();
        // Halve the door about the item's centre, then shift it so the door sits in the middle.
        pose.translate(0.5F, 0.0F, 0.5F);
        pose.scale(0.5F, 0.5F, 0.5F);
        // On X and Z a door point maps to 0.5 + 0.5 * (p - (0.5, 0, 0.90625)). So x 0..1 lands on
        // 0.25..0.75, y 0..2 on 0..1, and the frame's depth 0.813..1 on about 0.453..0.547.
        pose.translate(-0.5F, 0.0F, -0.90625F);

        CraftedDoorLook.submitHalf(false, skin, 1.0F, light, pose, collector);
        CraftedDoorLook.submitHalf(true, skin, 1.0F, light, pose, collector);

        pose.popPose();
    }

    /** The bounds of the rendered door. */
    public void getExtents(Consumer<Vector3fc> vectors) {
        // Matches the transform in submit, with z rounded out to 0.45..0.55.
        vectors.accept(new Vector3f(0.25F, 0.0F, 0.45F));
        vectors.accept(new Vector3f(0.75F, 1.0F, 0.55F));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<CraftedDoorSpec> {
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        public SpecialModelRenderer<CraftedDoorSpec> bake(SpecialModelRenderer.BakingContext context) {
            return new CraftedDoorItemRenderer();
        }

        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
