/*
 * Keeps at most one cutscene on the camera, with one more queued behind it. tick() ages both
 * cutscenes and then promotes or retires them. apply(), run once per frame, computes the blend
 * weight and caches it along with the shot's roll and fov. active(), weight(), hideHud(), roll(),
 * fov() and renderHud() read those cached values, so they reflect the latest apply(). The master
 * switch is saved in a properties file, while auto-film and showcase live only in memory.
 */
package com.selvitec.client.cinematic;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.fx.Overlay;
import com.selvitec.client.magic.SkillKeys;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Matrix3x2fStack;

/** Plays cutscenes: weight() and time() tell renderers how far a subject is being filmed,
 *  apply() returns the cinematic camera, and renderHud() draws the bars and the skip hint. */
public final class CutsceneDirector {
    /**
     * The master switch is stored under KEY in this file in the loader's config directory; load()
     * reads it and save() rewrites the file.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("selvitec.properties");
    private static final String KEY = "cutscenes";

    /**
     * current owns the camera. pending is a single slot, so queuing another cutscene there
     * replaces whatever was waiting.
     */
    private static Cutscene current;
    private static Cutscene pending;
    private static boolean enabled = true;
    /** Auto-film flag. Session-only: nothing persists it. */
    private static boolean automatic = true;
    private static boolean showcase;

    /**
     * Cached by apply() each frame for the readers below; lastRoll and lastFov change only on
     * frames whose weight passes the 0.001 cut-off.
     */
    private static float lastWeight;
    private static float lastRoll;
    private static float lastFov;

    private CutsceneDirector() {
    }

    public static void load() {
        // A missing file or a missing key leaves the switch on. Any stored value other than a
        // case-insensitive "true" turns it off, and a read failure is logged and keeps the current
        // value.
        if (!Files.exists(CONFIG)) return;
        final Properties properties = new Properties();
        try (final InputStream in = Files.newInputStream(CONFIG)) {
            properties.load(in);
            enabled = Boolean.parseBoolean(properties.getProperty(KEY, "true"));
        } catch (final IOException exception) {
            SelvitecMaxMod.LOGGER.warn("Could not read {}", CONFIG, exception);
        }
    }

    private static void save() {
        final Properties properties = new Properties();
        properties.setProperty(KEY, Boolean.toString(enabled));
        try (final OutputStream out = Files.newOutputStream(CONFIG)) {
            properties.store(out, "Selvitec");
        } catch (final IOException exception) {
            SelvitecMaxMod.LOGGER.warn("Could not write {}", CONFIG, exception);
        }
    }

    public static void setEnabled(final boolean value) {
        enabled = value;
        save();
    }

    /** Whether this firing gets filmed: the master switch, then either the subject's own choice or
     *  the auto-film setting. */
    public static boolean films(final boolean own, final boolean always) {
        return enabled && (own || always);
    }

    public static boolean enabled() {
        return enabled;
    }

    /** Auto-film on AND the master switch on. */
    public static boolean automatic() {
        return enabled && automatic;
    }

    public static void setAutomatic(final boolean value) {
        automatic = value;
    }

    public static void setShowcase(final boolean value) {
        showcase = value;
    }

    /** The cutscene-key action. During a started, skippable cutscene it skips; otherwise it toggles
     *  the master switch. Returns the message to post, or null when a cutscene took the press. */
    public static Component toggleOrSkip() {
        // An unskippable cutscene swallows the press entirely, so the master switch cannot be
        // toggled while it is current.
        if (current != null && current.unskippable) return null;
        // A cutscene still in its delay, or already skipped, does not take the press, which then
        // falls through to the toggle. The recorded age lets weight() fade the cutscene over 8
        // ticks and finished() end it after FADE_OUT ticks.
        if (current != null && current.started() && !current.skipped) {
            current.skipped = true;
            current.skipAge = current.age;
            return null;
        }
        enabled = !enabled;
        save();
        return Component.translatable(enabled ? "message.selvitec.cutscenes.on"
                : "message.selvitec.cutscenes.off");
    }

