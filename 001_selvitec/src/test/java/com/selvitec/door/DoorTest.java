/*
 * Plays the door blocks as a player would on a launched game: items are placed, clicked and
 * powered through the server player's game mode, then the block entity's phase, the OPEN state and
 * the collision shapes are checked as ticks pass. Each test uses its own x along z 1000, so blocks
 * from different tests never meet. The static helpers work on the shared player and level of the
 * Launched base. A few tests go through the client instead, to reach menus, screens, pick-block
 * and the block entity renderers. The assertions count exact ticks, so each Launcher.tick call has
 * to match the opening time of the door it waits on.
 */
package com.selvitec.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.door.DoorCodeScreen;
import com.selvitec.client.door.DoorwrightBenchScreen;
import com.selvitec.door.bench.DoorwrightBenchBlockEntity;
import com.selvitec.door.bench.DoorwrightBenchMenu;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The doors, hatches, gates, shutter, veil, bench and crafted doors, used as a player uses them. */
class DoorTest extends Launched {

    /**
     * Looks up a registered item by its id in the mod's namespace.
     */
    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(SelvitecMaxMod.id(id));
    }

    /** The player stands two and a half blocks north of pos, looking south, and places the stack on the ground at pos. */
    private static void place(ItemStack stack, BlockPos pos) {
        // North is minus z, so pos.getZ() - 2.5 puts him north of pos, and yaw 0 faces plus z,
        // towards it.
        player.snapTo(pos.getX() + 0.5, 0, pos.getZ() - 2.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The click hits the top face of the block below pos, so the item is placed into pos
        // itself.
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        // The hand is emptied afterwards, so later uses start only with what they are handed.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** The player, sneaking so the block clicked is not used, places a redstone block against its face; answers where it went. */
    private static BlockPos power(BlockPos against, Direction face) {
        ItemStack stack = new ItemStack(Items.REDSTONE_BLOCK);
        sneak(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(against), face, against, false));
        sneak(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The redstone block lands on the neighbour across that face; tests break this position to
        // cut the power again.
        return against.relative(face);
    }

    /**
     * Right-clicks pos's north face with held in the main hand; SUCCESS means the block took the
     * click and PASS means it refused it.
     */
    private static InteractionResult use(BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
    }

    private static SelvitecDoorBlockEntity door(BlockPos pos) {
        // Fails with a ClassCastException if pos holds another kind of block entity.
        return (SelvitecDoorBlockEntity) level.getBlockEntity(pos);
    }

    private static List<AABB> shape(BlockPos pos) {
        // The current state's collision boxes, compared before and after opening.
        return level.getBlockState(pos).getCollisionShape(level, pos).toAabbs();
    }

    private static boolean open(BlockPos pos) {
        // The block at pos must have the OPEN property, or getValue throws.
        return level.getBlockState(pos).getValue(BlockStateProperties.OPEN);
    }

    @Test
    void aDoorOpensOverItsKindsTicksAndTakesItsOpenShapeOnlyAtTheEnd() {
        BlockPos pos = new BlockPos(1000, 0, 1000);
        place(new ItemStack(item("foundry_door")), pos);
        List<AABB> closed = shape(pos);
        // The player's right click: the client's door answers, and the server opens it at its next tick.
        assertEquals(InteractionResult.SUCCESS, mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos.above()), Direction.NORTH, pos.above(), false)), "the upper half answers too");
        // A SUCCESS from the client on pos.above() shows the upper half passes the click on to the
        // door.
        SelvitecDoorBlockEntity door = door(pos);
        // After 11 ticks the door is still opening with its closed shape; the 12th tick completes
        // it.
        Launcher.tick(11);
        assertEquals(DoorPhase.OPENING, door.phase());
        assertEquals(closed, shape(pos), "an opening door keeps its closed shape");
        Launcher.tick(1);
        assertEquals(DoorPhase.OPEN, door.phase(), "the foundry door takes 12 ticks");
        assertTrue(open(pos) && open(pos.above()), "both halves are open");
        assertNotEquals(closed, shape(pos));

        // A second hand use on the open door starts it closing.
        use(pos, ItemStack.EMPTY);
        assertFalse(open(pos), "the open bit clears as closing starts");
        // Closing takes the same 12 ticks as opening.
        Launcher.tick(12);
        assertEquals(DoorPhase.CLOSED, door.phase());
    }

    @Test
    void redstoneOnlyDoorsRefuseTheHandAndFollowPower() {
        BlockPos pos = new BlockPos(1004, 0, 1000);
        place(new ItemStack(item("cell_bars")), pos);
        // An empty hand gets PASS and the phase stays CLOSED.
        assertEquals(InteractionResult.PASS, use(pos, ItemStack.EMPTY));
        assertEquals(DoorPhase.CLOSED, door(pos).phase());

        // The redstone block goes east of the upper half, and the door starts opening in the same
        // call, without a tick.
        BlockPos power = power(pos.above(), Direction.EAST);
        assertEquals(DoorPhase.OPENING, door(pos).phase(), "power at the upper half drives the door");
        player.gameMode.destroyBlock(power);
        // Breaking the block moves it from OPENING straight to CLOSING.
        assertEquals(DoorPhase.CLOSING, door(pos).phase(), "losing it closes the door from where it is");
    }

    @Test
    void tavernDoorsSwingAwayFromWhoWalksInAndFallShut() {
        BlockPos pos = new BlockPos(1008, 0, 1000);
        place(new ItemStack(item("tavern_doors")), pos);
        assertEquals(InteractionResult.PASS, use(pos, ItemStack.EMPTY), "a hand does nothing");

        Creeper walker = EntityTypes.CREEPER.create(level, EntitySpawnReason.COMMAND);
        // The creeper starts 0.4 north of the door's cell and moves 0.5 south, so the move crosses
        // into the cell from the north.
        walker.setPos(pos.getX() + 0.5, 0, pos.getZ() - 0.4);
        level.addFreshEntity(walker);
        walker.move(MoverType.SELF, new Vec3(0, 0, 0.5));
        // It is discarded at once, so only that single move is what triggers the door.
        walker.discard();
        SelvitecDoorBlockEntity door = door(pos);
        assertEquals(DoorPhase.OPENING, door.phase());
        assertFalse(door.reverse(), "walked in from the north side, it swings the other way");

        // 40 ticks later the door must be closed again, with no OPEN phase in between.
        Launcher.tick(40);
        assertEquals(DoorPhase.CLOSED, door.phase(), "a swing door falls shut without ever standing open");
        assertFalse(open(pos));
    }

    @Test
    void floorHatchesSwingOrSlideOpen() {
        BlockPos swing = new BlockPos(1012, 0, 1000);
        BlockPos slide = new BlockPos(1014, 0, 1000);
        place(new ItemStack(item("spruce_floor_hatch")), swing);
        place(new ItemStack(item("slide_hatch")), slide);

        // The swing hatch is opened by hand and the slide hatch by power in the same tick, so
        // their times can be compared.
        use(swing, ItemStack.EMPTY);
        power(slide, Direction.EAST);
        Launcher.tick(6);
        assertEquals(DoorPhase.OPEN, door(swing).phase(), "the wooden hatch takes 6 ticks");
        assertEquals(DoorPhase.OPENING, door(slide).phase(), "the slide hatch takes 12");
        // A maxY of 1.0 is a full block's height, the hatch standing on end.
        assertEquals(1.0, shape(swing).get(0).maxY, 1e-9, "an open swing hatch stands upright");
        Launcher.tick(6);
        assertEquals(DoorPhase.OPEN, door(slide).phase());
        assertEquals(SelvitecHatchBlock.THICKNESS, shape(slide).get(0).maxY, 1e-6, "a slid hatch stays flat");
    }

    @Test
    void aGrandGateMovesAsOneFromAnyCellAndBreaksWhole() {
        BlockPos origin = new BlockPos(1020, 0, 1000);
        place(new ItemStack(item("oak_grand_gate")), origin);
        // Facing south, the columns run west and the rows up.
        BlockPos corner = origin.west(2).above(2);
        // Two blocks west and two up from the origin, the corner cell belongs to the gate, so its
        // grid is 3 by 3.
        assertEquals(item("oak_grand_gate"), level.getBlockState(corner).getBlock().asItem());

        // Clicking the corner and not the origin shows that any cell drives the gate.
        use(corner, ItemStack.EMPTY);
        Launcher.tick(15);
        for (BlockPos cell : BlockPos.betweenClosed(origin.west(2), origin.above(2))) {
            assertTrue(open(cell), "every cell follows the origin: " + cell);
        }
        // origin.west().above() is the centre cell of the 3 by 3 grid.
        assertTrue(shape(origin.west().above()).isEmpty(), "the middle column stands clear");

        // The redstone block goes on the corner's north face, and powered() is then read from the
        // origin's block entity.
        BlockPos power = power(corner, Direction.NORTH);
        assertTrue(door(origin).powered(), "power at any cell reaches the origin");
        player.gameMode.destroyBlock(power);
        assertEquals(DoorPhase.CLOSING, door(origin).phase());

        // Breaking only the centre cell must clear all nine.
        player.gameMode.destroyBlock(origin.west().above());
        for (BlockPos cell : BlockPos.betweenClosed(origin.west(2), origin.above(2))) {
            assertTrue(level.getBlockState(cell).isAir(), "the whole grid breaks: " + cell);
        }
    }

    @Test
    void aBigDoorNeedsItsWholeGridFree() {
        BlockPos origin = new BlockPos(1026, 0, 1000);
        // The stone sits at origin.west(2).above(), a cell the iris door's grid would need.
        level.setBlock(origin.west(2).above(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        place(new ItemStack(item("iris_door")), origin);
        assertTrue(level.getBlockState(origin).isAir(), "one blocked cell refuses the whole door");
    }

    @Test
    void theFramedDoorRecipeStoresTheFrameThePlacedDoorKeeps() {
        ItemStack crate = new ItemStack(item("supply_crate"));
        // CraftingInput reads the list row by row: slot 0 holds the oak door, slots 1 to 5 the
        // crates, and slots 6 to 8 are empty.
        List<ItemStack> grid = new ArrayList<>(List.of(new ItemStack(Items.OAK_DOOR)));
        for (int i = 0; i < 5; i++) grid.add(crate.copy());
        grid.addAll(List.of(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY));
        CraftingInput input = CraftingInput.of(3, 3, grid);
        // orElseThrow fails the test when no recipe matches.
        var recipe = Launcher.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level).orElseThrow();
        ItemStack made = recipe.value().assemble(input);
        assertEquals(item("coach_house_door"), made.getItem());
        // The frame is stored on the stack as a data component and must equal the crate block's
        // default state.
        BlockState frame = made.get(SelvitecDoors.DOOR_FRAME);
        assertEquals(BuiltInRegistries.BLOCK.getValue(SelvitecMaxMod.id("supply_crate")).defaultBlockState(), frame);

        BlockPos origin = new BlockPos(1034, 0, 1000);
        place(made, origin);
        assertEquals(frame, door(origin).frame(), "the placed door carries the frame");

        // Four frame blocks, or a second door, make no match.
        grid.set(5, ItemStack.EMPTY);
        // With slot 5 emptied only slots 1 to 4 hold crates, four in all.
        assertTrue(Launcher.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(3, 3, grid), level).isEmpty());
        // Slot 5 becomes a second oak door and slot 6 a crate, keeping five crates next to two
        // doors.
        grid.set(5, new ItemStack(Items.OAK_DOOR));
        grid.set(6, crate.copy());
        assertTrue(Launcher.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(3, 3, grid), level).isEmpty());
    }

    @Test
    void aRollerShutterRollsItsWholeColumnFromAnyPanel() {
        BlockPos bottom = new BlockPos(1040, 0, 1000);
        // Three panels are placed one above the other, each on top of the last.
        for (int i = 0; i < 3; i++) place(new ItemStack(item("roller_shutter")), bottom.above(i));
        SelvitecDoorBlockEntity top = door(bottom.above(2));

        // Power reaches the bottom panel, and the top panel is the one checked.
        power(bottom, Direction.EAST);
        assertEquals(DoorPhase.OPENING, top.phase(), "the top panel drives the column");
        // 30 is three panels at ten ticks each.
        assertEquals(30, top.openingTicks(), "ten ticks a panel");
        Launcher.tick(30);
        assertEquals(DoorPhase.OPEN, top.phase());
        for (int i = 0; i < 3; i++) {
            assertTrue(open(bottom.above(i)) && shape(bottom.above(i)).isEmpty(), "an open shutter has no shape");
        }
    }

    @Test
    void aMimicGateTakesItsNeighbourAlongButPowerMovesOnlyItself() {
        BlockPos gate = new BlockPos(1044, 0, 1000);
        place(new ItemStack(item("mimic_fence_gate")), gate);
        // A second gate directly east of the first makes the pair.
        place(new ItemStack(item("mimic_fence_gate")), gate.east());
        use(gate, ItemStack.EMPTY);
        Launcher.tick(6);
        assertEquals(DoorPhase.OPEN, door(gate).phase());
        assertEquals(DoorPhase.OPEN, door(gate.east()).phase(), "the pair opens together");

        // The same hand closes both again within 6 ticks before power is tried.
        use(gate, ItemStack.EMPTY);
        Launcher.tick(6);
        // Power reaches only the east gate's east face.
        power(gate.east(), Direction.EAST);
        assertEquals(DoorPhase.OPENING, door(gate.east()).phase());
        assertEquals(DoorPhase.CLOSED, door(gate).phase(), "power moves only the gate it reaches");
    }

    @Test
    void theVeilEmitterDrawsTogglesAndDeletesAWallForItsEnergy() {
        // With instabuild off, the emitter's energy is expected to drop as it is used.
        player.getAbilities().instabuild = false;
        ItemStack emitter = new ItemStack(SelvitecDoors.VEIL_EMITTER);
        player.setItemInHand(InteractionHand.MAIN_HAND, emitter);
        // Held in the main hand for 400 ticks, it must reach MAX_ENERGY.
        Launcher.tick(400);
        assertEquals(VeilEmitterItem.MAX_ENERGY, VeilEmitterItem.energy(emitter), "it recharges while carried");

        BlockPos a = new BlockPos(1050, 0, 1000);
        place(emitter, a);
        // Placements at a and three blocks east make a four-cell wall, a to a.east(3).
        place(emitter, a.east(3));
        for (int i = 0; i < 4; i++) {
            assertFalse(level.getBlockState(a.east(i)).getValue(VeilBlock.OPEN), "a closed veil cell");
            assertFalse(shape(a.east(i)).isEmpty(), "a closed veil is solid");
        }
        // A full charge of 2000 less 20 for each of the four cells leaves 1920.
        assertEquals(2000 - 4 * 20, VeilEmitterItem.energy(emitter));
        assertTrue(drawn(a).submitCount() > 0, "the wall is drawn from its origin cell");

        // Clicking a middle cell must toggle the whole wall.
        use(a.east(2), emitter);
        assertTrue(shape(a).isEmpty() && level.getBlockState(a.east(3)).getValue(VeilBlock.OPEN), "the whole wall opens");
        // Opening costs 5 per cell, so 1920 less 20 leaves 1900.
        assertEquals(2000 - 80 - 4 * 5, VeilEmitterItem.energy(emitter));

        sneak(true);
        // The same use while sneaking removes the wall and leaves air at both ends.
        use(a.east(), emitter);
        sneak(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(level.getBlockState(a).isAir() && level.getBlockState(a.east(3)).isAir(), "shift deletes it");
    }

    @Test
    void theDoorwrightBenchMakesACraftedDoorFromItsMaterialsAndSettings() {
        BlockPos pos = new BlockPos(1060, 0, 1000);
        place(new ItemStack(SelvitecDoors.DOORWRIGHT_BENCH_ITEM), pos);
        use(pos, ItemStack.EMPTY);
        DoorwrightBenchMenu menu = assertInstanceOf(DoorwrightBenchMenu.class, player.containerMenu);
        // The frame, top and bottom materials go straight into the menu's slots.
        menu.getSlot(DoorwrightBenchBlockEntity.FRAME).set(new ItemStack(item("supply_crate")));
        menu.getSlot(DoorwrightBenchBlockEntity.TOP).set(new ItemStack(SelvitecDoors.DOORWRIGHT_BENCH_ITEM));
        menu.getSlot(DoorwrightBenchBlockEntity.BOTTOM).set(new ItemStack(Items.FLINT_AND_STEEL));

        // The client's screen for the menu: the opening ticks typed in, the code keyed in on its tab, then the press.
        DoorwrightBenchScreen screen = (DoorwrightBenchScreen) MenuScreens.create(SelvitecDoors.DOORWRIGHT_BENCH_MENU, menu,
                player.getInventory(), Component.empty());
        // The screen is shown so that its widgets' presses run as they would for a player.
        mc.gui.setScreen(screen);
        // The first edit box on the screen takes the opening ticks, here 20.
        screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow().setValue("20");
        screen.selectTab(DoorwrightBenchMenu.TAB_CODE);
        // The buttons are found by their shown text: the four digits, then the make button matched
        // by its key string.
        for (String key : List.of("2", "4", "6", "8", "gui.selvitec.doorwright.make")) {
            screen.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals(key))
                    .map(Button.class::cast).findFirst().orElseThrow().onPress();
            // A tick after each press lets the server's menu act on it.
            Launcher.tick(1);
        }

        ItemStack door = menu.getSlot(DoorwrightBenchBlockEntity.OUTPUT).getItem();
        CraftedDoorSpec spec = door.get(SelvitecDoors.CRAFTED_DOOR_SPEC);
        assertEquals(SelvitecDoors.CRAFTED_DOOR_ITEM, door.getItem());
        assertEquals(20, spec.openingTicks());
        // The lock must accept 2468 and reject 2469, which differs only in its last digit.
        assertTrue(spec.code().orElseThrow().matches("2468") && !spec.code().get().matches("2469"));
        assertEquals(Blocks.FIRE.defaultBlockState(), spec.bottom(), "flint and steel stands for fire");
        assertTrue(menu.getSlot(DoorwrightBenchBlockEntity.FRAME).getItem().isEmpty(), "the materials are used up");
        // Closing the menu means the next test does not start with it open.
        player.closeContainer();
    }

    /** What the block entity's renderer submits for the block entity at pos, in a counting collector. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static SubmitNodeStorage drawn(BlockPos pos) {
        // Read from the client's level, so the block entity has to have reached the client.
        BlockEntity entity = mc.level.getBlockEntity(pos);
        BlockEntityRenderer renderer = mc.getBlockEntityRenderDispatcher().getRenderer(entity);
        BlockEntityRenderState state = (BlockEntityRenderState) renderer.createRenderState();
        renderer.extractRenderState(entity, state, 0, Vec3.ZERO, null);
        SubmitNodeStorage out = new SubmitNodeStorage();
        // The renderer submits into a fresh storage, and its submitCount is what the tests
        // compare.
        renderer.submit(state, new PoseStack(), out, new CameraRenderState());
        return out;
    }

    @Test
    void theRenderersDrawEachDoorFromItsModelsOrBoxes() {
        BlockPos row = new BlockPos(1100, 0, 1000);
        // Eleven kinds, one of each door family.
        String[] kinds = {"foundry_door", "bulkhead_door", "tavern_doors", "birch_floor_hatch", "iron_grand_gate",
                "iris_door", "corroded_hatch", "keep_door", "roller_shutter", "mimic_fence_gate", "crafted_door"};
        for (int i = 0; i < kinds.length; i++) {
            // Six blocks apart, so the larger grids never overlap.
            BlockPos pos = row.east(6 * i);
            place(new ItemStack(item(kinds[i])), pos);
            assertTrue(drawn(pos).submitCount() > 0, kinds[i] + " is drawn");
        }
        // row.east(6) is index 1, the bulkhead door.
        assertEquals(2, drawn(row.east(6)).submitCount(), "the bulkhead's two OBJ groups, leaf and handle");
    }

    /** A creative player turns to look at the door, the next frame picks it, and a middle click: the stack it puts in hand. */
    private static ItemStack pick(BlockPos pos) {
        player.getAbilities().instabuild = true;
        // The angles come from the vector between the eye and the block centre: a block straight
        // to the south gives atan2(0, z) = 0, yaw 0.
        Vec3 to = Vec3.atCenterOf(pos).subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(to.y, to.horizontalDistance())));
        // One tick lets the client's next frame pick the block he now looks at.
        Launcher.tick(1);
        mc.options.keyPickItem.setDown(true);
        // The key is pressed and released before the next tick, and the two ticks after it let the
        // pick reach the hand.
        mc.options.keyPickItem.setDown(false);
        Launcher.tick(2);
        return player.getMainHandItem();
    }

    private static ItemStack craftedDoor(int openingTicks, int autoClose, boolean proximity, String code) {
        ItemStack stack = new ItemStack(SelvitecDoors.CRAFTED_DOOR_ITEM);
        CraftedDoorSpec d = CraftedDoorSpec.DEFAULT;
        // Only the opening ticks, auto-close, proximity and code are set; the rest is copied from
        // DEFAULT, and a null code means no lock.
        stack.set(SelvitecDoors.CRAFTED_DOOR_SPEC, new CraftedDoorSpec(d.movement(), d.sound(), openingTicks, autoClose,
                false, proximity, d.redstone(), code == null ? Optional.empty() : CraftedDoorSpec.CodeLock.of(code),
                d.frame(), d.top(), d.bottom()));
        return stack;
    }

    @Test
    void aCraftedDoorRunsOnItsSpecTimingsAndClosesByItself() {
        BlockPos pos = new BlockPos(1064, 0, 1000);
        // A spec with 4 opening ticks, auto-close after 10, no proximity and no code.
        place(craftedDoor(4, 10, false, null), pos);
        CraftedDoorBlockEntity door = (CraftedDoorBlockEntity) level.getBlockEntity(pos);
        use(pos, ItemStack.EMPTY);
        Launcher.tick(4);
        assertEquals(DoorPhase.OPEN, door.phase(), "the spec's 4 opening ticks");
        // 4 plus 7 makes 11 ticks since opening began, one past the auto-close of 10.
        Launcher.tick(7);
        assertEquals(DoorPhase.CLOSING, door.phase(), "auto-close 10 ticks after it began opening");

        assertEquals(10, pick(pos).get(SelvitecDoors.CRAFTED_DOOR_SPEC).autoCloseTicks(), "pick-block copies the spec");
    }

    @Test
    void aProximityDoorOpensForANearPlayerAndALockedOneIgnoresHandsAndPower() {
        BlockPos near = new BlockPos(1068, 0, 1000);
        // Proximity on with auto-close 0, then the player is set 2.5 blocks south of the door.
        place(craftedDoor(4, 0, true, null), near);
        player.snapTo(near.getX() + 0.5, 0, near.getZ() + 2.5, 0, 0);
        Launcher.tick(1);
        assertEquals(DoorPhase.OPENING, door(near).phase());

        BlockPos locked = new BlockPos(1072, 0, 1000);
        // A door locked with the code "1" must stay closed through both a hand use and power.
        place(craftedDoor(4, 0, false, "1"), locked);
        use(locked, ItemStack.EMPTY);
        power(locked, Direction.EAST);
        assertEquals(DoorPhase.CLOSED, door(locked).phase());
        assertFalse(pick(locked).get(SelvitecDoors.CRAFTED_DOOR_SPEC).code().isPresent(), "a locked door's code is never copied");
    }

    @Test
    void theCodePadOpensALockedDoorForTheRightCodeOnly() {
        BlockPos pos = new BlockPos(1076, 0, 1000);
        place(craftedDoor(4, 0, false, "4711"), pos);
        // One tick lets the placed door's state reach the client's level.
        Launcher.tick(1);
        BlockState state = mc.level.getBlockState(pos);
        // The client's own use of the block, as its game mode runs it before telling the server.
        state.useWithoutItem(mc.level, mc.player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        // The client's use must open the code pad screen.
        DoorCodeScreen pad = assertInstanceOf(DoorCodeScreen.class, mc.gui.screen());

        // A wrong code, typed one character at a time and sent with Enter.
        for (char c : "4712".toCharArray()) pad.charTyped(new net.minecraft.client.input.CharacterEvent(c, 0));
        pad.keyPressed(new net.minecraft.client.input.KeyEvent(org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER, 0, 0));
        Launcher.tick(2);
        assertEquals(DoorPhase.CLOSED, door(pos).phase());
        assertEquals(pad, mc.gui.screen(), "a wrong code keeps the pad open");

        for (char c : "4711".toCharArray()) pad.charTyped(new net.minecraft.client.input.CharacterEvent(c, 0));
        pad.keyPressed(new net.minecraft.client.input.KeyEvent(org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER, 0, 0));
        Launcher.tick(2);
        assertEquals(DoorPhase.CLOSED, door(pos).phase(), "one try per 10 ticks: the right code too soon is refused");

        // The third try comes 12 ticks after the refused second one, 14 after the first.
        Launcher.tick(10);
        for (char c : "4711".toCharArray()) pad.charTyped(new net.minecraft.client.input.CharacterEvent(c, 0));
        pad.keyPressed(new net.minecraft.client.input.KeyEvent(org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER, 0, 0));
        Launcher.tick(2);
        assertEquals(DoorPhase.OPENING, door(pos).phase());
        assertNull(mc.gui.screen(), "the pad closes on the right code");
    }
}
