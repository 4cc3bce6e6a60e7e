package com.selvitec.arcana.render.overlay;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.platform.event.ViewportEvent;
import com.selvitec.arcana.render.gui.FogProjectorScreen;
import com.selvitec.arcana.tile.FogProjectorTileEntity;
import com.selvitec.arcana.util.FogProjectorValues;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * Camera fog from fog projectors. A projector with its camera fog switched on, and no redstone
 * signal, tints and thickens the fog for a camera inside its radius; the effect fades out
 * towards the rim.
 */
public class RenderFogProjectors {

    /**
     * Pulls a fog plane closer as the strength (0..1) rises: 0 leaves it, 1 brings it to a
     * twentieth. Example: a far plane of 192 at strength 0.5 becomes 100.8.
     */
    public static double fogScaleFormula(float plane, double strength) {
        return plane * (1.0 - 0.95 * Mth.clamp(strength, 0.0, 1.0));
    }

    /**
     * Blends the fog colour towards the projector's colour, by the same weighting the murky lake
     * uses: the projector colour weighs up to 2 at its centre, the current colour 1.
     */
    public static boolean fogProjectorColor(ViewportEvent.ComputeFogColor event) {
        Found found = nearest();
        if (found == null) {
            return false;
        }
        FogProjectorValues pv = found.projector.pv;
        double weight = 2.0 * found.closeness * strength(pv);
        float r = (float) ((pv.camera_fog_color_r * weight + event.getRed() * 255.0f) / (weight + 1) / 255.0f);
        float g = (float) ((pv.camera_fog_color_g * weight + event.getGreen() * 255.0f) / (weight + 1) / 255.0f);
        float b = (float) ((pv.camera_fog_color_b * weight + event.getBlue() * 255.0f) / (weight + 1) / 255.0f);
        event.setRed(r);
        event.setGreen(g);
        event.setBlue(b);
        return true;
    }

    /**
     * Brings both fog planes in by the projector's strength, weakened towards the rim. Like the
     * murky lake it only ever pulls the fog closer, and a zero start stays zero.
     */
    public static boolean fogProjectorRenderFog(ViewportEvent.RenderFog event) {
        Found found = nearest();
        if (found == null) {
            return false;
        }
        double f1 = strength(found.projector.pv) * found.closeness;
        float near = event.getNearPlaneDistance();
        float far = event.getFarPlaneDistance();
        double fogStart = Mth.clamp(fogScaleFormula(near, f1), 1.0D, near);
        double fogEnd = Mth.clamp(fogScaleFormula(far, f1), 4.0D, far);
        if (near == 0.0F) {
            fogStart = 0.0D;
        }
        event.setNearPlaneDistance((float) fogStart);
        event.setFarPlaneDistance((float) fogEnd);
        return true;
    }

    /**
     * The projector's strength as a fraction of the screen's maximum.
     */
    private static double strength(FogProjectorValues pv) {
        return Math.min(pv.camera_fog_strength, FogProjectorScreen.camera_fog_strength_max) / (double) FogProjectorScreen.camera_fog_strength_max;
    }

    /**
     * The projector that reaches the camera most strongly, with how far inside its radius the
     * camera is (1 at the projector, 0 at the rim). Only loaded chunks within the largest allowed
     * radius are searched.
     */
    private static Found nearest() {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null || mc.gameRenderer == null) {
            return null;
        }
        Vec3 camera = mc.gameRenderer.mainCamera().position();
        int reach = (int) Math.ceil(MTConfig.FOG_PROJECTOR_MAX_RADIUS);
        int minX = SectionPos.blockToSectionCoord(camera.x - reach), maxX = SectionPos.blockToSectionCoord(camera.x + reach);
        int minZ = SectionPos.blockToSectionCoord(camera.z - reach), maxZ = SectionPos.blockToSectionCoord(camera.z + reach);
        Found best = null;
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                LevelChunk chunk = level.getChunk(cx, cz);
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof FogProjectorTileEntity projector) || projector.pv == null || !projector.pv.camera_fog_toggle) {
                        continue;
                    }
                    BlockPos pos = projector.getBlockPos();
                    // A redstone signal pauses the projector, as it does for its particles.
                    if (level.hasNeighborSignal(pos)) {
                        continue;
                    }
                    double radius = projector.pv.camera_fog_radius;
                    double distance = camera.distanceTo(Vec3.atCenterOf(pos));
                    if (radius <= 0 || distance > radius) {
                        continue;
                    }
                    double closeness = 1.0 - distance / radius;
                    if (best == null || closeness * strength(projector.pv) > best.closeness * strength(best.projector.pv)) {
                        best = new Found(projector, closeness);
                    }
                }
            }
        }
        return best;
    }

    private record Found(FogProjectorTileEntity projector, double closeness) {
    }
}
