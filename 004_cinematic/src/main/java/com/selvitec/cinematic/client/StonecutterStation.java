/*
 * Runs the stonecutter menu as a scene: slot 0's input lies at one layout point and slot 1's
 * selected result shows faintly at another. updateCursor sets target, placeSlot and aim from the
 * pointer, and act then places, clicks the input or starts a cut, so the cursor has to be updated
 * before act uses it. A cut snapshots the input and result, plays a timed move and takes the
 * result at CUT_AT, while the wheel cycles the recipe. Static helpers draw the same slide and
 * contents for other players' stations. A SpatialEditor edits the layout, and while it is visible
 * cursor targeting stops and the inventory is hidden.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The stonecutter: the block waits left of the blade, the wheel picks what it becomes, and taking
 * the result pushes it through the blade to the right.
 */
public final class StonecutterStation extends MenuStation<StonecutterMenu> implements SpatialTarget {
    /**
     * CUT_LENGTH is the cut move's length and CUT_AT the point where the result is taken and the
     * block stops being drawn; moveTime and onlooker move values are compared against both.
     */
    static final double CUT_LENGTH = 1.05, CUT_AT = 0.6;
    /**
     * HAND_Y lifts the hand above the aimed item and ITEM_REACH pulls it back toward the shoulder.
     */
    static final double HAND_Y = 0.062, ITEM_REACH = 0.07;

    public enum Target { NONE, PLACE, ITEM, RESULT }

    final SpatialEditor gridEditor = new SpatialEditor(this);
    private final Vec3 top;
    public Target target = Target.NONE;
    /**
     * Negative when placing is refused; act then denies and the target disc is drawn dim.
     */
    private int placeSlot = -1;
    /**
     * Snapshots taken at cut start, so the animation does not depend on the slots changing.
     */
    private ItemStack cutting = ItemStack.EMPTY, cut = ItemStack.EMPTY;
    /**
     * A shift-cut quick-moves the result and aims the animation below the camera.
     */
    private boolean toInventory;

    public StonecutterStation(BlockPos pos, Direction side) {
        super(pos, side, StonecutterMenu.class, 1);
        // One sixteenth above the block centre.
        this.top = Vec3.atCenterOf(pos).add(0, 0.0625, 0);
    }

    @Override public StationKind kind() { return StationKind.STONECUTTER; }
    @Override public Vec3 center() { return top; }
    @Override public SoundEvent touchSound() { return SoundEvents.STONE_STEP; }
    @Override public SpatialEditor layoutEditor() { return gridEditor; }
    @Override public boolean worksAtAnAngle() { return true; }
    @Override public float bodyPitch() { return 40f; }
    /**
     * denyShake shifts the rest point sideways.
     */
    @Override protected Vec3 restPoint(int slot) { return layoutPoint(slot).add(right().scale(denyShake())); }

