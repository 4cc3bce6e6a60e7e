package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One block being worked in a scene, seen from the side the player stands at. The base gives a
 * plain block worked on its top from the front; each station overrides where the camera leans,
 * where the hands go and what the cursor does.
 */
public abstract class ClientStation {
    public final BlockPos pos;
    /** The side of the block the player stands at. */
    public final Direction side;
    /** Where the working hand reaches, set by {@link #updateCursor}; null when nothing is aimed at. */
    @Nullable public Vec3 aim;
    /** Degrees the player stands swung off {@link #side}, set when the scene is planned beside the block. */
    public double swing;

    protected ClientStation(BlockPos pos, Direction side) {
        this.pos = pos;
        this.side = side;
    }

    // ---- choosing a side ----

    /** The sides the block can be worked from, nearest the player first. */
    public static List<Direction> sidesByNearness(Level level, BlockPos pos, LocalPlayer player, StationKind kind) {
        List<Direction> sides = new ArrayList<>(kind.sides(level.getBlockState(pos)));
        Vec3 offset = player.position().subtract(Vec3.atCenterOf(pos));
        // The side whose outward direction points most toward the player comes first.
        sides.sort(Comparator.comparingDouble(d -> -(d.getStepX() * offset.x + d.getStepZ() * offset.z)));
        return sides;
    }

    /** The nearest side with room to stand in front of it, or the nearest side when none has. */
    public static Direction freeSide(Level level, BlockPos pos, LocalPlayer player, StationKind kind) {
        List<Direction> sides = sidesByNearness(level, pos, player, kind);
        for (Direction side : sides) {
            if (StationKind.roomAt(level, pos.relative(side))) return side;
        }
        return sides.isEmpty() ? Direction.NORTH : sides.get(0);
    }

    /** A horizontal vector turned by {@code degrees} the way yaw turns. */
    public static Vec3 turned(Vec3 v, double degrees) {
        double a = Math.toRadians(degrees), cos = Math.cos(a), sin = Math.sin(a);
        return new Vec3(v.x * cos - v.z * sin, v.y, v.x * sin + v.z * cos);
    }

    // ---- geometry ----

    public abstract StationKind kind();

    public Direction sideDirection() {
        return side;
    }

    /** Out of the worked side, toward the player. */
    public Vec3 side() {
        return Vec3.atLowerCornerOf(side.getUnitVec3i());
    }

    /** The player's right while facing the block. */
    public Vec3 right() {
        return Vec3.atLowerCornerOf(side.getOpposite().getClockWise().getUnitVec3i());
    }

    /** From the player into the block. */
    public Vec3 forward() {
        return side().scale(-1);
    }

    public Vec3 center() {
        return Vec3.atCenterOf(pos);
    }

    /** Where the light on the work is sampled: the open block in front of the worked side. */
    public BlockPos lightPos() {
        return pos.relative(side);
    }

    public Vec3 soundPoint() {
        return center();
    }

    public SoundEvent touchSound() {
        return SoundEvents.WOOD_STEP;
    }

    /** The camera while working: the lean, turned with the player when they stand swung off the side. */
    public CameraRig.Pose view() {
        CameraRig.Pose lean = lean();
        if (swing == 0) return lean;
        Vec3 pivot = workPoint();
        Vec3 arm = lean.pos().subtract(pivot);
        return new CameraRig.Pose(pivot.add(turned(arm, swing)), lean.yaw() + (float) swing, lean.pitch(), lean.roll());
    }

    /** The camera leaning over the top from the worked side, looking at its middle. */
    public CameraRig.Pose lean() {
        Vec3 look = new Vec3(center().x, pos.getY() + 1.0, center().z);
        Vec3 eye = look.add(side().scale(0.8)).add(0, 0.7, 0);
        Vec3 to = look.subtract(eye);
        float pitch = (float) -Math.toDegrees(Math.atan2(to.y, Math.hypot(to.x, to.z)));
        return new CameraRig.Pose(eye, side.getOpposite().toYRot(), pitch, 0f);
    }

    /** Whether the camera may leave the limits around the eye. */
    public boolean freeCamera() {
        return false;
    }

    /** How hard the station shakes the camera right now, 0 when calm. */
    public double cameraKick() {
        return 0;
    }

    public double leanFov() {
        return 62;
    }

    public float bodyPitch() {
        return 30f;
    }

    public boolean crouches() {
        return false;
    }

    /** Whether the player crouches for a camera this high above the feet; low cameras need it. */
    public boolean crouchesFor(double cameraHeight) {
        return crouches() || cameraHeight < 1.35;
    }

    /** Whether the block may also be worked standing beside the worked side. */
    public boolean worksAtAnAngle() {
        return false;
    }

