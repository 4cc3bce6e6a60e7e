/*
 * Plays a scripted hand move that puts a record into a jukebox or takes the playing one out. A
 * move starts either automatically in tick, once scene time passes 0.1, or from a left click on
 * the hovered top. begin stamps the start time in moveAt, and progress turns the clock since then
 * into a 0..1 fraction. tick, recordPoint, recordTurn, handsOverride and renderWorld all read that
 * same fraction, so the disc path, the hand and the server packet stay in step. tick sends the
 * packet once, at the send fraction, then clears the move after its length plus LINGER and leaves
 * the scene.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Client station for a jukebox: a hand puts a record in or takes the playing
 * one out, and the server is told partway through the move.
 */
public final class JukeboxStation extends ClientStation implements SpatialTarget {
    /** Layout editor for the disc position. */
    final SpatialEditor gridEditor = new SpatialEditor(this);

    @Override
    public SpatialEditor layoutEditor() {
        return gridEditor;
    }

    /**
     * RECORD_SIZE is the scale handed to drawOriented; DISC_R = 0.60 × 0.375 = 0.225 is the disc
     * radius used to offset the path points and the hand's grip, always multiplied by the layout
     * scale of slot 0.
     */
    private static final float RECORD_SIZE = 0.60f;
    private static final double DISC_R = RECORD_SIZE * 0.375;
    /**
     * INSERT and EJECT are move lengths in Scene.clock units, and progress divides by them; LINGER
     * is extra time after a move ends before it is cleared.
     */
    private static final double INSERT = 1.30;
    private static final double EJECT = 1.15;
    private static final double LINGER = 0.55;
    /**
     * Send points are progress fractions: an insert tells the server at 0.62 × 1.30 ≈ 0.81 clock
     * units in, an eject at 0.16 × 1.15 ≈ 0.18.
     */
    private static final double INSERT_SEND = 0.62;
    private static final double EJECT_SEND = 0.16;

    private enum Move { NONE, INSERT, EJECT }

    /**
     * Centre of the block's top face: the block centre raised by half a block.
     */
    private final Vec3 top;
    private Move move = Move.NONE;
    private double moveAt;
    /**
     * sent limits each move to one packet; started makes the automatic start in tick happen at
     * most once for this station.
     */
    private boolean sent;
    private boolean started;
    private ItemStack record = ItemStack.EMPTY;
    /**
     * Inventory slot the inserted record came from, or -1 when it came from the carried stack or
     * is being ejected; it picks the payload's mode.
     */
    private int from = -1;

    /**
     * Recomputed every frame by updateCursor; click and tooltip do nothing with the top while it
     * is false.
     */
    public boolean hoverTop;

    public JukeboxStation(BlockPos pos, Direction side) {
        super(pos, side);
        this.top = Vec3.atCenterOf(pos).add(0, 0.5, 0);
    }

