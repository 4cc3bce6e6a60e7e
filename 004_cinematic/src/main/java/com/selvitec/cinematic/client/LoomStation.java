/*
 * Runs a loom workstation inside a first-person scene. The banner, dye and pattern sit at layout
 * points on the loom top, and the mouse is turned into a target: a filled slot to take from, a
 * slot to drop the carried stack into, or a cell on a floating pattern board. Clicks become menu
 * slot clicks or a pattern choice. Choosing a pattern records the cloth as it was, sends the
 * button click, and plays a timed move. During that move the hands follow a shuttle while the new
 * layer is revealed pass by pass, and the result is then picked up or quick-moved. updateCursor
 * writes target, hoverSlot, placeSlot and hoverPattern, and act, tooltip, renderWorld and tick
 * read them; renderBoard records the board rectangle that updateCursor and boardCell hit-test
 * against.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.LoomMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The loom station: the banner lies flat on the loom with the dye and pattern beside it. Picking
 * a pattern from the board weaves it into the cloth pass by pass, after which the finished
 * banner is lifted off the loom into the hand or the inventory.
 */
public final class LoomStation extends MenuStation<LoomMenu> implements SpatialTarget {

    /** Hand height above the table top. */
    static final double HAND_Y = 0.062;
    /**
     * How far the hand is pulled back from its aim point in handTarget; heldItemPoint pushes the
     * held item forward by the same amount, so the item ends up over the aim. It is also the extra
     * hand height while carrying.
     */
    static final double ITEM_REACH = 0.075;

    /**
     * What the cursor is on: a slot for the carried stack (PLACE), a filled slot with an empty
     * hand (ITEM), or a board cell (PATTERN).
     */
    public enum Target { NONE, PLACE, ITEM, PATTERN }

    /**
     * Centre of the block's top face; the stand point, camera, resting hands and board anchor are
     * all measured from it.
     */
    public final Vec3 top;
    public Target target = Target.NONE;
    /**
     * Slot under the cursor when the hand is empty, or -1.
     */
    public int hoverSlot = -1;
    /**
     * Index into patterns(), already shifted by the scroll, or -1; tooltip and weave use it
     * directly as a list index.
     */
    public int hoverPattern = -1;
    /**
     * Slot the carried stack would go into, as chosen by slotFor; -1 means the stack is refused,
     * and act then calls deny.
     */
    private int placeSlot = -1;
    /**
     * First visible board row, as a whole number; scroll below eases toward it so the cells slide
     * instead of jumping.
     */
    private int scrollRow;
    private double scroll;

    /**
     * Board visibility from 0 to 1, eased in frame toward boardShown.
     */
    private double board;
    /**
     * Board rectangle in gui pixels from the last renderBoard; updateCursor and boardCell read
     * these values, so they lag the drawing by a frame.
     */
    private int boardX;
    private int boardY;
    private int boardW;
    private int boardH;
    private boolean boardShown;
    /**
     * hoverPattern from the previous tick, kept so the hover sound plays once per new cell.
     */
    private int lastHover = -1;
    /**
     * Banner flag model, baked on the first drawFlags call and reused after that.
     */
    @Nullable
    private net.minecraft.client.model.Model.Simple flag;

    // ---- weave animation state --------------------------------------------------------------
    private DyeColor weaveBase = DyeColor.WHITE;
    /**
     * Layers on the banner before the new pattern; weave captures them before it sends the click.
     */
    private java.util.List<BannerPatternLayers.Layer> weaveLayers = java.util.List.of();
    /**
     * Layer being woven; it stays null until the first weave.
     */
    @Nullable
    private BannerPatternLayers.Layer weaveNew;
    /**
     * Copy of the result slot, taken just after the local button click; drawn during the hand-off.
     */
    private ItemStack woven = ItemStack.EMPTY;
    /**
     * A single dye from slot 1, drawn as the shuttle.
     */
    private ItemStack shuttle = ItemStack.EMPTY;
    /**
     * Whether shift was held on the pattern click; it picks quick move over pickup when the result
     * is taken.
     */
    private boolean toInventory;
    /**
     * Passes already announced with sound and motes during the current weave.
     */
    private int passesDone;

    /** How far the resting hands drop while the layout editor is shown. */
    private static final double EDIT_HAND_DROP = 0.24;
    /** How far the resting hands move out while the layout editor is shown. */
    private static final double EDIT_HAND_OUT = 0.12;

    /** Cloth width across and length along the warp, before the piece's geometry scale. */
    static final double CLOTH_WIDTH = 0.42;
    /**
     * Both cloth sizes are multiplied by geometry().scale(0) before use.
     */
    static final double CLOTH_LENGTH = 0.84;
    /** Cloth corners as fractions of the piece's own extent. */
    static final double[][] CORNERS = {{0, 0}, {0.37, 0.34}, {-0.37, 0.34}};

    /** Total length of the weave move. */
    public static final double WEAVE_LENGTH = 2.4;
    /** Time window in which the cloth is woven. */
    static final double WEAVE_FROM = 0.2;
    /**
     * The weave takes the time from 0.2 to 1.85, split evenly into PASSES passes of 0.275 each.
     */
    static final double WEAVE_TO = 1.85;
    /**
     * Number of shuttle passes; even passes run from -1 to 1 across the cloth, odd passes run
     * back.
     */
    static final int PASSES = 6;
    /**
     * Time at which the flat weave ends and the hand-off starts; the hands ease back to rest over
     * the 0.2 before it.
     */
    static final double BEAT = 2.0;
    // The pattern board grid.
    private static final int COLS = 5;
    /**
     * Visible rows; more patterns make the board scroll.
     */
    private static final int ROWS = 4;
    /**
     * Cell size in gui pixels; with PAD this gives a board width of 6*2 + 5*22 = 122.
     */
    private static final int CELL_W = 22;
    private static final int CELL_H = 38;
    private static final int PAD = 6;
    /**
     * Height of the title strip above the cells.
     */
    private static final int HEADER = 13;

    public LoomStation(BlockPos block, Direction side) {
        // Forwards the block, the side and the LoomMenu class with the count 3 to MenuStation.
        super(block, side, LoomMenu.class, 3);
        // The +0.5 offsets reach the block centre, and +1 reaches its top face.
        this.top = new Vec3(block.getX() + 0.5, block.getY() + 1, block.getZ() + 0.5);
    }

