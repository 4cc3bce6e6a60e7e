/*
 * Places books from chiseled bookshelf slots in the world, animates their trips between shelf,
 * chest and hands, and tells the block model which slots to leave empty. Poses are built from a
 * shelf position, facing and slot, or from an entity or camera. cue turns another player's shelf
 * action into a Flight: a list of timed keys whose poses are recomputed every frame. renderAll
 * draws live flights and drops finished ones. It also builds the per-shelf mask of hidden slots,
 * and applyMasks stores it in HIDDEN so emptyMask can report it. FLIGHTS, LOCAL and HIDDEN are
 * static and shared by every shelf.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.MenuFxPayload;
import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * How books stand in a chiseled bookshelf, and their flights in and out of it.
 */
public final class ShelfBooks {

    private ShelfBooks() {}

    /** Spines on the model's front face, as pixels {@code {left, top, right, bottom}}. */
    static final int[][] SPINES = {
            {1, 2, 5, 7}, {6, 1, 10, 7}, {11, 1, 15, 7},
            {1, 9, 5, 15}, {6, 10, 10, 15}, {11, 9, 15, 15},
    };
    private static final String TEXTURE = "block/chiseled_bookshelf_occupied";
    /**
     * CLEAR is how far a book stands out from the wall once it is free of its slot; the out key,
     * atChest and the READ_END fallback all use it.
     */
    static final double DEPTH = 0.32, PROUD = 0.004, CLEAR = 0.37;
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /**
     * fly keeps at most one entry here per shelf position and slot.
     */
    private static final List<Flight> FLIGHTS = new ArrayList<>();
    /** Slot masks kept empty locally, per shelf. */
    private static final Map<BlockPos, Integer> LOCAL = new HashMap<>();
    /** Slot masks currently hidden from the block model, per shelf. */
    private static final Map<BlockPos, Integer> HIDDEN = new ConcurrentHashMap<>();

    /** Column axis, cover normal, and the cover's long axis. */
    static Quaternionf basis(Vec3 a, Vec3 s, Vec3 n) {
        // JOML fills this constructor column by column, so local x maps to a, y to s and z to n;
        // Pose.axis depends on that order. getNormalizedRotation removes any scale, so inputs need
        // not be unit length.
        return new Matrix3f(
                (float) a.x, (float) a.y, (float) a.z,
                (float) s.x, (float) s.y, (float) s.z,
                (float) n.x, (float) n.y, (float) n.z).getNormalizedRotation(new Quaternionf());
    }

    static Vec3 out(Direction facing) { return Vec3.atLowerCornerOf(facing.getUnitVec3i()); }
    /**
     * One quarter-turn counter-clockwise from facing, the direction in which u grows across the
     * face.
     */
    static Vec3 right(Direction facing) { return Vec3.atLowerCornerOf(facing.getCounterClockWise().getUnitVec3i()); }
    /**
     * Maps a pixel (u, v) on the front face to world space, with v counting downward and out
     * measured past the face along facing. For example, u=0, v=0, out=0 gives the face's top
     * corner on the -right side: centre + 0.5·out - 0.5·right + 0.5 up.
     */
    static Vec3 face(BlockPos pos, Direction facing, double u, double v, double out) {
        return Vec3.atCenterOf(pos).add(out(facing).scale(0.5 + out)).add(right(facing).scale(u / 16 - 0.5))
                .add(0, 0.5 - v / 16, 0);
    }
    /**
     * Delegates to the active layout, which may move slots away from the vanilla model.
     */
    static Vec3 spine(BlockPos pos, Direction facing, int slot) {
        return SpatialLayouts.current(StationKind.CHISELED_BOOKSHELF)
                .point(SpatialAppearance.Frame.of(StationKind.CHISELED_BOOKSHELF, pos, facing, facing), slot);
    }

