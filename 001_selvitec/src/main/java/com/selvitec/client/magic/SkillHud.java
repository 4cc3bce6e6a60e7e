package com.selvitec.client.magic;

import com.selvitec.magic.MagicItem;
import com.selvitec.magic.Skill;
import com.selvitec.magic.SkillSet;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * The selected skill's card beside the vanilla hotbar: art inside, jewel on the top-left corner, key label on the
 * bottom-right corner, title above. While recharging, a shade grows from the bottom by {@code remaining / total} and
 * the seconds left are centered.
 */
public final class SkillHud {
    private SkillHud() {}

    private static final int CARD_W = 66, CARD_H = 34, ART_W = 64, ART_H = 32;

    public static void extract(final GuiGraphicsExtractor g, final DeltaTracker delta) {
        final var mc = Minecraft.getInstance();
        final var player = mc.player;
        final var staff = MagicItem.held(player);
        // No card without a held staff, and none for spectators.
        if (staff == null || player.isSpectator()) return;
        final SkillSet skillSet = staff.skills;
        final Skill skill = ClientSkills.selected(skillSet);
        final var font = mc.font;
        // The card's bottom edge sits 1 px above the screen's bottom.
        final int x = cardX(g, mc, player), y = g.guiHeight() - CARD_H - 1, rgb = skill.color();
        // The select pulse: the art flashes white after a selection and fades over 10 ticks:
        final float pulse = 1f - Mth.clamp((ClientSkills.sinceSelect() + delta.getGameTimeDeltaPartialTick(false)) / 10f, 0f, 1f);

        // Layer order matters: background, art, cooldown shade, pulse flash, then outlines and
        // jewel last so nothing covers the borders.
        g.fill(x, y, x + CARD_W, y + CARD_H, 0xFF120C18);
        art(g, skillSet, skill, x + 1, y + 1);
        recharge(g, font, skill, x + 1, y + 1);
        // Alpha falls from 0xA0 at pulse 1 to 0x50 at pulse 0.5.
        if (pulse > 0f) g.fill(x + 1, y + 1, x + CARD_W - 1, y + CARD_H - 1, argb((int) (0xA0 * pulse), 0xFFFFFF));
        // At pulse 1 the ring below reaches 0x50 + 0xAF = 0xFF, fully opaque.
        g.outline(x, y, CARD_W, CARD_H, argb(0xFF, skillSet.accent));
        // Outer ring in the skill's color, brighter during the pulse:
        g.outline(x - 1, y - 1, CARD_W + 2, CARD_H + 2, argb((int) (0x50 + 0xAF * pulse), rgb));
        jewel(g, x, y, rgb);

        final String key = SkillKeys.label(skill);
        if (!key.isEmpty()) keyCap(g, font, key, x + CARD_W + 2, y + CARD_H + 2, skillSet.accent);
        // 4-px clearance from the screen edge:
        g.text(font, font.plainSubstrByWidth(skill.title(), g.guiWidth() - x - 4), x + 1, y - 11, argb(0xFF, rgb), true);
    }

    private static int cardX(final GuiGraphicsExtractor g, final Minecraft mc, final LocalPlayer player) {
        // Starts 8 px right of the hotbar's right edge (half of the 182-px hotbar is 91). It moves
        // further right for the offhand slot when left-handed, or for the hotbar attack indicator
        // otherwise.
        int x = g.guiWidth() / 2 + 91 + 8;
        if (mc.options.mainHand().get() == HumanoidArm.LEFT)
            x += player.getOffhandItem().isEmpty() ? 0 : 29;
        else if (mc.options.attackIndicator().get() == AttackIndicatorStatus.HOTBAR)
            x += 22;
        return x;
    }

    /** Combines a clamped alpha with the low 24 bits of {@code rgb}. */
    private static int argb(final int a, final int rgb) {
        // The clamp keeps an out-of-range alpha from spilling into bits above the byte. For
        // example, 300 becomes 255.
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0xFFFFFF);
    }

    /** The 64x32 art, drawn from the sprite's texture file and tinted darker while on cooldown. */
    private static void art(final GuiGraphicsExtractor g, final SkillSet skillSet, final Skill skill, final int x, final int y) {
        final Identifier art = skillSet.art(skill);
        // For example, "ns:foo" becomes "ns:textures/gui/sprites/foo.png", the file drawn directly
        // rather than through a sprite.
        final Identifier png = Identifier.fromNamespaceAndPath(art.getNamespace(), "textures/gui/sprites/" + art.getPath() + ".png");
        final int tint = ClientSkills.remaining(skill) > 0 ? 0xFF7A7480 : 0xFFFFFFFF;
        g.blit(RenderPipelines.GUI_TEXTURED, png, x, y, 0f, 0f, ART_W, ART_H, ART_W, ART_H, tint);
    }

    /** Translucent shade growing from the bottom, at least one pixel high, with the seconds left. */
    private static void recharge(final GuiGraphicsExtractor g, final Font font, final Skill skill, final int x, final int y) {
        final int remaining = ClientSkills.remaining(skill);
        if (remaining <= 0) return;
        // For example, recharging 0.5 shades 16 of 32 rows. The minimum of 1 keeps a sliver
        // visible just before the cooldown ends.
        final int fill = Math.max(1, Math.round(ART_H * ClientSkills.recharging(skill)));
        g.fill(x, y + ART_H - fill, x + ART_W, y + ART_H, 0x9A04060A);
        // A one-pixel line in the skill's color along the top of the shade.
        g.fill(x, y + ART_H - fill, x + ART_W, y + ART_H - fill + 1, argb(0xC0, skill.color()));
        // Rounds ticks up to whole seconds at 20 ticks per second: 1 and 20 ticks show "1s", 21
        // shows "2s".
        final String label = (remaining + 19) / 20 + "s";
        g.text(font, label, x + (ART_W - font.width(label)) / 2 + 1, y + ART_H / 2 - 3, 0xFFFFFFFF, true);
    }

    /** The key label in a small box whose bottom-right corner is at ({@code right}, {@code bottom}). */
    private static void keyCap(final GuiGraphicsExtractor g, final Font font, final String label, final int right, final int bottom, final int rgb) {
        // Fixed 11 px height. The width adds 5 px around the text, 3 px of it on the left.
        final int w = font.width(label) + 5, x = right - w, y = bottom - 11;
        g.fill(x, y, right, bottom, 0xF0120C18);
        g.outline(x, y, w, 11, argb(0xE0, rgb));
        g.text(font, label, x + 3, y + 2, argb(0xFF, rgb), false);
    }

    /** A small cross-shaped gem centered on the card's top-left corner. */
    private static void jewel(final GuiGraphicsExtractor g, final int cx, final int cy, final int rgb) {
        g.fill(cx - 2, cy, cx + 3, cy + 1, argb(0xFF, rgb));
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, argb(0xFF, rgb));
        g.fill(cx, cy - 2, cx + 1, cy + 3, argb(0xFF, rgb));
        g.fill(cx, cy, cx + 1, cy + 1, 0xFFFFF6D8); // core: pale highlight
    }
}