    // ---- reach ----

    /** The walk to the usual place: in front of the worked side; none when already there. */
    public List<Vec3> approach(LocalPlayer player) {
        Vec3 work = workPoint();
        Vec3 stand = new Vec3(work.x + side.getStepX() * 0.9, player.getY(), work.z + side.getStepZ() * 0.9);
        return Math.hypot(stand.x - player.getX(), stand.z - player.getZ()) > 0.06 ? List.of(stand) : List.of();
    }

    /** The point the hands work at, that reach is judged against. */
    public Vec3 workPoint() {
        return workOnTop() ? new Vec3(center().x, pos.getY() + 1.0, center().z) : center();
    }

    public boolean workable(Vec3 feet) {
        return Reach.inReach(workPoint(), workOnTop(), feet);
    }

    /** Whether the work lies on a surface rather than on a face. */
    public boolean workOnTop() {
        return true;
    }

    /** The feet are out in front of the worked side rather than beside or behind the block. */
    public boolean inFront(Vec3 feet) {
        Vec3 work = workPoint();
        return new Vec3(feet.x - work.x, 0, feet.z - work.z).dot(side()) > 0.25;
    }

    /** Points the camera must see: the work point and either end of it across. */
    public List<Vec3> workSamples() {
        Vec3 work = workPoint();
        return List.of(work, work.add(right().scale(0.3)), work.add(right().scale(-0.3)));
    }

    /** The station lasts as long as its block does. */
    public boolean stillThere(Level level) {
        return kind().matches(level.getBlockState(pos));
    }

    // ---- hands ----

    /** Where a hand rests when idle: on the worked surface, near its front edge. */
    public Vec3 rest(boolean right) {
        return workPoint().add(side().scale(0.38)).add(right().scale(right ? 0.24 : -0.24)).add(0, 0.06, 0);
    }

    /** Both hand positions when the station moves them itself (right first), null otherwise. */
    public @Nullable Vec3[] handsOverride() {
        return null;
    }

    public double handsStiffness() {
        return 18;
    }

    /** How far a point lies to the player's right of the work. */
    public double lateral(Vec3 point) {
        return point.subtract(center()).dot(right());
    }

    /** The farthest a hand may be from its shoulder. */
    public double maxReach() {
        return 0.85;
    }

    /** The hand hovers just short of the aim, higher when carrying, and dips with a tap. */
    public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
        Vec3 reach = new Vec3(aim.x - shoulder.x, 0, aim.z - shoulder.z).normalize();
        return aim.add(0, 0.06 + (carrying ? 0.05 : 0) - 0.05 * tap, 0).subtract(reach.scale(0.07));
    }

    /** The held item sits a little past and below the hand. */
    public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
        Vec3 reach = new Vec3(hand.x - shoulder.x, 0, hand.z - shoulder.z).normalize();
        return hand.add(reach.scale(0.07)).add(0, -0.05, 0);
    }

    public float heldItemTilt() {
        return 12f;
    }

    // ---- lifecycle and input ----

    /** Whether an animation or an editor holds the station, so it cannot be left for a neighbour. */
    public boolean busy() {
        return false;
    }

    public void clearCursor() {
        aim = null;
    }

    /** The scene left the station: the outro began or the scene was dropped. */
    public void onEnd() {
    }

    /** Client tick while active. */
    public void tick() {
    }

    /** Every rendered frame of the scene, before anything reads the station. */
    public void beforeFrame() {
    }

    /** Every frame while active: what the cursor is over. */
    public void updateCursor(boolean overPanel) {
    }

    public void click(int button, boolean shift) {
    }

    public void drag(int button) {
    }

    public void release(int button) {
    }

    public void scroll(double delta) {
    }

    /** True when the station used the key. */
    public boolean keyPressed(int key) {
        return false;
    }

    // ---- screen ----

    /** Whether the inventory drawer shows. */
    public boolean showsInventory() {
        return true;
    }

    public void renderScreen(GuiGraphicsExtractor graphics, Font font, float alpha) {
    }

    public Component hint() {
        return Component.translatable("selvitec.cinematic.hint." + kind().name().toLowerCase(Locale.ROOT));
    }

    /** The tooltip at the cursor, null for none. */
    public @Nullable List<Component> tooltip(ItemStack carried) {
        return null;
    }

    // ---- rendering ----

    /** What the station draws into the world while active. */
    public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
    }

    /** The player's own body parts that the scene shows, in any phase. */
    public void renderBody(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
    }

    /** The screen flash's strength, 0 for none. */
    public double flash() {
        return 0;
    }

    /** The flash's RGB. */
    public int flashColor() {
        return 0xFFFFFF;
    }
}
