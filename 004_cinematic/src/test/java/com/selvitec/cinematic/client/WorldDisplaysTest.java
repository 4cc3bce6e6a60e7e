package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selvitec.cinematic.furnace.FurnaceWatch;
import com.selvitec.cinematic.net.MenuDisplayPayload;
import com.selvitec.cinematic.net.MenuFxPayload;
import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.station.StationKind;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.blockentity.state.CampfireRenderState;
import net.minecraft.client.renderer.blockentity.state.LecternRenderState;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * world displays: brewing bottles, shelf books, furnace and menu contents, and the campfire and
 * lectern layouts are drawn for every player near them, scene or not.
 */
class WorldDisplaysTest {
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    @AfterEach
    void vanillaLayouts() {
        SpatialLayouts.cancelPreview(StationKind.CAMPFIRE);
        SpatialLayouts.cancelPreview(StationKind.LECTERN);
        SpatialLayouts.cancelPreview(StationKind.CHISELED_BOOKSHELF);
        SpatialLayouts.frame(1.0);
    }

    /** What one drawing call submits, counted. */
    private static SubmitNodeStorage drawn(Consumer<MultiBufferSource> draw) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        draw.accept(new MultiBufferSource() {
            @Override
            public VertexConsumer getBuffer(RenderType type) {
                return storage.counter(type);
            }

            @Override
            public SubmitNodeCollector collector() {
                return storage;
            }
        });
        return storage;
    }

    /** The block entity pass: each block entity's renderer copies its state and submits it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void blockEntityPass(BlockEntity entity) {
        BlockEntityRenderer renderer = MC.getBlockEntityRenderDispatcher().getRenderer(entity);
        BlockEntityRenderState state = (BlockEntityRenderState) renderer.createRenderState();
        renderer.extractRenderState(entity, state, 0, MC.gameRenderer.mainCamera().position(), null);
        renderer.submit(state, new PoseStack(), new SubmitNodeStorage(), new CameraRenderState());
    }

    /** Puts a layout other than the vanilla one in force for the kind: everything a quarter bigger. */
    private static void customLayout(StationKind kind) {
        SpatialLayouts.preview(kind, SpatialAppearance.VANILLA.with(-1, SpatialAppearance.Region.DEFAULT.with(4, 125)));
        SpatialLayouts.frame(1.0);
    }

    @Test
    void stationContentsAreDrawnForEveryone() {
        BlockPos brewing = World.place(40, 320, Blocks.BREWING_STAND.defaultBlockState());
        BlockPos furnace = World.place(46, 320, Blocks.FURNACE.defaultBlockState().setValue(AbstractFurnaceBlock.FACING, Direction.NORTH));
        BlockPos anvil = World.place(52, 320, Blocks.ANVIL.defaultBlockState().setValue(AnvilBlock.FACING, Direction.NORTH));
        BlockPos shelf = World.place(58, 320, Blocks.CHISELED_BOOKSHELF.defaultBlockState().setValue(ChiseledBookShelfBlock.FACING, Direction.NORTH));
        Launcher.player().snapTo(49, 0, 316, 0, 20);
        Launcher.tick(1);
        Vec3 cam = MC.gameRenderer.mainCamera().position();
        Frustum frustum = new Frustum(new Matrix4f(), new Matrix4f());
        frustum.prepare(cam.x, cam.y, cam.z);

        // Brewing bottles, in the frame's order (GameRendererMixin's frame hook, the level's block entity
        // pass, the scene pass after the level): the stand's renderer queues it, the scene pass draws its
        // three bottles, next to a frame that passes no stand.
        BrewingStandBlockEntity stand = (BrewingStandBlockEntity) Launcher.level().getBlockEntity(brewing);
        for (int i = 0; i < 3; i++) stand.setItem(i, new ItemStack(Items.GLASS_BOTTLE));
        int[] bottles = new int[2];
        for (int frame = 0; frame < 2; frame++) {
            Scene.frame();
            if (frame == 1) blockEntityPass(stand);
            int before = ScenePass.store().submitCount();
            ScenePass.render(MC.gameRenderer);
            bottles[frame] = ScenePass.store().submitCount() - before;
        }
        assertEquals(3, bottles[1] - bottles[0], "the three bottles are drawn");

        // Furnace contents: the watch sends them, every client near draws them.
        AbstractFurnaceBlockEntity oven = (AbstractFurnaceBlockEntity) Launcher.level().getBlockEntity(furnace);
        oven.setItem(0, new ItemStack(Items.BEEF, 3));
        FurnaceWatch.broadcast(Launcher.level(), furnace, oven);
        Launcher.tick(1);
        assertEquals(Items.BEEF, ClientFurnaces.item(furnace, 0).getItem());
        SubmitNodeStorage furnaceDrawn = drawn(b -> FurnaceRenderer.renderAll(new PoseStack(), b, cam, frustum, MC.level));
        assertTrue(furnaceDrawn.submitCount() + furnaceDrawn.vertexCount() > 0, "furnace contents drawn");

        // Menu contents: another player's anvil shows what lies in its slots.
        PacketDistributor.sendToPlayer(Launcher.player(), new MenuDisplayPayload(anvil, StationKind.ANVIL,
                Direction.EAST.get2DDataValue(), List.of(new ItemStack(Items.IRON_SWORD), ItemStack.EMPTY)));
        Launcher.tick(1);
        SubmitNodeStorage menuDrawn = drawn(b -> MenuRenderer.renderAll(new PoseStack(), b, MC.gameRenderer.mainCamera(), frustum, MC.level));
        assertTrue(menuDrawn.submitCount() + menuDrawn.vertexCount() > 0, "menu contents drawn");

        // Shelf books: with the vanilla layout the block model shows them; with a custom one they are drawn here.
        ChiseledBookShelfBlockEntity books = (ChiseledBookShelfBlockEntity) Launcher.level().getBlockEntity(shelf);
        books.setItem(2, new ItemStack(Items.BOOK));
        blockEntityPass(books);
        SubmitNodeStorage modelBooks = drawn(b -> ShelfLayoutBooks.renderAll(new PoseStack(), b, MC.gameRenderer.mainCamera(), frustum, MC.level));
        assertEquals(0, modelBooks.submitCount() + modelBooks.vertexCount());
        customLayout(StationKind.CHISELED_BOOKSHELF);
        SubmitNodeStorage shelfDrawn = drawn(b -> ShelfLayoutBooks.renderAll(new PoseStack(), b, MC.gameRenderer.mainCamera(), frustum, MC.level));
        assertTrue(shelfDrawn.submitCount() + shelfDrawn.vertexCount() > 0, "shelf books drawn");
        // The block model leaves out the books the layout draws itself.
        assertNotEquals(0, ShelfBooks.emptyMask(shelf) & 1 << 2);
    }

    @Test
    void aChunkGoneFromViewTakesItsStationContentsOffTheClient() {
        BlockPos furnace = World.place(46, 400, Blocks.FURNACE.defaultBlockState().setValue(AbstractFurnaceBlock.FACING, Direction.NORTH));
        Launcher.player().snapTo(46, 0, 396, 0, 20);
        AbstractFurnaceBlockEntity oven = (AbstractFurnaceBlockEntity) Launcher.level().getBlockEntity(furnace);
        oven.setItem(0, new ItemStack(Items.BEEF, 3));
        Launcher.tick(1);
        // After the furnace's tick, the watch (the mixin's hook) sends what it holds.
        FurnaceWatch.afterTick(Launcher.level(), furnace, oven);
        Launcher.tick(1);
        assertEquals(Items.BEEF, ClientFurnaces.item(furnace, 0).getItem());
        // Twelve chunks off, past the view distance, the furnace's chunk unloads on the client.
        Launcher.player().snapTo(46 + 16 * 12, 0, 396, 0, 20);
        Launcher.tick(2);
        assertNull(ClientFurnaces.get(furnace));
    }

    @Test
    void aShelfWhoseBookIsAwayShowsThatSlotEmptyInItsOwnBlockModel() {
        BlockState north = Blocks.CHISELED_BOOKSHELF.defaultBlockState().setValue(ChiseledBookShelfBlock.FACING, Direction.NORTH);
        BlockPos shelf = World.place(40, 360, north);
        BlockPos bare = World.place(46, 360, north);
        ((ChiseledBookShelfBlockEntity) Launcher.level().getBlockEntity(shelf)).setItem(1, new ItemStack(Items.BOOK));
        Launcher.player().snapTo(43, 0, 356, 0, 20);
        Launcher.tick(1);
        // Another player pulls the book from slot 1: while it flies, the shelf's section is meshed again.
        PacketDistributor.sendToPlayer(Launcher.player(), new MenuFxPayload(shelf, StationKind.CHISELED_BOOKSHELF,
                Launcher.player().getId() + 1000, MenuFxPayload.Cue.PULL, 1, List.of(), new ItemStack(Items.BOOK)));
        Launcher.tick(1);
        assertTrue(World.until(() -> ShelfBooks.emptyMask(shelf) == 1 << 1, 1));
        SectionCompiler compiler = new SectionCompiler();
        RenderSectionRegion region = new RenderSectionRegion(MC.level);
        // The mesh shows the shelf as one whose slot 1 is empty.
        assertEquals(compiler.compile(SectionPos.of(bare), region).quads().get(bare),
                compiler.compile(SectionPos.of(shelf), region).quads().get(shelf));
    }

    @Test
    void campfireAndLecternFollowTheirLayouts() {
        BlockPos fire = new BlockPos(64, 0, 320);
        CampfireRenderState campfire = new CampfireRenderState();
        campfire.blockPos = fire;
        campfire.facing = Direction.NORTH;
        for (int i = 0; i < 4; i++) {
            ItemStackRenderState item = new ItemStackRenderState();
            MC.getItemModelResolver().updateForTopItem(item, i < 2 ? new ItemStack(Items.BEEF) : ItemStack.EMPTY,
                    ItemDisplayContext.GROUND, MC.level, null, i);
            campfire.items.add(item);
        }
        // The vanilla layout leaves the campfire to its own renderer.
        SubmitNodeStorage vanilla = new SubmitNodeStorage();
        assertFalse(StationDisplayLayouts.campfire(campfire, new PoseStack(), vanilla));
        assertEquals(0, vanilla.submitCount());
        // A saved layout draws the food where it puts it, in place of the renderer.
        customLayout(StationKind.CAMPFIRE);
        SubmitNodeStorage custom = new SubmitNodeStorage();
        assertTrue(StationDisplayLayouts.campfire(campfire, new PoseStack(), custom));
        assertEquals(2, custom.submitCount());

        // The lectern's book is moved by its layout.
        LecternRenderState lectern = new LecternRenderState();
        lectern.blockPos = new BlockPos(70, 0, 320);
        lectern.yRot = 0;
        assertFalse(StationDisplayLayouts.customLectern());
        customLayout(StationKind.LECTERN);
        assertTrue(StationDisplayLayouts.customLectern());
        PoseStack pose = new PoseStack();
        StationDisplayLayouts.lectern(lectern, pose);
        assertNotEquals(new Matrix4f(), pose.last().pose(), "the book is moved");
    }
}
