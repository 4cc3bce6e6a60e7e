package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.station.StationKind;
import com.selvitec.cinematic.table.TableCrafting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * The crafting table station: nine cells on the block top, a floating result above it, a recipe
 * book and a grid editor.
 *
 * <p>Clicking a cell sends the click to the server; right-dragging while carrying paints one item
 * into each cell the cursor passes. Clicking the result crafts it (shift for all), and the recipe
 * book can lay a recipe out, which the arm performs one item at a time.
 */
public final class TableStation extends ClientStation {

    /** How high the hands sit above the table surface. */
    static final double HAND_Y = 0.062;

    /** Where the hands rest when nothing is reachable, relative to the table centre. */
    static final double REST_BACK = 0.40, REST_SIDE = 0.24;

    /** How far forward of the hand a held item sits. */
    static final double ITEM_REACH = 0.075;

    /** The camera's lean over the table: back, up, and the offset of the point it looks at. */
    public static final double LEAN_BACK = 0.86, LEAN_UP = 0.72, LOOK_BACK = -0.04;

    /** The craft beat's length in seconds, and its midpoint. */
    public static final double CRAFT_LENGTH = 0.50, CRAFT_MID = 0.20;

    /** The result's size, in blocks. */
    private static final float RESULT_SIZE = 0.20f;

    /** The opacity of an item that blocks the view of the cursor's point. */
    private static final float OCCLUDED_OPACITY = 0.28f;

    /** How fast an item's opacity eases toward its target, per second. */
    private static final double FADE_RATE = 14.0;

    /** The top centre of the block. */
    public final Vec3 top;

    /** The recipe book shown with the table. */
    final TableRecipeBook recipeBook;

    /** The grid editor overlay. */
    final TableGridEditor gridEditor;

    /** Which cell the cursor is on (-1 = none). */
    public int hoverCell = -1;

    /** Whether the cursor is on the result. */
    public boolean hoverResult;

    /** The recipe awaiting the operator. Empty when the grid matches nothing. */
    public ItemStack result = ItemStack.EMPTY;

    /** When the result last changed. */
    public double resultChangedAt = -10.0;
    private int resultVersion = -1;

    /** When the result was taken. */
    public double craftAt = -10.0;

    /**
     * What was on the grid at the click, deep-copied, so the craft animation does not read the
     * grid the server has already synced.
     */
    public @Nullable ItemStack[] craftItems;

    /** The facing of each snapshotted item. */
    public @Nullable byte[] craftFacing;

    // Right-drag paint: one item per cell as the cursor passes over it. Remembering which cells
    // were painted keeps one sweep at one item per cell however long it lasts.
    private boolean painting;
    private final boolean[] painted = new boolean[9];

    /** Each item's opacity, 0 hidden .. 1 shown — eased toward its target. */
    private final float[] itemOpacity = new float[9];

    /** The lay beat's length in seconds, and the fraction of it at which the item is placed. */
    static final double LAY_MOVE = 0.36;
    private static final double LAY_DROP = 0.64;

    /** Moves planned by the recipe book (target cell, source slot; negative = carried), laid one by one. */
    private final ArrayDeque<int[]> layQueue = new ArrayDeque<>();
    /**
     * The move being laid, as {target cell, source slot}; null between beats.
     */
    private @Nullable int[] laying;
    private net.minecraft.world.item.ItemStack layItem = net.minecraft.world.item.ItemStack.EMPTY;
    private double layAt;
    private boolean layDropped;

    public TableStation(BlockPos pos, Direction side) {
        super(pos, side);
        top = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
        // Items start fully shown until the first occlusion pass.
        Arrays.fill(itemOpacity, 1.0f);
        recipeBook = new TableRecipeBook(this);
        gridEditor = new TableGridEditor(this);
    }

    @Override
    public StationKind kind() {
        return StationKind.TABLE;
    }

    @Override
    public Vec3 center() {
        return top;
    }

    @Override
    public List<Vec3> approach(LocalPlayer player) {
        // Stand in front of the table; judged on horizontal distance.
        Vec3 stand = new Vec3(top.x + side.getStepX() * 0.86, player.getY(),
                top.z + side.getStepZ() * 0.86);
        // Within 0.06 blocks of the standing point, the player is treated as already there.
        boolean walk = Math.hypot(stand.x - player.getX(), stand.z - player.getZ()) > 0.06;
        return walk ? List.of(stand) : List.of();
    }

