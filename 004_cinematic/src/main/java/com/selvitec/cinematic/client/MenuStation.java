package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A station whose scene reproduces the open menu: the real server-synced menu slots are the source
 * of truth and the scene shows them. While a move runs, clicks are blocked. When the scene ends the
 * input items are captured for the outro and the menu is dropped back to the inventory menu. */
public abstract class MenuStation<M extends AbstractContainerMenu> extends ClientStation {
    private final Class<M> menuType;
    private final int inputs;
    /**
     * Starts far in the past, so moveTime sees t well over moveLength and reports no move. At
     * clock 0, t is 10.
     */
    private double moveAt = -10.0;
    private double moveLength = 1.0;
    private double beatAt;
    @Nullable private Runnable beat;
    private boolean moveShown;
    /**
     * Also starts in the past, so there is no shake at start.
     */
    protected double denyAt = -10.0;
    private List<ItemStack> leaving = List.of();

    protected MenuStation (BlockPos pos, Direction side, Class<M> menuType, int inputs) {
        super(pos, side);
        this.menuType = menuType;
        this.inputs = inputs;
    }

    /** The player's open menu when it is of this station's type, otherwise null. */
    @Nullable
    public M menu () {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && this.menuType.isInstance(player.containerMenu) ? this.menuType.cast(player.containerMenu) : null;
    }

    /** A slot's synced item, the scene's source of truth. */
    public ItemStack slot (int index) {
        M menu = this.menu();
        return menu == null ? ItemStack.EMPTY : menu.getSlot(index).getItem();
    }

    protected void slotClick (int slot, int button, boolean shift) {
        Minecraft mc = Minecraft.getInstance();
        M menu = this.menu();
        // Clicks are dropped during a move so the synced slots don't change under the animation.
        if (menu == null || mc.gameMode == null || mc.player == null || this.moving()) return;
        Hands.tap();
        mc.gameMode.handleContainerInput(menu.containerId, slot, button, shift ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, mc.player);
    }

    /** Whether the menu will take this item in the slot. */
    protected boolean accepts (int slot, ItemStack stack) {
        M menu = this.menu();
        return menu != null && menu.getSlot(slot).mayPlace(stack);
    }

    /** The input slot a stack can go into: the preferred one when it fits, otherwise the first
     * input slot that fits, -1 when none does. */
    protected int slotFor (ItemStack stack, int preferred) {
        // A negative preferred slot skips straight to scanning inputs 0 to inputs-1.
        if (preferred >= 0 && this.fits(preferred, stack)) return preferred;
        for (int i = 0; i < this.inputs; i++) {
            if (this.fits(i, stack)) return i;
        }
        return -1;
    }

    private boolean fits (int slot, ItemStack stack) {
        ItemStack there = this.slot(slot);
        // The slot must accept the stack, and be either empty or hold the same item and components
        // with room left.
        return this.accepts(slot, stack) && (there.isEmpty() || ItemStack.isSameItemSameComponents(there, stack) && there.getCount() < there.getMaxStackSize());
    }

    /** Starts a move of the given length; atBeat runs once when the beat time is reached. */
    protected void startMove (double length, double beat, Runnable atBeat) {
        this.moveAt = Scene.clock();
        this.moveLength = length;
        this.beatAt = beat;
        this.beat = atBeat;
        // With moveShown false, frame sends CRAFT at the beat unless showMove runs first.
        this.moveShown = false;
    }

    /** Marks the move's result as shown and sends the CRAFT action right away. */
    protected void showMove (boolean bag) {
        this.moveShown = true;
        // Sending here makes frame skip its own CRAFT, so only one is sent per move.
        PacketDistributor.sendToServer(new StationActionPayload(this.pos, this.kind(), StationActionPayload.Action.CRAFT, 1, bag ? 1 : 0, false, 0));
    }

    /** Seconds into the current move, -1 when not moving. */
    public double moveTime () {
        double t = Scene.clock() - this.moveAt;
        // For a move of length 1.2 started at clock 5.0, the time is 0.6 at 5.6 and -1 at 6.3.
        return t >= 0.0 && t <= this.moveLength ? t : -1.0;
    }

    public boolean moving () {
        return this.moveTime() >= 0.0;
    }