    /**
     * True if the block already holds a record, the carried stack is playable, or any inventory
     * slot holds a playable item; it reads HAS_RECORD straight from the block state.
     */
    static boolean worthIt(LocalPlayer player, BlockPos pos) {
        boolean inside = player.level().getBlockState(pos).getValue(JukeboxBlock.HAS_RECORD);
        if (inside || isRecord(player.containerMenu.getCarried())) {
            return true;
        }
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (isRecord(player.getInventory().getItem(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any item carrying the jukebox-playable component counts as a record.
     */
    static boolean isRecord(ItemStack stack) {
        return stack.has(DataComponents.JUKEBOX_PLAYABLE);
    }

    @Override
    public StationKind kind() {
        return StationKind.JUKEBOX;
    }

    @Override
    public Vec3 center() {
        return top;
    }

    @Override
    public boolean worksAtAnAngle() {
        return true;
    }

    @Override
    public SoundEvent touchSound() {
        return SoundEvents.WOOD_STEP;
    }

    /**
     * Reads HAS_RECORD from the live block state; false while no level is loaded.
     */
    private boolean playing() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level != null
                && minecraft.level.getBlockState(pos).getValue(JukeboxBlock.HAS_RECORD);
    }

    /**
     * Takes the first item of the synced block entry for this position; the fallback keeps eject
     * moves drawable.
     */
    private ItemStack inside() {
        ClientMenus.Entry entry = ClientMenus.BLOCKS.get(pos);
        ItemStack stored = entry != null && !entry.items.isEmpty()
                ? entry.items.get(0)
                : ItemStack.EMPTY;
        // a stand-in disc while the actual contents are unknown
        if (stored.isEmpty()) {
            stored = new ItemStack(Items.MUSIC_DISC_13);
        }
        return stored;
    }

    @Override
    public List<Vec3> approach(LocalPlayer player) {
        // stand just off the face
        Vec3 stand = new Vec3(top.x + side.getStepX() * 0.88, player.getY(),
                top.z + side.getStepZ() * 0.88);
        // The player walks only when more than 0.06 blocks from the standing spot, which is 0.88
        // out from the top centre along the face; an empty list means stay put.
        boolean walk = Math.hypot(stand.x - player.getX(), stand.z - player.getZ()) > 0.06;
        return walk ? List.of(stand) : List.of();
    }

    @Override
    public CameraRig.Pose lean() {
        // From above and outside, looking down onto the top.
        Vec3 eye = top.add(side().scale(0.8)).add(0, 0.58, 0);
        Vec3 look = top.add(side().scale(0.04)).add(0, 0.2, 0).subtract(eye);
        // The eye sits 0.8 out and 0.58 up; the target is 0.04 out and 0.2 up, so look is about
        // 0.38 down over 0.76 across, giving atan2 ≈ −26.6° and a pitch of about 26.6° downward.
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, side.getOpposite().toYRot(), pitch, 0);
    }

    @Override
    public double leanFov() {
        return 64.0;
    }

    @Override
    public float bodyPitch() {
        return 40.0f;
    }

    @Override
    public Vec3 rest(boolean right) {
        // Hands rest 0.34 out over the front edge, 0.25 to either side, 0.035 above the top.
        return top.add(side().scale(0.34)).add(right().scale(right ? 0.25 : -0.25)).add(0, 0.035, 0);
    }

    @Override
    public void updateCursor(boolean frozen) {
        aim = null;
        hoverTop = false;
        // aim and hoverTop are cleared first, so a frozen cursor, a visible editor or a running
        // move leaves nothing hovered.
        if (frozen || gridEditor.visible() || move != Move.NONE) {
            return;
        }
        // Custom layouts hover through layout picking of slot 0; the vanilla shape intersects the
        // cursor with the top's height within 0.52 of centre, then clamps the aim to 0.1..0.9
        // inside the block.
        if (!geometry().equals(SpatialAppearance.VANILLA)) {
            hoverTop = layoutPick() == 0;
            if (hoverTop) {
                aim = layoutPoint(0);
            }
        } else {
            Vec3 hit = Picking.cursorOnPlane(top.y);
            if (hit != null && Math.abs(hit.x - top.x) < 0.52 && Math.abs(hit.z - top.z) < 0.52) {
                hoverTop = true;
                // kept within the top face
                aim = new Vec3(
                        Math.max(pos.getX() + 0.1, Math.min(pos.getX() + 0.9, hit.x)),
                        top.y,
                        Math.max(pos.getZ() + 0.1, Math.min(pos.getZ() + 0.9, hit.z)));
            }
        }
    }

    @Override
    public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double pose) {
        // reach is the flat unit direction from shoulder to aim; the hand stops 0.07 short of the
        // aim, raised 0.09 when carrying or 0.05 otherwise, and lowered by 0.05 × pose.
        Vec3 reach = new Vec3(aim.x - shoulder.x, 0, aim.z - shoulder.z).normalize();
        return aim.add(0, (carrying ? 0.09 : 0.05) - 0.05 * pose, 0).subtract(reach.scale(0.07));
    }

    @Override
    public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
        // The held item sits 0.08 beyond the hand along the reach and 0.03 below it.
        Vec3 reach = new Vec3(hand.x - shoulder.x, 0, hand.z - shoulder.z).normalize();
        return hand.add(reach.scale(0.08)).add(0, -0.03, 0);
    }