    /**
     * The closed book sitting in its spine, pushed {@code out} from the wall.
     */
    static Pose inSlot(BlockPos pos, Direction facing, int slot, double out) {
        int[] r = SPINES[slot];
        // x is fixed; y is the spine height and z the spine width, each in blocks, divided by a
        // constant. For slot 0 ({1,2,5,7}), y = (5/16)/0.5288 ≈ 0.59 and z = (4/16)/0.056 ≈ 4.46.
        Vec3 size = new Vec3(0.7600950118764845,
                (r[3] - r[1]) / 16.0 / 0.528763358778626, (r[2] - r[0]) / 16.0 / 0.056);
        SpatialAppearance layout = SpatialLayouts.current(StationKind.CHISELED_BOOKSHELF);
        SpatialAppearance.Frame frame =
                SpatialAppearance.Frame.of(StationKind.CHISELED_BOOKSHELF, pos, facing, facing);
        size = size.scale(layout.scale(slot));
        Vec3 side = out(facing);
        Vec3 right = layout.axis(frame, slot, true), up = layout.axis(frame, slot, false);
        // The push-out distance shrinks with the book, so a smaller slot scale also keeps the book
        // closer to the wall.
        out *= layout.scale(slot);
        // The origin sits on the layout's spine point, pushed along facing, then shifted back
        // along the layout's right axis by a share of the cover length.
        Vec3 origin = spine(pos, facing, slot).add(side.scale(out))
                .subtract(right.scale(0.016 * size.z));
        // Local x points into the wall, y up the spine and z along the layout's right axis; fold 1
        // means the book is shut.
        return new Pose(origin, basis(side.scale(-1), up, right), size, 1);
    }

    /** The spine half of a slot's cover art. */
    static OpenBook.Look look(int slot) {
        int[] r = SPINES[slot];
        // The spine strip is a narrow band from 0.3 to 0.7 pixel inside the column one pixel to
        // the right of the slot's left edge. For slot 1 (left edge 6) it spans u from 7.3/16 to
        // 7.7/16 at full slot height. The second four values are the whole slot rectangle.
        float column = r[0] + 1;
        return new OpenBook.Look(TEXTURE,
                (column + 0.3f) / 16f, r[1] / 16f, (column + 0.7f) / 16f, r[3] / 16f,
                r[0] / 16f, r[1] / 16f, r[2] / 16f, r[3] / 16f);
    }

    /**
     * The book hanging in front of the camera while you read it.
     */
    static Pose reading(CameraRig.Pose camera, double distance, double drop, double scale) {
        Vec3 forward = Vec3.directionFromRotation(camera.pitch(), camera.yaw());
        // Crossing with world up keeps the page edges level however the camera rolls; the cover
        // normal faces back at the camera, and fold 0 leaves the book open.
        Vec3 right = forward.cross(UP).normalize();
        Vec3 up = right.cross(forward).normalize();
        return new Pose(
                camera.pos().add(forward.scale(distance)).add(up.scale(-drop)),
                basis(right, up, forward.scale(-1)),
                new Vec3(scale, scale, scale), 0);
    }

    /**
     * The book held open in the reader's hands, tilted up toward their eyes.
     */
    static Pose held(Entity reader, float partial) {
        // For a living reader this uses body yaw, interpolated across the partial tick, so the
        // book follows the torso rather than the head.
        float yaw = reader instanceof LivingEntity living
                ? Mth.rotLerp(partial, living.yBodyRotO, living.yBodyRot)
                : reader.getViewYRot(partial);
        Vec3 forward = Vec3.directionFromRotation(0, yaw);
        Vec3 right = forward.cross(UP).normalize();
        double tilt = Math.toRadians(52);
        // The normal leans back toward the reader and the long axis leans forward. At 52° the
        // normal is about 0.79 up and 0.62 back, and the long axis about 0.62 up and 0.79 forward.
        Vec3 n = UP.scale(Math.sin(tilt)).subtract(forward.scale(Math.cos(tilt)));
        Vec3 s = UP.scale(Math.cos(tilt)).add(forward.scale(Math.sin(tilt)));
        // The book sits half a block below the eyes, or 0.4 when crouching, and 0.34 ahead.
        Vec3 origin = reader.getEyePosition(partial).add(0, reader.isCrouching() ? -0.4 : -0.5, 0)
                .add(forward.scale(0.34));
        return new Pose(origin, basis(right, s, n), new Vec3(0.5, 0.5, 0.5), 0);
    }