    @Override
    public boolean busy() {
        // Busy during a craft, a lay beat or an edit.
        return craftProgress() >= 0.0 || laying != null || gridEditor.editing();
    }

    @Override
    public boolean showsInventory() {
        return !gridEditor.visible();
    }

    @Override
    public Vec3 workPoint() {
        // The layout's own centre.
        return TableLayouts.current().center(pos);
    }

    @Override
    public List<Vec3> workSamples() {
        // Non-vanilla layouts sample their centre and four inner corners, slightly above the
        // surface; the vanilla layout keeps the default samples.
        TableLayout layout = TableLayouts.current();
        if (layout.equals(TableLayout.VANILLA)) return super.workSamples();
        // 3.5/16 and 12.5/16 of the block, measured from its corner.
        double low = 0.21875, high = 0.78125;
        return List.of(layout.center(pos).add(0, 0.04, 0),
                layout.point(pos, low, low).add(0, 0.04, 0),
                layout.point(pos, high, low).add(0, 0.04, 0),
                layout.point(pos, low, high).add(0, 0.04, 0),
                layout.point(pos, high, high).add(0, 0.04, 0));
    }

    @Override
    public void onEnd() {
        // Ending the station cancels any edit in progress.
        gridEditor.cancel();
    }

    double surfaceY() {
        return TableLayouts.current().surfaceY(pos);
    }

    // --- Auto-recipe: lay the recipe out ----------------------------------------------------

    /** Queue a layout plan from the book; the arm lays each one as a pickup → carry → place beat. */
    void layOut(java.util.List<int[]> moves) {
        // Refused while busy, so a new plan never interleaves with a running lay, a craft or an
        // edit.
        if (busy() || moves.isEmpty()) return;
        layQueue.addAll(moves);
        nextLay();
    }

    private void nextLay() {
        laying = layQueue.poll();
        layDropped = false;
        layAt = Scene.clock();
        var mc = net.minecraft.client.Minecraft.getInstance();
        // The item being laid: one of the source slot (or the carried stack).
        layItem = (laying == null || mc.player == null) ? net.minecraft.world.item.ItemStack.EMPTY
                : (laying[1] < 0 ? mc.player.containerMenu.getCarried()
                : mc.player.getInventory().getItem(laying[1])).copyWithCount(1);
        // Recurses past entries whose source is empty. Each call polls one entry, so the depth is
        // bounded by the queue's length, and an empty queue leaves laying null and ends the run.
        if (laying != null && layItem.isEmpty()) nextLay(); // no source left — skip this cell
    }

    private double layProgress() {
        return Anim.clamp01((Scene.clock() - layAt) / LAY_MOVE);
    }

    @Override
    public void beforeFrame() {
        gridEditor.frame();
        if (laying == null || Scene.phase != Scene.Phase.ACTIVE) {
            // Leaving the active phase drops every unstarted move. Places already sent stay sent.
            if (Scene.phase != Scene.Phase.ACTIVE) { layQueue.clear(); laying = null; }
            return;
        }
        double t = layProgress();
        // The place is sent as the hand comes down over the cell.
        if (!layDropped && t >= LAY_DROP) {
            layDropped = true;
            Hands.tap();
            PacketDistributor.sendToServer(new StationActionPayload(
                    pos, StationKind.TABLE, StationActionPayload.Action.PLACE,
                    laying[0], laying[1], false, 0));
        }
        // The drop check runs first, so even a frame that jumps straight past 1.0 still sends the
        // place before moving on.
        if (t >= 1.0) nextLay();
    }

    /** A cell's point on the top — where to reach, and where a piece is dropped. */
    Vec3 cellPoint(int cell) {
        return TableLayouts.current().cell(pos, cell);
    }

