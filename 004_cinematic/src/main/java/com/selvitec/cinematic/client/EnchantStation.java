/*
 * Runs the enchanting table's scene. The item floats and bobs over the table, the lapis lies
 * beside it, and up to three offers are drawn as rows on the right of the screen. updateCursor
 * sets target to an offer row, a place spot or a held item, checking them in that order. act then
 * clicks a slot or calls enchant. enchant checks the game's conditions, then starts a move whose
 * callback sends the choice and sets enchantAt. flash() and the renderers read enchantAt.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The enchanting table: the item floats over the open book, the lapis lies beside it, and the three
 * offers stand at the side of the screen; choosing one draws the light into the item.
 */
public final class EnchantStation extends MenuStation<EnchantmentMenu> implements SpatialTarget {
    /**
     * Passed to startMove as the move's length and the time at which its action runs.
     */
    static final double ENCHANT_LENGTH = 1.2, ENCHANT_AT = 0.6;
    /** Floating things are lit as by their own glow. */
    private static final int GLOWING = 15728880;
    /** The offer rows on screen, in GUI pixels from the right edge and the middle. */
    private static final int OPTION_W = 120, OPTION_H = 22, OPTION_GAP = 4;

    /**
     * What the cursor is over; act chooses what to do from it.
     */
    public enum Target { NONE, PLACE, ITEM, OPTION }

    final SpatialEditor gridEditor = new SpatialEditor(this);
    public Target target = Target.NONE;
    public int hoverSlot = -1, hoverOption = -1;
    /**
     * The slot a carried stack would go to, or -1 when slotFor refuses it.
     */
    private int placeSlot = -1;
    /**
     * Starts far in the past, so flash() is zero before any enchantment.
     */
    private double enchantAt = -10;

    public EnchantStation(BlockPos pos, Direction side) {
        super(pos, side, EnchantmentMenu.class, 2);
    }

    @Override public StationKind kind() { return StationKind.ENCHANTING; }
    @Override public Vec3 center() { return Vec3.atCenterOf(pos).add(0, 0.375, 0); }
    @Override public SoundEvent touchSound() { return SoundEvents.STONE_STEP; }
    @Override public SpatialEditor layoutEditor() { return gridEditor; }
    @Override public float bodyPitch() { return 30f; }

    /** Where the table's item floats, bobbing on the clock. */
    static Vec3 itemPosition(BlockPos pos, Direction side, double clock) {
        // Layout point 0, bobbing up and down 0.03 on the clock.
        return SpatialLayouts.current(StationKind.ENCHANTING).point(RemainingLayouts.frame(StationKind.ENCHANTING, pos, side), 0)
                .add(0, 0.03 * Math.sin(clock * 1.6), 0);
    }

    /** An item hanging in the air, turned by {@code spin} degrees and lit by its own glow. */
    static void drawFloating(PoseStack pose, MultiBufferSource buffers, Vec3 cam, ItemStack stack, Vec3 at, float spin, float size) {
        ItemPlacer.drawOriented(pose, buffers, cam, stack, at, Axis.YP.rotationDegrees(spin), size, GLOWING);
    }

    @Override protected Vec3 restPoint(int slot) {
        // Slot 0 follows the bobbing item. Other slots use their layout point plus the deny shake.
        return slot == 0 ? itemPosition(pos, side, Scene.clock()) : layoutPoint(slot).add(right().scale(denyShake()));
    }

    @Override public CameraRig.Pose lean() {
        Vec3 look = center().add(0, 0.25, 0);
        // Looks at a point 0.25 above the centre, from 0.95 out and 0.45 higher.
        Vec3 eye = look.add(side().scale(0.95)).add(0, 0.45, 0);
        Vec3 to = look.subtract(eye);
        float pitch = (float) -Math.toDegrees(Math.atan2(to.y, Math.hypot(to.x, to.z)));
        return new CameraRig.Pose(eye, side.getOpposite().toYRot(), pitch, 0f);
    }

    @Override public Vec3 rest(boolean right) {
        return center().add(side().scale(0.42)).add(right().scale(right ? 0.3 : -0.3)).add(0, 0.06, 0);
    }