    /**
     * A book at the chest of whoever carries it, turned as in the shelf and shrunk.
     */
    static Pose atChest(Entity who, BlockPos pos, Direction facing, int slot, float partial) {
        Pose slotted = inSlot(pos, facing, slot, CLEAR);
        // The chest point is 0.55 below the eyes and 0.25 ahead along the horizontal view yaw. The
        // book keeps the rotation it has when standing out of its slot and is drawn at 0.6 of its
        // size.
        Vec3 chest = who.getEyePosition(partial)
                .add(0, -0.55, 0)
                .add(Vec3.directionFromRotation(0, who.getViewYRot(partial)).scale(0.25));
        return new Pose(chest, slotted.turn(), slotted.size().scale(0.6), 1);
    }

    /**
     * The same OpenBook is reused across calls, so the look and the pose are set again before
     * every render.
     */
    static void draw(PoseStack pose, MultiBufferSource buffers, Vec3 cam, int slot, ItemStack stack, Pose where,
                     OpenBook book, int light) {
        book.look = look(slot);
        where.apply(book);
        if (book.spread < 0) book.openAt(0);
        book.render(pose, buffers, cam, light);
        // The chance per frame scales with frame time, so flakes appear at about six per unit of
        // frame time. For example, frameDt 0.0167 gives a 0.1 chance each frame.
        if (stack.is(Items.ENCHANTED_BOOK) && Fx.RANDOM.nextDouble() < Scene.frameDt * 6) {
            Fx.flakes(where.at(0.21050000000000002, 0, 0.032), 0.05, 1);
        }
    }

    // --- in-flight books --------------------------------------------------

    static void fly(Flight flight) {
        // Replacing any flight in the same slot keeps the one-flight-per-slot rule that flight()
        // and renderAll rely on.
        FLIGHTS.removeIf(f -> f.pos.equals(flight.pos) && f.slot == flight.slot);
        FLIGHTS.add(flight);
    }

    @Nullable
    static Flight flight(BlockPos pos, int slot) {
        for (Flight f : FLIGHTS) {
            if (f.pos.equals(pos) && f.slot == slot) return f;
        }
        return null;
    }

    /**
     * slots is a bitmask with bit i for slot i. A mask of 0 drops the entry, and the key is made
     * immutable because callers may pass a mutable BlockPos.
     */
    static void keepEmpty(BlockPos pos, int slots) {
        if (slots == 0) LOCAL.remove(pos);
        else LOCAL.put(pos.immutable(), slots);
    }

