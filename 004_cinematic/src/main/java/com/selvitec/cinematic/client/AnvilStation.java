/*
 * Drives the anvil in a scene. Every frame updateCursor sets target, aim and the slot under the
 * pointer. act turns a click into a slot click, a rename or the forge, and renderScene and
 * renderWorld draw from the same state. The forge snapshots both inputs and the result, then runs
 * a timed move whose callback takes the result at the third blow; frame, cameraKick and
 * handsOverride read moveTime to ring, spark, shake and swing at each blow. The static methods at
 * the end draw other players' anvils from the default layout, with the same drawForge timing.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The anvil: the two inputs lie on the face, the result hovers over it, and taking the result is
 * forged with three hammer blows. A right click on the first input names it.
 */
public final class AnvilStation extends MenuStation<AnvilMenu> implements SpatialTarget {
    /** The forge: blows at these seconds, the result taken at the last, the move over at the end. */
    static final double[] BLOWS = {0.35, 0.75, 1.15};
    /**
     * The whole move in seconds; the result rises and flies off during the 0.9 s that follow the
     * last blow at 1.15.
     */
    static final double FORGE_LENGTH = 2.05;
    /**
     * Hand height above an aim and how far a hand stops short of it toward the shoulder, used by
     * rest, handTarget and handsOverride.
     */
    static final double HAND_Y = 0.062, ITEM_REACH = 0.07;
    /** The longest name the anvil takes. */
    private static final int NAME_LENGTH = 50;

    /**
     * What the cursor is over, chosen by updateCursor and read by act, tooltip and the renderers;
     * clearCursor resets it to NONE.
     */
    public enum Target { NONE, PLACE, ITEM, RESULT }

    final SpatialEditor gridEditor = new SpatialEditor(this);
    private final Vec3 top;
    public Target target = Target.NONE;
    /**
     * Input slot 0 or 1 under an empty hand, -1 otherwise.
     */
    public int hoverSlot = -1;
    /**
     * The slot a carried item would go into, from slotFor; -1 both when nothing is targeted and
     * when no slot takes the item, which act answers with deny.
     */
    private int placeSlot = -1;
    /**
     * Copies taken when the forge starts, so the animation can still draw the inputs and result
     * after the callback has changed the real slots.
     */
    private final ItemStack[] before = {ItemStack.EMPTY, ItemStack.EMPTY};
    private ItemStack after = ItemStack.EMPTY;
    /**
     * Whether the running forge was shift-clicked; it picks QUICK_MOVE over PICKUP and sends the
     * flying result below the camera instead of to the hand.
     */
    private boolean toInventory;

    public AnvilStation(BlockPos pos, Direction side) {
        super(pos, side, AnvilMenu.class, 2);
        // Centre of the block's top face, 0.5 above the block centre; the camera, hands and drop
        // zone are all measured from here.
        this.top = Vec3.atCenterOf(pos).add(0, 0.5, 0);
    }

    @Override public StationKind kind() { return StationKind.ANVIL; }
    @Override public Vec3 center() { return top; }
    @Override public SoundEvent touchSound() { return SoundEvents.METAL_STEP; }
    @Override public SpatialEditor layoutEditor() { return gridEditor; }
    @Override public boolean worksAtAnAngle() { return true; }
    @Override public float bodyPitch() { return 38f; }

    @Override protected Vec3 restPoint(int slot) {
        // Offsets sideways by denyShake, so a refusal moves the laid inputs.
        return layoutPoint(slot).add(right().scale(denyShake()));
    }

    /** Where the result hovers over the face. */
    private Vec3 resultPoint() {
        // Sits 0.16 above the layout's result point and bobs by 0.01 with the scene clock.
        return layoutPoint(2).add(0, 0.16 + 0.01 * Math.sin(Scene.clock() * 2.2), 0);
    }

    @Override public CameraRig.Pose lean() {
        Vec3 eye = top.add(side().scale(0.78)).add(0, 0.62, 0);
        Vec3 look = top.subtract(eye);
        // With the eye 0.78 out and 0.62 up, atan2(-0.62, 0.78) is about -38.5 degrees, so the
        // pitch comes out near 38.5 looking down, close to bodyPitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, side.getOpposite().toYRot(), pitch, 0f);
    }