    /**
     * While the camera is busy, a cutscene still in its delay only queues, replacing a pending one
     * of equal or lower priority. A started cutscene takes over unless the current one has higher
     * priority. For example, if the current cutscene has priority 2 and has started, a new
     * priority-1 cutscene is dropped; if the current one has not yet started, it moves to pending
     * instead.
     */
    public static void play(final Cutscene cutscene) {
        if (!enabled) return;
        final boolean busy = current != null && !current.finished();
        if (busy && !cutscene.started()) {
            if (pending == null || cutscene.priority >= pending.priority) {
                pending = cutscene;
            }
            return;
        }
        if (busy && current.priority > cutscene.priority) {
            // A started higher-priority cutscene keeps the camera; one not yet started waits behind.
            if (current.started()) return;
            pending = current;
        }
        current = cutscene;
    }

    public static void clear() {
        current = null;
        pending = null;
        lastWeight = 0F;
    }

    /**
     * The pending cutscene ages on every tick, even behind a running one. On promotion the tick
     * returns early, and the replaced cutscene is dropped. With no current cutscene, pending is
     * promoted even before its delay has passed.
     */
    public static void tick() {
        // A pending cutscene ages alongside and takes over once it starts, if its priority is at
        // least the current one's.
        if (pending != null) {
            pending.age++;
            if (current == null || (pending.started() && pending.priority >= current.priority)) {
                current = pending;
                pending = null;
                return;
            }
        }
        if (current != null) {
            current.age++;
            if (current.finished()) {
                current = pending;
                pending = null;
            }
        }
    }

    public static boolean active() {
        return current != null && lastWeight > 0.001F;
    }

    private static boolean filming(final Subject subject) {
        // A skipped cutscene no longer counts as filming its subject.
        return current != null && current.subject == subject && !current.skipped;
    }

    public static float weight(final Subject subject) {
        return filming(subject) ? lastWeight : 0F;
    }

    public static float time(final Subject subject, final float partial) {
        // NaN marks a subject that is not being filmed, so callers can tell it apart from any real
        // time.
        return filming(subject) ? current.time(partial) : Float.NaN;
    }

    public static boolean hideHud() {
        return showcase || (current != null && lastWeight > 0.35F);
    }

    public static float roll() {
        // Scaling by the weight fades roll in and out with the blend: roll 6 at weight 0.5 gives
        // 3.
        return lastRoll * lastWeight;
    }

    public static float fov(final float original) {
        return current == null || lastWeight <= 0.001F ? original : Mth.lerp(lastWeight, original, lastFov);
    }

    /** Blend the cinematic pose over vanilla's camera. Null when no cutscene weighs in; callers then
     *  run their normal path. Without a guard the shot is occlusion-clipped. */
    public static CameraPose apply(final Vec3 vanillaPosition, final float vanillaYaw,
                                   final float vanillaPitch, final float partial) {
        if (current == null) {
            lastWeight = 0F;
            return null;
        }
        final float weight = current.weight(partial);
        lastWeight = weight;
        // Below the cut-off the caller keeps vanilla's camera; lastWeight still records the low
        // value, so the HUD and readers switch off.
        if (weight <= 0.001F) return null;

        final CameraPose raw = current.pose(partial);
        final CameraPose shot = current.guard != null
                ? current.guard.adjust(current, raw, current.time(partial), partial)
                : clip(raw);
        lastRoll = shot.roll();
        lastFov = shot.fov();

        final double yaw = Math.toRadians(vanillaYaw);
        final double pitch = Math.toRadians(vanillaPitch);
        // Builds a look point one block out using the same axes as CameraPose.yaw() and pitch():
        // yaw 0 with pitch 0 points along +Z, and positive pitch looks down.
        final Vec3 vanillaLook = vanillaPosition.add(
                -Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        // The vanilla end uses the shot's fov, so this blend keeps fov fixed and fov() handles the
        // fov fade instead; roll blends up from 0.
        final CameraPose vanilla = new CameraPose(vanillaPosition, vanillaLook, shot.fov(), 0F);
        return vanilla.lerp(shot, weight);
    }

    private static CameraPose clip(final CameraPose pose) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return pose;
        Vec3 from = pose.look().add(0D, 0.6D, 0D);
        final Vec3 toward = pose.position().subtract(from);
        final double length = toward.length();
        if (length < 0.001D) return pose;
        final Vec3 step = toward.scale(1D / length);
        // Step out of solid blocks around the look-at point toward the camera before casting;
        // if the whole way is solid, the pose is left as it is.
        double walked = 0D;
        // Each step moves one block: with the camera 5 blocks away, at most 5 steps are tried
        // before the pose is returned unchanged.
        while (solid(minecraft.level, from)) {
            if (walked >= length) return pose;
            from = from.add(step);
            walked += 1D;
        }
        final Entity viewer = minecraft.getCameraEntity() != null
                ? minecraft.getCameraEntity() : minecraft.player;
        if (viewer == null) return pose;
        final BlockHitResult hit = minecraft.level.clip(new ClipContext(from, pose.position(),
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, viewer));
        // On a hit, the camera moves 0.45 blocks back from the hit toward the look point. A hit 10
        // blocks along the ray therefore places it 9.55 blocks out, with the look and lens
        // unchanged.
        if (hit.getType() != HitResult.Type.BLOCK) return pose;
        final Vec3 dir = pose.position().subtract(from).normalize();
        return new CameraPose(hit.getLocation().subtract(dir.scale(0.45D)), pose.look(), pose.fov(), pose.roll());
    }