    /**
     * The two hands while a lay beat runs: the moving hand goes from its rest to the inventory,
     * carries the item over the cell, dips into it and returns. The other hand stays at rest.
     * {@code null} when not laying.
     */
    private @Nullable Vec3[] layHands() {
        if (laying == null) return null;
        double t = layProgress();
        Vec3 cell = cellPoint(laying[0]);
        // The right hand takes cells on the right of the centre line, including cells exactly on
        // it.
        boolean right = lateral(cell) >= 0.0;                 // the hand nearest the target
        Vec3 rest = rest(right);
        Vec3 take = rest.add(side().scale(0.14)).add(0, 0.03, 0);  // the inventory just in front
        Vec3 toward = new Vec3(cell.x - rest.x, 0, cell.z - rest.z).normalize();
        Vec3 hover = cell.add(0, 0.132, 0).subtract(toward.scale(ITEM_REACH)); // carrying above the cell
        Vec3 drop = hover.add(0, -0.06, 0);                   // coming down into it

        Vec3 p;
        // The beat's timeline in fractions of LAY_MOVE: 0 to 0.28 the hand reaches from rest to
        // the inventory, 0.28 to 0.58 it carries over the cell on a 0.05 arc, 0.58 to 0.70 it dips
        // and comes back up, then it returns to rest.
        if (t < 0.28) p = Anim.lerp(rest, take, Anim.smoother(t / 0.28));
        else if (t < 0.58) {
            double k = Anim.inOutCubic((t - 0.28) / 0.30);
            p = Anim.lerp(take, hover, k).add(0, 0.05 * Anim.hump(k), 0);
        }
        else if (t < 0.7) p = Anim.lerp(hover, drop, Anim.hump((t - 0.58) / 0.12));
        else p = Anim.lerp(hover, rest, Anim.smoother((t - LAY_DROP - 0.06) / 0.3));

        Vec3 other = rest(!right);
        // Index 0 is the right hand, index 1 the left, whichever one is moving.
        return right ? new Vec3[]{p, other} : new Vec3[]{other, p};
    }

    /** The single item riding the laying hand while it travels (between pickup and drop). */
    private void drawLayItem(com.mojang.blaze3d.vertex.PoseStack pose,
            MultiBufferSource buffers, Vec3 camera, int light) {
        if (laying == null || layItem.isEmpty()) return;
        double t = layProgress();
        // The item is only drawn while in the hand: after pickup at 0.24 and up to just past the
        // drop at 0.64.
        if (t < 0.24 || t > 0.68) return;
        Vec3 cell = cellPoint(laying[0]);
        boolean right = lateral(cell) >= 0.0;
        Vec3 hand = Hands.position(right);
        Vec3 inward = new Vec3(cell.x - hand.x, 0, cell.z - hand.z);
        // Falls back to forward() when the hand is right above the cell, where the horizontal
        // direction is undefined.
        inward = inward.lengthSqr() < 1e-6 ? forward() : inward.normalize();
        Vec3 at = hand.add(inward.scale(ITEM_REACH)).add(0, -0.05, 0); // cupped in the palm
        // Grows from 0 at t = 0.24 to full size at t = 0.32.
        float grow = (float) Anim.smoother((t - 0.24) / 0.08); // grow in as it leaves the inventory
        TableLayouts.current().renderItem(pose, buffers, camera, layItem, at, side,
                91L, grow, 14f, light, 1f, true);
    }

    @Override
    public boolean worksAtAnAngle() {
        return true;
    }

    @Override
    public CameraRig.Pose lean() {
        Vec3 at = top.add(side().scale(LEAN_BACK)).add(0, LEAN_UP, 0);
        // Pitch toward the look point: atan2(0.72, 0.86 + 0.04), about 38.7 degrees down.
        float pitch = (float) Math.toDegrees(Math.atan2(LEAN_UP, LEAN_BACK - LOOK_BACK));
        return new CameraRig.Pose(at, side.getOpposite().toYRot(), pitch, 0f);
    }

    @Override
    public Vec3 rest(boolean right) {
        // In front of the table, a little either side, just above its surface.
        return top.add(side().scale(REST_BACK)).add(right().scale(right ? REST_SIDE : -REST_SIDE))
                .add(0, HAND_Y + TableLayouts.current().height() / 16.0, 0);
    }

