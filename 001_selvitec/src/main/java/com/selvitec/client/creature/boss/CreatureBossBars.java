/*
 * Client-side boss bar skinning: server payloads bind each boss bar UUID to a creature type, and a
 * fixed table maps creature types to Skin textures and layout. A renderer looks up skinFor(barId)
 * and, when it gets a Skin, calls its render. render draws the empty bar, the progress fill, the
 * centered name and an optional frame, in that order so the frame sits on top. Bars without a
 * type, or whose type has no skin entry, yield null.
 */
package com.selvitec.client.creature.boss;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.boss.CreatureBossBar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.BossEvent;

public final class CreatureBossBars {
    /**
     * Offsets are in screen pixels relative to the bar position. The base texture is a 256-wide
     * sheet, baseTextureHeight tall, with the empty bar at v=0 and the filled bar at v=baseHeight.
     */
    public record Skin(Identifier baseTexture, Identifier overlayTexture, int baseHeight, int baseTextureHeight,
                       int baseOffsetY, int overlayOffsetX, int overlayOffsetY, int overlayWidth,
                       int overlayHeight,
                       int verticalIncrement, ChatFormatting textColor) {



        public void render(GuiGraphicsExtractor graphics, Font font, int screenWidth, int x, int y, BossEvent event) {
            int nameY = y - 9;
            // background / empty bar
            graphics.blit(RenderPipelines.GUI_TEXTURED, baseTexture, x + 1, y + baseOffsetY, 0.0F, 0.0F, 182,
                    baseHeight, 256, baseTextureHeight);
            // progress fill
            int filled = (int) (event.getProgress() * 183.0F);
            if (filled > 0)
                graphics.blit(RenderPipelines.GUI_TEXTURED, baseTexture, x + 1, y + baseOffsetY, 0.0F, baseHeight,
                        filled, baseHeight, 256, baseTextureHeight);
            // name, centered
            Component name = event.getName().copy().withStyle(textColor);
            int width = font.width(name);
            // The name is drawn 9 pixels above the bar and centered on the screen width, not on x.
            graphics.text(font, name, screenWidth / 2 - width / 2, nameY, -1);
            // frame drawn on top
            if (overlayTexture != null)
                graphics.blit(RenderPipelines.GUI_TEXTURED, overlayTexture, x + 1 + overlayOffsetX,
                        y + overlayOffsetY + baseOffsetY, 0.0F, 0.0F, overlayWidth, overlayHeight, overlayWidth,
                        overlayHeight);

        }
    }

    private static final Map<UUID, Identifier> BAR_TYPES = new HashMap<>();

    private static final Map<Identifier, Skin> SKINS = new HashMap<>();
    private CreatureBossBars() {
    }

    /**
     * A present creature type binds or rebinds the bar; an empty one unbinds it, so skinFor then
     * returns null for that bar.
     */
    public static void apply(CreatureBossBar.Skin payload) {
        if (payload.creatureType().isPresent())
            BAR_TYPES.put(payload.barId(), payload.creatureType().get());
        else BAR_TYPES.remove(payload.barId());
    }

    /**
     * Only bar bindings are cleared; the skin table is filled once in the static block and stays.
     */
    public static void clear() {
        BAR_TYPES.clear();
    }

    public static boolean any() {
        return !BAR_TYPES.isEmpty();
    }

    public static Skin skinFor(UUID barId) {
        Identifier type = BAR_TYPES.get(barId);
        return type == null ? null : SKINS.get(type);
    }

    public static Identifier typeOf(UUID barId) {
        return BAR_TYPES.get(barId);
    }

    static {
        // Forgebound colossus: 4-pixel rows on an 8-high sheet (empty at v=0, fill at v=4), bar
        // drawn at y+5, and a 256 by 16 frame at x-4, y-1.
        SKINS.put(SelvitecMaxMod.id("forgebound_colossus"),
                new Skin(SelvitecMaxMod.id("textures/gui/boss_bar/forgebound_colossus_base.png"),
                        SelvitecMaxMod.id("textures/gui/boss_bar/forgebound_colossus_overlay.png"),
                        4, 8, 5, -5, -6,
                        256, 16,
                        25, ChatFormatting.RED));
        // Rimefang: 10-pixel rows on a 32-high sheet (fill at v=10), bar at y+2, and a 256 by 32
        // frame at x-3, y-1.
        SKINS.put(SelvitecMaxMod.id("rimefang"),
                new Skin(SelvitecMaxMod.id("textures/gui/boss_bar/rimefang_base.png"),
                        SelvitecMaxMod.id("textures/gui/boss_bar/rimefang_overlay.png"),
                        10, 32, 2, -4, -3, 256, 32, 25, ChatFormatting.WHITE));
    }
}