    @Override public Vec3 rest(boolean right) {
        return top.add(side().scale(0.3)).add(right().scale(right ? 0.3 : -0.3)).add(0, HAND_Y, 0);
    }

    @Override public void updateCursor(boolean overPanel) {
        clearCursor();
        // Nothing is aimed at while over a panel, with no open menu, during a move or while the
        // layout editor shows.
        if (overPanel || menu() == null || moving() || gridEditor.visible()) return;
        ItemStack carried = Hands.carried();
        double[] mouse = Picking.mouseGui();
        boolean edited = !geometry().equals(SpatialAppearance.VANILLA);
        // The result is checked first, but only for an empty hand near its hovering point, as
        // GrindstoneStation.under judges it at 0.12.
        if (carried.isEmpty() && !slot(2).isEmpty() && GrindstoneStation.under(mouse, resultPoint(), 0.12)) {
            target = Target.RESULT;
            aim = resultPoint();
            return;
        }
        // Once the layout is edited, picking goes by layoutPick; the vanilla layout checks each
        // rest point with the same 0.12 test.
        int picked = edited ? layoutPick() : -1;
        for (int i = 0; i < 2; i++) {
            boolean over = edited ? picked == i : GrindstoneStation.under(mouse, restPoint(i), 0.12);
            if (!over) continue;
            if (!carried.isEmpty()) {
                target = Target.PLACE;
                // placeSlot may come back -1; the target still becomes PLACE so the refusal shows
                // in the disc and the tooltip.
                placeSlot = slotFor(carried, i);
            } else if (!slot(i).isEmpty()) {
                target = Target.ITEM;
                hoverSlot = i;
            } else continue;
            aim = restPoint(i);
            return;
        }
        // Carrying over the face anywhere else puts the item where it fits.
        Vec3 hit = carried.isEmpty() ? null : Picking.cursorOnPlane(top.y);
        // The drop zone is 0.8 wide across and 0.6 deep, centred on the top.
        if (hit != null && Math.abs(hit.subtract(top).dot(right())) < 0.4 && Math.abs(hit.subtract(top).dot(side())) < 0.3) {
            target = Target.PLACE;
            placeSlot = slotFor(carried, -1);
            // With no fitting slot the aim still falls on slot 0, so the hand has somewhere to
            // reach.
            aim = restPoint(placeSlot < 0 ? 0 : placeSlot);
        }
    }

    @Override public void clearCursor() {
        super.clearCursor();
        target = Target.NONE;
        hoverSlot = -1;
        placeSlot = -1;
    }

