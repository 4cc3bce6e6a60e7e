/*
 * Shows a client-side tuning screen for the rifle skill, with power and damage sliders and a
 * cutscene switch. Each frame it projects three points into screen space and builds a 2D affine
 * transform from them, then draws all three rows in the resulting menu-local units. Mouse input
 * runs through the inverse of that transform to find the row and the local x, so hit testing
 * always uses the transform from the last drawn frame. Changes go through SkillTuning with audio
 * feedback, and closing sends power and damage to the server. The open flag and animation progress
 * are static, so they outlive any single screen instance.
 */
package com.selvitec.client.rifle.menu;

import static org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_TAB;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_UP;

import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.rifle.fx.RifleChargeEffects;
import com.selvitec.client.rifle.fx.RifleFx;
import com.selvitec.client.rifle.fx.AimTracker;
import com.selvitec.client.rifle.fx.RifleShotEffect;
import com.selvitec.client.rifle.lib.Power;
import com.selvitec.client.rifle.lib.RifleSkillInfo;
import com.selvitec.client.rifle.lib.client.magic.SkillKeys;
import com.selvitec.client.rifle.lib.client.magic.SkillTuning;
import com.selvitec.client.rifle.lib.client.net.RimuNetClient;
import com.selvitec.client.rifle.lib.client.text.HudType;
import com.selvitec.client.rifle.lib.skill.Tuning;
import com.selvitec.rifle.BoltRifleItem;
import com.selvitec.rifle.RifleSounds;
import com.selvitec.rifle.net.RifleTunePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * The three-row tune menu (power, damage, films), drawn on a plane projected
 * from points on the rifle into screen space. The Screen itself draws no
 * background. The menu closes (with a break sound) when the player takes
 * damage or stops holding the rifle, and refuses to open (with a denial sound)
 * while a recent shot effect is still running.
 */
public final class RifleTuneMenu extends Screen {
    private static final RifleSkillInfo skill = RifleSkillInfo.SKILL;

    /**
     * Indexed by row number, so the order must match POWER_ROW, DAMAGE_ROW and FILM_ROW.
     */
    private static final String[] menuTitles = new String[]{
            "gui.selvitec.rifle.menu.power",
            "gui.selvitec.rifle.menu.damage",
            "gui.selvitec.rifle.menu.films"
    };

    /**
     * Plain RGB values with no alpha; each draw call combines them with the current fade alpha
     * through ARGB.color.
     */
    private static final int labelColor = 0x2A1206;
    private static final int labelShadowColor = 0xD9A46A;
    private static final int barBackgroundColor = 0x241005;
    private static final int knobColor = 0xC8935A;
    private static final int knobActiveColor = 0xEBC28C;
    private static final int knobBorderColor = 0x6B3818;
    private static final int arrowColor = 0xB3261A;
    private static final int arrowHighlightColor = 0xF6E6C8;

    /**
     * Multiplies layoutOffsets[2] and [3] to size the menu plane, e.g. 3.3 * 30 = 99 units wide
     * and 1.74 * 30 = 52.2, which rounds to 52 units for the down edge.
     */
    private static final float barScale = 30f;
    private static final int POWER_ROW = 0;
    private static final int DAMAGE_ROW = 1;
    private static final int FILM_ROW = 2;
    private static final float projectionZ = -0.545F;
    /**
     * Entries 0 and 1 give the y and z of the origin point; entry 2 extends z to the right edge
     * and entry 3 lowers y to the down edge, all at x = projectionZ.
     */
    private static final float[] layoutOffsets = new float[]{0.84F, 2.75F, 3.3F, 1.74F};
    /**
     * Three rows span local y 0 to 51, and a row index is floor(y / 17).
     */
    public static final float ROW_HEIGHT = 17f;
    /**
     * Slider fractions 0..1 map linearly onto x 42..85 in row-local units.
     */
    public static final float BAR_LEFT = 42f;
    public static final float BAR_END = 85f;
    public static final float KNOB_Y = 8.5f;
    public static final float SLIDER_EXTENT = 49f;
    public static final float ICON_Y = 8.5f;
    private static final float barPadding = 6f;
    private static final float warningX = 93f;
    private static boolean menuOpen;
    private static float animProgress;
    /**
     * Zero means no frame has been timed yet, so the first call advances by a dt of zero.
     */
    private static long lastFrameNanos;