    /** Per-frame, called by renderAll: fires the move's beat once reached, only while the scene is
     * active and the menu still open; otherwise the move is dropped. */
    void frame () {
        // The beat runs at most once. It is cleared before running, so the action can start a new
        // move without that new beat being wiped.
        if (this.beat == null || Scene.clock() - this.moveAt < this.beatAt) return;
        Runnable action = this.beat;
        this.beat = null;
        if (Scene.phase == Scene.Phase.ACTIVE && this.menu() != null) {
            action.run();
            if (!this.moveShown) PacketDistributor.sendToServer(StationActionPayload.of(this.pos, this.kind(), StationActionPayload.Action.CRAFT));
        } else {
            // When the scene has left ACTIVE or the menu closed, the move ends at once and no
            // CRAFT is sent.
            this.moveAt = -10.0;
        }
    }

    /** Drops the current move and its pending beat. */
    protected void cancelMove () {
        this.moveAt = -10.0;
        this.beat = null;
    }

    /** Plays the rejection sound and records the time for the station's shake. */
    protected void deny () {
        this.denyAt = Scene.clock();
        Scene.sound(SoundEvents.CHAIN_HIT, 0.5f, 0.7f);
    }

    /** A short shake of what was just denied, 0 when calm. */
    protected double denyShake () {
        double d = Scene.clock() - this.denyAt;
        // A 0.35 s shake of amplitude 0.012 fading linearly. At d=0.175 the envelope is 0.006.
        return d >= 0.0 && d < 0.35 ? 0.012 * Math.sin(d * 60.0) * (1.0 - d / 0.35) : 0.0;
    }

    @Override public void click (int button, boolean shift) {
        if (!this.moving() && this.menu() != null) this.act(button, shift);
    }

    @Override public boolean busy () {
        return this.moving();
    }

    protected abstract void act (int button, boolean shift);

    @Override public void onEnd () {
        // copy the input slots before the menu is dropped
        List<ItemStack> left = new ArrayList<>(this.inputs);
        for (int i = 0; i < this.inputs; i++) {
            // The copies outlive the menu, whose slots are no longer read after it is dropped.
            left.add(this.slot(i).copy());
        }
        this.leaving = left;
        // No pending beat may fire once the scene has ended.
        this.beat = null;
        LocalPlayer player = Minecraft.getInstance().player;
        // The open menu is replaced only while it is still this station's type.
        if (player != null && this.menuType.isInstance(player.containerMenu)) player.containerMenu = player.inventoryMenu;
    }

    public abstract void renderScene (PoseStack pose, MultiBufferSource buffers, Camera camera, int light);

    /** The input items captured when the scene ended. */
    protected List<ItemStack> leftBehind () {
        return this.leaving;
    }

    /** Where a leaving input starts from. */
    protected abstract Vec3 restPoint (int index);

    /** Flies the leaving items from their rest points toward the viewer. */
    protected void drawLeaving (PoseStack pose, MultiBufferSource buffers, Camera camera, int light) {
        Vec3 cam = camera.position();
        // The target is 0.25 ahead of the camera's yaw and 0.5 below the eye.
        Vec3 to = cam.add(Scene.yawForward(camera.yRot()).scale(0.25)).add(0.0, -0.5, 0.0);
        for (int i = 0; i < this.leaving.size(); i++) {
            ItemStack stack = this.leaving.get(i);
            // each item departs a beat after the last
            double k = Anim.inOutCubic(Anim.window(Scene.time, 0.06 + i * 0.07, 0.50 + i * 0.07));
            // Empty slots and items that have arrived are not drawn.
            if (stack.isEmpty() || k >= 1.0) continue;
            Vec3 at = Anim.lerp(this.restPoint(i), to, k).add(0.0, 0.14 * Anim.hump(k), 0.0);
            // Blocks start at 0.16 and other items at 0.24, shrinking to 15% of that at arrival.
            float size = (float) ((ItemPlacer.isBlock(stack) ? 0.16 : 0.24) * (1.0 - k * 0.85));
            ItemPlacer.drawOriented(pose, buffers, cam, stack, at, ItemPlacer.lying(ItemPlacer.awayYaw(this.side), (float) (30.0 * k)), size, light);
        }
    }

    protected boolean outro () {
        return Scene.phase == Scene.Phase.OUTRO;
    }
}