    @Override
    public void click(int button, boolean during) {
        // Only the left button (0), only while the top is hovered, and never during a running
        // move.
        if (move != Move.NONE || !hoverTop || button != 0) {
            return;
        }
        // Ejecting takes priority; an insert copies one record from the carried stack with source
        // −1, so the server is told to take it from there.
        if (playing()) {
            begin(Move.EJECT, inside(), -1);
        } else if (isRecord(Hands.carried())) {
            begin(Move.INSERT, Hands.carried().copyWithCount(1), -1);
        } else {
            Hands.tap(); // nothing to put in or take out
        }
    }

    /**
     * Resetting sent and restamping moveAt restarts both the packet point and every animation
     * curve; started is left as is.
     */
    private void begin(Move next, ItemStack stack, int source) {
        move = next;
        record = stack;
        from = source;
        moveAt = Scene.clock();
        sent = false;
    }

    private double progress() {
        // Clamped to 0..1; for example 0.65 units into an insert gives 0.65 / 1.30 = 0.5.
        return Anim.clamp01((Scene.clock() - moveAt) / (move == Move.EJECT ? EJECT : INSERT));
    }

    @Override
    public void tick() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Moves only advance with a player, a hidden editor and the scene in its active phase.
        if (player == null || gridEditor.visible() || Scene.phase != Scene.Phase.ACTIVE) {
            return;
        }
        // started is set before the developer-mode check, so in developer mode the automatic start
        // is skipped for good. Priority is eject if playing, then a main-hand record (source is
        // the selected slot), then a carried record (source −1).
        if (!started && Scene.time > 0.1) {
            started = true;
            ItemStack hand = player.getMainHandItem();
            if (Settings.developerMode()) {
                // developer mode: nothing starts on its own
                return;
            }
            if (playing()) {
                begin(Move.EJECT, inside(), -1);
            } else if (isRecord(hand)) {
                begin(Move.INSERT, hand.copyWithCount(1), player.getInventory().getSelectedSlot());
            } else if (isRecord(Hands.carried())) {
                begin(Move.INSERT, Hands.carried().copyWithCount(1), -1);
            }
        }
        if (move == Move.NONE) {
            return;
        }
        double t = progress();
        // The payload mode is 0 when from is negative and 1 otherwise, with the slot floored at 0;
        // sent keeps this to one packet per move.
        if (!sent && t >= (move == Move.EJECT ? EJECT_SEND : INSERT_SEND)) {
            sent = true;
            PacketDistributor.sendToServer(new StationActionPayload(pos, StationKind.JUKEBOX,
                    StationActionPayload.Action.CLICK, from < 0 ? 0 : 1, Math.max(from, 0), false, 0));
            if (move == Move.INSERT) {
                // Inserts puff particles 0.06 above the slot-0 layout point as the packet goes
                // out.
                Fx.motes(layoutPoint(0).add(0, 0.06, 0), 0.12, 10, 1.0f, 0.82f, 0.45f, 0.25);
            }
        }
        double length = move == Move.EJECT ? EJECT : INSERT;
        // For an insert this fires 1.30 + 0.55 = 1.85 units after the start; outside developer
        // mode the scene is then left.
        if (Scene.clock() - moveAt > length + LINGER) {
            move = Move.NONE;
            if (!Settings.developerMode()) {
                Scene.leave();
            }
        }
    }

    @Override
    public boolean busy() {
        // Also busy while the layout editor is editing, not only during a move.
        return move != Move.NONE || gridEditor.editing();
    }

    /** Where the record is at this moment, or null where it isn't being shown. */
    private @Nullable Vec3 recordPoint() {
        if (move == Move.NONE) {
            return null;
        }
        // Every path point hangs off the slot-0 layout point: above is the scaled radius plus 0.08
        // over it, halfIn a quarter radius over it, gone just below it.
        double t = progress();
        Vec3 low = rest(true).add(side().scale(0.18)).add(0, -0.12, 0);
        Vec3 pile = layoutPoint(0);
        double r = (float) DISC_R * geometry().scale(0);
        Vec3 above = pile.add(0, r + 0.08, 0);
        Vec3 halfIn = pile.add(0, r * 0.25, 0);
        Vec3 gone = pile.add(0, -r - 0.02, 0);
        // Insert: rises from beside the right rest to above with a small arc until 0.32, holds
        // until 0.42, sinks to halfIn by 0.72, drops to gone by 0.86, then is hidden.
        if (move == Move.INSERT) {
            if (t < 0.32) {
                double k = Anim.inOutCubic(t / 0.32);
                return Anim.lerp(low, above, k).add(0, 0.06 * Anim.hump(k), 0);
            }
            if (t < 0.42) {
                return above;
            }
            if (t < 0.72) {
                return Anim.lerp(above, halfIn, Anim.inOutSine((t - 0.42) / 0.30));
            }
            return t < 0.86 ? Anim.lerp(halfIn, gone, Anim.inCubic((t - 0.72) / 0.14)) : null;
        }
        // Eject: hidden until 0.20, rises from gone to above by 0.55, holds until 0.70, then
        // travels out and down past the low point.
        if (t < 0.20) {
            return null; // still inside the jukebox
        }
        if (t < 0.55) {
            return Anim.lerp(gone, above, Anim.outCubic((t - 0.20) / 0.35));
        }
        return t < 0.70 ? above : Anim.lerp(above, low.add(side().scale(0.12)).add(0, -0.12, 0),
                Anim.inCubic((t - 0.70) / 0.30));
    }

    /** The record lies flat over the machine and tilts while in the hand. */
    private Quaternionf recordTurn() {
        double t = progress();
        // face weights a 35° tilt: an insert starts tilted and flattens over progress 0.20–0.42,
        // an eject stays flat and tilts over 0.70–1.0, so the disc lies flat while it hangs over
        // the machine.
        double face = move == Move.INSERT
                ? 1.0 - Anim.smoother(Anim.window(t, 0.20, 0.42))
                : Anim.smoother(Anim.window(t, 0.70, 1.0));
        return Axis.YP.rotationDegrees(-side.toYRot() + RemainingLayouts.rotation(kind(), 0))
                .mul(Axis.XP.rotationDegrees((float) (-35.0 * face)));
    }

    @Override
    public @Nullable Vec3[] handsOverride() {
        if (move == Move.NONE) {
            return null;
        }
        double t = progress();
        Vec3 restRight = rest(true);
        Vec3 restLeft = rest(false);
        Vec3 disc = recordPoint();
        // the fingers just above the top
        Vec3 press = layoutPoint(0).add(side().scale(0.05)).add(0, 0.045, 0);
        Vec3 hand;
        if (move == Move.INSERT) {
            // While the disc is shown before 0.72 the hand holds its edge; from 0.72 to 0.86 it
            // moves from the half-in edge down to the press point, then returns to rest.
            if (disc != null && t < 0.72) {
                hand = edge(disc);
            } else if (t < 0.86) {
                // pressing it in
                double k = Anim.smoother((t - 0.72) / 0.14);
                Vec3 sunk = Anim.lerp(edge(layoutPoint(0).add(0, (float) DISC_R * geometry().scale(0) * 0.25, 0)), press, k);
                hand = sunk;
            } else {
                hand = Anim.lerp(press, restRight, Anim.smoother((t - 0.86) / 0.14));
            }
        } else {
            // Eject: the fingers reach the press point in the first 0.10 with a slight dip, go
            // back to rest while the disc rises by itself, then from 0.55 reach for and follow the
            // disc's edge.
            if (t < 0.20) {
                // fingers touch it first
                hand = Anim.lerp(restRight, press, Anim.smoother(t / 0.10))
                        .add(0, -0.03 * Anim.hump(t / 0.20), 0);
            } else if (t < 0.55) {
                hand = Anim.lerp(press, restRight, Anim.smoother((t - 0.20) / 0.20));
            } else {
                // and carries it out by an edge
                hand = disc != null && t < 0.70
                        ? Anim.lerp(restRight, edge(disc), Anim.smoother((t - 0.55) / 0.15))
                        : (disc != null ? edge(disc) : restRight);
            }
        }
        // The left hand always stays at its rest point.
        return new Vec3[]{hand, restLeft};
    }

    /** Where the hand holds the record: at the disc's edge. */
    private Vec3 edge(Vec3 disc) {
        // The grip is 0.88 of the scaled radius along slot 0's layout axis, nudged 0.03 outward
        // and 0.01 up.
        return disc.add(layoutAxis(0, true).scale((float) DISC_R * geometry().scale(0) * 0.88)).add(side().scale(0.03)).add(0, 0.01, 0);
    }

    @Override
    public double handsStiffness() {
        return 26.0;
    }

    @Override
    public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        gridEditor.renderWorld(pose, buffers, camera, light);
        Vec3 at = recordPoint();
        if (at != null && !record.isEmpty()) {
            // With layout scale 1 the size is 0.60; an eject shrinks it by up to 35%, to 0.39 at
            // the end.
            float size = RECORD_SIZE * geometry().scale(0);
            double t = progress();
            if (move == Move.EJECT) {
                // the ejected record shrinks as it is carried away
                size *= (float) (1.0 - 0.35 * Anim.smoother(Anim.window(t, 0.75, 1.0)));
            }
            ItemPlacer.drawOriented(pose, buffers, camera, record, at, recordTurn(), size, light);
        }
    }

    @Override
    public Component hint() {
        if (move != Move.NONE && !record.isEmpty()) {
            // names the song being moved
            Minecraft minecraft = Minecraft.getInstance();
            // Prefers the song's description from the playable component, and falls back to the
            // item name when no level is loaded.
            Component song = minecraft.level == null ? null
                    : record.get(DataComponents.JUKEBOX_PLAYABLE).song().value().description();
            return Component.literal("♪ ").append(song != null ? song : record.getHoverName());
        }
        return Component.translatable(playing()
                ? "selvitec.cinematic.jukebox.hint.take"
                : isRecord(Hands.carried()) ? "selvitec.cinematic.jukebox.hint.put" : "selvitec.cinematic.jukebox.hint.choose");
    }

    @Override
    public @Nullable List<Component> tooltip(ItemStack carried) {
        // An editor tooltip under the pointer takes priority over everything else.
        double[] pointer = Picking.mouseGui();
        List<Component> editorTip = gridEditor.tooltip(pointer[0], pointer[1]);
        if (editorTip != null) {
            return editorTip;
        }
        if (!hoverTop || move != Move.NONE) {
            return null;
        }
        if (playing()) {
            // the disc's own name, not the block's
            return List.of(inside().getHoverName(),
                    Component.translatable("selvitec.cinematic.jukebox.take").withStyle(ChatFormatting.GRAY));
        }
        if (isRecord(carried)) {
            return List.of(carried.getHoverName(),
                    Component.translatable("selvitec.cinematic.jukebox.put").withStyle(ChatFormatting.GRAY));
        }
        return List.of(Component.translatable(carried.isEmpty()
                        ? "selvitec.cinematic.jukebox.empty" : "selvitec.cinematic.jukebox.not_record")
                .withStyle(carried.isEmpty() ? ChatFormatting.GRAY : ChatFormatting.RED));
    }

    /**
     * Formats, for example, "insert 0.50" halfway through an insert, or "none 0.00" when idle.
     */
    public String moveName() {
        return move.name().toLowerCase(Locale.ROOT)
                + String.format(" %.2f", move == Move.NONE ? 0.0 : progress());
    }

    @Override
    public void beforeFrame() {
        gridEditor.frame();
    }

    @Override
    public void onEnd() {
        // The editor is cancelled before the base class handles the end.
        gridEditor.cancel();
        super.onEnd();
    }

    @Override
    public boolean showsInventory() {
        return !gridEditor.visible();
    }

    @Override
    public void renderScreen(GuiGraphicsExtractor g, Font font, float pulse) {
        gridEditor.render(g, font, pulse);
    }

    @Override
    public List<Vec3> workSamples() {
        // The parent's samples are passed through the layout helper together with this station.
        return RemainingLayouts.samples(this, super.workSamples());
    }
}