    @Override
    public void updateCursor(boolean overPanel) {
        double[] mouse = Picking.mouseGui();
        // The book and the editor count as panels too, so the cursor over either picks neither the
        // result nor a cell.
        overPanel |= recipeBook.over(mouse[0], mouse[1]);
        overPanel |= gridEditor.over(mouse[0], mouse[1]);

        hoverResult = false;
        if (!result.isEmpty() && !overPanel) {
            // When the projection gives null, the result cannot be hovered this frame.
            double[] at = Picking.toGui(resultPosition());
            if (at != null) {
                // The result's projected screen radius, so the hit area follows its size on screen.
                double r = resultRadiusGui();
                hoverResult =
                        (mouse[0] - at[0]) * (mouse[0] - at[0]) + (mouse[1] - at[1]) * (mouse[1] - at[1]) < r * r;
            }
        }
        // Over a panel or the result, no cell is picked.
        Vec3 hit = overPanel || hoverResult ? null : Picking.cursorOnPlane(surfaceY());
        // Cleared on every update, so a miss leaves nothing hovered and no aim.
        hoverCell = -1;
        aim = null;
        if (hit != null) {
            double lx = hit.x - pos.getX(), lz = hit.z - pos.getZ();
            // A 0.02 margin around the block, so a cursor just past the edge still picks the edge
            // cell.
            if (lx > -0.02 && lx < 1.02 && lz > -0.02 && lz < 1.02) {
                hoverCell = TableLayouts.current().cellAt(pos, hit);
                // The aim stays 0.07 inside each edge, so the hand never reaches past the block's
                // rim.
                aim = new Vec3(Math.max(pos.getX() + 0.07, Math.min(pos.getX() + 0.93, hit.x)),
                        surfaceY(),
                        Math.max(pos.getZ() + 0.07, Math.min(pos.getZ() + 0.93, hit.z)));
            }
        }
    }

    @Override
    public void clearCursor() {
        super.clearCursor();
        hoverCell = -1;
        hoverResult = false;
    }

    /**
     * Items lying between the camera and the cursor's point on the table fade, so the hovered
     * cell stays visible.
     */
    void updateOcclusion(Vec3 camera) {
        ClientTables.Entry entry = ClientTables.get(pos);
        // With no point to test, for example outside the active phase, with no hovered cell, or
        // during a craft, every item eases back to full opacity.
        Vec3 hit = Scene.phase != Scene.Phase.ACTIVE || hoverCell < 0 || craftProgress() >= 0.0
                ? null : Picking.cursorOnPlane(surfaceY());
        for (int i = 0; i < 9; i++) {
            ItemStack stack = entry == null ? ItemStack.EMPTY : entry.items[i];
            boolean blocking = false;
            // The hovered cell itself and empty cells never fade.
            if (hit != null && i != hoverCell && !stack.isEmpty()) {
                Vec3 base = cellPoint(i);
                // A slightly larger margin once faded, so the fade does not flicker at the edge.
                double margin = itemOpacity[i] < 0.99f ? 0.009 : 0.003;
                TableLayout layout = TableLayouts.current();
                blocking = (layout.equals(TableLayout.VANILLA)
                        ? ItemPlacer.restingBounds(stack, base)
                        : layout.bounds(stack, base)).inflate(margin).clip(camera, hit).isPresent();
            }
            float target = blocking ? OCCLUDED_OPACITY : 1.0f;
            itemOpacity[i] = stack.isEmpty() ? 1.0f
                    : (float) Anim.approach(itemOpacity[i], target, FADE_RATE, Scene.frameDt);
            // Snaps onto the target once within 0.001, so the easing actually ends and
            // hasFadedItems can return false.
            if (Math.abs(itemOpacity[i] - target) < 0.001f) itemOpacity[i] = target;
        }
    }

    /** One cell's opacity; 1 for cells out of range. */
    public float itemOpacity(int cell) {
        return cell >= 0 && cell < itemOpacity.length ? itemOpacity[cell] : 1.0f;
    }

    boolean hasFadedItems() {
        for (float opacity : itemOpacity) if (opacity < 0.999f) return true;
        return false;
    }

    // --- The hands --------------------------------------------------------------------------

