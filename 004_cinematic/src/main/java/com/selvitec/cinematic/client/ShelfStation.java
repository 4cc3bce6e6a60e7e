/*
 * Runs the chiseled bookshelf as a client station: updateCursor finds the slot under the pointer,
 * either through the vanilla three-by-two grid in slotAt or a custom layout's pick, and click
 * turns that hoverSlot into a StationActionPayload for the server. A right click with an empty
 * hand on a filled slot starts reading instead. The OpenBook is then turned by scroll and arrow
 * keys, settled in beforeFrame, held by the hands, and drawn before the eye in renderBooks. Any
 * click, or the session's end, puts the book back. Slot contents come from the server's last menu
 * entry in ClientMenus.BLOCKS, never from local state.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The chiseled bookshelf, worked from its front: take a book (shift into the inventory), put the
 * carried one in an empty slot, or take one down to read it, page by page, in front of you.
 */
public final class ShelfStation extends ClientStation implements SpatialTarget {
    /**
     * The layout editor; while it is visible, hovering and the inventory are off, and while it is
     * editing the station counts as busy.
     */
    final SpatialEditor gridEditor = new SpatialEditor(this);
    /**
     * Centre of the front face, half a block out from the block centre; it serves as the pick
     * plane, the camera target and the station centre.
     */
    private final Vec3 face;
    /**
     * Slot 0 to 5 under the pointer, or -1; click, tooltip and the hovered book's pull-out all
     * read it.
     */
    public int hoverSlot = -1;
    /** The slot whose book is being read, -1 when none. */
    private int reading = -1;
    private final OpenBook readBook = new OpenBook();
    /**
     * A separate OpenBook handed to ShelfBooks.draw for resting books and layout ghosts, so they
     * never disturb the one being read.
     */
    private final OpenBook ghost = new OpenBook();

    public ShelfStation(BlockPos pos, Direction facing) {
        super(pos, facing);
        this.face = Vec3.atCenterOf(pos).add(side().scale(0.5));
    }

    /** The slot under a point of the front face: three across, two high, as the block counts them. */
    static int slotAt(BlockPos pos, Direction facing, Vec3 hit) {
        // Example: a hit 0.2 along the right axis and 0.1 above centre gives u = 0.7 and v = 0.4,
        // so column floor(2.1) = 2 in the top row, which is slot 2.
        Vec3 rel = hit.subtract(Vec3.atCenterOf(pos));
        double u = rel.dot(ShelfBooks.right(facing)) + 0.5, v = 0.5 - rel.y;
        // Clamped so a hit exactly on the right edge (u = 1, giving 3) still lands in column 2.
        int col = Math.max(0, Math.min(2, (int) Math.floor(u * 3)));
        return (v < 0.5 ? 0 : 3) + col;
    }

    @Override public StationKind kind() { return StationKind.CHISELED_BOOKSHELF; }
    @Override public Vec3 center() { return face; }
    @Override public boolean workOnTop() { return false; }
    @Override public SoundEvent touchSound() { return SoundEvents.CHISELED_BOOKSHELF_STEP; }
    @Override public SpatialEditor layoutEditor() { return gridEditor; }
    @Override public SpatialAppearance.Frame layoutFrame() { return SpatialAppearance.Frame.of(kind(), pos, side, side); }
    @Override public float bodyPitch() { return 8f; }
    @Override public double leanFov() { return 58; }