    /**
     * Advances and returns the open/close animation progress, using wall-clock
     * frame time from {@code System.nanoTime}. Opening eases in with an
     * overshoot, closing uses a smoothstep.
     */
    public static float advanceOpenProgress() {
        long now = System.nanoTime();
        // The frame delta is capped at 0.1 s so a stall cannot jump the animation forward.
        float rawDt = lastFrameNanos == 0L ? 0f : Math.min(0.1f, (now - lastFrameNanos) / 1_000_000_000f);
        lastFrameNanos = now;
        // A full open takes 0.5 s and a full close takes 0.35 s.
        animProgress = Mth.clamp(animProgress + (menuOpen ? rawDt / 0.5f : -rawDt / 0.35f), 0f, 1f);
        if (menuOpen) {
            // With u = p - 1 the curve is 1 + 2.2u³ + 1.2u², which is 0 at p = 0 and 1 at p = 1.
            // It overshoots between them: at p = 0.8, u = -0.2 gives 1 - 0.0176 + 0.048 = 1.0304.
            float u = animProgress - 1f;
            return 1f + 2.2f * u * u * u + 1.2f * u * u;
        }
        // Smoothstep 3p² - 2p³, e.g. p = 0.5 gives 0.5.
        return animProgress * animProgress * (3f - 2f * animProgress);
    }

    /**
     * A value of -1 means no drag is active; likewise, hoverRow is -1 when the pointer is off all
     * rows.
     */
    private int dragRow = -1;
    private int hoverRow = -1;
    private int selectedRow;
    /**
     * This is the baseline for hit detection in tick.
     */
    private int lastHurtTime;
    /**
     * Set when the break sound has already played, so onClose skips the normal close sound.
     */
    private boolean closedByHit;
    /**
     * Maps menu-local units to screen pixels. It is null when a projection failed, and then hit
     * testing and drawing are both skipped.
     */
    private Matrix3x2f menuTransform;

    /**
     * Private, so instances are only created through openFor.
     */
    private RifleTuneMenu() {
        super(Component.translatable("item.selvitec.ultrafast.bolt_rifle"));
    }