    @Override public StationKind kind() { return StationKind.LOOM; }
    @Override public Vec3 center() { return top; }
    @Override public SoundEvent touchSound() { return SoundEvents.WOOL_STEP; }

    /**
     * Steps one block down from top to recover the loom block, then asks the current loom layout
     * for the slot's point in that frame.
     */
    static Vec3 slotPoint(Vec3 top, Direction side, int slot) {
        BlockPos block = BlockPos.containing(top.x, top.y - 1, top.z);
        return SpatialLayouts.current(StationKind.LOOM)
                .point(SpatialAppearance.Frame.of(StationKind.LOOM, block, side, Direction.UP), slot);
    }

    @Override protected Vec3 restPoint(int slot) {
        // Adds the sideways denyShake offset, so a refused placement shakes every item drawn at
        // its rest point.
        return slotPoint(top, side, slot).add(right().scale(denyShake()));
    }

    @Override public SpatialEditor layoutEditor() { return gridEditor; }
    @Override public SpatialAppearance.Frame layoutFrame() {
        return SpatialAppearance.Frame.of(kind(), pos, side, Direction.UP);
    }
    @Override public net.minecraft.world.item.ItemStack layoutItem(int slot) { return slot(slot); }

    @Override
    public boolean busy() {
        // The station also counts as busy while the layout editor is editing.
        return super.busy() || gridEditor.editing();
    }

    @Override
    public boolean showsInventory() {
        // Hides the inventory while the layout editor is visible.
        return !gridEditor.visible();
    }

    @Override
    public void beforeFrame() {
        gridEditor.frame();
    }

    @Override
    public void onEnd() {
        // Cancels the editor before the base class ends the session, so no edit remains open
        // afterwards.
        gridEditor.cancel();
        super.onEnd();
    }

    /**
     * Layout editor bound to this station; busy, showsInventory, updateCursor, act and the render
     * methods all check it.
     */
    final SpatialEditor gridEditor = new SpatialEditor(this);

    @Override public float layoutHeldScale() {
        // Prefers the hovered slot, then the placement slot; with neither the scale is 1.
        int s = hoverSlot >= 0 ? hoverSlot : placeSlot;
        return s < 0 ? 1f : geometry().scale(s);
    }

    /** The cloth's axes and size, taken from the banner slot's geometry. */
    private Vec3 clothAcross() { return geometry().axis(layoutFrame(), 0, true); }
    /**
     * Slot 0 geometry gives both cloth axes; the cloth's far end lies along clothNear().scale(-1).
     */
    private Vec3 clothNear() { return geometry().axis(layoutFrame(), 0, false); }
    private double clothWidth() { return CLOTH_WIDTH * geometry().scale(0); }
    private double clothLength() { return CLOTH_LENGTH * geometry().scale(0); }
    /**
     * The layout rotation is negated before it is handed to the item drawers.
     */
    private float itemRotation(int slot) { return (float) -geometry().rotation(slot); }

    @Override
    public void layoutGhost(PoseStack pose, MultiBufferSource buffers, Vec3 cam, int slot, int light) {
        // The banner slot ghost is a blank white cloth lying flat and lifted 0.003 above the
        // point.
        if (slot == 0) {
            Vec3 flat = new Vec3(0, 1, 0);
            drawCloth(pose, buffers, cam, layoutPoint(0).add(0, 0.003, 0),
                    clothNear().scale(-1), clothAcross(), flat, clothWidth(), clothLength(),
                    DyeColor.WHITE, java.util.List.of(), null, 1.0, light);
            return;
        }
        // Slot 1 shows a red dye and other slots show a flower banner pattern, just to mark where
        // items go.
        net.minecraft.world.level.ItemLike ghost = slot == 1
                ? net.minecraft.world.item.Items.DYE.pick(DyeColor.RED)
                : net.minecraft.world.item.Items.FLOWER_BANNER_PATTERN;
        SmithingStation.drawLaid(pose, buffers, cam, new ItemStack(ghost),
                layoutPoint(slot), side, 2, 0.95f * geometry().scale(slot), light, itemRotation(slot));
    }

    @Override
    public java.util.List<Vec3> workSamples() {
        // Passes the base samples through layoutSamples.
        return layoutSamples(super.workSamples());
    }

    // ---- the route ---------------------------------------------------------------------------

    @Override
    public java.util.List<Vec3> approach(LocalPlayer player) {
        // Stands 0.86 blocks out from the centre on the work side at the player's own height; an
        // empty route means no walk.
        Vec3 stand = new Vec3(top.x + side.getStepX() * 0.86, player.getY(),
                top.z + side.getStepZ() * 0.86);
        // Within 0.06 blocks horizontally the player is already in place.
        boolean walk = Math.hypot(stand.x - player.getX(), stand.z - player.getZ()) > 0.06;
        return walk ? java.util.List.of(stand) : java.util.List.of();
    }

    @Override
    public CameraRig.Pose lean() {
        // The eye sits 0.8 out, 0.08 right and 0.72 up, looking at a point near the top slightly
        // to the right.
        Vec3 eye = top.add(side().scale(0.8)).add(right().scale(0.08)).add(0, 0.72, 0);
        Vec3 look = top.add(side().scale(-0.02)).add(right().scale(0.12)).add(0, 0.05, 0).subtract(eye);
        // Yaw uses atan2(-x, z), so looking along +z gives yaw 0; pitch is negated, so a downward
        // look gives a positive pitch.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, yaw, pitch, 0f);
    }

    /**
     * Editor presence e, from 0 to 1, moves the hands out and down; at e = 1 they sit 0.52 out and
     * 0.062 - 0.24 = -0.178 below the top.
     */
    public Vec3 rest(boolean right) {
        double e = gridEditor.presence();
        return top.add(side().scale(0.4 + 0.12 * e))
                .add(right().scale(right ? 0.25 : -0.25))
                .add(0, HAND_Y - EDIT_HAND_DROP * e, 0);
    }

    // ---- the pattern board -------------------------------------------------------------------

    private java.util.List<Holder<BannerPattern>> patterns() {
        // The list is empty with no menu, no banner, no dye, or a banner already at six layers; an
        // empty list hides the board and stops scrolling.
        var menu = menu();
        return menu == null || slot(0).isEmpty() || slot(1).isEmpty() || full()
                ? java.util.List.of() : menu.getSelectablePatterns();
    }

