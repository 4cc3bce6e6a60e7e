package com.selvitec.arcana;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.dataattachments.arcana.Arcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.event.MovementInputUpdateEvent;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.PlayerTickEvent;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.ClientInput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * What the arcana tests do as the player: draw and infuse circles, take their scrolls, cast them,
 * and put creatures about. Every arcana test class extends it: all share one world and one player,
 * so after each test the player is put back as they joined and the chunks the test worked in are
 * cleared of arcane blocks and creatures.
 */
public abstract class SpellKit {

    /** The player's arcana as they joined, put back after each test. */
    private static Arcana joined;
    /** The chunks a test worked in, cleared after it. */
    private static final Set<ChunkPos> TOUCHED = new HashSet<>();

    /** What the gui of the last frame drew into: each client tick ends with a frame. */
    private static net.minecraft.client.gui.GuiGraphicsExtractor guiFrame;

    static {
        net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("selvitec", "frame_watch"), (graphics, delta) -> guiFrame = graphics);
    }

    /** How many things the HUD drew in the frame that ends the next client tick. */
    public static int hudDraws() {
        Launcher.tick(1);
        return guiFrame.drawCount();
    }

    /** What was submitted with the level in the frame that ends the next client tick. */
    public static net.minecraft.client.renderer.SubmitNodeStorage levelFrame() {
        Launcher.tick(1);
        return ((com.selvitec.arcana.platform.mixin.client.LevelRendererAccessor) Minecraft.getInstance().levelRenderer).arcana$submitNodeStorage();
    }

    @BeforeAll
    protected static void start() {
        Launcher.start();
        if (joined == null) {
            joined = new Arcana();
            joined.copyArcana(Utils.getPlayerArcana(Launcher.player()));
        }
    }

    public static ServerPlayer player() {
        return Launcher.player();
    }

    public static ServerLevel level() {
        return Launcher.level();
    }

    /** Gives the player plenty of mana. */
    public static ServerPlayer ready() {
        ServerPlayer p = player();
        Utils.getPlayerArcana(p).setMaxMana(100000);
        Utils.getPlayerArcana(p).setStoredMana(100000);
        return p;
    }

    /**
     * Leaves the shared world and player as the player joined them: the arcane blocks and creatures
     * in the chunks the test worked in (and the player's) go, the weather clears, the player's
     * arcana, place, health, effects and inventory come back, and the client shows no screen and
     * looks through the player's own eyes.
     */
    @AfterEach
    protected void leave() {
        ServerPlayer p = player();
        TOUCHED.add(p.chunkPosition());
        for (ChunkPos chunk : TOUCHED) {
            for (BlockPos pos : Set.copyOf(level().blockEntityPositionsIn(chunk))) {
                if (level().getBlockEntity(pos).getClass().getName().startsWith("com.selvitec.arcana")) {
                    level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                }
            }
            AABB column = new AABB(chunk.getMinBlockX() - 16, -64, chunk.getMinBlockZ() - 16, chunk.getMaxBlockX() + 17, 320, chunk.getMaxBlockZ() + 17);
            level().getEntitiesOfClass(Entity.class, column, e -> !(e instanceof Player)).forEach(Entity::discard);
        }
        TOUCHED.clear();
        level().rainLevel = 0;
        level().thunderLevel = 0;
        p.removeAllEffects();
        p.stopUsingItem();
        p.getInventory().clearContent();
        Minecraft.getInstance().options.keyShift.setDown(false);
        p.setShiftKeyDown(false);
        p.setHealth(p.getMaxHealth());
        Utils.getPlayerArcana(p).copyArcana(joined);
        PlayerManaManager.updateClientArcana(p, Utils.getPlayerArcana(p));
        p.teleportTo(level(), 0.5, 0, 0.5, Set.of(), 0, 0, true);
        p.setDeltaMovement(Vec3.ZERO);
        Minecraft mc = Minecraft.getInstance();
        mc.gui.setScreen(null);
        mc.setCameraEntity(null);
        // Lingering fog would be drawn by the next level pass, which needs LWJGL's native library.
        mc.particleEngine.particles.clear();
        Launcher.tick(1);
    }

    /** Holds or lets go of the sneak key, and ticks until the server's player has it (the server reads the client's keys a tick later). */
    public static void sneak(boolean held) {
        Minecraft.getInstance().options.keyShift.setDown(held);
        Launcher.tick(2);
    }

    public static int mana() {
        return Utils.getPlayerArcana(player()).getStoredMana();
    }

    /** Stands the player at a spot, looking along +z and level. */
    public static void stand(double x, double y, double z) {
        ServerPlayer p = player();
        TOUCHED.add(ChunkPos.containing(BlockPos.containing(x, y, z)));
        p.teleportTo(x, y, z);
        p.setYRot(0);
        p.setXRot(0);
    }

    /** Turns the player to look at the point; at the next tick the client takes the turn and its frame picks what is there. */
    public static void lookAt(Vec3 at) {
        ServerPlayer p = player();
        Vec3 to = at.subtract(p.getEyePosition());
        p.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        p.setXRot((float) Math.toDegrees(-Math.atan2(to.y, to.horizontalDistance())));
        Launcher.tick(1);
    }

    public static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /** Right-clicks a block with the stack in the main hand, as the server carries it out. */
    public static InteractionResult useOn(BlockPos pos, ItemStack stack) {
        TOUCHED.add(ChunkPos.containing(pos));
        ServerPlayer p = player();
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return p.gameMode.useItemOn(p, level(), stack, InteractionHand.MAIN_HAND, hit(pos));
    }

    /** A blank circle drawn by the player at pos, on spell cloth or not. */
    public static ArcaneCircleTileEntity blankCircle(BlockPos pos, boolean cloth) {
        TOUCHED.add(ChunkPos.containing(pos));
        level().setBlockAndUpdate(pos, ModBlocks.arcane_circle.get().defaultBlockState());
        ArcaneCircleTileEntity te = (ArcaneCircleTileEntity) level().getBlockEntity(pos);
        te.setCaster(player());
        te.setCloth(cloth);
        return te;
    }

    /** Draws a blank circle and puts the powders into it one by one, as the player does. */
    public static BlockPos infuse(BlockPos pos, boolean cloth, ItemLike... powders) {
        blankCircle(pos, cloth);
        for (ItemLike powder : powders) {
            useOn(pos, new ItemStack(powder));
        }
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return pos;
    }

    /** Uses the circle with an empty hand and picks up the scroll it drops (EMPTY if none). */
    public static ItemStack takeScroll(BlockPos pos) {
        useOn(pos, ItemStack.EMPTY);
        ItemStack found = ItemStack.EMPTY;
        for (ItemEntity drop : level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2))) {
            found = drop.getItem().copy();
            drop.discard();
        }
        return found;
    }

    /** The scroll made by a circle of these powders on cloth. */
    public static ItemStack scroll(BlockPos pos, ItemLike... powders) {
        return takeScroll(infuse(pos, true, powders));
    }

    /** Holds use with the stack in the main hand for a few ticks, then lets go. */
    public static void cast(ItemStack stack) {
        ServerPlayer p = player();
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        p.gameMode.useItem(p, level(), stack, InteractionHand.MAIN_HAND);
        Launcher.tick(2);
        p.releaseUsingItem();
    }

    /** Uses the stack in the main hand once (a right click in the air). */
    public static InteractionResult use(ItemStack stack) {
        ServerPlayer p = player();
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return p.gameMode.useItem(p, level(), stack, InteractionHand.MAIN_HAND);
    }

    /** Takes the first stack of the item out of the player's inventory (EMPTY if there is none). */
    public static ItemStack takeFromInventory(net.minecraft.world.item.Item item) {
        var inventory = player().getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(item)) {
                return inventory.removeItemNoUpdate(i);
            }
        }
        return ItemStack.EMPTY;
    }

    /** What the player's client shows: chat lines and the overlay text, then forgets the chat. */
    public static String heard() {
        var gui = Minecraft.getInstance().gui;
        String text = gui.getChat().getMessages().toString() + gui.getOverlayMessage();
        gui.getChat().clearMessages(false);
        return text;
    }

    /** Whether the player has earned the advancement selvitec:name. */
    public static boolean earned(String name) {
        return earned(player(), name);
    }

    /** Whether the given player has earned the advancement selvitec:name. */
    public static boolean earned(ServerPlayer player, String name) {
        var holder = Launcher.server().getAdvancements().get(Identifier.fromNamespaceAndPath("selvitec", name));
        return player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    /** The movement keys after the listeners saw them, as the local player reads its input. */
    public static Input movement(Input pressed) {
        ClientInput input = new ClientInput();
        input.keyPresses = pressed;
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(Minecraft.getInstance().player, input));
        return input.keyPresses;
    }

    /** The player's ticks, as the player mixin posts them. */
    public static void playerTicks(int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player()));
            Launcher.tick(1);
        }
    }

    public static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T e = type.create(level(), EntitySpawnReason.COMMAND);
        e.setPos(x, y, z);
        level().addFreshEntity(e);
        return e;
    }

    public static void discard(List<? extends Entity> entities) {
        entities.forEach(Entity::discard);
    }
}