    @Override public CameraRig.Pose lean() {
        // Eye 0.75 out and 0.7 up: atan2(-0.7, 0.75) is about -43 degrees, negated to a pitch of
        // about 43, looking down at the top.
        Vec3 eye = top.add(side().scale(0.75)).add(0, 0.7, 0);
        Vec3 look = top.subtract(eye);
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, side.getOpposite().toYRot(), pitch, 0f);
    }

    @Override public Vec3 rest(boolean right) {
        return top.add(side().scale(0.32)).add(right().scale(right ? 0.3 : -0.3)).add(0, HAND_Y, 0);
    }

    @Override public void updateCursor(boolean overPanel) {
        clearCursor();
        // No targeting over a panel, without a menu, during a move or while the editor is visible.
        if (overPanel || menu() == null || moving() || gridEditor.visible()) return;
        double[] mouse = Picking.mouseGui();
        ItemStack carried = Hands.carried();
        // The vanilla layout uses GrindstoneStation.under checks around the rest points; an edited
        // layout uses the slot pick, where 0 is input and 1 result.
        boolean edited = !geometry().equals(SpatialAppearance.VANILLA);
        int picked = edited ? layoutPick() : -1;
        boolean overInput = edited ? picked == 0 : GrindstoneStation.under(mouse, restPoint(0), 0.13);
        boolean overResult = edited ? picked == 1 : GrindstoneStation.under(mouse, restPoint(1), 0.13);
        // Carrying anything over either slot means a place, always aimed at the input's rest
        // point.
        if (!carried.isEmpty() && (overInput || overResult)) {
            target = Target.PLACE;
            placeSlot = slotFor(carried, 0);
            aim = restPoint(0);
        } else if (carried.isEmpty() && overResult && !slot(1).isEmpty()) {
            target = Target.RESULT;
            aim = restPoint(1);
        } else if (carried.isEmpty() && overInput && !slot(0).isEmpty()) {
            target = Target.ITEM;
            aim = restPoint(0);
        }
    }

    @Override public void clearCursor() {
        super.clearCursor();
        target = Target.NONE;
        placeSlot = -1;
    }

    @Override public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
        Vec3 reach = new Vec3(aim.x - shoulder.x, 0, aim.z - shoulder.z).normalize();
        // Carrying raises the hand 0.075 instead of 0.045, a tap lowers it by up to 0.06, and it
        // moves back along the flat reach direction: carrying at tap 1 gives 0.062 + 0.075 - 0.06
        // = 0.077 above the aim.
        return aim.add(0, HAND_Y + (carrying ? 0.075 : 0.045) - 0.06 * tap, 0).subtract(reach.scale(ITEM_REACH));
    }

    @Override protected void act(int button, boolean shift) {
        switch (target) {
            case PLACE -> {
                if (placeSlot < 0) { deny(); return; }
                slotClick(placeSlot, button, false);
                Scene.sound(SoundEvents.STONE_PLACE, 0.5f, 1.2f);
            }
            case ITEM -> slotClick(0, button, shift);
            // The result is not clicked here; cut animates first and takes it at CUT_AT.
            case RESULT -> cut(shift);
            default -> {}
        }
    }

    /** The wheel steps through what the block can become. */
    @Override public void scroll(double delta) {
        StonecutterMenu menu = menu();
        Minecraft mc = Minecraft.getInstance();
        int count = menu == null ? 0 : menu.getNumberOfVisibleRecipes();
        if (count == 0 || moving() || mc.gameMode == null) return;
        // A negative delta steps forward, wrapping: with 4 recipes, index 3 goes to 0.
        int next = Math.floorMod(menu.getSelectedRecipeIndex() + (delta < 0 ? 1 : -1), count);
        // The server is sent the button click and the same click is applied to the local menu.
        mc.gameMode.handleInventoryButtonClick(menu.containerId, next);
        menu.clickMenuButton(mc.player, next);
        Hands.tap();
        Scene.sound(SoundEvents.UI_STONECUTTER_SELECT_RECIPE, 0.6f, 1f);
    }

    /** Pushes the block through the blade; at the cut the result is taken. */
    private void cut(boolean shift) {
        Minecraft mc = Minecraft.getInstance();
        cutting = slot(0).copyWithCount(1);
        cut = slot(1).copy();
        toInventory = shift;
        // At CUT_AT the callback takes the result, or cancels the move if the menu is closed or
        // the result gone.
        startMove(CUT_LENGTH, CUT_AT, () -> {
            StonecutterMenu open = menu();
            if (open == null || slot(1).isEmpty()) { cancelMove(); return; }
            mc.gameMode.handleContainerInput(open.containerId, 1, 0, toInventory ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, mc.player);
        });
        showMove(shift);
        Scene.sound(SoundEvents.UI_STONECUTTER_TAKE_RESULT, 0.7f, 1f);
    }

    @Override void frame() {
        super.frame();
        double t = moveTime();
        // The chance per frame scales with frame time, keeping about 30 flakes per time unit
        // between 0.2 and CUT_AT.
        if (t >= 0.2 && t < CUT_AT && Fx.RANDOM.nextDouble() < Scene.frameDt * 30) Fx.flakes(top.add(0, 0.02, 0), 0.05, 1);
    }

    @Override public void renderScene(PoseStack pose, MultiBufferSource buffers, Camera camera, int light) {
        Vec3 cam = camera.position();
        if (outro()) {
            drawLeaving(pose, buffers, camera, light);
            return;
        }
        double t = moveTime();
        if (t >= 0) {
            // Draws from the snapshots; the taker is below the camera for a quick move, otherwise
            // the right hand.
            drawCut(pose, buffers, cam, side, top, cutting, cut, t, toInventory ? cam.add(0, -0.6, 0) : Hands.position(true), light);
            return;
        }
        SmithingStation.drawLaid(pose, buffers, cam, slot(0), restPoint(0), side, 2, geometry().scale(0), light, (float) geometry().rotation(0));
        // The chosen result shows faintly where it will come out.
        ItemStack result = slot(1);
        if (!result.isEmpty()) {
            // Brighter only when the result is the current target.
            SmithingStation.drawLaid(pose, ItemPlacer.opacity(buffers, target == Target.RESULT ? 0.9f : 0.55f), cam, result,
                    restPoint(1), side, 2, geometry().scale(1), light, (float) geometry().rotation(1));
        }
    }

    /** The block sliding through the blade and coming out as the result, then going to {@code taker}. */
    static void drawCut(PoseStack pose, MultiBufferSource buffers, Vec3 cam, Direction side, Vec3 top, ItemStack input,
                        ItemStack result, double t, Vec3 taker, int light) {
        // Positions come from RemainingLayouts so the static onlooker path draws the same cut.
        Vec3 from = RemainingLayouts.point(StationKind.STONECUTTER, top, side, 0);
        Vec3 to = RemainingLayouts.point(StationKind.STONECUTTER, top, side, 1);
        // The block slides between 0.1 and CUT_AT.
        double slide = Anim.inOutCubic(Anim.window(t, 0.1, CUT_AT));
        Vec3 at = Anim.lerp(from, to, slide);
        if (t < CUT_AT) {
            SmithingStation.drawLaid(pose, buffers, cam, input, at, side, 2, RemainingLayouts.scale(StationKind.STONECUTTER, 0), light,
                    RemainingLayouts.rotation(StationKind.STONECUTTER, 0));
            return;
        }
        // From CUT_AT + 0.1 to CUT_LENGTH the result flies to the taker, shrinking from 0.2 to
        // 0.06 while its spin grows with t.
        double away = Anim.inOutCubic(Anim.window(t, CUT_AT + 0.1, CUT_LENGTH));
        EnchantStation.drawFloating(pose, buffers, cam, result, Anim.lerp(to.add(0, 0.08, 0), taker, away),
                (float) (t * 60), (float) (0.2 * (1 - 0.7 * away)));
    }

    @Override public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        // Editor outlines draw even without a place target.
        gridEditor.renderWorld(pose, buffers, camera, light);
        if (target != Target.PLACE || aim == null) return;
        // Pulse between 0.12 and 0.24.
        float p = (float) (0.18 + 0.06 * Math.sin(Scene.clock() * 5));
        boolean ok = placeSlot >= 0;
        // A refused place cuts the last two colour arguments to a fifth of the pulse.
        EnchantFx.disc(pose, buffers, camera, aim.add(0, 0.004, 0), 0.12, 0, EnchantFx.GLOW, p, ok ? p * 0.8f : p * 0.2f,
                ok ? p * 0.55f : p * 0.2f);
    }

    @Override public @Nullable List<Component> tooltip(ItemStack carried) {
        double[] pointer = Picking.mouseGui();
        List<Component> editor = gridEditor.tooltip(pointer[0], pointer[1]);
        // The editor's tooltip comes first, and while editing the station's own tooltips stay
        // hidden even when it has none.
        if (editor != null || gridEditor.editing()) return editor;
        if (target == Target.PLACE && placeSlot < 0) {
            return List.of(Component.translatable("selvitec.cinematic.stonecutter.refuse").withStyle(ChatFormatting.RED));
        }
        if (target == Target.RESULT) {
            List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), slot(1)));
            lines.add(Component.translatable("selvitec.cinematic.stonecutter.cut").withStyle(ChatFormatting.GOLD));
            return lines;
        }
        return target == Target.ITEM ? Screen.getTooltipFromItem(Minecraft.getInstance(), slot(0)) : null;
    }

    /**
     * The editor closes before the station ends.
     */
    @Override public void onEnd() { gridEditor.cancel(); super.onEnd(); }
    /**
     * An open editor counts as busy.
     */
    @Override public boolean busy() { return super.busy() || gridEditor.editing(); }
    @Override public boolean showsInventory() { return !gridEditor.visible(); }
    @Override public void beforeFrame() { gridEditor.frame(); }
    @Override public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) { gridEditor.render(g, font, alpha); }
    @Override public List<Vec3> workSamples() { return RemainingLayouts.samples(this, super.workSamples()); }
    @Override public float layoutHeldScale() { return geometry().scale(0); }

    // ---- what everyone else sees ----

    static void drawContents(PoseStack pose, MultiBufferSource buffers, Vec3 cam, BlockPos pos, Direction side,
                             List<ItemStack> items, int light) {
        // Only the first item is drawn, at the input spot.
        if (items.isEmpty()) return;
        Vec3 top = Vec3.atCenterOf(pos).add(0, 0.0625, 0);
        SmithingStation.drawLaid(pose, buffers, cam, items.get(0), RemainingLayouts.point(StationKind.STONECUTTER, top, side, 0),
                side, 2, RemainingLayouts.scale(StationKind.STONECUTTER, 0), light, RemainingLayouts.rotation(StationKind.STONECUTTER, 0));
    }

    static void drawOnlooker(PoseStack pose, MultiBufferSource buffers, Camera camera, BlockPos pos, ClientMenus.Entry entry,
                             double move, int light) {
        Vec3 top = Vec3.atCenterOf(pos).add(0, 0.0625, 0);
        Vec3 taker = entry.taker(top.add(Vec3.atLowerCornerOf(entry.side.getUnitVec3i()).scale(0.6)));
        // A move into the bag takes longer, so it is drawn slowed to fit.
        double t = entry.moveToBag ? move * CUT_LENGTH / 1.5 : move;
        drawCut(pose, buffers, camera.position(), entry.side, top, entry.moved(0).copyWithCount(1), entry.moveResult, t, taker, light);
    }

    static void onlookerFx(BlockPos pos, ClientMenus.Entry entry, double move, double dt) {
        // Effects only while the block is in the blade.
        if (move < 0.2 || move > CUT_AT) return;
        Vec3 blade = Vec3.atCenterOf(pos).add(0, 0.08, 0);
        if (Fx.RANDOM.nextDouble() < dt * 30) Fx.flakes(blade, 0.05, 1);
        // The sound plays only on the frame where move first reaches 0.2.
        if (move - dt < 0.2) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) mc.level.playLocalSound(blade.x, blade.y, blade.z, SoundEvents.UI_STONECUTTER_TAKE_RESULT,
                    SoundSource.BLOCKS, 0.5f, 1f, false);
        }
    }
}
