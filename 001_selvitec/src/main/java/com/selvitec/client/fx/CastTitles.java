package com.selvitec.client.fx;

import com.selvitec.magic.Skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3x2fStack;

/**
 * The title a spell shows for itself at the moment it is cast: its tier in spaced gold
 * capitals, its name set large with a faint glow in the skill's colour, and a short gold
 * rule beneath that fades outward.
 */
public final class CastTitles {

    /** How long a title lives, in ticks. */
    private static final int LIFE = 70;
    /**
     * In blocks from the player to the cast point; casts farther away show no title.
     */
    private static final double RANGE = 160;
    private static final int GOLD = 0xE8C66A;

    private static final List<Title> TITLES = new ArrayList<>();

    private CastTitles() {}

    public static void show(Skill skill, boolean empowered, Vec3 at) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.position().distanceTo(at) > RANGE) return;
        // A repeat of the same move refreshes its own title rather than stacking a second one.
        TITLES.removeIf(t -> t.skill == skill);
        // The age is a one-element array so tick can advance it in place inside the record.
        TITLES.add(new Title(skill, empowered, new int[] {0}));
        // Only the two newest titles are kept.
        while (TITLES.size() > 2) TITLES.remove(0);
    }

    static void tick() {
        // Pre-increment: a title is dropped on the tick its age passes 70.
        TITLES.removeIf(t -> ++t.age[0] > LIFE);
    }

    public static void render(GuiGraphicsExtractor graphics, float partial) {
        Overlay.begin(graphics);
        draw(graphics, partial);
        Overlay.end(graphics);
    }

    private static void draw(GuiGraphicsExtractor graphics, float partial) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int cx = Overlay.width(graphics) / 2;
        int y = Overlay.height(graphics) / 4 + 6; // a quarter of the way down the screen

        for (Title t : TITLES) {
            float a = t.age[0] + partial;
            // Fades in over the first seven ticks, holds, and fades out over the last sixteen.
            float in = Mth.clamp(a / 7f, 0f, 1f);
            // The fade-out runs from age 54 to 70.
            float out = 1f - Mth.clamp((a - (LIFE - 16f)) / 16f, 0f, 1f);
            float alpha = in * out;
            // Below this, al would be under 8 and the title effectively invisible.
            if (alpha < 0.03f) continue;
            int al = (int) (alpha * 255);

            // The tier, in spaced-out gold capitals that close up as the title fades in.
            String tier = t.skill.tier().toUpperCase(Locale.ROOT);
            // The gap closes from 4 spaces to 1: at in = 0 it is 4, at in = 0.5 it is 2.
            String spaced = spaced(tier, 1 + (int) ((1f - in) * 3));
            graphics.centeredText(font, spaced, cx, y, (al << 24) | GOLD);

            // The name, scaled to fit just over half the screen width and settling as it fades in.
            String name = t.skill.title();
            // max(1, …) keeps an empty name from dividing by zero. A 100-pixel name on a 400-pixel
            // screen gets a fit of 2.2.
            float fit = Overlay.width(graphics) * 0.55f / Math.max(1, font.width(name));
            // Capped at 2.6. The name starts 45% larger at in = 0 and shrinks to its final size.
            float nameScale = Math.min(2.6f, fit) * (1f + (1f - in) * 0.45f);
            int color = t.skill.color();
            Matrix3x2fStack pose = graphics.pose();
            pose.pushMatrix();
            pose.translate(cx, y + 14);
            pose.scale(nameScale, nameScale);
            // This is in unscaled font pixels, since the pose scale applies to it.
            int nameW = font.width(name);
            // A faint outline in the skill's colour, then the name in white tinted by it.
            int glow = (int) (al * 0.28f);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (dx != 0 || dy != 0) {
                        graphics.text(font, name, -nameW / 2 + dx, dy, (glow << 24) | (color & 0xFFFFFF), false);
                    }
                }
            }
            graphics.text(font, name, -nameW / 2, 0, (al << 24) | 0xFFFFFF, false);
            // A second pass over the white tints it 55% towards the skill's colour.
            graphics.text(font, name, -nameW / 2, 0, ((int) (al * 0.55f) << 24) | (color & 0xFFFFFF), false);
            pose.popMatrix();
            // Ten unscaled pixels per line of text.
            int nameH = (int) (10f * nameScale);

            // A short gold rule under the title, firm at centre and dissolving outward.
            int lineW = (int) (nameW * nameScale * 0.55f * Mth.clamp(a / 14f, 0f, 1f));
            int lineY = y + 14 + nameH + 3;
            for (int x = 0; x < 6; x++) {
                // There are six nested fills, widest first, so their alpha stacks towards the
                // centre. A lineW of 60 gives half-widths 60, 50, 40, 30, 20 and 10, with fades
                // from 0.25 up to 1.0 of al.
                int half = lineW * (6 - x) / 6;
                int fade = (int) (al * (0.25f + 0.15f * x));
                graphics.fill(cx - half, lineY, cx + half, lineY + 1, (fade << 24) | GOLD);
            }

            // The next title sits beneath this one.
            y += nameH + 26;
        }
    }

    private static String spaced(String s, int gap) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            b.append(s.charAt(i));
            // Spaces go only between letters, never after the last.
            if (i < s.length() - 1) b.append(" ".repeat(gap));
        }
        return b.toString();
    }

    /** A live title: the move, whether the cast was empowered, and its age in ticks. */
    private record Title(Skill skill, boolean empowered, int[] age) {}
}