    @Override public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
        Vec3 reach = new Vec3(aim.x - shoulder.x, 0, aim.z - shoulder.z).normalize();
        // Lifts the hand more than the base station does: 0.062 plus 0.075 when carrying or 0.045
        // otherwise, and a full tap lowers it by 0.06.
        return aim.add(0, HAND_Y + (carrying ? 0.075 : 0.045) - 0.06 * tap, 0).subtract(reach.scale(ITEM_REACH));
    }

    /** During the forge the right hand swings the hammer and the left steadies the work. */
    @Override public @Nullable Vec3[] handsOverride() {
        double t = moveTime();
        // moveTime is negative when no move runs; returning null leaves the hands to normal
        // steering.
        if (t < 0) return null;
        double lift = 0;
        // Each blow has a 0.3 s raise window ending on it (0.05–0.35, 0.45–0.75, 0.85–1.15); they
        // don't overlap, so the max just picks the one that is active.
        for (double blow : BLOWS) lift = Math.max(lift, Anim.hump(Anim.window(t, blow - 0.3, blow)));
        Vec3 work = layoutPoint(2);
        // The right hand sits 0.16 to the right of the work and rises up to 0.22 more at full
        // lift; the left sits 0.14 to the left at rest height.
        return new Vec3[]{work.add(right().scale(0.16)).add(0, 0.08 + 0.22 * lift, 0), work.add(right().scale(-0.14)).add(0, HAND_Y, 0)};
    }

    @Override protected void act(int button, boolean shift) {
        switch (target) {
            case PLACE -> {
                // A carried item that fits neither slot is refused with a shake.
                if (placeSlot < 0) { deny(); return; }
                slotClick(placeSlot, button, false);
                Scene.sound(SoundEvents.METAL_PLACE, 0.5f, 1.2f);
            }
            case ITEM -> {
                // A right click on the first input renames it; any other click on an input picks
                // it up, with shift moving it as usual.
                if (button == 1 && hoverSlot == 0) name();
                else slotClick(hoverSlot, 0, shift);
            }
            case RESULT -> forge(shift);
            default -> {}
        }
    }

    /** Opens the name field over the scene; the name goes to the menu and the server as it is committed. */
    private void name() {
        AnvilMenu menu = menu();
        if (menu == null) return;
        ItemStack first = slot(0);
        SceneScreen.edit(first.getHoverName().getString(), NAME_LENGTH, name -> {
            AnvilMenu open = menu();
            Minecraft mc = Minecraft.getInstance();
            // The menu or connection can be gone by the time the field is committed, so both are
            // read again here.
            if (open == null || mc.getConnection() == null) return;
            // Set on the local menu at once and sent to the server, so both sides work from the
            // new name.
            open.setItemName(name);
            mc.getConnection().send(new ServerboundRenameItemPacket(name));
        });
    }

    /** Three blows, then the result is taken: onto the cursor, or with shift into the inventory. */
    private void forge(boolean shift) {
        AnvilMenu menu = menu();
        Minecraft mc = Minecraft.getInstance();
        // The game refuses a result the player cannot pay for.
        if (menu == null || mc.player == null || !mc.player.isCreative() && mc.player.experienceLevel < menu.getCost()) {
            deny();
            return;
        }
        // The copies stay as they are while the slots change before the animation ends.
        before[0] = slot(0).copy();
        before[1] = slot(1).copy();
        after = slot(2).copy();
        toInventory = shift;
        // The callback is timed to the last blow; if the menu closed or the result vanished
        // meanwhile, the move is cancelled instead of clicking.
        startMove(FORGE_LENGTH, BLOWS[2], () -> {
            AnvilMenu open = menu();
            if (open == null || slot(2).isEmpty()) {
                cancelMove();
                return;
            }
            // Clicks slot 2, with PICKUP onto the cursor or QUICK_MOVE for shift.
            mc.gameMode.handleContainerInput(open.containerId, 2, 0, toInventory ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, mc.player);
        });
        showMove(shift);
    }

    @Override void frame() {
        super.frame();
        double t = moveTime();
        // Each blow rings once, with a shower of sparks off the work.
        for (double blow : BLOWS) {
            // True only on the frame that crosses the blow: with 0.05 s frames, t=0.37 rings for
            // the blow at 0.35 (0.32 < 0.35) and t=0.42 does not.
            if (t >= blow && t - Scene.frameDt < blow) {
                Scene.sound(SoundEvents.ANVIL_USE, 0.6f, 0.9f + Fx.RANDOM.nextFloat() * 0.2f);
                Fx.blowSparks(layoutPoint(2).add(0, 0.03, 0), 14, 1.3);
            }
        }
    }

    @Override public double cameraKick() {
        double t = moveTime(), kick = 0;
        // Each passed blow decays at rate 14; 0.1 s after a blow exp(-1.4) is about 0.25, so the
        // kick is about 0.12 after halving.
        for (double blow : BLOWS) if (t >= blow) kick = Math.max(kick, Math.exp(-(t - blow) * 14));
        // Outside a move the kick is 0.
        return t < 0 ? 0 : kick * 0.5;
    }

    @Override public void renderScene(PoseStack pose, MultiBufferSource buffers, Camera camera, int light) {
        Vec3 cam = camera.position();
        if (outro()) {
            drawLeaving(pose, buffers, camera, light);
            return;
        }
        double t = moveTime();
        if (t >= 0) {
            // A shift take flies the result toward a point 0.6 below the camera; otherwise it goes
            // to Hands.position(true).
            drawForge(pose, buffers, cam, side, top, before, after, t, toInventory ? cam.add(0, -0.6, 0) : Hands.position(true), light);
            return;
        }
        // The hovered input draws 8% larger, on top of the layout's own scale and rotation.
        for (int i = 0; i < 2; i++) {
            SmithingStation.drawLaid(pose, buffers, cam, slot(i), restPoint(i), side, 2,
                    (i == hoverSlot ? 1.08f : 1f) * geometry().scale(i), light, (float) geometry().rotation(i));
        }
        ItemStack result = slot(2);
        if (!result.isEmpty()) {
            // The result spins at 70 degrees a second while targeted and at 30 otherwise.
            float spin = (float) (Scene.clock() * (target == Target.RESULT ? 70 : 30) % 360);
            EnchantStation.drawFloating(pose, buffers, cam, result, resultPoint(), spin, 0.22f * geometry().scale(2));
        }
    }

    /**
     * The forge as seen by anyone: the inputs slide together under the blows and become the result,
     * which then rises and goes to {@code taker} (or is drawn at the work when null).
     */
    static void drawForge(PoseStack pose, MultiBufferSource buffers, Vec3 cam, Direction side, Vec3 top,
                          ItemStack[] inputs, ItemStack result, double t, @Nullable Vec3 taker, int light) {
        // Uses the default layout rather than a player's edited geometry, so every onlooker sees
        // the same points.
        Vec3 work = RemainingLayouts.point(StationKind.ANVIL, top, side, 2);
        // The inputs ease together from 0.1 s up to the last blow at 1.15 s.
        double merge = Anim.inOutCubic(Anim.window(t, 0.1, BLOWS[2]));
        // Before the last blow only the inputs show; after it only the result.
        if (t < BLOWS[2]) {
            for (int i = 0; i < inputs.length; i++) {
                Vec3 from = RemainingLayouts.point(StationKind.ANVIL, top, side, i);
                SmithingStation.drawLaid(pose, buffers, cam, inputs[i], Anim.lerp(from, work, merge), side, 2,
                        RemainingLayouts.scale(StationKind.ANVIL, i), light, RemainingLayouts.rotation(StationKind.ANVIL, i));
            }
            return;
        }
        // After the last blow the result rises 0.12 over 0.3 s, then from 1.45 s to 2.05 s moves
        // to the taker and shrinks to 30% of its size.
        double away = Anim.inOutCubic(Anim.window(t, BLOWS[2] + 0.3, FORGE_LENGTH));
        Vec3 at = work.add(0, 0.12 * Anim.outCubic(Anim.window(t, BLOWS[2], BLOWS[2] + 0.3)), 0);
        // With a null taker the result stays over the work, still shrinking.
        if (taker != null) at = Anim.lerp(at, taker, away);
        EnchantStation.drawFloating(pose, buffers, cam, result, at, (float) (t * 90), (float) (0.22 * (1 - 0.7 * away)));
    }

    @Override public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        gridEditor.renderWorld(pose, buffers, camera, light);
        // Only placing draws the disc marker.
        if (target != Target.PLACE || aim == null) return;
        // The pulse swings between 0.12 and 0.24.
        float p = (float) (0.18 + 0.06 * Math.sin(Scene.clock() * 5));
        boolean ok = placeSlot >= 0;
        // A refused place lowers the last two colour values to 0.2 of the pulse.
        EnchantFx.disc(pose, buffers, camera, aim.add(0, 0.004, 0), 0.12, 0, EnchantFx.GLOW, p, ok ? p * 0.8f : p * 0.2f,
                ok ? p * 0.55f : p * 0.2f);
    }

    @Override public @Nullable List<Component> tooltip(ItemStack carried) {
        double[] pointer = Picking.mouseGui();
        List<Component> editor = gridEditor.tooltip(pointer[0], pointer[1]);
        // The layout editor's tooltip comes first, and while editing it also suppresses the others
        // even when it is null.
        if (editor != null || gridEditor.editing()) return editor;
        AnvilMenu menu = menu();
        if (target == Target.PLACE) {
            // An accepted place shows no tooltip; a refused one says so in red.
            return placeSlot < 0 ? List.of(Component.translatable("selvitec.cinematic.anvil.refuse").withStyle(ChatFormatting.RED)) : null;
        }
        if (target == Target.RESULT && menu != null) {
            List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), slot(2)));
            lines.add(Component.translatable("selvitec.cinematic.anvil.cost", menu.getCost()).withStyle(ChatFormatting.GREEN));
            return lines;
        }
        if (target == Target.ITEM && carried.isEmpty()) {
            List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), slot(hoverSlot)));
            // Only the first input gets the naming hint, matching the right click in act.
            if (hoverSlot == 0) lines.add(Component.translatable("selvitec.cinematic.anvil.name").withStyle(ChatFormatting.GRAY));
            return lines;
        }
        return null;
    }

    @Override public void onEnd() { gridEditor.cancel(); super.onEnd(); }
    @Override public boolean busy() { return super.busy() || gridEditor.editing(); }
    @Override public boolean showsInventory() { return !gridEditor.visible(); }
    @Override public void beforeFrame() { gridEditor.frame(); }
    @Override public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) { gridEditor.render(g, font, alpha); }
    @Override public List<Vec3> workSamples() { return RemainingLayouts.samples(this, super.workSamples()); }

    @Override public float layoutHeldScale() {
        // Scales the held item to the targeted slot, the placing slot or the hovered one; with no
        // slot it is 1.
        int slot = target == Target.PLACE ? placeSlot : hoverSlot;
        return slot < 0 ? 1f : geometry().scale(slot);
    }

    // ---- what everyone else sees ----

    /** How far another player's hammer shows, given the seconds since their last move: in quickly, out after the forge. */
    static double hammerShown(double sinceMove) {
        // Eases in over the first 0.2 s and out over the last 0.25 s of the forge, from 1.8 s to
        // 2.05 s.
        return Anim.smoother(Anim.window(sinceMove, 0, 0.2)) * (1 - Anim.smoother(Anim.window(sinceMove, FORGE_LENGTH - 0.25, FORGE_LENGTH)));
    }

    static void drawContents(PoseStack pose, MultiBufferSource buffers, Vec3 cam, BlockPos pos, Direction side,
                             List<ItemStack> items, int light) {
        Vec3 top = Vec3.atCenterOf(pos).add(0, 0.5, 0);
        // At most two inputs are drawn, fewer when the list is shorter.
        for (int i = 0; i < Math.min(2, items.size()); i++) {
            SmithingStation.drawLaid(pose, buffers, cam, items.get(i), RemainingLayouts.point(StationKind.ANVIL, top, side, i),
                    side, 2, RemainingLayouts.scale(StationKind.ANVIL, i), light, RemainingLayouts.rotation(StationKind.ANVIL, i));
        }
    }

    static void drawOnlooker(PoseStack pose, MultiBufferSource buffers, Camera camera, BlockPos pos, ClientMenus.Entry entry,
                             double move, int light) {
        Vec3 top = Vec3.atCenterOf(pos).add(0, 0.5, 0);
        // Offers entry.taker a point 0.6 out over the worked side, at the height of the top.
        Vec3 taker = entry.taker(top.add(Vec3.atLowerCornerOf(entry.side.getUnitVec3i()).scale(0.6)));
        drawForge(pose, buffers, camera.position(), entry.side, top, new ItemStack[]{entry.moved(0), entry.moved(1)},
                entry.moveResult, move, taker, light);
    }

    static void onlookerFx(BlockPos pos, ClientMenus.Entry entry, double move, double dt) {
        Vec3 work = RemainingLayouts.point(StationKind.ANVIL, Vec3.atCenterOf(pos).add(0, 0.5, 0), entry.side, 2);
        for (double blow : BLOWS) {
            // The same crossing test as frame, but quieter and with fewer sparks, played as a
            // local block sound at the work.
            if (move >= blow && move - dt < blow) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null) mc.level.playLocalSound(work.x, work.y, work.z, SoundEvents.ANVIL_USE, SoundSource.BLOCKS,
                        0.4f, 0.9f + Fx.RANDOM.nextFloat() * 0.2f, false);
                Fx.blowSparks(work.add(0, 0.03, 0), 10, 1.2);
            }
        }
    }
}