    private static boolean solid(final Level level, final Vec3 at) {
        final BlockPos pos = BlockPos.containing(at);
        return pos.getY() < level.getMinY()
                || !level.getBlockState(pos).getVisualShape(level, pos, CollisionContext.empty()).isEmpty();
    }

    public static void renderHud(final GuiGraphicsExtractor graphics, final float partial) {
        if (current == null || lastWeight <= 0.001F) return;
        Overlay.begin(graphics);
        drawHud(graphics, partial);
        Overlay.end(graphics);
    }

    private static void drawHud(final GuiGraphicsExtractor graphics, final float partial) {
        final Minecraft minecraft = Minecraft.getInstance();
        final Font font = minecraft.font;
        final int w = Overlay.width(graphics);
        final int h = Overlay.height(graphics);
        final Component hint = Component.translatable("gui.selvitec.cutscene.skip",
                SkillKeys.label(SkillKeys.cutscenes));

        if (current.fullFrame) {
            // Full-frame cutscenes draw no bars, only a faint skip hint.
            final float t = current.time(partial);
            // Alpha ramps in between cutscene times 4 and 12 and between weights 0.5 and 1, up to
            // 110 of 255: time 8 at full weight gives 55.
            final int a = (int) (Mth.clamp((t - 4F) / 8F, 0F, 1F)
                    * Mth.clamp(lastWeight * 2F - 1F, 0F, 1F) * 110F);
            if (a > 4) {
                graphics.text(font, hint, w - 18 - font.width(hint), h - 38, a << 24 | 0xFFFFFF, false);
            }
            return;
        }

        // Each bar grows to 12% of the screen height with the smoothed weight: h 480 at full
        // weight gives 57.
        final int bar = (int) (h * 0.12F * Cutscene.smooth(lastWeight));
        graphics.fill(0, 0, w, bar, 0xFF000000);
        graphics.fill(0, h - bar, w, h, 0xFF000000);

        final float t = current.time(partial);
        final float textAlpha = Mth.clamp((t - 4F) / 8F, 0F, 1F) * Mth.clamp(lastWeight * 2F - 1F, 0F, 1F);
        // Text stays hidden until it is faintly visible and the bar is over 18 pixels tall.
        if (!(textAlpha > 0.02F && bar > 18)) return;
        final int a = (int) (textAlpha * 255F);
        final String tier = current.tier.toUpperCase(Locale.ROOT);
        // Centres the 24-pixel tier and title block in the bottom bar, at least 3 pixels below its
        // top edge: a bar of 57 gives y = h - 41.
        final int y = h - bar + Math.max(3, (bar - 24) / 2);
        graphics.text(font, tier, 18, y, (a << 24) | 0xE8C66A, false);
        final Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(18F, y + 11);
        pose.scale(1.6F, 1.6F);
        graphics.text(font, current.title, 0, 0, (a << 24) | (current.color & 0xFFFFFF), true);
        pose.popMatrix();
        graphics.text(font, hint, w - 18 - font.width(hint), h - bar / 2 - 4,
                ((int) (a * 0.45F) << 24) | 0xFFFFFF, false);
    }
}
