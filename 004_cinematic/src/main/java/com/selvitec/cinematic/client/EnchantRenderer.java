/*
 * Draws, each frame, the enchanting tables other players are working, from the state in
 * ClientEnchants.TABLES. A table is skipped if it is the one the player's own scene draws, if its
 * block is no longer an enchanting table, if it is beyond 48 blocks, or if it is out of view. For
 * each remaining table it draws the floating item, the lapis laid flat and a fading flash after an
 * enchantment.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Draws what lies on every enchanting table someone works: the floating item, the lapis and the flash. */
public final class EnchantRenderer {
    /**
     * Squared, so it can be compared with distToCenterSqr without a square root.
     */
    private static final double MAX_DISTANCE_SQR = 48 * 48;

    private EnchantRenderer() {}

    public static void renderAll(PoseStack pose, MultiBufferSource buffers, Camera camera, Frustum frustum, ClientLevel level) {
        Vec3 cam = camera.position();
        EnchantStation mine = Scene.station(EnchantStation.class);
        double clock = Scene.clock();
        for (Map.Entry<BlockPos, ClientEnchants.Entry> e : ClientEnchants.TABLES.entrySet()) {
            BlockPos pos = e.getKey();
            ClientEnchants.Entry entry = e.getValue();
            // The own table is drawn by its scene; a table that is gone shows nothing.
            if (mine != null && mine.pos.equals(pos) || !StationKind.ENCHANTING.matches(level.getBlockState(pos))) continue;
            // The box is grown by one block, so the item floating above the table still counts as
            // visible.
            if (pos.distToCenterSqr(cam) > MAX_DISTANCE_SQR || !frustum.isVisible(new AABB(pos).inflate(1))) continue;
            Vec3 at = EnchantStation.itemPosition(pos, entry.side, clock);
            if (!entry.item.isEmpty()) {
                // Spins at 40 degrees per clock unit, the same slow rate the own station uses when
                // idle.
                EnchantStation.drawFloating(pose, buffers, cam, entry.item, at, (float) (clock * 40 % 360),
                        0.26f * RemainingLayouts.scale(StationKind.ENCHANTING, 0));
            }
            if (entry.lapis > 0) {
                // The lapis goes at layout point 1 on the table's top face, and the stack's count
                // comes from entry.lapis.
                Vec3 lapis = RemainingLayouts.point(StationKind.ENCHANTING, Vec3.atCenterOf(pos).add(0, 0.5, 0), entry.side, 1);
                SmithingStation.drawLaid(pose, buffers, cam, new ItemStack(Items.LAPIS_LAZULI, entry.lapis), lapis, entry.side, 2,
                        RemainingLayouts.scale(StationKind.ENCHANTING, 1), LightCoordsUtil.getLightCoords(level, pos.above()),
                        RemainingLayouts.rotation(StationKind.ENCHANTING, 1));
            }
            // The flash fades over a second and a half after the enchantment.
            double since = clock - entry.flashAt;
            if (since >= 0 && since < 1.5) {
                // Brightness falls smoothly from 0.8 to 0 over 1.5. The elapsed time doubles as
                // the billboard's angle, so the flash turns as it fades.
                float g = (float) (1 - Anim.smoother(since / 1.5)) * 0.8f;
                EnchantFx.billboard(pose, buffers, camera, at, 0.45, since, EnchantFx.GLOW, g * 0.7f, g * 0.5f, g);
            }
        }
    }
}