    /** Starts the flight another player's shelf action shows. */
    static void cue(MenuFxPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Payloads caused by the local player are ignored here.
        if (mc.level == null || mc.player == null || payload.entityId() == mc.player.getId()) return;
        BlockState state = mc.level.getBlockState(payload.pos());
        int slot = payload.variant();
        // Bad block states or slot numbers outside 0–5 are dropped before SPINES or the slot
        // property could be indexed with them.
        if (!state.is(Blocks.CHISELED_BOOKSHELF) || slot < 0 || slot >= SPINES.length) return;
        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
        BlockPos pos = payload.pos();
        int id = payload.entityId();
        // These suppliers run every frame, so the keys follow the entity as it moves; if the
        // entity is no longer loaded, a fixed pose in front of the shelf is used instead.
        Supplier<Pose> chest = () -> {
            Entity who = mc.level.getEntity(id);
            return who == null ? inSlot(pos, facing, slot, 0.87).scaled(0.6)
                    : atChest(who, pos, facing, slot, mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        };
        Supplier<Pose> out = () -> inSlot(pos, facing, slot, CLEAR);
        Supplier<Pose> home = () -> inSlot(pos, facing, slot, 0);
        switch (payload.cue()) {
            case PULL: {
                Flight was = flight(pos, slot);
                // If the book was being read, the pull starts from where it hangs right now. from
                // is captured once, so that start stays fixed while the book shuts over 0.3 and
                // shrinks into the chest by 0.7.
                if (was != null && was.held) {
                    Pose from = was.pose();
                    fly(new Flight(pos, facing, slot, payload.result(), id,
                            List.of(new Key(0, () -> from), new Key(0.3, () -> from.shut(1)),
                                    new Key(0.7, () -> chest.get().scaled(0.2))), false));
                } else {
                    fly(new Flight(pos, facing, slot, payload.result(), id,
                            List.of(new Key(0, home), new Key(0.3, out),
                                    new Key(0.75, () -> chest.get().scaled(0.2))), false));
                }
                break;
            }
            case PUT:
                // Runs the pull in reverse, from the shrunken chest pose to out at 0.4 and home at
                // 0.75; intoSlot lets the block model show the book again once it lands.
                fly(new Flight(pos, facing, slot, payload.result(), id,
                        List.of(new Key(0, () -> chest.get().scaled(0.2)), new Key(0.4, out),
                                new Key(0.75, home)), true));
                break;
            case READ: {
                Supplier<Pose> hands = () -> {
                    Entity who = mc.level.getEntity(id);
                    return who == null ? inSlot(pos, facing, slot, 0.77).shut(0)
                            : held(who, mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
                };
                // The book leaves the slot, arrives shut in the hands at 0.8 and opens by 1.2.
                // Setting held keeps the flight alive until PULL, READ_END, forgetEntity, an
                // unload or clear replaces or removes it.
                Flight reading = new Flight(pos, facing, slot, payload.result(), id,
                        List.of(new Key(0, home), new Key(0.3, out),
                                new Key(0.8, () -> hands.get().shut(1)), new Key(1.2, hands)), false);
                reading.held = true;
                fly(reading);
                break;
            }
            case READ_END: {
                Flight was = flight(pos, slot);
                // Without a flight to start from, the book starts standing out of its slot; it
                // shuts by 0.35, backs out by 0.8 and is home at 1.1.
                Pose from = was != null ? was.pose() : inSlot(pos, facing, slot, CLEAR);
                fly(new Flight(pos, facing, slot, payload.result(), id,
                        List.of(new Key(0, () -> from), new Key(0.35, () -> from.shut(1)),
                                new Key(0.8, out), new Key(1.1, home)), true));
                break;
            }
            default:
                break;
        }
    }

    public static void renderAll(PoseStack pose, MultiBufferSource buffers, Camera camera, Frustum frustum,
                                 ClientLevel level) {
        Vec3 cam = camera.position();
        ShelfStation mine = Scene.station(ShelfStation.class);
        // The local player's own station draws its books first, whether or not any flights exist.
        if (mine != null) mine.renderBooks(pose, buffers, camera, level);
        // If HIDDEN still holds masks, the pass continues so applyMasks can clear them.
        if (FLIGHTS.isEmpty() && LOCAL.isEmpty() && HIDDEN.isEmpty()) return;

        // LOCAL masks are copied as the base, so slots kept empty locally stay hidden whatever
        // happens to the flights.
        Map<BlockPos, Integer> masks = new HashMap<>(LOCAL);
        Iterator<Flight> it = FLIGHTS.iterator();
        while (it.hasNext()) {
            Flight f = it.next();
            BlockState state = level.getBlockState(f.pos);
            double t = f.time();
            boolean occupied = state.is(Blocks.CHISELED_BOOKSHELF)
                    && state.getValue(ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(f.slot));
            // A flight ends when its block is no longer a shelf. One settling into its slot ends
            // 0.3 after landing once the block state shows the book, or 1.5 after landing
            // regardless; a PUT of length 0.75 therefore ends after 1.05 or 2.25. Any other flight
            // that is not held ends once it has finished and the slot is empty, or 1.5 after it
            // finished.
            boolean done = !state.is(Blocks.CHISELED_BOOKSHELF) || (f.intoSlot
                    ? t > f.length() + 0.3 && occupied || t > f.length() + 1.5
                    : !f.held && t > f.length() && (!occupied || t > f.length() + 1.5));
            if (done) {
                it.remove();
                continue;
            }
            // The slot stays hidden in the block model while its book is away.
            if (!f.intoSlot || t < f.length()) {
                masks.merge(f.pos, 1 << f.slot, (x, y) -> x | y);
            }
            // An outgoing flight that has finished is kept only to hide its slot until the block
            // state catches up, so it is not drawn.
            if (!f.intoSlot && !f.held && !(t < f.length())) continue;
            if (!frustum.isVisible(new AABB(f.pos).inflate(1.5))) continue;
            // Light is sampled from the block in front of the shelf face, where the book hangs.
            int light = LightCoordsUtil.getLightCoords(level, f.pos.relative(f.facing));
            draw(pose, buffers, cam, f.slot, f.book, f.pose(), f.open, light);
        }
        applyMasks(masks);
    }

    /** Stores the new masks and re-meshes the sections whose mask changed. */
    private static void applyMasks(Map<BlockPos, Integer> masks) {
        Minecraft mc = Minecraft.getInstance();
        List<BlockPos> changed = new ArrayList<>();
        // Positions whose mask changed or is new are collected first, then positions that have
        // dropped out of masks; the two groups never overlap.
        for (Map.Entry<BlockPos, Integer> e : masks.entrySet()) {
            Integer was = HIDDEN.get(e.getKey());
            if (was != null && was.equals(e.getValue())) continue;
            changed.add(e.getKey());
        }
        for (BlockPos pos : HIDDEN.keySet()) {
            if (!masks.containsKey(pos)) changed.add(pos);
        }
        for (BlockPos pos : changed) {
            Integer mask = masks.get(pos);
            // A zero or missing mask removes the entry, so HIDDEN only holds positions that still
            // hide a slot.
            if (mask != null && mask != 0) HIDDEN.put(pos, mask);
            else HIDDEN.remove(pos);
            Labels.sectionDirty(mc, SectionPos.blockToSectionCoord(pos.getX()),
                    SectionPos.blockToSectionCoord(pos.getY()), SectionPos.blockToSectionCoord(pos.getZ()));
        }
    }

    public static boolean reading(int entityId) {
        for (Flight f : FLIGHTS) {
            if (f.held && f.entityId == entityId) return true;
        }
        return false;
    }

    static void forgetEntity(int entityId) {
        // Only held flights are dropped; other flights for that entity finish using their fallback
        // poses.
        FLIGHTS.removeIf(f -> f.entityId == entityId && f.held);
    }

    static void unloadChunk(ChunkPos chunk) {
        ShelfLayoutBooks.unloadChunk(chunk);
        // Shifting a block coordinate right by 4 gives its chunk coordinate. HIDDEN is left alone
        // here and is cleared by the next applyMasks once no flight or LOCAL entry names the
        // shelf.
        FLIGHTS.removeIf(f -> f.pos.getX() >> 4 == chunk.x && f.pos.getZ() >> 4 == chunk.z);
    }

    static void clear() {
        ShelfLayoutBooks.clear();
        FLIGHTS.clear();
        LOCAL.clear();
        HIDDEN.clear();
    }

    public static int emptyMask(BlockPos pos) {
        // While a custom shelf layout is active, all six slot bits are reported empty; otherwise
        // only the slots currently in HIDDEN are.
        return SpatialLayouts.customShelf() ? 63 : HIDDEN.getOrDefault(pos, 0);
    }

    /** Timed poses for one book; a slot has at most one flight at a time. */
    static final class Flight {
        final BlockPos pos;
        final Direction facing;
        final int slot;
        final ItemStack book;
        final int entityId;
        /**
         * at is the Scene clock when the flight was built; time() measures from it, so the first
         * key is reached at once.
         */
        final double at;
        final List<Key> keys;
        /** Settling back in: the slot reappears the instant the book lands. */
        final boolean intoSlot;
        /** Held in the reader's hands: it doesn't end on its own. */
        boolean held;
        /**
         * Each flight owns its own OpenBook, so the fold and open state of one book never leak
         * into another.
         */
        final OpenBook open = new OpenBook();

        Flight(BlockPos pos, Direction facing, int slot, ItemStack book, int entityId, List<Key> keys, boolean intoSlot) {
            this.pos = pos.immutable();
            this.facing = facing;
            this.slot = slot;
            this.book = book;
            this.entityId = entityId;
            this.at = Scene.clock();
            this.keys = keys;
            this.intoSlot = intoSlot;
        }

        double length() { return keys.get(keys.size() - 1).t(); }
        double time() { return Scene.clock() - at; }

        /**
         * Keys must be in rising t order. The first key whose time is still ahead ends the
         * segment, and the two poses around it are blended with cubic easing; for example, t=0.2
         * on keys 0, 0.4, 0.75 blends key 0 toward key 0.4. Once the last key has passed, its pose
         * is held.
         */
        Pose pose() {
            double t = time();
            for (int i = 1; i < keys.size(); i++) {
                Key next = keys.get(i);
                if (t < next.t()) {
                    Key from = keys.get(i - 1);
                    double k = Anim.inOutCubic(Anim.window(t, from.t(), next.t()));
                    return from.pose().get().to(next.pose().get(), k);
                }
            }
            return keys.get(keys.size() - 1).pose().get();
        }
    }

    record Key(double t, Supplier<Pose> pose) {}

    /**
     * fold is 0 for an open book and 1 for a shut one.
     */
    record Pose(Vec3 origin, Quaternionf turn, Vec3 size, double fold) {
        Pose to(Pose other, double k) {
            return new Pose(Anim.lerp(origin, other.origin, k),
                    new Quaternionf(turn).slerp(other.turn, (float) k),
                    Anim.lerp(size, other.size, k),
                    Mth.lerp(k, fold, other.fold));
        }

        Pose moved(Vec3 by) { return new Pose(origin.add(by), turn, size, fold); }
        Pose scaled(double k) { return new Pose(origin, turn, size.scale(k), fold); }
        Pose shut(double fold) { return new Pose(origin, turn, size, fold); }

        /**
         * Rotates a local unit axis by turn and scales it to length; with basis this gives back
         * the cover's column, normal or long axis.
         */
        Vec3 axis(float x, float y, float z, double length) {
            Vector3f v = turn.transform(new Vector3f(x, y, z));
            return new Vec3(v.x(), v.y(), v.z()).scale(length);
        }

        void apply(OpenBook book) {
            book.place(origin, axis(1, 0, 0, size.x), axis(0, 1, 0, size.y), axis(0, 0, 1, size.z));
            book.fold = fold;
            // Any fold above 0.001 counts as closing, so only a fully open pose leaves the book
            // open.
            book.closing = fold > 0.001;
        }

        /** A point on the cover, as fractions of its size. */
        Vec3 at(double x, double v, double h) {
            return origin.add(axis(1, 0, 0, size.x * x)).add(axis(0, 1, 0, size.y * v))
                    .add(axis(0, 0, 1, size.z * h));
        }
    }

}
