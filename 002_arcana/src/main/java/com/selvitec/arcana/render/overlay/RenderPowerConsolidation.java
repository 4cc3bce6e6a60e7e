/*
 * Tints and thickens fog near murky water, using lake-block sets stored in chunk data.
 * distanceToMurkyWater finds the nearest live murky water block within a configured radius, or
 * returns -1. The fog-colour and fog-distance handlers scale their effect by that distance, while
 * the block-overlay and fog-density handlers only check whether the camera is in murky water. The
 * boolean handlers report whether they matched or changed the event.
 */
package com.selvitec.arcana.render.overlay;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.chunks.IChunkArcana;
import com.selvitec.arcana.fluids.MurkyFluid;
import com.selvitec.arcana.platform.event.RenderBlockScreenEffectEvent;
import com.selvitec.arcana.platform.event.ViewportEvent;
import com.selvitec.arcana.render.gui.FogProjectorScreen;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import io.netty.util.internal.ConcurrentSet;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;

public class RenderPowerConsolidation {
    /**
     * Scans every chunk that overlaps a cube of half-side r around the entity; with r 16 and block
     * x 5, the cube spans x -11..21, which is chunks -1..1.
     */
    public static float distanceToMurkyWater(Entity entity){
        int r=(int)MTConfig.POWER_CONSOLIDATION_FOG_RADIUS;
        BlockPos minPos=entity.blockPosition().offset(-r,-r,-r);
        BlockPos maxPos=entity.blockPosition().offset(r,r,r);
        ChunkPos minCPos=ChunkPos.containing(minPos);
        ChunkPos maxCPos=ChunkPos.containing(maxPos);
        float ret=-1.0f;
        try {
            for (int x = minCPos.x(); x < maxCPos.x() + 1; ++x) {
                for (int z = minCPos.z(); z < maxCPos.z() + 1; ++z) {
                    LevelChunk c = entity.level().getChunk(x, z);
                    IChunkArcana cdata = Utils.getChunkArcana(c);
                    ConcurrentSet<BlockPos> blocks = cdata.getLakeBlocks();
                    if (blocks != null && blocks.size() > 0) {
                        for (BlockPos p : blocks) {
                            Block b = entity.level().getBlockState(p).getBlock();
                            // A lake block counts only if it is still murky water and lies
                            // strictly within r of the entity on each axis. Listed positions that
                            // have since changed are skipped.
                            if (b == ModBlocks.murkyWaterBlock.get() && Math.abs(p.getX() - entity.blockPosition().getX()) < r && Math.abs(p.getZ() - entity.blockPosition().getZ()) < r && Math.abs(p.getY() - entity.blockPosition().getY()) < r) {
                                // Straight-line distance to the block centre, so a block near a
                                // corner of the cube can be farther than r; callers compare the
                                // result with the radius again.
                                float d = (float) entity.position().distanceTo(EffectUtil.fromBlockPos(p).add(0.5,0.5,0.5));
                                // -1 marks "none found yet", so the first match is taken as it is
                                // and later ones keep the minimum. If nothing matches, -1 is
                                // returned.
                                if (ret == -1.0f) ret = d;
                                if (ret > d) ret = d;
                            }
                        }
                    }
                }
            }
        }catch(Exception e){return -1.0f;}
        return ret;
    }
    public static boolean powerConsolidationFogColor(ViewportEvent.ComputeFogColor event){
        boolean ret=false;
        double d=distanceToMurkyWater(Minecraft.getInstance().getCameraEntity());
        // Inside murky water the colour is replaced outright: green is 0x28/255 and red and blue
        // are 0.
        if(Utils.isInMurkyWater(Minecraft.getInstance().getCameraEntity())){
            event.setRed(0);
            event.setGreen(0x28/255.0f);
            event.setBlue(0);
            ret=true;
        }else if(d<=MTConfig.POWER_CONSOLIDATION_FOG_RADIUS && d>=0.0) {
            float c=180f;
                    float td = 0;
                    float tr = 0;
                    float tg = 0;
                    float tb = 0;
                        // Weight goes from 2 at the water down to 0 at the radius edge; with
                        // radius 16 and d 8 it is 1.0.
                        double colorstrength = (MTConfig.POWER_CONSOLIDATION_FOG_RADIUS - d) / (MTConfig.POWER_CONSOLIDATION_FOG_RADIUS);
                        colorstrength *= 2.0;
                        td += colorstrength;
                        tr += c * colorstrength;
                        tg += c * colorstrength;
                        tb += c * colorstrength;
                    // The existing fog colour has weight 1, so each channel becomes (180*w +
                    // old*255) / (w + 1) / 255. With w = 1 and old 0, that gives 90/255.
                    td += 1;
                    tr += event.getRed() * 255.0f;
                    tg += event.getGreen() * 255.0f;
                    tb += event.getBlue() * 255.0f;
                    float r=tr / td / 255.0f;
                    float g=tg / td / 255.0f;
                    float b=tb / td / 255.0f;
                    event.setRed(r);
                    event.setGreen(g);
                    event.setBlue(b);
                    ret=true;
        }
        return ret;
    }
    /**
     * The getCameraEntity null check here keeps isInMurkyWater from being called with null.
     */
    public static boolean powerConsolidationBlockOverlay(RenderBlockScreenEffectEvent event){
        return Minecraft.getInstance().getCameraEntity() != null && Utils.isInMurkyWater(Minecraft.getInstance().getCameraEntity());
    }
    public static boolean powerConsolidationRenderFog(ViewportEvent.RenderFog event){
        return doFog(event.getNearPlaneDistance(),event.getFarPlaneDistance(),event);
    }
    /**
     * Inside murky water, fog runs from -8 to 5 blocks and takes MurkyFluid.COLOR with full alpha.
     */
    public static void powerConsolidationFogDensity(ViewportEvent.RenderFog event){
        if(Utils.isInMurkyWater(Minecraft.getInstance().getCameraEntity())){
            event.setNearPlaneDistance(-8f);
            event.setFarPlaneDistance(5f);
            event.getFogData().color.set(MurkyFluid.COLOR.getRed() / 255.0f,MurkyFluid.COLOR.getGreen() / 255.0f,MurkyFluid.COLOR.getBlue() / 255.0f,1.0f);
        }
    }
    /**
     * Scales the event's fog planes by closeness to murky water and returns true only when it
     * changed them.
     */
    public static boolean doFog(float nearPlane, float farPlane, ViewportEvent.RenderFog event){
        double f=distanceToMurkyWater(Minecraft.getInstance().getCameraEntity());
        double top=MTConfig.POWER_CONSOLIDATION_FOG_RADIUS;
        f=Math.min(f,top);
        // A distance of -1 (no water) or exactly 0 leaves the fog unchanged.
        if(f>0.0) {
            // Strength falls linearly from 50 at the water to 0 at the radius; with radius 16 and
            // f 8 it is 25. It is capped at the projector maximum and normalised to 0..1.
            double strength = 50.0-(50.0/top)*f;
            double f1 = Math.min(strength, FogProjectorScreen.camera_fog_strength_max) / FogProjectorScreen.camera_fog_strength_max;
            float oldstart = nearPlane;
            double f2 = RenderFogProjectors.fogScaleFormula(farPlane, f1);
            double f3 = RenderFogProjectors.fogScaleFormula(oldstart, f1);
            // The new start is held between 1 and the old start, and the new end between 4 and the
            // old far plane. A start of 0 is kept at 0.
            double fogStart = Mth.clamp(f3, 1.0D, oldstart);
            double fogEnd = Mth.clamp(f2, 4.0D, farPlane);
            if (oldstart == 0.0F) {
                fogStart = 0.0D;
            }
            event.setNearPlaneDistance((float) fogStart);
            event.setFarPlaneDistance((float) fogEnd);
            return true;
        }
        return false;
    }
}