    /** The offer rows' top left corners on screen. */
    private static int[] option(int i) {
        var window = Minecraft.getInstance().getWindow();
        int x = window.getGuiScaledWidth() - OPTION_W - 16;
        // The three rows are centred vertically as one 74-pixel block. With a GUI height of 240
        // their tops are at 83, 109 and 135, and they sit 16 pixels in from the right edge.
        int y = window.getGuiScaledHeight() / 2 - (3 * OPTION_H + 2 * OPTION_GAP) / 2 + i * (OPTION_H + OPTION_GAP);
        return new int[]{x, y};
    }

    @Override public void updateCursor(boolean overPanel) {
        clearCursor();
        EnchantmentMenu menu = menu();
        // Nothing can be hovered while a move plays or the editor is shown.
        if (overPanel || menu == null || moving() || gridEditor.visible()) return;
        double[] mouse = Picking.mouseGui();
        for (int i = 0; i < 3; i++) {
            int[] at = option(i);
            // Only offers with a positive cost can be hovered, matching the rows renderScreen
            // draws.
            if (menu.costs[i] > 0 && mouse[0] >= at[0] && mouse[0] < at[0] + OPTION_W && mouse[1] >= at[1] && mouse[1] < at[1] + OPTION_H) {
                target = Target.OPTION;
                hoverOption = i;
                return;
            }
        }
        ItemStack carried = Hands.carried();
        for (int i = 0; i < 2; i++) {
            if (!GrindstoneStation.under(mouse, restPoint(i), 0.12)) continue;
            // With a stack in hand the spot becomes a place target even if slotFor refuses it, so
            // the refusal can show. With an empty hand only a filled slot counts; otherwise the
            // loop moves on to the next slot.
            if (!carried.isEmpty()) {
                target = Target.PLACE;
                placeSlot = slotFor(carried, i);
            } else if (!slot(i).isEmpty()) {
                target = Target.ITEM;
                hoverSlot = i;
            } else continue;
            aim = restPoint(i);
            return;
        }
        // As a fallback, a carried stack anywhere within 0.45 of a point above the table becomes a
        // place target. The aim goes to slot 0 when the stack is refused.
        if (!carried.isEmpty() && GrindstoneStation.under(mouse, center().add(0, 0.2, 0), 0.45)) {
            target = Target.PLACE;
            placeSlot = slotFor(carried, -1);
            aim = restPoint(placeSlot < 0 ? 0 : placeSlot);
        }
    }

    @Override public void clearCursor() {
        super.clearCursor();
        target = Target.NONE;
        hoverSlot = -1;
        hoverOption = -1;
        placeSlot = -1;
    }

    @Override protected void act(int button, boolean shift) {
        switch (target) {
            case PLACE -> {
                // A refused stack denies instead of clicking.
                if (placeSlot < 0) { deny(); return; }
                // Placing always sends shift as false.
                slotClick(placeSlot, button, false);
            }
            case ITEM -> slotClick(hoverSlot, 0, shift);
            case OPTION -> enchant(hoverOption);
            default -> {}
        }
    }

    /** Draws the light into the item, and at the beat asks the game for the offer. */
    private void enchant(int option) {
        EnchantmentMenu menu = menu();
        Minecraft mc = Minecraft.getInstance();
        if (menu == null || mc.player == null) return;
        boolean creative = mc.player.isCreative();
        // The same conditions the game checks, so a refusal shows here rather than silently.
        if (menu.costs[option] <= 0 || !creative && (mc.player.experienceLevel < menu.costs[option]
                || slot(1).getCount() < option + 1)) {
            deny();
            return;
        }
        startMove(ENCHANT_LENGTH, ENCHANT_AT, () -> {
            EnchantmentMenu open = menu();
            // The menu may have closed before the beat; the move is then cancelled and nothing is
            // sent.
            if (open == null) { cancelMove(); return; }
            mc.gameMode.handleInventoryButtonClick(open.containerId, option);
            enchantAt = Scene.clock();
            EnchantFx.burst(itemPosition(pos, side, Scene.clock()), 0.7);
        });
        // The sound plays when the move starts, not at the beat.
        Scene.sound(SoundEvents.ENCHANTMENT_TABLE_USE, 0.8f, 1f);
    }

