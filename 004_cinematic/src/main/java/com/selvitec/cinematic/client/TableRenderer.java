package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the items lying on every known crafting table, each turned to the side it was put down
 * from; at the table being worked, the hovered cell's highlight, the fading of items in the way,
 * and the grid drawing together into the result as it is crafted.
 */
public final class TableRenderer {
    private static final double MAX_DISTANCE_SQR = 48 * 48;

    private TableRenderer() {}

    public static void renderAll(PoseStack pose, MultiBufferSource buffers, Vec3 cam, Frustum frustum, ClientLevel level) {
        TableStation mine = Scene.station(TableStation.class);
        TableLayout layout = TableLayouts.current();
        for (Map.Entry<BlockPos, ClientTables.Entry> e : ClientTables.TABLES.entrySet()) {
            BlockPos pos = e.getKey();
            if (pos.distToCenterSqr(cam) > MAX_DISTANCE_SQR || !frustum.isVisible(new AABB(pos).inflate(0.5))) continue;
            ClientTables.Entry entry = e.getValue();
            int light = LightCoordsUtil.getLightCoords(level, pos.above());
            boolean own = mine != null && mine.pos.equals(pos);
            if (own) mine.updateOcclusion(cam);
            double craft = own ? mine.craftProgress() : -1;
            ItemStack[] items = craft >= 0 && mine.craftItems != null ? mine.craftItems : entry.items;
            byte[] facing = craft >= 0 && mine.craftFacing != null ? mine.craftFacing : entry.facing;
            // While crafting, every item slides to the centre and shrinks away into the result.
            double gather = craft >= 0 ? Anim.inOutCubic(Anim.window(craft, 0.05, 0.45)) : 0;
            Vec3 middle = layout.center(pos);
            for (int cell = 0; cell < 9; cell++) {
                ItemStack stack = items[cell];
                if (stack.isEmpty()) continue;
                Vec3 at = Anim.lerp(layout.cell(pos, cell), middle, gather);
                float opacity = own ? mine.itemOpacity(cell) : 1f;
                layout.renderItem(pose, buffers, cam, stack, at, Direction.from2DDataValue(facing[cell]), pos.asLong() * 31 + cell,
                        (float) (1 - gather), 6f, light, opacity, false);
            }
            if (own && Scene.phase == Scene.Phase.ACTIVE) mine.drawHighlight(pose, buffers, cam);
        }
    }
}
