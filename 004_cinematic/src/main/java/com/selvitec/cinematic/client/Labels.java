package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.Blocks;

import org.joml.Matrix4f;

/**
 * Shared helpers for text drawn at a fixed pose in the scene, plus a few small
 * world utilities.
 *
 * <p>{@link #STACK} is a single reused matrix stack, reset to the given pose
 * before each text submission.
 */
final class Labels {

    /**
     * Shared by every draw call. Each call overwrites its top entry, so no pose carries over from
     * one submission to the next.
     */
    private static final PoseStack STACK = new PoseStack();

    private Labels() {}

    // Marks the chunk section containing the given section coordinates for rebuild.
    static void sectionDirty(Minecraft mc, int cx, int cy, int cz) {
        // Without a loaded level there is nothing to mark.
        if (mc.level == null) {
            return;
        }
        // Only the section origin is passed. The old state is given as air and the new one as the
        // block actually there.
        BlockPos origin = SectionPos.of(cx, cy, cz).origin();
        mc.level.setBlocksDirty(origin, Blocks.AIR.defaultBlockState(), mc.level.getBlockState(origin));
    }

    // Drops the namespace of the registered name; the sprite is looked up under mob_effect/ in the default namespace.
    static Identifier effectSprite(Holder<MobEffect> effect) {
        String registered = effect.getRegisteredName();
        // For example, "minecraft:speed" becomes "mob_effect/speed". A name with no colon gives an
        // index of -1, so substring(0) keeps the whole name.
        return Identifier.withDefaultNamespace("mob_effect/" + registered.substring(registered.indexOf(':') + 1));
    }

    static void draw(Font font, String text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers, Font.DisplayMode mode, int background, int light) {
        draw(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow, pose, buffers, mode, background, light);
    }

    static void draw(Font font, Component text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers, Font.DisplayMode mode, int background, int light) {
        draw(font, text.getVisualOrderText(), x, y, color, shadow, pose, buffers, mode, background, light);
    }

    static void draw(Font font, FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers, Font.DisplayMode mode, int background, int light) {
        // Reset to identity before multiplying, so the previous call's pose is never compounded
        // into this one.
        STACK.last().setIdentity();
        STACK.last().mulPose(pose);
        buffers.collector().submitText(STACK, x, y, text, shadow, mode, light, color, background, 0);
    }
}