    /**
     * Full at six or more existing pattern layers.
     */
    private boolean full() {
        return slot(0).getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY)
                .layers().size() >= 6;
    }

    /**
     * A banner item gives its colour, and anything else counts as white.
     */
    private static DyeColor baseOf(ItemStack banner) {
        return banner.getItem() instanceof net.minecraft.world.item.BannerItem b
                ? b.getColor() : DyeColor.WHITE;
    }

    /**
     * The dye colour comes from the DYE component on slot 1, white if absent.
     */
    private DyeColor dye() {
        return slot(1).getOrDefault(DataComponents.DYE, DyeColor.WHITE);
    }

    @Override
    public void scroll(double notches) {
        // Rows are rounded up, and only the sign of notches counts, so each call moves at most one
        // row. For example, 23 patterns make 5 rows and allow scrollRow 0 or 1; positive notches
        // move toward row 0.
        int rows = (patterns().size() + COLS - 1) / COLS;
        int to = Mth.clamp(scrollRow - (int) Math.signum(notches), 0, Math.max(0, rows - ROWS));
        if (to != scrollRow) {
            scrollRow = to;
            // The sound plays only when the row actually changes, so scrolling against a limit
            // stays silent.
            Scene.sound(SoundEvents.UI_LOOM_SELECT_PATTERN, 0.25f, 1.5f);
        }
    }

    @Override
    public void updateCursor(boolean overPanel) {
        // Every frame starts from a cleared target, so a stale hover never survives.
        clearCursor();
        if (overPanel || gridEditor.visible() || menu() == null || moving()) return;
        double[] m = Picking.mouseGui();
        // Hit-tests against the rectangle drawn last frame.
        if (boardShown && m[0] >= boardX && m[0] < boardX + boardW
                && m[1] >= boardY && m[1] < boardY + boardH) {
            // The casts truncate toward zero, so a point a little above the first row still gives
            // row 0; the m[1] check below rejects the header. For example, x = boardX + 30 gives
            // (30 - 6) / 22 = 1.09, so column 1.
            int col = (int) ((m[0] - boardX - PAD) / CELL_W);
            int row = (int) ((m[1] - boardY - PAD - HEADER) / CELL_H);
            int k = (row + scrollRow) * COLS + col;
            if (col >= 0 && col < COLS && row >= 0 && row < ROWS
                    && m[1] >= boardY + PAD + HEADER && k < patterns().size()) {
                target = Target.PATTERN;
                hoverPattern = k;
            }
            // Set whenever the mouse is inside the board, even over a gap, so the hand reaches
            // toward the board.
            aim = top.add(right().scale(0.42)).add(side().scale(0.05)).add(0, 0.12, 0);
            return;
        }
        ItemStack carried = Hands.carried();
        // The vanilla layout uses fixed pick radii; other layouts use layoutPick.
        if (geometry().equals(SpatialAppearance.VANILLA)) {
            if (carried.isEmpty()) {
                for (int i = 0; i < 3; i++) {
                    // The banner slot takes a 0.24 radius because the cloth is large, and the
                    // small items take 0.09.
                    if (!slot(i).isEmpty() && GrindstoneStation.under(m, restPoint(i), i == 0 ? 0.24 : 0.09)) {
                        target = Target.ITEM;
                        hoverSlot = i;
                        aim = restPoint(i);
                        return;
                    }
                }
            } else {
                // Uses the cursor ray's hit on the top plane, within 0.52 of the centre on both
                // axes.
                Vec3 hit = Picking.cursorOnPlane(top.y);
                if (hit != null && !(Math.abs(hit.x - top.x) > 0.52)
                        && !(Math.abs(hit.z - top.z) > 0.52)) {
                    // Picks the rest point nearest the hit, starting from slot 0.
                    int nearest = 0;
                    for (int i = 1; i < 3; i++)
                        if (hit.distanceToSqr(restPoint(i)) < hit.distanceToSqr(restPoint(nearest))) nearest = i;
                    target = Target.PLACE;
                    // slotFor may send the stack to another slot or refuse it with -1; with -1 the
                    // aim stays on the nearest slot.
                    placeSlot = slotFor(carried, nearest);
                    aim = restPoint(placeSlot < 0 ? nearest : placeSlot);
                }
            }
            return;
        }
        int pick = layoutPick();
        if (pick >= 0) {
            // An empty hand over an empty slot targets nothing.
            if (carried.isEmpty() && !slot(pick).isEmpty()) {
                target = Target.ITEM;
                hoverSlot = pick;
                aim = restPoint(pick);
            } else if (!carried.isEmpty()) {
                target = Target.PLACE;
                placeSlot = slotFor(carried, pick);
                aim = restPoint(placeSlot < 0 ? pick : placeSlot);
            }
        }
    }

    @Override
    public void clearCursor() {
        // Resets this station's hover state as well as the base state.
        super.clearCursor();
        target = Target.NONE;
        hoverSlot = -1;
        hoverPattern = -1;
        placeSlot = -1;
    }

    /** The hand hovers just above the aim point, pulled back toward the shoulder; a tap dips it. */
    @Override
    public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
        // The pullback uses the horizontal direction from shoulder to aim. Not carrying and no
        // tap, the hand sits 0.062 + 0.045 = 0.107 above the aim; carrying, it sits 0.137 above; a
        // full tap lowers it by 0.06.
        Vec3 out = new Vec3(aim.x - shoulder.x, 0, aim.z - shoulder.z).normalize();
        double item = carrying ? ITEM_REACH : 0.045;
        return aim.add(0, HAND_Y + item - 0.06 * tap, 0).subtract(out.scale(ITEM_REACH));
    }

    @Override
    public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
        Vec3 out = new Vec3(hand.x - shoulder.x, 0, hand.z - shoulder.z).normalize();
        // Undoes the 0.075 pullback, so a carried item sits about 0.137 - 0.05 = 0.087 above the
        // aim point.
        return hand.add(out.scale(ITEM_REACH)).add(0, -0.05, 0);
    }

    @Override
    protected void act(int button, boolean shift) {
        // Clicks do nothing while the layout editor is visible.
        if (gridEditor.visible()) return;
        switch (target) {
            case PLACE -> {
                if (placeSlot < 0) { deny(); return; }
                // Passes the pressed button through, so the right button can place a smaller
                // amount than the left.
                slotClick(placeSlot, button, false);
                Scene.sound(SoundEvents.WOOL_PLACE, 0.5f, 1.1f);
            }
            // Taking always uses button 0, with shift for a quick move.
            case ITEM -> slotClick(hoverSlot, 0, shift);
            case PATTERN -> {
                // Only the left button starts a weave.
                if (button == 0) weave(hoverPattern, shift);
            }
        }
    }

    private void weave(int k, boolean shift) {
        var menu = menu();
        var mc = Minecraft.getInstance();
        var patterns = patterns();
        // A stale index can outlive a shrinking pattern list, so it is checked against the current
        // list.
        if (menu == null || mc.gameMode == null || mc.player == null
                || k < 0 || k >= patterns.size()) return;
        // Remember the cloth before the pattern is applied, so the animation can weave it in.
        ItemStack banner = slot(0);
        this.weaveBase = baseOf(banner);
        this.weaveLayers = banner
                .getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers();
        this.weaveNew = new BannerPatternLayers.Layer(patterns.get(k), dye());
        // Only one dye is shown on the shuttle, whatever the stack size.
        this.shuttle = slot(1).copyWithCount(1);
        // The local menu is updated first so the result can be copied right away; the same index
        // then goes to the server as a button click.
        menu.clickMenuButton(mc.player, k);
        mc.gameMode.handleInventoryButtonClick(menu.containerId, k);
        this.woven = slot(3).copy();
        this.toInventory = shift;
        // Restarts the pass count so each pass of the new weave announces itself.
        this.passesDone = 0;
        Scene.sound(SoundEvents.UI_LOOM_SELECT_PATTERN, 0.7f, 1.0f);
        // The callback runs when the move ends and takes the result; an empty result slot cancels
        // the move and takes nothing.
        startMove(WEAVE_LENGTH, BEAT, () -> {
            // Take the result: shift-click sends it to the inventory, otherwise it is picked up.
            var current = (LoomMenu) menu();
            if (slot(3).isEmpty()) {
                cancelMove();
                return;
            }
            mc.gameMode.handleContainerInput(current.containerId, 3, 0,
                    toInventory ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, mc.player);
        });
    }

    // ---- the weave: the new layer grows across the cloth pass by pass ------------------------

    /** Weave progress in [0, 1] over the weaving window. */
    private double woven(double time) {
        return Anim.window(time, WEAVE_FROM, WEAVE_TO);
    }

    /** Shuttle position across the cloth in [-1, 1], alternating direction each pass. */
    private double shuttleAcross(double time) {
        // Example: halfway through the weave x = 3, so the shuttle starts pass 3 at the +1 edge
        // and heads back. The pass is capped at 5, so x = 6 at the end finishes pass 5 at -1
        // instead of starting a seventh pass.
        double x = woven(time) * PASSES;
        int pass = Math.min(PASSES - 1, (int) x);
        double f = Anim.inOutSine(x - pass);
        return pass % 2 == 0 ? -1 + 2 * f : 1 - 2 * f;
    }

    /** Height of the shuttle above the weave line, and how far the beat presses the hands. */
    private static final double SHUTTLE_LIFT = 0.03;
    /**
     * Distance the hands are pushed back along the warp at the end of each pass.
     */
    private static final double BEAT_PRESS = 0.02;

    /** The current weave line along the warp. */
    private Vec3 weaveLine(double time) {
        // The line runs from -length/2 to +length/2 along clothNear as progress goes from 0 to 1,
        // 0.01 above the cloth. With scale 1, progress 0.5 puts it at the cloth centre.
        return layoutPoint(0).add(clothNear().scale(
                -clothLength() / 2 + clothLength() * woven(time))).add(0, 0.01, 0);
    }

    /** How far the finished cloth rises off the loom. */
    private static final double PRESENT_RISE = 0.25;

    /** When the right hand leaves the weave to take the finished cloth. */
    private static final double CARRY_FROM = 1.9;

    /**
     * Returns null outside a move, so the normal hand logic applies; the array holds the right
     * hand, then the left.
     */
    @Nullable
    @Override
    public Vec3[] handsOverride() {
        double time = moveTime();
        if (time < 0) return null;
        // Rises over 0..0.2 and falls over 1.8..2.0, blending the hands between rest and the weave
        // positions.
        double in = Anim.inOutCubic(Anim.window(time, 0, WEAVE_FROM))
                * (1 - Anim.inOutCubic(Anim.window(time, BEAT - 0.2, BEAT)));
        // Both hands follow the weave line at the cloth's edges, closing in as the shuttle
        // comes their way, and the beat presses them back at the end of each pass.
        Vec3 knot = weaveLine(Math.min(time, WEAVE_TO)).add(clothNear().scale(0.06)).add(0, 0.092, 0);
        double across = shuttleAcross(time);
        // The last fifth of each pass is mapped through hump and scaled by BEAT_PRESS.
        double beat = Anim.hump(Anim.window(woven(time) * PASSES % 1.0, 0.8, 1.0)) * BEAT_PRESS;
        // Each hand sits 0.06 beyond the cloth edge and closes in by up to 0.05 as the shuttle
        // reaches its side; with width 0.42 the right hand moves from 0.27 to 0.22 out.
        Vec3 right = knot.add(clothAcross().scale(clothWidth() / 2 + 0.06 - 0.05 * Math.max(0, across)))
                .add(clothNear().scale(-beat));
        Vec3 left = knot.add(clothAcross().scale(-clothWidth() / 2 - 0.06 + 0.05 * Math.max(0, -across)))
                .add(clothNear().scale(-beat));
        right = Anim.lerp(rest(true), right, in);
        left = Anim.lerp(rest(false), left, in);
        // The right hand grabs the finished cloth and carries it back to rest.
        if (time > CARRY_FROM) {
            // The right hand reaches for the cloth over 1.9..2.05 and returns to rest over
            // 2.05..2.4.
            double leave = Anim.inOutCubic(Anim.window(time, CARRY_FROM, 2.05));
            double settle = Anim.inOutCubic(Anim.window(time, 2.05, WEAVE_LENGTH));
            // Grab point 0.2 toward the near edge, just above the cloth.
            Vec3 grab = layoutPoint(0).add(clothNear().scale(0.2)).add(0, 0.10200000000000001, 0);
            // When the cloth is kept in hand the rest point is raised by 0.05.
            right = Anim.lerp(Anim.lerp(right, grab, leave),
                    rest(true).add(0, toInventory ? 0 : 0.05, 0), settle);
        }
        return new Vec3[] { right, left };
    }

    @Override
    void frame() {
        super.frame();
        double time = moveTime();
        double bb = boardShown ? 1 : 0;
        // The board fades in at rate 9 and out at the faster rate 14.
        board = Anim.approach(board, bb, bb > board ? 9 : 14, Scene.frameDt);
        scroll = Anim.approach(scroll, scrollRow, 14, Scene.frameDt);
        if (time < 0) return;
        // Sound and motes each time a pass lands.
        int shownPass = (int) Math.min(PASSES, woven(time) * PASSES + 0.5);
        // passesDone makes each landing fire once; several passes landing in one frame give a
        // single effect.
        if (shownPass > passesDone) {
            passesDone = shownPass;
            Scene.sound(SoundEvents.UI_LOOM_SELECT_PATTERN, 0.35f, 1.3f + 0.15f * (shownPass % 2));
            // Falls back to white when no layer has been set.
            var dye = rgb(weaveNew == null ? DyeColor.WHITE : weaveNew.color());
            Vec3 at = weaveLine(time).add(clothAcross().scale(shuttleAcross(time) * clothWidth() / 2));
            Fx.motes(at, 0.05, 4, dye[0], dye[1], dye[2], 0.12);
        }
    }

    @Override
    public void tick() {
        // Plays only when the hover moves onto a different pattern, not when it leaves the board.
        if (hoverPattern != lastHover && hoverPattern >= 0) Scene.sound(SoundEvents.WOOL_HIT, 0.35f, 1.4f);
        lastHover = hoverPattern;
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 floats; 0xFF8000 gives 1.0, 0.502 and 0.0.
     */
    static float[] rgb(DyeColor dye) {
        int c = dye.getTextureDiffuseColor();
        return new float[] { ((c >> 16) & 255) / 255f, ((c >> 8) & 255) / 255f, (c & 255) / 255f };
    }

    // ---- rendering ---------------------------------------------------------------------------

    @Override
    public void renderScene(PoseStack pose, MultiBufferSource buffers, Camera cam, int light) {
        Vec3 camPos = cam.position();
        // The outro draws the leaving scene instead of the contents.
        if (outro()) {
            drawLeaving(pose, buffers, cam, light);
            return;
        }
        double time = moveTime();
        Vec3 far = clothNear().scale(-1);
        Vec3 unit = new Vec3(0, 1, 0);
        // A running move draws the weave; otherwise a banner is drawn flat with the hovered
        // pattern as a preview.
        if (time >= 0) {
            drawWeaving(pose, buffers, cam, time, light);
        } else if (!slot(0).isEmpty()) {
            ItemStack banner = slot(0);
            var layers = banner.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers();
            BannerPatternLayers.Layer preview = null;
            // The bound check guards against a hover index left over from a longer pattern list.
            if (hoverPattern >= 0 && hoverPattern < patterns().size())
                preview = new BannerPatternLayers.Layer(patterns().get(hoverPattern), dye());
            // The cloth lies flat on the loom, previewing the hovered pattern.
            drawCloth(pose, buffers, camPos, layoutPoint(0).add(0, 0.003, 0)
                    .add(right().scale(denyShake())),
                    far, clothAcross(), unit, clothWidth(), clothLength(),
                    baseOf(banner), layers, preview, 1.0, light);
        }
        for (int i = 1; i < 3; i++) {
            ItemStack stack = slot(i);
            // While the shuttle is out, the dye pile is drawn one short; Math.max keeps the count
            // from going below zero.
            if (i == 1 && time >= 0 && time < WEAVE_TO)
                stack = stack.copyWithCount(Math.max(0, stack.getCount() - 1)); // one dye is on the shuttle
            SmithingStation.drawLaid(pose, buffers, camPos, stack, restPoint(i), side, 2,
                    (i == hoverSlot ? 1.08f : 0.95f) * geometry().scale(i), light, itemRotation(i));
        }
    }

    /**
     * Before BEAT the cloth lies flat and fills in; from BEAT to the end it is carried away.
     */
    private void drawWeaving(PoseStack pose, MultiBufferSource buffers, Camera cam, double time, int light) {
        Vec3 camPos = cam.position();
        Vec3 far = clothNear().scale(-1);
        Vec3 unit = new Vec3(0, 1, 0);
        if (time < BEAT) {
            // The cloth with the new layer revealed up to the weave progress.
            drawCloth(pose, buffers, camPos, layoutPoint(0).add(0, 0.003, 0),
                    far, clothAcross(), unit, clothWidth(), clothLength(),
                    weaveBase, weaveLayers, weaveNew, woven(time), light);
            // The shuttle and glow appear only inside the weave window.
            if (time >= WEAVE_FROM && time < WEAVE_TO) {
                // The shuttle lying flat above the weave line, with a glow in the dye colour.
                Vec3 line = weaveLine(time);
                // At the ends of a pass the shuttle reaches 0.04 past the cloth edge.
                Vec3 shuttlePos = line.add(clothAcross().scale(shuttleAcross(time) * (clothWidth() / 2 + 0.04)))
                        .add(0, SHUTTLE_LIFT, 0);
                ItemPlacer.drawOriented(pose, buffers, camPos, shuttle, shuttlePos,
                        ItemPlacer.lying(ItemPlacer.awayYaw(side) + itemRotation(0) + 90f, 15f), 0.13f * geometry().scale(1), light);
                // Glow channels are 0.1 + 0.35 × the dye channel, so white gives 0.45 each.
                float[] c = rgb(weaveNew.color());
                Vec3 knot = line.add(clothAcross().scale(shuttleAcross(time) * clothWidth() / 2));
                EnchantFx.billboard(pose, buffers, cam, knot, 0.05, 0.0, EnchantFx.GLOW,
                        0.1f + c[0] * 0.35f, 0.1f + c[1] * 0.35f, 0.1f + c[2] * 0.35f);
            }
            return;
        }
        // Hand-off: the finished cloth rises, stands up, shrinks and flies to the hand or inventory.
        double moveK = Anim.inOutCubic(Anim.window(time, BEAT, WEAVE_LENGTH));
        // The cloth rises by up to 0.25 and shifts 0.15 toward the near edge.
        Vec3 hold = layoutPoint(0).add(0, 0.003 + PRESENT_RISE * moveK, 0).add(clothNear().scale(0.15 * moveK));
        // Quick move sends it to a point 0.6 ahead of and 0.5 above the camera; otherwise it goes
        // to the right hand's held item point.
        Vec3 dest = toInventory ? camPos.add(0, 0.5, 0).add(Scene.yawForward(cam.yRot()).scale(0.6))
                : heldItemPoint(Hands.position(true), Hands.shoulder(true, camPos, cam.yRot()));
        // The flight to the destination only starts at 2.15 and accelerates through inCubic.
        Vec3 center = Anim.lerp(hold, dest, Anim.inCubic(Anim.window(time, 2.15, WEAVE_LENGTH)));
        // Blend from lying flat to standing upright.
        double present = Anim.smoother(moveK * 1.4);
        // The cloth shrinks to 25 percent of its size over 2.1..2.4.
        double shrink = 1 - 0.75 * Anim.inCubic(Anim.window(time, 2.1, WEAVE_LENGTH));
        // At present 0 the cloth lies flat with normal up; at 1 its length runs up and its normal
        // points along clothNear, so it stands upright.
        Vec3 swN = Anim.lerp(far, unit, present).normalize();
        Vec3 swU = Anim.lerp(unit, clothNear(), present).normalize();
        // Drawn from the copied result with no partial layer, so the new pattern shows complete.
        var afterLayers = woven.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers();
        drawCloth(pose, buffers, camPos, center, swN, clothAcross(), swU, clothWidth() * shrink, clothLength() * shrink,
                baseOf(woven), afterLayers, null, 1.0, light);
    }

    /**
     * Draws a banner cloth as stacked quads: the base, the base colour, each committed layer and
     * optionally a new layer that is only shown up to {@code reveal} along the cloth's length.
     */
    static void drawCloth(PoseStack pose, MultiBufferSource buffers, Vec3 camPos, Vec3 center,
                          Vec3 near, Vec3 across, Vec3 unit, double width, double length,
                          DyeColor base, java.util.List<BannerPatternLayers.Layer> committed,
                          @Nullable BannerPatternLayers.Layer fresh, double reveal, int light) {
        // Corner a sits at the near end and the negative-across side; layer() builds every quad
        // from it.
        Vec3 a = center.add(near.scale(length / 2)).subtract(across.scale(width / 2));
        // While the new layer is partly revealed, the cloth is drawn in two slices split at
        // the reveal point.
        boolean split = fresh != null && reveal > 0.001 && reveal < 0.999;
        double[][] slices = split
                ? new double[][] { { 0, reveal }, { reveal, 1 } }
                : new double[][] { { 0, 1 } };
        // Layer indices rise from base 0 and base colour 1 through committed layers at 2 and up;
        // the fresh layer goes on top at 2 + committed.size().
        for (double[] part : slices) {
            // An argb of -1 draws the base texture without tint.
            layer(pose, buffers.getBuffer(RenderTypes.entitySolid(Sheets.BANNER_SHEET)), camPos, a, near, across, unit,
                    width, length, Sheets.BANNER_BASE, -1, part, 0, light);
            layer(pose, buffers.getBuffer(RenderTypes.entityCutout(Sheets.BANNER_SHEET)), camPos, a, near, across, unit,
                    width, length, Sheets.BANNER_BASE, base.getTextureDiffuseColor(), part, 1, light);
            int index = 2;
            for (var committedLayer : committed) {
                layer(pose, buffers.getBuffer(RenderTypes.entityCutout(Sheets.BANNER_SHEET)), camPos, a, near, across, unit,
                        width, length, Sheets.getBannerSprite(committedLayer.pattern()),
                        committedLayer.color().getTextureDiffuseColor(), part, index++, light);
            }
        }
        // The fresh layer covers only 0..reveal, drawn once over every slice; a reveal of 0.001 or
        // less hides it.
        if (fresh != null && reveal > 0.001)
            layer(pose, buffers.getBuffer(RenderTypes.entityCutout(Sheets.BANNER_SHEET)), camPos, a, near, across, unit,
                    width, length, Sheets.getBannerSprite(fresh.pattern()), fresh.color().getTextureDiffuseColor(),
                    new double[] { 0, Math.min(1, reveal) }, 2 + committed.size(), light);
    }

    private static void layer(PoseStack pose, VertexConsumer consumer, Vec3 camPos, Vec3 a, Vec3 near, Vec3 across,
                              Vec3 unit, double width, double length, net.minecraft.client.resources.model.sprite.SpriteId material,
                              int argb, double[] part, int index, int light) {
        // Looks the sprite up on every call.
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().get(material);
        // Each layer sits slightly above the previous one along the normal to avoid z-fighting.
        Vec3 warp = unit.scale(0.0007 * index);
        // Vertices are camera-relative, and the quad starts part[0] of the length in from corner
        // a.
        Vec3 v0 = a.add(warp).subtract(camPos).subtract(near.scale(length * part[0]));
        Vec3 v1 = v0.add(across.scale(width));
        Vec3 v2 = v1.subtract(near.scale(length * (part[1] - part[0])));
        Vec3 v3 = v0.subtract(near.scale(length * (part[1] - part[0])));

        // Flag face of the banner texture: u 1..21, v 1..41 (of 64); each slice maps its part of v.
        float u0 = sprite.getU(1 / 64f);
        float u1 = sprite.getU(21 / 64f);
        // Maps the slice onto texture rows 1..41; part 0.5 gives (1 + 20) / 64 = 21/64.
        float vv0 = sprite.getV((float) ((1 + 40.0 * part[0]) / 64.0));
        float vv1 = sprite.getV((float) ((1 + 40.0 * part[1]) / 64.0));

        // Vertex order v0, v3, v2, v1 matches the uv table entry for entry.
        Vec3[] pts = { v0, v3, v2, v1 };
        float[][] uvs = { { u0, vv0 }, { u0, vv1 }, { u1, vv1 }, { u1, vv0 } };

        // Alpha in argb is ignored and every vertex is opaque; -1 unpacks to 255, 255, 255.
        int r = argb >> 16 & 255, g = argb >> 8 & 255, b = argb & 255;
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(pose.last(), (float) pts[i].x, (float) pts[i].y, (float) pts[i].z)
                    .setColor(r, g, b, 255)
                    .setUv(uvs[i][0], uvs[i][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose.last(), (float) unit.x, (float) unit.y, (float) unit.z);
        }
    }

    @Override
    public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 cam, int light) {
        gridEditor.renderWorld(pose, buffers, cam, light);
        if (target == Target.PLACE && aim != null) {
            // The disc pulses between 0.12 and 0.24.
            float p = (float) (0.18 + 0.06 * Math.sin(Scene.clock() * 5));
            // An accepted slot gets a warm tint, and a refused one stays dim in green and blue.
            boolean ok = placeSlot >= 0;
            // The disc radius is 0.24 for the banner slot and 0.10 otherwise.
            EnchantFx.disc(pose, buffers, cam, aim.add(0, 0.004, 0),
                    placeSlot == 0 ? 0.24 : 0.10, 0.0, EnchantFx.GLOW, p, ok ? p * 0.8f : p * 0.2f, ok ? p * 0.6f : p * 0.2f);
        }
    }

    @Override
    public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) {
        // The board is drawn first, so the editor appears over it.
        renderBoard(g, font, alpha);
        gridEditor.render(g, font, alpha);
    }

    private void renderBoard(GuiGraphicsExtractor g, Font font, float alpha) {
        var patterns = patterns();
        // boardShown is set here on every frame, even when nothing is drawn; updateCursor and
        // boardCell rely on it.
        boardShown = !gridEditor.visible() && !patterns.isEmpty() && !moving()
                && Scene.phase == Scene.Phase.ACTIVE;
        // The board keeps drawing while it fades out, until its visibility drops below 0.02.
        if (board < 0.02 || patterns.isEmpty()) return;

        // A small panel beside the loom.
        int rows = Math.min(ROWS, (patterns.size() + COLS - 1) / COLS);
        boardW = PAD * 2 + COLS * CELL_W;
        boardH = HEADER + PAD * 2 + rows * CELL_H;
        // Anchored at the screen projection of a point 0.58 right of and 0.28 above the top; with
        // no projection it falls back to 70 percent across and 45 percent down.
        double[] s = Picking.toGui(top.add(right().scale(0.58)).add(0, 0.28, 0));
        int sw = g.guiWidth(), sh = g.guiHeight();
        double ax = s == null ? sw * 0.7 : s[0], ay = s == null ? sh * 0.45 : s[1];
        // The board fades with its own visibility, the screen alpha, and the inverse of the editor
        // presence.
        float a = (float) Anim.smoother(board) * alpha * (1 - gridEditor.presence());
        // Draw nothing while the panel is practically invisible.
        if (Math.round(0.75f * a * 255) < 8) return;
        // Slides in from the side as it appears, kept on screen.
        boardX = (int) Mth.clamp(ax + PAD + (1 - board) * 18, 8, sw - boardW - (Settings.developerMode() ? 48 : 8));
        // Kept between 14 and 86 percent of the screen height.
        boardY = (int) Mth.clamp(ay - boardH / 2.0, sh * 0.14, sh * 0.86 - boardH);
        // Dark background with a brighter bottom edge and faint side edges.
        g.fill(boardX, boardY, boardX + boardW, boardY + boardH, argb(0.5f * a, 12, 12, 16));
        g.fill(boardX, boardY + boardH - 1, boardX + boardW, boardY + boardH, argb(0.22f * a, 255, 255, 255));
        g.fill(boardX, boardY, boardX + 1, boardY + boardH - 1, argb(0.08f * a, 255, 255, 255));
        g.fill(boardX + boardW - 1, boardY, boardX + boardW, boardY + boardH - 1, argb(0.08f * a, 255, 255, 255));

        var title = Component.translatable("selvitec.cinematic.loom.board");
        g.text(font, title, boardX + PAD, boardY + PAD - 1, argb(0.75f * a, 242, 234, 216), false);
        // The visible row range out of the total rows, when the board scrolls.
        int totalRows = (patterns.size() + COLS - 1) / COLS;
        if (totalRows > ROWS) {
            // With 23 patterns at scrollRow 1 this reads "2–5 / 5".
            String page = (scrollRow + 1) + "\u2013" + Math.min(totalRows, scrollRow + ROWS) + " / " + totalRows;
            g.text(font, page, boardX + boardW - PAD - font.width(page), boardY + PAD - 1,
                    argb(0.45f * a, 242, 234, 216), false);
        }
        if (a < 0.3f) return; // the cells only show once the panel is mostly visible

        ItemStack banner = slot(0);
        DyeColor base = baseOf(banner);
        var existing = banner.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers();
        DyeColor dye = dye();
        var menu = menu();
        // The menu's selected index gets gold top and bottom bars.
        int selected = menu == null ? -1 : menu.getSelectedBannerPatternIndex();

        // The cells scroll under a scissor that clips them to the area below the header.
        int clipTop = boardY + PAD + HEADER - 1, clipBot = boardY + boardH - PAD + 1;
        g.enableScissor(boardX, clipTop, boardX + boardW, clipBot);
        java.util.List<LoomFlags.Flag> flags = new java.util.ArrayList<>();
        // The scroll lag times CELL_H offsets every cell; rows -1 through rows are drawn so
        // partial rows slide in during easing.
        double offset = (scroll - scrollRow) * CELL_H;
        for (int row = -1; row <= rows; row++)
            for (int col = 0; col < COLS; col++) {
                int k = (row + scrollRow) * COLS + col;
                if (k < 0 || k >= patterns.size()) continue;
                int x = boardX + PAD + col * CELL_W;
                int y = (int) (boardY + PAD + HEADER + row * CELL_H - offset);
                boolean hot = k == hoverPattern;
                g.fill(x + 1, y + 1, x + CELL_W - 1, y + CELL_H - 1, argb((hot ? 0.3f : 0.1f) * a, 255, 255, 255));
                if (k == selected) {
                    int c = argb(0.8f * a, 255, 226, 150);
                    g.fill(x, y, x + CELL_W, y + 1, c);
                    g.fill(x, y + CELL_H - 1, x + CELL_W, y + CELL_H, c);
                }
                // Each cell shows the banner as it would look with this pattern added.
                var layers = new java.util.ArrayList<>(existing);
                layers.add(new BannerPatternLayers.Layer(patterns.get(k), dye));
                // The hovered flag is drawn slightly larger and raised by a pixel.
                flags.add(new LoomFlags.Flag(x + CELL_W / 2f, y + (hot ? 2 : 3),
                        hot ? 15f : 14f, base, new BannerPatternLayers(layers)));
            }
        // All flags are handed over in one batch, inside the same clip.
        drawFlags(g, flags, boardX, clipTop, boardX + boardW, clipBot);
        g.disableScissor();
    }

    /** The gui centre of a pattern's board cell, or null if it is not visible. */
    @Nullable
    public double[] boardCell(int pattern) {
        // Pattern 12 at scrollRow 1 is row 1, column 2, with centre boardX + 61, boardY + 76; rows
        // outside the visible four give null.
        int row = pattern / COLS - scrollRow;
        return !boardShown || row < 0 || row >= ROWS ? null
                : new double[] {
                        boardX + PAD + (pattern % COLS + 0.5) * CELL_W,
                        boardY + PAD + HEADER + (row + 0.5) * CELL_H };
    }
    /** The board index of the pattern whose asset id string matches, or -1. */
    public int patternIndex(String asset) {
        // Matches the asset id string exactly and returns the first hit.
        var patterns = patterns();
        for (int i = 0; i < patterns.size(); i++)
            if (patterns.get(i).value().assetId().toString().equals(asset)) return i;
        return -1;
    }

    /** Draws all board flags as one picture-in-picture state. */
    private void drawFlags(GuiGraphicsExtractor g, java.util.List<LoomFlags.Flag> flags,
                           int x0, int y0, int x1, int y1) {
        if (flags.isEmpty()) return;
        // Rotation and offset are zeroed so the flag is drawn at its origin.
        if (flag == null) {
            var model = net.minecraft.client.Minecraft.getInstance().getEntityModels()
                    .bakeLayer(ModelLayers.STANDING_BANNER_FLAG).getChild("flag");
            model.xRot = 0;
            model.y = 0;
            flag = new net.minecraft.client.model.Model.Simple(model, RenderTypes::entitySolid);
        }
        // Passes the current scissor along with the flags.
        g.guiRenderState.addPicturesInPictureState(new LoomFlags.State(flags, flag,
                x0, y0, x1, y1, g.scissorStack.peek()));
    }

    private static int argb(float alpha, int r, int g, int b) {
        // Alpha is clamped to 0..255, but the colour channels are not masked, so callers pass
        // values from 0 to 255.
        return Mth.clamp(Math.round(alpha * 255), 0, 255) << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Draws a loom's contents outside the station: the banner cloth, then the dye and pattern.
     * {@code items} is banner, dye, pattern in order; empty slots are skipped.
     */
    static void drawContents(PoseStack pose, MultiBufferSource buffers, Vec3 camPos,
                             BlockPos pos, Direction side, java.util.List<ItemStack> items, int light) {
        // A static path that reads the current loom layout instead of a station's geometry.
        var frame = SpatialAppearance.Frame.of(StationKind.LOOM, pos, side, Direction.UP);
        var layout = SpatialLayouts.current(StationKind.LOOM);
        Vec3 near = layout.axis(frame, 0, false).scale(-1);
        Vec3 across = layout.axis(frame, 0, true);
        float scale = layout.scale(0);
        double width = CLOTH_WIDTH * scale, length = CLOTH_LENGTH * scale;
        // Cloth only when the first item exists and is not empty.
        if (!items.isEmpty() && !items.get(0).isEmpty()) {
            var banner = items.get(0);
            drawCloth(pose, buffers, camPos, layout.point(frame, 0).add(0, 0.003, 0),
                    near, across, new Vec3(0, 1, 0), width, length, baseOf(banner),
                    banner.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers(),
                    null, 1.0, light);
        }
        // Draws at most items 1 and 2, and fewer when the list is shorter.
        for (int i = 1; i < Math.min(3, items.size()); i++)
            SmithingStation.drawLaid(pose, buffers, camPos, items.get(i), layout.point(frame, i), side, 2,
                    0.95f * layout.scale(i), light, (float) -layout.rotation(i));
    }

    @Nullable
    @Override
    public java.util.List<net.minecraft.network.chat.Component> tooltip(ItemStack carried) {
        // An editor tooltip wins; while editing, the editor's answer is returned even when it is
        // null.
        double[] m = Picking.mouseGui();
        var editor = gridEditor.tooltip(m[0], m[1]);
        if (editor != null || gridEditor.editing()) return editor;
        var mc = Minecraft.getInstance();
        switch (target) {
            case ITEM -> {
                var lines = new java.util.ArrayList<>(Screen.getTooltipFromItem(mc, slot(hoverSlot)));
                // The banner tooltip adds a red full warning, or else a grey note when slot 1
                // holds no dye.
                if (hoverSlot == 0 && full())
                    lines.add(Component.translatable("selvitec.cinematic.loom.full").withStyle(ChatFormatting.RED));
                else if (hoverSlot == 0 && slot(1).isEmpty())
                    lines.add(Component.translatable("selvitec.cinematic.loom.need_dye").withStyle(ChatFormatting.GRAY));
                lines.add(Component.translatable("selvitec.cinematic.loom.take").withStyle(ChatFormatting.GRAY));
                return lines;
            }
            case PATTERN -> {
                var lines = new java.util.ArrayList<Component>();
                // Names the hovered pattern in the current dye.
                var preview = new BannerPatternLayers.Layer(patterns().get(hoverPattern), dye());
                lines.add(preview.description().withStyle(ChatFormatting.WHITE));
                lines.add(Component.translatable("selvitec.cinematic.loom.weave").withStyle(ChatFormatting.GOLD));
                return lines;
            }
            case PLACE -> {
                // Only a refused placement gets a tooltip.
                return placeSlot < 0
                        ? java.util.List.<Component>of(Component.translatable("selvitec.cinematic.loom.refuse")
                                .withStyle(ChatFormatting.RED))
                        : null;
            }
            default -> { return null; }
        }
    }

    @Override
    public Component hint() {
        // A fixed translatable hint for the loom.
        return Component.translatable("selvitec.cinematic.hint.loom");
    }
}