    @Override public double flash() {
        double d = Scene.clock() - enchantAt;
        // Starts at 0.25 at the moment of enchanting and falls off as a square to 0 after 0.5: at
        // 0.25 it is 0.0625.
        return d >= 0 && d < 0.5 ? Math.pow(1 - d / 0.5, 2) * 0.25 : 0;
    }

    @Override public int flashColor() {
        return 0xB080FF;
    }

    @Override public void renderScene(PoseStack pose, MultiBufferSource buffers, Camera camera, int light) {
        Vec3 cam = camera.position();
        if (outro()) {
            drawLeaving(pose, buffers, camera, light);
            return;
        }
        double t = moveTime();
        ItemStack item = slot(0);
        if (!item.isEmpty()) {
            float size = (float) (0.26 * geometry().scale(0) * (hoverSlot == 0 ? 1.08 : 1));
            // While the move plays the item spins at 240 instead of 40, and a hovered item is
            // drawn 8% larger.
            drawFloating(pose, buffers, cam, item, restPoint(0), (float) (Scene.clock() * (t >= 0 ? 240 : 40) % 360), size);
            // While the light is drawn in, a glow gathers round the item.
            if (t >= 0) {
                // The glow rises and falls once over the move's length, peaking at 0.6.
                float g = (float) Anim.hump(Anim.window(t, 0, ENCHANT_LENGTH)) * 0.6f;
                EnchantFx.billboard(pose, buffers, camera, restPoint(0), 0.3, Scene.clock(), EnchantFx.GLOW, g * 0.7f, g * 0.5f, g);
            }
        }
        SmithingStation.drawLaid(pose, buffers, cam, slot(1), restPoint(1), side, 2, geometry().scale(1), light,
                (float) geometry().rotation(1));
    }

    @Override public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        gridEditor.renderWorld(pose, buffers, camera, light);
    }

    /** The three offers: their cost in levels, dimmed when out of reach. */
    @Override public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) {
        gridEditor.render(g, font, alpha);
        EnchantmentMenu menu = menu();
        if (menu == null || gridEditor.visible()) return;
        for (int i = 0; i < 3; i++) {
            if (menu.costs[i] <= 0) continue;
            int[] at = option(i);
            // The hovered row's background is more opaque, 230 against 150.
            int a = Math.round(alpha * (i == hoverOption ? 230 : 150));
            g.fill(at[0], at[1], at[0] + OPTION_W, at[1] + OPTION_H, a << 24 | 0x1A1030);
            // The row's text takes the cost in levels and the offer's number, counted from 1.
            g.text(font, Component.translatable("selvitec.cinematic.enchanting.option", menu.costs[i], i + 1),
                    at[0] + 6, at[1] + 7, Math.round(alpha * 255) << 24 | 0xD8C8FF, false);
        }
    }

    @Override public @Nullable List<Component> tooltip(ItemStack carried) {
        double[] pointer = Picking.mouseGui();
        List<Component> editor = gridEditor.tooltip(pointer[0], pointer[1]);
        if (editor != null || gridEditor.editing()) return editor;
        // Explains a refused place in red.
        if (target == Target.PLACE && placeSlot < 0) {
            return List.of(Component.translatable("selvitec.cinematic.enchanting.refuse").withStyle(ChatFormatting.RED));
        }
        if (target == Target.ITEM && carried.isEmpty()) {
            // A filled slot's tooltip shows only to an empty hand.
            return new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), slot(hoverSlot)));
        }
        return null;
    }

    @Override public void onEnd() { gridEditor.cancel(); super.onEnd(); }
    @Override public boolean busy() { return super.busy() || gridEditor.editing(); }
    @Override public boolean showsInventory() { return !gridEditor.visible(); }
    @Override public void beforeFrame() { gridEditor.frame(); }
    @Override public List<Vec3> workSamples() { return RemainingLayouts.samples(this, super.workSamples()); }

    @Override public float layoutHeldScale() {
        // When placing, the held item takes the target slot's scale. Otherwise it takes the
        // hovered slot's scale, or 1 when no slot is involved.
        int slot = target == Target.PLACE ? placeSlot : hoverSlot;
        return slot < 0 ? 1f : geometry().scale(slot);
    }
}
