/*
 * Shows a crafter's nine cells on the block face its grid points out of, and lets the player work
 * each cell like a menu slot. The constructor reads that face from the block's orientation, and
 * both the camera pose and the hand positions depend on it. updateCursor finds the cell under the
 * mouse and records it in hoverCell and aim. act then clicks that slot, and renderScene draws the
 * cells through drawGrid, which drawContents also uses for crafters other players are working.
 * Editor-related overrides hand off to gridEditor, which hides the cursor and inventory while it
 * is shown.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.inventory.CrafterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The crafter: its nine cells on the face its grid looks out of, each worked like a slot. */
public final class CrafterStation extends MenuStation<CrafterMenu> implements SpatialTarget {
    /**
     * Extra height added to both hands' rest positions in rest.
     */
    static final double HAND_Y = 0.05;

    final SpatialEditor gridEditor = new SpatialEditor(this);
    /**
     * The direction the grid faces, from the orientation's top. face is the centre of that block
     * face: for a grid facing up at block (0,0,0), (0.5,0.5,0.5) plus (0,0.5,0) gives (0.5,1,0.5).
     */
    private final Direction grid;
    private final Vec3 face;
    /**
     * -1 means no cell is hovered. clearCursor resets it to this.
     */
    public int hoverCell = -1;