    /**
     * Over a cell the hand sits back from the aim along its reach, higher when carrying, and dips
     * with a tap.
     */
    @Override
    public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
        Vec3 reach = new Vec3(aim.x - shoulder.x, 0, aim.z - shoulder.z).normalize();
        // A carried item sits ITEM_REACH above the hand, and an empty hand hovers at 0.045. A full
        // tap lowers it 0.060.
        double hover = carrying ? ITEM_REACH : 0.045;
        return new Vec3(aim.x, surfaceY() + HAND_Y + hover - 0.060 * tap, aim.z)
                .subtract(reach.scale(ITEM_REACH));
    }

    /** The held item sits a little forward of the hand and below it. */
    @Override
    public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
        Vec3 reach = new Vec3(hand.x - shoulder.x, 0, hand.z - shoulder.z).normalize();
        return hand.add(reach.scale(ITEM_REACH)).add(0, -0.05, 0);
    }

    @Override
    public @Nullable Vec3[] handsOverride() {
        // A lay beat owns the hands; during a craft both hands dip together over the centre.
        Vec3[] lay = layHands();
        if (lay != null) return lay;
        double craft = craftProgress();
        if (craft < 0.0) return null;
        Vec3 middle = TableLayouts.current().center(pos).add(side().scale(0.04));
        // Both hands sink from 0.112 to 0.042 at the middle of the 0.08..0.62 window, then rise
        // again.
        double y = 0.112 - 0.070 * Anim.hump(Anim.window(craft, 0.08, 0.62));
        return new Vec3[]{
                middle.add(right().scale(0.085)).add(0, y, 0),
                middle.add(right().scale(-0.085)).add(0, y, 0)
        };
    }

    // --- Interaction ------------------------------------------------------------------------

    @Override
    public void click(int button, boolean shift) {
        // Clicks are ignored while the arm is laying, so they cannot race the queued places.
        if (laying != null) return; // the arm is busy
        if (hoverResult && button == 0) craft(shift);
        else if (hoverCell >= 0) {
            boolean carrying = !Hands.carried().isEmpty();
            // carrying is read before the click is sent, so it reflects what was held at the
            // click.
            send(StationActionPayload.Action.CLICK, hoverCell, button, shift);
            // Only a right-click while carrying starts a paint sweep.
            if (button == 1 && carrying) {
                painting = true;
                Arrays.fill(painted, false);
                // The clicked cell already took an item from the click, so the sweep skips it.
                painted[hoverCell] = true;
            }
        }
    }

    @Override
    public void drag(int button) {
        // One drop per cell per sweep.
        if (!painting || button != 1) return;
        // Refreshes hoverCell for the cursor's current position before it is read.
        Scene.updateCursor();
        if (hoverCell >= 0 && !painted[hoverCell]) {
            painted[hoverCell] = true;
            send(StationActionPayload.Action.PAINT, hoverCell, 1, false);
        }
    }

    @Override
    public void release(int button) {
        // Only releasing the right button ends a sweep.
        if (button == 1) painting = false;
    }

    private void send(StationActionPayload.Action action, int cell, int button, boolean shift) {
        Hands.tap();
        PacketDistributor.sendToServer(
                new StationActionPayload(pos, StationKind.TABLE, action, cell, button, shift, 0));
    }

    /** Take the result: snapshot the grid for the craft animation and ask the server to craft. */
    public void craft(boolean all) {
        if (result.isEmpty()) return;
        ClientTables.Entry entry = ClientTables.get(pos);
        if (entry != null) {
            craftItems = new ItemStack[9];
            // Each stack is copied, so later syncs into the entry do not change the snapshot.
            for (int i = 0; i < craftItems.length; i++) craftItems[i] = entry.items[i].copy();
            craftFacing = entry.facing.clone();
        }
        craftAt = Scene.clock();
        PacketDistributor.sendToServer(
                new StationActionPayload(pos, StationKind.TABLE, StationActionPayload.Action.CRAFT,
                        0, 0, all, 0));
    }

    /** 0..1 through the craft beat; -1 outside it. */
    public double craftProgress() {
        // craftAt starts at -10, so before any craft the fraction is far below 0 and the result is
        // -1.
        double t = (Scene.clock() - craftAt) / CRAFT_LENGTH;
        return t >= 0.0 && t <= 1.0 ? t : -1.0;
    }

    // --- Frame ------------------------------------------------------------------------------

    @Override
    public void tick() {
        recipeBook.tick();

        // Re-match the recipe whenever the grid's version changes.
        Minecraft mc = Minecraft.getInstance();
        ClientTables.Entry entry = ClientTables.get(pos);
        int version = entry == null ? -1 : entry.version;
        // resultVersion starts at -1, the same value a missing entry gives, so with no entry the
        // first tick does not re-match.
        if (version != resultVersion) {         // the grid changed
            resultVersion = version;
            ItemStack next = entry == null || mc.level == null ? ItemStack.EMPTY
                    : TableCrafting.match(mc.level, entry.list(), side)
                            .map(TableCrafting.Match::result).orElse(ItemStack.EMPTY);
            // Only a different item or count counts as a change, so an identical re-sync does not
            // make the result pop in again.
            if (!ItemStack.isSameItemSameComponents(next, result)
                    || next.getCount() != result.getCount()) {
                // resultChangedAt drives the result's pop-in, so it moves only on a real change.
                resultChangedAt = Scene.clock();
            }
            result = next;
        }
    }

    // --- Rendering --------------------------------------------------------------------------

    @Override
    public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        gridEditor.renderWorld(pose, buffers, camera);
        // While the editor shows, the result, the riding item and the book are not drawn.
        if (gridEditor.visible()) return; // the editor replaces the result and the book
        drawResult(pose, buffers, camera, light);
        // Auto-recipe: the piece riding the arm over its cell.
        drawLayItem(pose, buffers, camera, light);
        recipeBook.renderWorld(pose, buffers, camera, light);
    }

    @Override
    public void renderScreen(GuiGraphicsExtractor graphics, Font font, float alpha) {
        if (!gridEditor.visible()) recipeBook.render(graphics, font, alpha);
        // The editor is drawn after the book, and the book is drawn only while the editor is
        // hidden.
        gridEditor.render(graphics, font, alpha);
    }

    /** The hovered cell's highlight: a faint warm fill with brighter edges, hidden while crafting. */
    void drawHighlight(PoseStack pose, MultiBufferSource buffers, Vec3 cam) {
        if (hoverCell < 0 || craftProgress() >= 0.0) return;
        // A square 0.1755 across, centred on the cell's pose.
        double half = 0.08775;
        pose.pushPose();
        TableLayouts.current().cellPose(pose, pos, hoverCell, cam);
        double cx = 0.0, cz = 0.0, y = 0;

        int alpha = 0x2f;
        var matrix = pose.last().pose();
        var quads = buffers.getBuffer(Fx.HIGHLIGHT);
        quads.addVertex(matrix, (float) (cx - half), (float) y, (float) (cz - half)).setColor(0xFF, 0xF4, 0xD6, alpha);
        quads.addVertex(matrix, (float) (cx - half), (float) y, (float) (cz + half)).setColor(0xFF, 0xF4, 0xD6, alpha);
        quads.addVertex(matrix, (float) (cx + half), (float) y, (float) (cz + half)).setColor(0xFF, 0xF4, 0xD6, alpha);
        quads.addVertex(matrix, (float) (cx + half), (float) y, (float) (cz - half)).setColor(0xFF, 0xF4, 0xD6, alpha);
        // The four edges, as strips.
        double width = 0.004;
        // Each edge is a 0.004-wide strip just inside the square, brighter (alpha 0x96) than the
        // fill (0x2f).
        highlightStrip(quads, matrix, cx - half, cz - half, cx + half, cz - half + width, y, 0x96);
        highlightStrip(quads, matrix, cx - half, cz + half - width, cx + half, cz + half, y, 0x96);
        highlightStrip(quads, matrix, cx - half, cz - half, cx - half + width, cz + half, y, 0x96);
        highlightStrip(quads, matrix, cx + half - width, cz - half, cx + half, cz + half, y, 0x96);
        pose.popPose();
    }

    private static void highlightStrip(VertexConsumer quads, Matrix4f matrix,
                                       double x0, double z0, double x1, double z1, double y, int alpha) {
        quads.addVertex(matrix, (float) x0, (float) y, (float) z0).setColor(0xFF, 0xEB, 0xB9, alpha);
        quads.addVertex(matrix, (float) x0, (float) y, (float) z1).setColor(0xFF, 0xEB, 0xB9, alpha);
        quads.addVertex(matrix, (float) x1, (float) y, (float) z1).setColor(0xFF, 0xEB, 0xB9, alpha);
        quads.addVertex(matrix, (float) x1, (float) y, (float) z0).setColor(0xFF, 0xEB, 0xB9, alpha);
    }

    /** Where the result floats: ahead of the table's top centre, bobbing gently. */
    public Vec3 resultPosition() {
        double bob = Math.sin(Scene.clock() * 2.1) * 0.012;
        return top.add(forward().scale(0.42)).add(0, 0.17 + bob, 0);
    }

    /** The result's hit-test radius in GUI pixels, projected from the scene itself. */
    private double resultRadiusGui() {
        Vec3 at = resultPosition();
        double[] base = Picking.toGui(at);
        double[] raised = Picking.toGui(at.add(0, RESULT_SIZE * 0.5, 0));
        // 12 pixels when either point does not project. Otherwise the projected half-size times
        // 1.25, but never under 10 pixels.
        return base == null || raised == null ? 12.0
                : Math.max(10.0, Math.hypot(base[0] - raised[0], base[1] - raised[1]) * 1.25);
    }

    private void drawResult(PoseStack pose, MultiBufferSource buffers, Vec3 cam, int light) {
        if (result.isEmpty()) return;
        double craft = craftProgress();
        // Pops in with an overshoot, swells on hover and dips while being crafted.
        double appear = Anim.outBack(Anim.window(Scene.clock() - resultChangedAt, 0.0, 0.35), 1.8);
        double hover = hoverResult ? 1.14 : 1.0;
        // While crafting, the result shrinks to 0.4 of its size at the middle of the 0.15..0.55
        // window.
        double pop = craft >= 0.0 ? 1.0 - 0.60 * Anim.hump(Anim.window(craft, 0.15, 0.55)) : 1.0;
        float size = (float) (RESULT_SIZE * appear * hover * pop);
        // Skips drawing when the result is too small to see, for example at the start of its
        // pop-in.
        if (size <= 0.002f) return;

        Vec3 at = resultPosition();
        // Taking the angle modulo 360 keeps it small, so the float cast does not lose precision as
        // the clock grows.
        float spin = (float) (Scene.clock() * (hoverResult ? 70 : 32) % 360.0);
        Minecraft.getInstance();
        pose.pushPose();
        pose.translate(at.x - cam.x, at.y - cam.y, at.z - cam.z);
        pose.rotate(Axis.YP.rotationDegrees(spin));
        boolean block = ItemPlacer.isBlock(result);
        // Block items get 1.6 times the size of other items.
        float scale = block ? size * 1.6f : size;
        pose.scale(scale, scale, scale);
        // Block light is raised to at least 12, so the result stays lit in dark rooms. Sky light
        // is kept.
        int glow = LightCoordsUtil.pack(Math.max(LightCoordsUtil.block(light), 12),
                LightCoordsUtil.sky(light));
        ItemModels.drawStatic(result, glow, OverlayTexture.NO_OVERLAY, pose, buffers);
        pose.popPose();
    }

    // --- Guidance ---------------------------------------------------------------------------

    @Override
    public @Nullable List<Component> tooltip(ItemStack carried) {
        double[] mouse = Picking.mouseGui();
        List<Component> editorTip = gridEditor.tooltip(mouse[0], mouse[1]);
        // While editing, the editor's tip is returned even when null, so no other tooltip shows.
        if (editorTip != null || gridEditor.editing()) return editorTip;
        List<Component> guide = recipeBook.tooltip(mouse[0], mouse[1]);
        // Over the book with no tip, null is returned so cells beneath don't show through.
        if (guide != null || recipeBook.over(mouse[0], mouse[1])) return guide;
        if (!carried.isEmpty()) return null;   // no item tooltips while carrying

        if (hoverResult && !result.isEmpty()) {
            List<Component> lines = new ArrayList<>(
                    Screen.getTooltipFromItem(Minecraft.getInstance(), result));
            lines.add(Component.translatable("selvitec.cinematic.hint.result"
                    ).withStyle(ChatFormatting.GRAY));
            return lines;
        }
        ClientTables.Entry entry = ClientTables.get(pos);
        // hoverCell is checked first, so the items array is never indexed with -1.
        return hoverCell < 0 || entry == null || entry.items[hoverCell].isEmpty() ? null
                : Screen.getTooltipFromItem(Minecraft.getInstance(), entry.items[hoverCell]);
    }

    @Override
    public Component hint() {
        return gridEditor.editing() ? TableGridEditor.text("hint")
                : Component.translatable("selvitec.cinematic.hint.table");
    }
}
