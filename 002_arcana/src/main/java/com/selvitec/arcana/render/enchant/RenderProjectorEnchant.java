/*
 * Draws projector effects on living entities in two phases. collectProjectorRenderState runs
 * during render-state extraction and stores one entry per projector found on the entity's armor.
 * renderProjectorEnchantment later reads those entries back during the pre-render event and draws
 * each one. registerProjectorRenderState must be hooked up, or the render phase finds no data and
 * returns early.
 */
package com.selvitec.arcana.render.enchant;

import com.google.common.reflect.TypeToken;
import com.selvitec.arcana.platform.event.RegisterRenderStateModifiersEvent;
import com.selvitec.arcana.platform.event.RenderLivingEvent;
import com.selvitec.arcana.render.ProjectorRenderer;
import com.selvitec.arcana.render.RenderBufferWrapper;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class RenderProjectorEnchant {
    /**
     * Render-state key under which the collected entries are stored; null means the entity has
     * none.
     */
    public static final RenderStateDataKey<List<ProjectorRenderEntry>> PROJECTOR_RENDER_ENTRIES =
            RenderStateDataKey.create(() -> Identifier.fromNamespaceAndPath("selvitec", "projector_render_entries").toString());

    public static void registerProjectorRenderState(RegisterRenderStateModifiersEvent event) {
        event.registerEntityModifier(new TypeToken<LivingEntityRenderer<LivingEntity, LivingEntityRenderState, ?>>() {},
                RenderProjectorEnchant::collectProjectorRenderState);
    }

    /**
     * Walks the slots of EquipmentSlotGroup.ARMOR. One stack can carry several ProjectorValues,
     * and each becomes its own entry, marked as head-slot only when it came from
     * EquipmentSlot.HEAD. Storing null instead of an empty list lets the render step skip the
     * entity.
     */
    private static void collectProjectorRenderState(LivingEntity livingEntity, LivingEntityRenderState renderState) {
        List<ProjectorRenderEntry> entries = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlotGroup.ARMOR) {
            ItemStack stack = livingEntity.getItemBySlot(slot);
            if (!Utils.hasProjectorEnchant(stack)) continue;
            for (ProjectorValues projectorValue : Utils.getProjectorEnchant(stack).getPv()) {
                entries.add(new ProjectorRenderEntry(projectorValue, slot == EquipmentSlot.HEAD));
            }
        }

        renderState.setData(PROJECTOR_RENDER_ENTRIES, entries.isEmpty() ? null : Collections.unmodifiableList(entries));
    }

    /**
     * Each entry gets its own push/pop pair, so one projector's yaw rotation does not carry over
     * into the next.
     */
    public static void renderProjectorEnchantment(RenderLivingEvent.Pre event) {
        List<ProjectorRenderEntry> entries = event.getRenderState().getData(PROJECTOR_RENDER_ENTRIES);
        if (entries == null || entries.isEmpty()) return;

        for (ProjectorRenderEntry entry : entries) {
            PoseStack poseStack = event.getPoseStack();

            poseStack.pushPose();

            // Head-slot projectors follow the head's yaw and pitch, others follow the body.
            float yaw = entry.headSlot() ? event.getRenderState().yRot : event.getRenderState().bodyRot;
            float pitch = entry.headSlot() ? event.getRenderState().xRot : 0;

            // Rotates about the Y axis by the negated yaw. Pitch is not applied here but passed to
            // doProjectorRender, and it is 0 for entries that are not from the head slot.
            RenderUtils.rotateQ(-yaw, 0, 1, 0, poseStack);

            ProjectorRenderer.doProjectorRender(true, entry.projectorValues(), poseStack, new RenderBufferWrapper.SubmitNodeCollectorWrapper(event.getSubmitNodeCollector()), event.getPartialTick(), 0, 0, pitch);

            poseStack.popPose();

        }
    }


    public static int rindex = 0;


    /**
     * Pairs one projector's values with whether they came from the head slot.
     */
    public record ProjectorRenderEntry(ProjectorValues projectorValues, boolean headSlot) {
    }
}
