/*
 * Registered as the renderer for chiseled bookshelf block entities, yet it submits nothing;
 * extraction only records each shelf position in VISIBLE_SHELVES. ShelfLayoutBooks.renderAll later
 * draws a closed book in every occupied slot of those shelves while a custom shelf layout is on,
 * or for 0.35 after it goes off, posed by ShelfBooks.inSlot. Slots with a flight are left to
 * ShelfBooks, and the local station's shelf to ShelfStation. layoutChanged dirties the sections of
 * all recorded shelves so their block models rebuild for the new layout.
 */
package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the resting books of chiseled bookshelves while a custom shelf layout
 * is active, and briefly after it is turned off.
 */
final class ShelfLayoutBooks implements BlockEntityRenderer<ChiseledBookShelfBlockEntity, BlockEntityRenderState> {
    /**
     * One OpenBook shared by every resting book; ShelfBooks.draw resets its look and pose before
     * each render.
     */
    private static final OpenBook book = new OpenBook();
    /**
     * Positions build up through extractRenderState and are pruned only by unloadChunk and clear.
     */
    private static final Set<BlockPos> VISIBLE_SHELVES = new HashSet<>();
    private static double restoringUntil = -1;

    static boolean drawsRestingBooks() {
        return SpatialLayouts.customShelf() || Scene.clock() < restoringUntil;
    }

    static void layoutChanged(boolean nowCustom) {
        // Switching off starts a short grace period during which the books are still drawn while
        // the dirtied sections rebuild.
        if (!nowCustom) restoringUntil = Scene.clock() + 0.35;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            Set<SectionPos> sections = new HashSet<>();
            // Shelves are grouped by section first, so a section holding several shelves is
            // dirtied only once.
            for (BlockPos pos : VISIBLE_SHELVES) sections.add(SectionPos.of(pos));
            for (SectionPos section : sections) {
                Labels.sectionDirty(mc, section.x(), section.y(), section.z());
            }
        }
    }

    static void unloadChunk(ChunkPos chunk) {
        // Shifting right by 4 turns block x and z into chunk coordinates.
        VISIBLE_SHELVES.removeIf(pos -> pos.getX() >> 4 == chunk.x && pos.getZ() >> 4 == chunk.z);
    }

    static void clear() {
        VISIBLE_SHELVES.clear();
        restoringUntil = -1;
    }

    ShelfLayoutBooks(BlockEntityRendererProvider.Context context) {}

    @Override
    public BlockEntityRenderState createRenderState() {
        return new BlockEntityRenderState();
    }

    @Override
    public void extractRenderState(ChiseledBookShelfBlockEntity shelf,
                                   BlockEntityRenderState state, float partial, Vec3 camera,
                                   ModelFeatureRenderer.CrumblingOverlay overlay) {
        // Recording the position here is what lets renderAll know which shelves exist.
        BlockEntityRenderer.super.extractRenderState(shelf, state, partial, camera, overlay);
        VISIBLE_SHELVES.add(shelf.getBlockPos());
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        // The books are drawn from renderAll instead.
    }

    static void renderAll(PoseStack pose, MultiBufferSource buffers, Camera camera,
                          Frustum frustum, ClientLevel level) {
        if (!drawsRestingBooks()) return;
        for (BlockPos pos : VISIBLE_SHELVES) {
            if (!frustum.isVisible(new AABB(pos).inflate(1))) continue;
            // The block entity may have been removed since it was recorded.
            if (!(level.getBlockEntity(pos) instanceof ChiseledBookShelfBlockEntity shelf)) continue;
            render(shelf, pose, buffers, camera.position(), LightCoordsUtil.getLightCoords(level, pos));
        }
    }

    private static void render(ChiseledBookShelfBlockEntity shelf,
                               PoseStack pose, MultiBufferSource buffers, Vec3 origin, int light) {
        BlockPos pos = shelf.getBlockPos();
        VISIBLE_SHELVES.add(pos);
        if (!drawsRestingBooks()) return;
        ShelfStation mine = Scene.station(ShelfStation.class);
        // The shelf used by the local player's station is drawn by ShelfStation instead.
        if (mine != null && mine.pos.equals(pos)) return;

        BlockState state = shelf.getBlockState();
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        for (int slot = 0; slot < 6; slot++) {
            if (!state.getValue(ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot))) continue;
            // A slot with a flight is drawn by ShelfBooks, so drawing it here as well would show
            // two books.
            if (ShelfBooks.flight(pos, slot) != null) continue;
            // A plain book stack is passed, so resting books never give off enchantment flakes.
            ShelfBooks.draw(pose, buffers, origin, slot, new ItemStack(Items.BOOK),
                    ShelfBooks.inSlot(pos, facing, slot, 0), book, light);
        }
    }
}