    @Override public CameraRig.Pose lean() {
        // The eye sits 0.9 out and 0.12 above the face; the look vector then has y = -0.12 over
        // 0.9 horizontally, and the negated atan2 gives about 7.6 degrees of downward pitch.
        Vec3 eye = face.add(side().scale(0.9)).add(0, 0.12, 0);
        Vec3 look = face.subtract(eye);
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, side.getOpposite().toYRot(), pitch, 0f);
    }

    @Override public Vec3 rest(boolean right) {
        // Idle hands rest 0.3 out from the face, 0.28 to either side and 0.35 below its centre.
        return face.add(side().scale(0.3)).add(right().scale(right ? 0.28 : -0.28)).add(0, -0.35, 0);
    }

    /** The six slots as the server last showed them. */
    private ItemStack book(int slot) {
        ClientMenus.Entry entry = ClientMenus.BLOCKS.get(pos);
        // A shelf with no entry yet, or a slot past the sent list, reads as empty.
        return entry == null || slot >= entry.items.size() ? ItemStack.EMPTY : entry.items.get(slot);
    }

    @Override public void updateCursor(boolean overPanel) {
        clearCursor();
        // clearCursor has already reset hoverSlot, so these early returns leave nothing hovered.
        if (overPanel || reading >= 0 || gridEditor.visible()) return;
        int slot;
        if (!geometry().equals(SpatialAppearance.VANILLA)) {
            slot = layoutPick();
        } else {
            Vec3 hit = Picking.cursorOnPlane(face, side());
            Vec3 rel = hit == null ? null : hit.subtract(face);
            // Hits more than half a block from the face centre across or up are off the face and
            // give no slot.
            slot = rel == null || Math.abs(rel.dot(right())) > 0.5 || Math.abs(rel.y) > 0.5 ? -1 : slotAt(pos, side, hit);
        }
        if (slot < 0) return;
        hoverSlot = slot;
        // Nudged 0.04 out so the aim point sits in front of the spine rather than inside it.
        aim = layoutPoint(slot).add(side().scale(0.04));
    }

    @Override public void clearCursor() {
        super.clearCursor();
        hoverSlot = -1;
    }

    @Override public void click(int button, boolean shift) {
        // While reading, any button only closes the book.
        if (reading >= 0) {
            stopReading();
            return;
        }
        if (hoverSlot < 0) return;
        ItemStack there = book(hoverSlot), carried = Hands.carried();
        Hands.tap();
        if (!there.isEmpty() && button == 1 && carried.isEmpty()) {
            // CRAFT with button 1 starts reading the slot's book; the server shows it to the others.
            reading = hoverSlot;
            readBook.read(there);
            readBook.openAt(0);
            // The mask marks just the read slot (slot 4 gives 16) to be kept empty locally while
            // the book is out.
            ShelfBooks.keepEmpty(pos, 1 << reading);
            send(StationActionPayload.Action.CRAFT, reading, 1, false);
            Scene.sound(SoundEvents.BOOK_PAGE_TURN, 0.8f, 1f);
        } else if (!there.isEmpty()) {
            // Other clicks on a filled slot go to the server with their button and shift, which
            // decides the take.
            send(StationActionPayload.Action.CLICK, hoverSlot, button, shift);
        } else if (carried.is(ItemTags.BOOKSHELF_BOOKS)) {
            // A negative source slot puts from the cursor.
            send(StationActionPayload.Action.PLACE, hoverSlot, -1, false);
        } else {
            // An empty slot with nothing shelvable carried only gives a muted step sound; nothing
            // is sent.
            Scene.sound(SoundEvents.CHISELED_BOOKSHELF_STEP, 0.5f, 0.6f);
        }
    }

    private void send(StationActionPayload.Action action, int slot, int button, boolean shift) {
        PacketDistributor.sendToServer(new StationActionPayload(pos, StationKind.CHISELED_BOOKSHELF, action, slot, button, shift,
                side.get2DDataValue()));
    }

    /** Puts the book back; the server sends the others the return. */
    private void stopReading() {
        if (reading < 0) return;
        // Sent before reading is cleared, because the payload needs the slot; button 0 means put
        // back, 1 means take down.
        send(StationActionPayload.Action.CRAFT, reading, 0, false);
        reading = -1;
        ShelfBooks.keepEmpty(pos, 0);
        Scene.sound(SoundEvents.BOOK_PUT, 0.7f, 1f);
    }

    @Override public void scroll(double delta) {
        // Scrolling down (negative delta) turns forward; the sound plays only when a page actually
        // turned.
        if (reading >= 0 && readBook.turn(delta < 0 ? 1 : -1) == OpenBook.Turn.YES) Scene.sound(SoundEvents.BOOK_PAGE_TURN, 0.9f, 1f);
    }

    @Override public boolean keyPressed(int key) {
        if (reading < 0) return false;
        int dir = key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_PAGE_DOWN ? 1 : key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_PAGE_UP ? -1 : 0;
        if (dir == 0) return false;
        if (readBook.turn(dir) == OpenBook.Turn.YES) Scene.sound(SoundEvents.BOOK_PAGE_TURN, 0.9f, 1f);
        // Any paging key is consumed, even when the book is already at its end.
        return true;
    }

    @Override public boolean busy() { return reading >= 0 || gridEditor.editing(); }
    @Override public boolean showsInventory() { return reading < 0 && !gridEditor.visible(); }

    @Override public void onEnd() {
        gridEditor.cancel();
        // The server ends the read with the session; locally the slot shows again.
        reading = -1;
        ShelfBooks.keepEmpty(pos, 0);
    }

    @Override public void beforeFrame() {
        gridEditor.frame();
        if (reading >= 0) {
            // Settling only advances while the scene is active, so the book holds still during
            // transitions.
            readBook.settle(OpenBook.Side.NONE, Scene.phase == Scene.Phase.ACTIVE, Scene.frameDt);
            readBook.preparePages();
        }
    }

    /** The hands hold the read book by its lower corners. */
    @Override public @Nullable Vec3[] handsOverride() {
        if (reading < 0) return null;
        Vec3[] turning = readBook.turningHands();
        // While a page turns, the hands follow it; otherwise they hold the lower corners.
        return turning != null ? turning : new Vec3[]{readBook.corner(false), readBook.corner(true)};
    }

    /** This shelf's books while its scene plays: the one being read before the eyes, and the resting ones a custom layout moves. */
    void renderBooks(PoseStack pose, MultiBufferSource buffers, Camera camera, ClientLevel level) {
        Vec3 cam = camera.position();
        // Light is sampled from the open block in front of the face, not from the shelf itself.
        int light = LightCoordsUtil.getLightCoords(level, pos.relative(side));
        if (reading >= 0 && Scene.phase == Scene.Phase.ACTIVE) {
            // Falls back to the station's own view when the rig has no last pose yet.
            CameraRig.Pose eye = CameraRig.last() != null ? CameraRig.last() : view();
            ShelfBooks.reading(eye, 0.42, 0.08, 0.75).apply(readBook);
            // Block light is raised to at least 11 so the pages stay readable on a dark shelf.
            readBook.render(pose, buffers, cam, LightCoordsUtil.pack(Math.max(LightCoordsUtil.block(light), 11), LightCoordsUtil.sky(light)));
        }
        if (!ShelfLayoutBooks.drawsRestingBooks()) return;
        BlockState state = level.getBlockState(pos);
        if (!state.is(Blocks.CHISELED_BOOKSHELF)) return;
        for (int slot = 0; slot < 6; slot++) {
            // Skips the book being read, slots the block state marks empty, and books ShelfBooks
            // has in flight.
            if (slot == reading || !state.getValue(ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot))
                    || ShelfBooks.flight(pos, slot) != null) continue;
            // The hovered book is drawn pulled out by 0.02.
            ShelfBooks.draw(pose, buffers, cam, slot, new ItemStack(Items.BOOK), ShelfBooks.inSlot(pos, side, slot, slot == hoverSlot ? 0.02 : 0),
                    ghost, light);
        }
    }

    @Override public void layoutGhost(PoseStack pose, MultiBufferSource buffers, Vec3 cam, int slot, int light) {
        ShelfBooks.draw(pose, ItemPlacer.opacity(buffers, 0.45f), cam, slot, new ItemStack(Items.BOOK),
                ShelfBooks.inSlot(pos, side, slot, 0), ghost, light);
    }

    @Override public @Nullable List<Component> tooltip(ItemStack carried) {
        double[] pointer = Picking.mouseGui();
        List<Component> editor = gridEditor.tooltip(pointer[0], pointer[1]);
        // The editor's tooltip takes precedence, and while editing its answer, even null, is
        // final.
        if (editor != null || gridEditor.editing()) return editor;
        if (hoverSlot < 0 || reading >= 0) return null;
        ItemStack there = book(hoverSlot);
        if (there.isEmpty()) {
            // On an empty slot, a warning appears only if the carried item is something other than
            // a shelf book.
            return carried.isEmpty() || carried.is(ItemTags.BOOKSHELF_BOOKS) ? null
                    : List.of(Component.translatable("selvitec.cinematic.chiseled_bookshelf.not_book").withStyle(ChatFormatting.RED));
        }
        // Copied into a mutable list so the reading hint can be appended.
        List<Component> lines = new java.util.ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), there));
        lines.add(Component.translatable("selvitec.cinematic.chiseled_bookshelf.read").withStyle(ChatFormatting.GRAY));
        return lines;
    }

    @Override public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        gridEditor.renderWorld(pose, buffers, camera, light);
    }

    @Override public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) { gridEditor.render(g, font, alpha); }
    @Override public List<Vec3> workSamples() { return layoutSamples(super.workSamples()); }
    /**
     * Items held over a slot take that slot's layout scale; with nothing hovered they keep full
     * size.
     */
    @Override public float layoutHeldScale() { return hoverSlot < 0 ? 1f : geometry().scale(hoverSlot); }
}