    public CrafterStation(BlockPos pos, Direction side, BlockState state) {
        super(pos, side, CrafterMenu.class, 9);
        this.grid = state.getValue(BlockStateProperties.ORIENTATION).top();
        this.face = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(grid.getUnitVec3i()).scale(0.5));
    }

    @Override public StationKind kind() { return StationKind.CRAFTER; }
    @Override public Vec3 center() { return face; }
    @Override public SoundEvent touchSound() { return SoundEvents.COPPER_STEP; }
    @Override public SpatialEditor layoutEditor() { return gridEditor; }
    @Override public boolean workOnTop() { return grid == Direction.UP; }
    @Override public Vec3 workPoint() { return face; }
    /**
     * The cell's layout point, shifted sideways along right() by denyShake so a refused cell
     * visibly shakes.
     */
    @Override protected Vec3 restPoint(int slot) { return layoutPoint(slot).add(right().scale(denyShake())); }

    @Override public CameraRig.Pose lean() {
        // For a top grid the eye sits 0.7 out and 0.65 up; for a side grid it sits 0.8 out and
        // 0.15 up. The pitch is the negated angle of the look vector, so looking down gives a
        // positive pitch. In the top case that is atan2(0.65, 0.7), about 42.9 degrees.
        Vec3 eye = grid == Direction.UP ? face.add(side().scale(0.7)).add(0, 0.65, 0) : face.add(side().scale(0.8)).add(0, 0.15, 0);
        Vec3 look = face.subtract(eye);
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, side.getOpposite().toYRot(), pitch, 0f);
    }

    @Override public Vec3 rest(boolean right) {
        // A side grid pulls the hands close to the face and 0.4 lower than a top grid does. Each
        // hand is then set 0.3 to its side.
        Vec3 base = grid == Direction.UP ? face.add(side().scale(0.36)) : face.add(side().scale(0.12)).add(0, -0.4, 0);
        return base.add(right().scale(right ? 0.3 : -0.3)).add(0, HAND_Y, 0);
    }

    @Override public void updateCursor(boolean overPanel) {
        clearCursor();
        if (overPanel || menu() == null || gridEditor.visible()) return;
        // With the vanilla geometry no layout pick is tried, and each cell is tested with
        // GrindstoneStation.under at radius 0.1 around its rest point.
        int picked = geometry().equals(SpatialAppearance.VANILLA) ? -1 : layoutPick();
        double[] mouse = Picking.mouseGui();
        for (int i = 0; i < 9; i++) {
            // The first matching cell wins, and its rest point becomes the aim.
            if (picked >= 0 ? picked == i : GrindstoneStation.under(mouse, restPoint(i), 0.1)) {
                hoverCell = i;
                aim = restPoint(i);
                return;
            }
        }
    }

    @Override public void clearCursor() {
        super.clearCursor();
        hoverCell = -1;
    }

    @Override protected void act(int button, boolean shift) {
        if (hoverCell < 0) return;
        ItemStack carried = Hands.carried();
        // A stack the cell does not accept is refused without any click. An empty hand always
        // clicks, which picks up whatever is in the cell.
        if (!carried.isEmpty() && !accepts(hoverCell, carried)) { deny(); return; }
        slotClick(hoverCell, button, shift);
        Scene.sound(SoundEvents.COPPER_PLACE, 0.4f, 1.3f);
    }

    @Override public void renderScene(PoseStack pose, MultiBufferSource buffers, Camera camera, int light) {
        if (outro()) {
            drawLeaving(pose, buffers, camera, light);
            return;
        }
        List<ItemStack> items = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) items.add(slot(i));
        // The items are read from the menu slots each frame, in slot order 0 to 8.
        drawGrid(pose, buffers, camera.position(), pos, grid, side, items, hoverCell, light);
    }

    /** The items in the nine cells of a crafter whose grid looks out of {@code grid}. */
    static void drawGrid(PoseStack pose, MultiBufferSource buffers, Vec3 cam, BlockPos pos, Direction grid, Direction side,
                         List<ItemStack> items, int hover, int light) {
        SpatialAppearance layout = SpatialLayouts.current(StationKind.CRAFTER);
        // The frame is anchored at the same face centre the constructor computes.
        SpatialAppearance.Frame frame = SpatialAppearance.Frame.at(StationKind.CRAFTER,
                Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(grid.getUnitVec3i()).scale(0.5)), side, grid, pos);
        for (int i = 0; i < Math.min(9, items.size()); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            // Base size 0.16, times the cell's layout scale, times 1.1 when hovered: at scale 1 a
            // hovered item is 0.176.
            float size = 0.16f * layout.scale(i) * (i == hover ? 1.1f : 1f);
            Vec3 at = layout.point(frame, i);
            if (grid.getAxis().isVertical()) {
                // A top or bottom grid lays items flat, 0.003 above the face. drawLaid takes size
                // divided by 0.2, so an unhovered item at scale 1 passes 0.8.
                SmithingStation.drawLaid(pose, buffers, cam, stack, at.add(0, 0.003, 0), side, 2, size / 0.2f, light, (float) layout.rotation(i));
            } else {
                // On a side face the item stands against it, turned to face out.
                ItemPlacer.drawOriented(pose, buffers, cam, stack, at.add(Vec3.atLowerCornerOf(grid.getUnitVec3i()).scale(0.01)),
                        Axis.YP.rotationDegrees(180 - grid.toYRot() + (float) layout.rotation(i)), size, light);
            }
        }
    }

    /** What lies in another player's crafter. */
    static void drawContents(PoseStack pose, MultiBufferSource buffers, Vec3 cam, BlockPos pos, BlockState state, Direction side,
                             List<ItemStack> items, int light) {
        // Passes hover -1, so no cell in another player's crafter is ever enlarged.
        drawGrid(pose, buffers, cam, pos, state.getValue(BlockStateProperties.ORIENTATION).top(), side, items, -1, light);
    }

    @Override public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        gridEditor.renderWorld(pose, buffers, camera, light);
        if (aim == null) return;
        // The glow brightness pulses between 0.11 and 0.21 on the clock. The disc is drawn only
        // under a grid that faces up.
        float p = (float) (0.16 + 0.05 * Math.sin(Scene.clock() * 5));
        if (grid == Direction.UP) EnchantFx.disc(pose, buffers, camera, aim.add(0, 0.004, 0), 0.1, 0, EnchantFx.GLOW, p, p * 0.8f, p * 0.55f);
    }

    @Override public @Nullable List<Component> tooltip(ItemStack carried) {
        double[] pointer = Picking.mouseGui();
        List<Component> editor = gridEditor.tooltip(pointer[0], pointer[1]);
        // While the editor is editing, its tooltip is returned even when it is null, so no item
        // tooltip appears.
        if (editor != null || gridEditor.editing()) return editor;
        // An item tooltip shows only for a filled cell hovered with an empty hand.
        return hoverCell < 0 || !carried.isEmpty() || slot(hoverCell).isEmpty() ? null
                : Screen.getTooltipFromItem(Minecraft.getInstance(), slot(hoverCell));
    }

    /**
     * Any edit in progress is cancelled before the station ends.
     */
    @Override public void onEnd() { gridEditor.cancel(); super.onEnd(); }
    @Override public boolean busy() { return super.busy() || gridEditor.editing(); }
    @Override public boolean showsInventory() { return !gridEditor.visible(); }
    @Override public void beforeFrame() { gridEditor.frame(); }
    @Override public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) { gridEditor.render(g, font, alpha); }
    @Override public List<Vec3> workSamples() { return layoutSamples(super.workSamples()); }
    /**
     * The held item takes the hovered cell's layout scale, or 1 when no cell is hovered.
     */
    @Override public float layoutHeldScale() { return hoverCell < 0 ? 1f : geometry().scale(hoverCell); }
}
