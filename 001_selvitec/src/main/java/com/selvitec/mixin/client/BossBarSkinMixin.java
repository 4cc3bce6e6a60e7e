package com.selvitec.mixin.client;

import com.selvitec.client.creature.boss.CreatureBossBars;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Boss bars: while a creature's skinned bar is known, the overlay draws the bars itself, a skinned
 * one with its creature's skin and spacing and the others as the game draws them.
 */
@Mixin(BossHealthOverlay.class)
abstract class BossBarSkinMixin {

    @Shadow @Final Map<UUID, ? extends BossEvent> events;

    @Shadow
    protected abstract void drawBar(GuiGraphicsExtractor graphics, int x, int y, BossEvent event);

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void selvitec$skins(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        // Without a skinned bar the game's own pass runs unchanged.
        if (!CreatureBossBars.any()) return;
        ci.cancel();
        Font font = Minecraft.getInstance().font;
        int width = graphics.guiWidth();
        int y = 12;
        for (BossEvent event : events.values()) {
            int x = width / 2 - 91;
            CreatureBossBars.Skin skin = CreatureBossBars.skinFor(event.getId());
            if (skin != null) {
                skin.render(graphics, font, width, x, y, event);
                y += skin.verticalIncrement();
            } else {
                drawBar(graphics, x, y, event);
                Component name = event.getName();
                graphics.text(font, name, width / 2 - font.width(name) / 2, y - 9, -1);
                y += 19;
            }
            // Bars stop at a third of the screen's height, as the game's own do.
            if (y >= graphics.guiHeight() / 3) break;
        }
    }
}
