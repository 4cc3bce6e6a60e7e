/*
 * Draws station scenes every frame. When the local player's own menu station is active in the
 * scene, it first advances its move and renders its full scene. Each tracked menu block then gets
 * onlooker effects and a drawing specific to its kind. Tracked blocks whose block no longer
 * matches their kind are pruned here. The player's own block is skipped because its scene already
 * covers it, and blocks out of range or outside the frustum are not drawn. Onlooker timing comes
 * from the scene clock compared with each entry's recorded effect and move times.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Renders the open menu station's {@link Scene} while it plays, and the onlooker display of every
 * other nearby, visible menu block. */
public final class MenuRenderer {
    private MenuRenderer () {}

    /**
     * Squared range of 48 blocks, compared with the squared distance to a block's centre.
     */
    private static final double MAX_DISTANCE_SQR = 48.0 * 48.0;

    public static void renderAll (PoseStack pose, MultiBufferSource buffers, Camera camera, Frustum frustum, ClientLevel level) {
        Vec3 cam = camera.position();
        MenuStation<?> mine = Scene.active() && Scene.station instanceof MenuStation<?> menu ? menu : null;
        if (mine != null) {
            // frame runs before renderScene, so a beat reached this frame fires before the scene
            // is drawn.
            mine.frame();
            mine.renderScene(pose, buffers, camera, LightCoordsUtil.getLightCoords(level, mine.lightPos()));
        }
        double clock = Scene.clock();
        double dt = Scene.frameDt;
        // An explicit iterator is used so entries can be removed while the map is walked.
        Iterator<Map.Entry<BlockPos, ClientMenus.Entry>> it = ClientMenus.BLOCKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, ClientMenus.Entry> e = it.next();
            BlockPos pos = e.getKey();
            ClientMenus.Entry entry = e.getValue();
            BlockState state = level.getBlockState(pos);
            // Drops entries that have no kind or whose block has changed to something their kind
            // does not match.
            if (entry.kind == null || !entry.kind.matches(state)) { it.remove(); continue; }
            if (mine != null && mine.pos.equals(pos)) continue; // the own station is drawn as the scene above
            if (pos.distToCenterSqr(cam) > MAX_DISTANCE_SQR) continue;
            double age = clock - entry.fxAt;
            double move = clock - entry.moveAt;
            // Effects run before the frustum test, so they keep going while an in-range block is
            // off screen.
            onlookerFx(pose, buffers, camera, pos, state, entry, age, move, dt);
            if (!frustum.isVisible(new AABB(pos).inflate(1.5))) continue;
            // A grindstone samples light at its own position, and every other kind samples the
            // block above.
            int light = LightCoordsUtil.getLightCoords(level, entry.kind == StationKind.GRINDSTONE ? pos : pos.above());
            switch (entry.kind) {
                case STONECUTTER -> {
                    // The onlooker animation plays for 1.5 seconds on a bag move and for
                    // CUT_LENGTH otherwise. After that the resting contents are drawn.
                    if (move < (entry.moveToBag ? 1.5 : StonecutterStation.CUT_LENGTH)) StonecutterStation.drawOnlooker(pose, buffers, camera, pos, entry, move, light);
                    else StonecutterStation.drawContents(pose, buffers, cam, pos, entry.side, entry.items, light);
                }
                case GRINDSTONE -> {
                    // The rim is drawn only while spin is above 0.01, whether or not the grind
                    // animation below is playing.
                    if (entry.spin > 0.01) GrindstoneStation.drawRim(pose, buffers, cam, GrindstoneStation.wheelCenter(pos, state), entry.side, entry.run, light);
                    if (move < GrindstoneStation.GRIND_LENGTH) GrindstoneStation.drawOnlooker(pose, buffers, camera, pos, state, entry, move, light);
                    else GrindstoneStation.drawContents(pose, buffers, cam, pos, state, entry.side, entry.items, light);
                }
                case BEACON -> BeaconStation.drawContents(pose, buffers, camera, pos, entry.side, entry.items);
                case SMITHING -> SmithingStation.drawContents(pose, buffers, cam, pos, entry.side, entry.items, light);
                case ANVIL -> {
                    if (move < AnvilStation.FORGE_LENGTH) AnvilStation.drawOnlooker(pose, buffers, camera, pos, entry, move, light);
                    else AnvilStation.drawContents(pose, buffers, cam, pos, entry.side, entry.items, light);
                }
                case LOOM -> LoomStation.drawContents(pose, buffers, cam, pos, entry.side, entry.items, light);
                case CARTOGRAPHY -> CartographyStation.drawContents(pose, buffers, cam, pos, entry.side, entry.items, light);
                case CRAFTER -> CrafterStation.drawContents(pose, buffers, cam, pos, state, entry.side, entry.items, light);
            }
        }
    }

    /** Runs the per-frame onlooker effects of the stations that have them. */
    private static void onlookerFx (PoseStack pose, MultiBufferSource buffers, Camera camera, BlockPos pos, BlockState state, ClientMenus.Entry entry, double age, double move, double dt) {
        // Only five kinds have per-frame effects, and the rest do nothing.
        switch (entry.kind) {
            case STONECUTTER -> StonecutterStation.onlookerFx(pos, entry, move, dt);
            case GRINDSTONE -> GrindstoneStation.onlookerFx(pos, state, entry, move, dt);
            case BEACON -> BeaconStation.onlookerFx(pose, buffers, camera, pos, age, dt);
            case SMITHING -> SmithingStation.onlookerFx(pos, entry.side, age, dt);
            case ANVIL -> AnvilStation.onlookerFx(pos, entry, move, dt);
            default -> {}
        }
    }
}