    /**
     * Does nothing without a player or while the rifle is charging.
     */
    public static void openFor(ItemStack stack) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && !RifleChargeEffects.isCharging(client.player)) {
            RifleShotEffect shot = RifleFx.findShotBy(client.player.getId());
            // Refuse to open while this player's shot effect is still early in its run.
            if (shot != null && shot.getTick() < 200) {
                playSound(RifleSounds.MENU_DENY, 1.0f);
                return;
            }
            client.gui.setScreen(new RifleTuneMenu());
        }
    }

    @Override
    protected void init() {
        // The open sound plays only when the static flag was not already set, so a second init on
        // the same open menu, such as after a resize, stays silent.
        if (!menuOpen) {
            playSound(RifleSounds.MENU_OPEN, 1.0f);
        }
        menuOpen = true;
        // Records the current hurtTime so that a hit taken before opening does not close the menu.
        this.lastHurtTime = this.minecraft.player == null ? 0 : this.minecraft.player.hurtTime;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void tick() {
        LocalPlayer player = this.minecraft.player;
        // Closes as soon as there is no player or the rifle is no longer held.
        if (player == null || !BoltRifleItem.holding(player)) {
            this.onClose();
            return;
        }
        // A hurtTime above the stored value means a new hit since the last tick. Otherwise the
        // baseline follows hurtTime as it decays, so the next hit registers as a rise.
        if (player.hurtTime > this.lastHurtTime) {
            this.closedByHit = true;
            playSound(RifleSounds.MENU_BREAK, 1.0f);
            this.onClose();
        } else {
            this.lastHurtTime = player.hurtTime;
        }
    }

    @Override
    public void onClose() {
        menuOpen = false;
        if (!this.closedByHit) {
            playSound(RifleSounds.MENU_CLOSE, 1.0f);
        }
        // SkillTuning is flushed before the values are read for the payload.
        SkillTuning.flush();
        sendTuneToServer();
        super.onClose();
    }

    /**
     * Sends the current power and damage tuning to the server.
     */
    public static void sendTuneToServer() {
        // Reads the values that setPower and setDamageStep stored, so the payload matches what the
        // sliders show.
        Tuning tuning = SkillTuning.of(skill);
        RimuNetClient.sendToServer(new RifleTunePayload(tuning.power(), tuning.damage()));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The menu keybind also closes the menu.
        if (SkillKeys.menu != null && SkillKeys.menu.matches(event)) {
            this.onClose();
            return true;
        }
        switch (event.key()) {
            case GLFW_KEY_TAB, GLFW_KEY_DOWN -> {
                // Cycles through the three rows; in the Up case, +2 mod 3 acts as -1 without going
                // negative, e.g. 0 becomes 2.
                this.selectedRow = (this.selectedRow + 1) % 3;
                playSound(RifleSounds.MENU_HOVER, 1.0f);
                return true;
            }
            case GLFW_KEY_UP -> {
                this.selectedRow = (this.selectedRow + 2) % 3;
                playSound(RifleSounds.MENU_HOVER, 1.0f);
                return true;
            }
            case GLFW_KEY_LEFT, GLFW_KEY_RIGHT -> {
                // Right steps by +1 and Left by -1; on the film row any step toggles the switch.
                stepRow(this.selectedRow, event.key() == GLFW_KEY_RIGHT ? 1 : -1);
                return true;
            }
            case GLFW_KEY_ENTER -> {
                // Enter is only handled on the film row. Otherwise control leaves the switch and
                // reaches super.keyPressed.
                if (this.selectedRow == FILM_ROW) {
                    toggleCutscene();
                    return true;
                }
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int row = rowAt(event.x(), event.y());
        // Clicks outside every row are not consumed.
        if (row < 0) {
            return false;
        }
        this.selectedRow = row;
        // Row-local coordinates, with the row's top at y = 0; the sliders only use the x value.
        Vector2f mp = localPointForRow(row, event.x(), event.y());
        if (row == FILM_ROW) {
            // On the film row only the left button toggles, but every button's click is consumed.
            if (event.button() == 0) {
                toggleCutscene();
            }
            return true;
        }
        // Right-click resets a slider row to its default.
        if (event.button() == 1) {
            resetRow(row);
            return true;
        }
        // Any other button starts a drag and moves the knob to the click position at once.
        this.dragRow = row;
        applySliderX(row, mp.x);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // A drag is only set by mouseClicked, and mapping the pointer needs a transform.
        if (this.dragRow >= 0 && this.menuTransform != null) {
            applySliderX(this.dragRow, localPointForRow(this.dragRow, event.x(), event.y()).x);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releasing always ends any drag and consumes the event.
        this.dragRow = -1;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int row = rowAt(mouseX, mouseY);
        // Scrolling only adjusts the power and damage rows; the film row and off-row positions are
        // not consumed.
        if ((row != POWER_ROW && row != DAMAGE_ROW) || scrollY == 0.0) {
            return false;
        }
        stepRow(row, scrollY > 0.0 ? 1 : -1);
        return true;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        int row = rowAt(mouseX, mouseY);
        // The hover sound plays on entering a different row but not on leaving the rows.
        if (row != this.hoverRow && row >= 0) {
            playSound(RifleSounds.MENU_HOVER, 1.0f);
        }
        this.hoverRow = row;
    }

    /**
     * Maps x 42 to 0 and x 85 to 1, clamped, e.g. 63.5 gives 0.5.
     */
    private static float xToFraction(float x) {
        return Mth.clamp((x - BAR_LEFT) / (BAR_END - BAR_LEFT), 0f, 1f);
    }

    /**
     * The inverse of xToFraction, without clamping.
     */
    public static float fractionToX(float fraction) {
        return BAR_LEFT + (BAR_END - BAR_LEFT) * fraction;
    }

    /**
     * Power maps the fraction through Power.at and then snaps it. Damage rounds to the nearest
     * step index, e.g. with 5 steps, fraction 0.6 gives round(2.4) = 2.
     */
    private void applySliderX(int row, float x) {
        float fraction = xToFraction(x);
        if (row == POWER_ROW) {
            Power power = skill.power();
            setPower(power.snap(power.at(fraction)));
        } else if (row == DAMAGE_ROW) {
            float[] steps = Tuning.steps(skill);
            setDamageStep(Math.round(fraction * (steps.length - 1)));
        }
    }

    /**
     * On the film row the direction is ignored and the switch just toggles.
     */
    private void stepRow(int row, int dir) {
        if (row == POWER_ROW) {
            setPower(skill.power().step(SkillTuning.power(skill), dir));
        } else if (row == DAMAGE_ROW) {
            setDamageStep(Tuning.damageStep(skill, SkillTuning.damage(skill)) + dir);
        } else if (row == FILM_ROW) {
            toggleCutscene();
        }
    }

    /**
     * Damage resets to its last step; the film row has no reset.
     */
    private void resetRow(int row) {
        if (row == POWER_ROW) {
            setPower(skill.power().initial());
        } else if (row == DAMAGE_ROW) {
            setDamageStep(Tuning.steps(skill).length - 1);
        }
    }

    /**
     * The tick sounds only if setPower accepts the value and the stored power really changed. Its
     * pitch rises from 0.7 to 1.4 with the knob position.
     */
    private void setPower(float value) {
        float before = SkillTuning.power(skill);
        if (SkillTuning.setPower(skill, value) && SkillTuning.power(skill) != before) {
            float t = skill.power().position(SkillTuning.power(skill));
            playSound(RifleSounds.MENU_TICK, 0.7f + 0.7f * t);
        }
    }

    /**
     * Clamping makes stepping past either end a no-op with no sound. For example, step 4 of 9
     * steps gives a pitch of 0.7 + 0.7 * 4 / 8 = 1.05. An infinite damage value gets its own sound
     * instead.
     */
    private void setDamageStep(int step) {
        float[] steps = Tuning.steps(skill);
        int clamped = Mth.clamp(step, 0, steps.length - 1);
        int before = Tuning.damageStep(skill, SkillTuning.damage(skill));
        if (clamped != before) {
            SkillTuning.setDamageStep(skill, clamped);
            if (SkillTuning.damage(skill) == Float.POSITIVE_INFINITY) {
                playSound(RifleSounds.MENU_INFINITE, 1.0f);
            } else {
                playSound(RifleSounds.MENU_TICK, 0.7f + 0.7f * clamped / (steps.length - 1));
            }
        }
    }

    private void toggleCutscene() {
        boolean enabled = !CutsceneDirector.enabled();
        CutsceneDirector.setEnabled(enabled);
        playSound(enabled ? RifleSounds.MENU_SWITCH_ON : RifleSounds.MENU_SWITCH_OFF, 1.0f);
    }

    /**
     * A non-positional UI sound at the given pitch.
     */
    private static void playSound(SoundEvent soundEvent, float pitch) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(soundEvent, pitch));
    }

    private static float trackWidth() {
        // 3.3 * 30 = 99 menu units.
        return Math.round(layoutOffsets[2] * barScale);
    }

    private static float knobTravel() {
        return Math.round(layoutOffsets[3] * barScale);
    }

    /**
     * The projected coordinates are scaled by the GUI width and height, so they are used as
     * fractions of the screen. In the matrix, menu x 99 lands on the right point, menu y 52 lands
     * on the down point and (0, 0) lands on the origin.
     */
    private void updateTransform(int width, int height) {
        float[] origin = AimTracker.projectToScreen(new Vector3f(projectionZ, layoutOffsets[0], layoutOffsets[1]));
        float[] right = AimTracker.projectToScreen(new Vector3f(projectionZ, layoutOffsets[0], layoutOffsets[1] + layoutOffsets[2]));
        float[] down = AimTracker.projectToScreen(new Vector3f(projectionZ, layoutOffsets[0] - layoutOffsets[3], layoutOffsets[1]));
        // If any of the three projections fails, the transform is cleared for this frame.
        if (origin == null || right == null || down == null) {
            this.menuTransform = null;
            return;
        }
        float trackW = trackWidth();
        float knobW = knobTravel();
        this.menuTransform = new Matrix3x2f(
                (right[0] - origin[0]) * width / trackW, (right[1] - origin[1]) * height / trackW,
                (down[0] - origin[0]) * width / knobW, (down[1] - origin[1]) * height / knobW,
                origin[0] * width, origin[1] * height);
    }

    private int rowAt(double mouseX, double mouseY) {
        if (this.menuTransform == null) {
            return -1;
        }
        Vector2f local = toMenuSpace(mouseX, mouseY);
        // Rejects points outside width 0..99 and rows 0..51, then floors, e.g. local y 20 gives
        // row 1. The clamp guards against float edge cases.
        if (local.x < 0.0f || local.x > trackWidth() || local.y < 0.0f || local.y >= ROW_HEIGHT * 3) {
            return -1;
        }
        return Mth.clamp((int) (local.y / ROW_HEIGHT), 0, 2);
    }

    private Vector2f toMenuSpace(double screenX, double screenY) {
        if (this.menuTransform == null) {
            // Returns (-1, -1) when there is no transform, which rowAt treats as outside.
            return new Vector2f(-1.0f, -1.0f);
        }
        // Inverts a copy, because JOML invert works in place and would otherwise overwrite
        // menuTransform.
        Matrix3x2f inverse = new Matrix3x2f(this.menuTransform).invert();
        return inverse.transformPosition(new Vector2f((float) screenX, (float) screenY));
    }

    private Vector2f localPointForRow(int row, double screenX, double screenY) {
        return toMenuSpace(screenX, screenY).sub(0.0f, row * ROW_HEIGHT);
    }

    public double[] rowScreenPoint(int row, float localX, float localY) {
        // Without a transform this yields screen point (0, 0).
        Vector2f point = this.menuTransform == null
                ? new Vector2f()
                : this.menuTransform.transformPosition(new Vector2f(localX, localY + row * ROW_HEIGHT));
        return new double[]{point.x, point.y};
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The animation advances once per rendered frame here.
        float progress = advanceOpenProgress();
        // Rows fade in one after another once the panel has started opening.
        float alpha = Mth.clamp(progress * 1.5f - 0.4f, 0f, 1f);
        // Below this alpha nothing is drawn and the transform is not refreshed, so input keeps
        // using the previous one.
        if (alpha <= 0.01f) {
            return;
        }
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        updateTransform(width, height);
        if (this.menuTransform != null) {
            graphics.pose().pushMatrix();
            graphics.pose().mul(this.menuTransform);
            // Each row is shifted by row * 17, so drawRow works in the same row-local units as
            // localPointForRow. Row alpha lags by 0.2 per row, e.g. an alpha of 0.5 gives 0.75,
            // 0.55 and 0.35.
            for (int row = 0; row < 3; row++) {
                graphics.pose().pushMatrix();
                graphics.pose().translate(0.0f, row * ROW_HEIGHT);
                drawRow(graphics, row, Mth.clamp(alpha * 1.5f - row * 0.2f, 0f, 1f));
                graphics.pose().popMatrix();
            }
            graphics.pose().popMatrix();
        }
    }

    private void drawRow(GuiGraphicsExtractor graphics, int row, float alpha) {
        if (alpha <= 0.01f) {
            return;
        }
        // A row is highlighted when it is hovered, selected or being dragged.
        boolean active = this.hoverRow == row || this.selectedRow == row || this.dragRow == row;
        drawLabel(graphics, Component.translatable(menuTitles[row]).getString(), barPadding - 3f, 5.7f, 0.7f, active, alpha);
        if (row == POWER_ROW) {
            float power = SkillTuning.power(skill);
            Power powerDef = skill.power();
            // The track spans 21 positions with ticks at 0, 10, 15 and 20. The knob sits at the
            // power's position fraction.
            drawTrack(graphics, BAR_LEFT, BAR_END, 21, new int[]{0, 10, 15, 20}, alpha);
            drawKnob(graphics, fractionToX(powerDef.position(power)), KNOB_Y, active, alpha);
            // The arrow shows only while power is above the skill's warnAbove threshold.
            if (power > skill.warnAbove()) {
                drawArrow(graphics, warningX, ICON_Y, alpha);
            }
        } else if (row == DAMAGE_ROW) {
            float[] steps = Tuning.steps(skill);
            float damage = SkillTuning.damage(skill);
            int damageStep = Tuning.damageStep(skill, damage);
            // Ticks at indices 0, 9, 18 and the last step; the knob sits at the step index divided
            // by the last index.
            drawTrack(graphics, BAR_LEFT, BAR_END, steps.length, new int[]{0, 9, 18, steps.length - 1}, alpha);
            drawKnob(graphics, fractionToX((float) damageStep / (steps.length - 1)), KNOB_Y, active, alpha);
            if (damage == Float.POSITIVE_INFINITY) {
                drawDiamond(graphics, warningX, ICON_Y, alpha);
            }
        } else {
            boolean enabled = CutsceneDirector.enabled();
            // A short 12-unit track; with a count of 0 and no ticks, no division takes place. The
            // knob sits at either end according to the switch state.
            drawTrack(graphics, BAR_LEFT + 1f, BAR_LEFT + 13f, 0, new int[0], alpha);
            drawKnob(graphics, enabled ? BAR_LEFT + 13f : BAR_LEFT + 1f, KNOB_Y, active, alpha);
            int stateColor = enabled ? 0xFF6A2E : 0x3A1A0C;
            HudType.diamond(graphics, 61f, ICON_Y, 2f, 0f, ARGB.color((int) (255f * alpha), stateColor));
        }
    }

    private void drawLabel(GuiGraphicsExtractor graphics, String text, float x, float y, float scale, boolean active, float alpha) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // The shadow is offset by one unit and is brighter on an active row.
        graphics.text(this.minecraft.font, text, 1, 1, ARGB.color((int) ((active ? 210 : 120) * alpha), labelShadowColor), false);
        graphics.text(this.minecraft.font, text, 0, 0, ARGB.color((int) (240f * alpha), labelColor), false);
        graphics.pose().popMatrix();
    }

    private static void drawTrack(GuiGraphicsExtractor graphics, float x0, float x1, int count, int[] ticks, float alpha) {
        float width = x1 - x0 + 6f;
        HudType.box(graphics, x0 - 3f, 6.5f, width, 4f, ARGB.color((int) (235f * alpha), barBackgroundColor));
        HudType.box(graphics, x0 - 3f, 6.5f, width, 0.8f, ARGB.color((int) (255f * alpha), 0x120702));
        HudType.box(graphics, x0 - 3f, 10.5f, width, 0.6f, ARGB.color((int) (150f * alpha), labelShadowColor));
        for (int tick : ticks) {
            // Spreads tick indices over count - 1 gaps, e.g. count 21 and tick 10 give 42 + 43 *
            // 10 / 20 = 63.5. The max(1, …) guard keeps a count of 0 or 1 from dividing by zero.
            float tx = x0 + (x1 - x0) * tick / Math.max(1, count - 1);
            HudType.box(graphics, tx - 0.4f, 11.7f, 0.8f, 2.2f, ARGB.color((int) (210f * alpha), labelColor));
        }
    }

    /**
     * A 6×10 border, a lighter face that is brighter when active, a one-unit top highlight and a
     * thin centre line.
     */
    private static void drawKnob(GuiGraphicsExtractor graphics, float x, float y, boolean active, float alpha) {
        int a = (int) (255f * alpha);
        HudType.box(graphics, x - 3f, y - 5f, 6f, 10f, ARGB.color(a, knobBorderColor));
        HudType.box(graphics, x - 2.5f, y - 4.5f, 5f, 9f, ARGB.color(a, active ? knobActiveColor : knobColor));
        HudType.box(graphics, x - 2.5f, y - 4.5f, 5f, 1f, ARGB.color(a, 0xF5D7A8));
        HudType.box(graphics, x - 0.35f, y - 3f, 0.7f, 6f, ARGB.color(a, knobBorderColor));
    }

    /**
     * A triangle with a vertical bar and a dot below it, drawn in the highlight colour.
     */
    private static void drawArrow(GuiGraphicsExtractor graphics, float x, float y, float alpha) {
        int a = (int) (255f * alpha);
        HudType.tri(graphics, x, y, 10f, 3, ARGB.color(a, arrowColor));
        HudType.box(graphics, x - 0.5f, y - 1.8f, 1f, 3.2f, ARGB.color(a, arrowHighlightColor));
        HudType.box(graphics, x - 0.5f, y + 2f, 1f, 1f, ARGB.color(a, arrowHighlightColor));
    }

    /**
     * A large diamond with two small highlight diamonds placed 1.5 units to either side of its
     * centre.
     */
    private static void drawDiamond(GuiGraphicsExtractor graphics, float cx, float cy, float alpha) {
        int a = (int) (255f * alpha);
        HudType.diamond(graphics, cx, cy, 5.5f, 0f, ARGB.color(a, arrowColor));
        HudType.diamond(graphics, cx - 1.5f, cy, 1.7f, 0.6f, ARGB.color(a, arrowHighlightColor));
        HudType.diamond(graphics, cx + 1.5f, cy, 1.7f, 0.6f, ARGB.color(a, arrowHighlightColor));
    }
}
