package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The spatial layouts of the stations added last (enchanting, anvil, grindstone, stonecutter,
 * campfire, lectern, beacon, jukebox): their frames, points and the items shown at each slot.
 */
final class RemainingLayouts {
    private RemainingLayouts() {}

    static boolean supports(StationKind kind) {
        return switch (kind) {
            case ENCHANTING, ANVIL, GRINDSTONE, STONECUTTER, CAMPFIRE, LECTERN, BEACON, JUKEBOX -> true;
            default -> false;
        };
    }

    /** Slots drawn facing the camera rather than lying in the frame: the beacon's powers, the floating enchanting item. */
    static boolean billboard(StationKind kind, int slot) {
        return kind == StationKind.BEACON && slot > 0 || kind == StationKind.ENCHANTING && slot == 0;
    }

    /** The frame of a block facing {@code facing}, as the world draws it for everyone. */
    static SpatialAppearance.Frame frame(StationKind kind, BlockPos pos, Direction facing) {
        return kind == StationKind.CAMPFIRE || kind == StationKind.LECTERN
                ? SpatialAppearance.Frame.at(kind, Vec3.atBottomCenterOf(pos), facing, Direction.UP, pos)
                : SpatialAppearance.Frame.of(kind, pos, facing, Direction.UP);
    }

    /** The frame around a point the station already knows, such as the top of a grindstone's wheel. */
    static SpatialAppearance.Frame frameAt(StationKind kind, Vec3 origin, Direction side) {
        return SpatialAppearance.Frame.at(kind, origin, side, Direction.UP, BlockPos.containing(origin));
    }

    static Vec3 point(StationKind kind, Vec3 origin, Direction side, int slot) {
        return SpatialLayouts.current(kind).point(frameAt(kind, origin, side), slot);
    }

    static float scale(StationKind kind, int slot) {
        return SpatialLayouts.current(kind).scale(slot);
    }

    static float rotation(StationKind kind, int slot) {
        return (float) SpatialLayouts.current(kind).rotation(slot);
    }

    /** What the station shows at a slot: the menu's slot, the fire's food, the jukebox's disc. */
    static ItemStack item(ClientStation station, int slot) {
        var level = Minecraft.getInstance().level;
        if (station instanceof MenuStation<?> menu) return menu.slot(slot);
        if (level != null && level.getBlockEntity(station.pos) instanceof CampfireBlockEntity fire && slot < fire.getItems().size())
            return fire.getItems().get(slot);
        if (level != null && slot == 0 && level.getBlockEntity(station.pos) instanceof JukeboxBlockEntity jukebox)
            return jukebox.getTheItem();
        return ItemStack.EMPTY;
    }

    /** The station's view samples, with each edited slot added. */
    static List<Vec3> samples(SpatialTarget target, List<Vec3> samples) {
        return target.layoutSamples(samples);
    }

    /** A faint stand-in item at a slot while it is being placed in the editor. */
    static void ghost(SpatialTarget target, PoseStack pose, MultiBufferSource buffers, Vec3 camera, int slot, int light) {
        ItemStack shown = target.layoutItem(slot);
        if (shown.isEmpty()) shown = new ItemStack(switch (target.layoutStation().kind()) {
            case ENCHANTING -> slot == 0 ? Items.BOOK : Items.LAPIS_LAZULI;
            case CAMPFIRE -> Items.BEEF;
            case LECTERN -> Items.WRITTEN_BOOK;
            case BEACON -> Items.IRON_INGOT;
            case JUKEBOX -> Items.MUSIC_DISC_CAT;
            default -> Items.IRON_SWORD;
        });
        float yaw = ItemPlacer.awayYaw(target.layoutStation().sideDirection()) + rotation(target.layoutStation().kind(), slot);
        ItemPlacer.drawOriented(pose, ItemPlacer.opacity(buffers, 0.45f), camera, shown, target.layoutPoint(slot),
                ItemPlacer.lying(yaw, 0), 0.3f * target.geometry().scale(slot), light);
    }
}
