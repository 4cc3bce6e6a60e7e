/*
 * Draws glowing ley-line strips on a horizontal plane around an entity that has the FAY_SIGHT_EYES
 * effect, in a dimension that Leylines accepts. leyRender scans a square of block columns at the
 * configured height and asks Leylines for each one's shape. It turns that shape into four
 * direction flags and hands them to doRender, which works out camera-relative offsets. runes then
 * emits one flat quad per flag, plus spinning rune rings where both diagonals meet. The static
 * indexcounter is shared by all three methods and is passed to every render type runes creates.
 */
package com.selvitec.arcana.render.overlay;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.effects.Leylines;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.util.EffectUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class RenderLeyLines {
    /**
     * Reset to 0 by leyRender before each scan and passed unchanged to every render type created
     * in runes.
     */
    public static int indexcounter=0;
    /**
     * Draws nothing unless all three checks pass: the entity's dimension is valid for ley lines,
     * the entity is a LivingEntity, and it has FAY_SIGHT_EYES.
     */
    public static void leyRender(Entity e, PoseStack matrix, float partialTicks) {
        if (Leylines.leyDimensionValid(EffectUtil.getDimension(e.level())) && e instanceof LivingEntity && EffectUtil.hasBuff((LivingEntity) e,ModEffects.FAY_SIGHT_EYES.getDelegate())) {
            int renderdist=MTConfig.LEY_RENDER_DISTANCE;
            int renderheight=MTConfig.LEY_RENDER_HEIGHT;
            BlockPos epos=e.blockPosition();
            int startx= epos.getX()-renderdist;
            int endx= epos.getX()+renderdist;
            int startz=epos.getZ()-renderdist;
            int endz=epos.getZ()+renderdist;
            indexcounter=0;
            // Upper bounds are exclusive, so the scan covers 2*renderdist columns per axis; with
            // renderdist 16 and entity x 100, i runs 84..115.
            for(int i=startx;i<endx;++i){
                for(int j=startz;j<endz;++j){
                    BlockPos bp= new BlockPos(i,renderheight,j);
                    Leylines.LeyLineShape shape=Leylines.leyOrientation(bp);
                    if(shape!= Leylines.LeyLineShape.NONE){
                        // STAR sets all four flags and CROSS sets both diagonals; HORIZ, VERT, NED
                        // and NWD each set one flag.
                        boolean h= shape== Leylines.LeyLineShape.HORIZ || shape== Leylines.LeyLineShape.STAR;
                        boolean v=shape== Leylines.LeyLineShape.VERT || shape== Leylines.LeyLineShape.STAR;
                        boolean ne= shape== Leylines.LeyLineShape.NED || shape== Leylines.LeyLineShape.CROSS || shape== Leylines.LeyLineShape.STAR;
                        boolean nw=shape== Leylines.LeyLineShape.NWD || shape== Leylines.LeyLineShape.CROSS || shape== Leylines.LeyLineShape.STAR;
                        doRender(matrix,i,MTConfig.LEY_RENDER_HEIGHT,j,partialTicks,h,v,ne,nw);
                    }
                }
            }
        }
    }

    /**
     * Uses the main camera position, not the entity, as the origin, so the vertices in runes come
     * out relative to the camera.
     */
    public static void doRender(PoseStack matrix, double x, double y, double z, float partialTicks,boolean rh,boolean rv,boolean rne, boolean rnw) {
        boolean runes=MTConfig.LEY_RUNES;
        Minecraft.getInstance().getCameraEntity();
        Camera renderInfo = Minecraft.getInstance().gameRenderer.mainCamera();
        Vec3 proj = renderInfo.position();
        double d0 = proj.x;
        double d1 = proj.y;
        double d2 = proj.z;
        float r=0.6588235294117647F;float g=1f;float b=0.21176470588235294F;
        float a=1f;
        float center=0.5F;
                    // Subtracting half a block makes x - d0 equal x - cameraX + 0.5, the block
                    // column's centre relative to the camera; with x 10 and camera x 10.3, that is
                    // 0.2.
                    d0 -= center;
                    d1 -= center;
                    d2 -= center;
                    // Any pose change runes leaves behind is discarded by the matching popPose.
                    matrix.pushPose();
                    runes(matrix,ArcanaRenderBuffers.bufferSource() ,x, y, z, d0, d1, d2,rh,rv,rne,rnw, r, g, b, a, partialTicks);
            matrix.popPose();
    }
    /**
     * Each enabled flag emits one four-vertex quad in the plane y - d1. Its own render type is
     * flushed with endBatch at once, so each strip is drawn before the next is started.
     */
    public static void runes(PoseStack matrix, MultiBufferSource.BufferSource buffer, double x, double y, double z, double d0, double d1, double d2,boolean rh,boolean rv,boolean rne,boolean rnw, float r, float g, float b, float a, float pt){
        Matrix4f m = matrix.last().pose();
        // Half-width of each strip, so every strip is 0.3 blocks wide.
        float f=0.15f;
        // The same fixed lightmap value goes on every vertex, so brightness does not follow world
        // light.
        int lx=240;int ly=240;
        float minu=0.0f;
        float maxu=0.3f;
        float minv=0.0f;
        float maxv=1f;
        // East-west strip: x spans one block from the column centre and z is offset ±f across it.
        if(rh) {
            RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createArcaneCircleRenderType(RenderUtils.runes,indexcounter,false));
            VertexConsumer bb = buffer.getBuffer(type);
            bb.addVertex(m, (float) x - (float) d0, (float) y - (float) d1, (float) z - (float) d2-f)
                    .setColor(r, g, b, a).setUv(minu, minv).setUv2(lx, ly);
            bb.addVertex(m, (float) x - (float) d0, (float) y - (float) d1, (float) z - (float) d2+f)
                    .setColor(r, g, b, a).setUv(minu, maxv).setUv2(lx, ly);
            bb.addVertex(m, (float) x + 1 - (float) d0, (float) y - (float) d1, (float) z - (float) d2+f)
                    .setColor(r, g, b, a).setUv(maxu, maxv).setUv2(lx, ly);
            bb.addVertex(m, (float) x + 1 - (float) d0, (float) y - (float) d1, (float) z - (float) d2-f)
                    .setColor(r, g, b, a).setUv(maxu, minv).setUv2(lx, ly);
            buffer.endBatch(type);
        }
        // North-south strip: the same shape with the axes swapped, spanning one block along z with
        // x offset ±f.
        if(rv) {
            RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createArcaneCircleRenderType(RenderUtils.runes,indexcounter,false));
            VertexConsumer bb = buffer.getBuffer(type);
            bb.addVertex(m, (float) x - (float) d0+f, (float) y - (float) d1, (float) z - (float) d2)
                    .setColor(r, g, b, a).setUv(minu, minv).setUv2(lx, ly);
            bb.addVertex(m, (float) x - (float) d0-f, (float) y - (float) d1, (float) z - (float) d2)
                    .setColor(r, g, b, a).setUv(minu, maxv).setUv2(lx, ly);
            bb.addVertex(m, (float) x - (float) d0-f, (float) y - (float) d1, (float) z + 1 - (float) d2)
                    .setColor(r, g, b, a).setUv(maxu, maxv).setUv2(lx, ly);
            bb.addVertex(m, (float) x - (float) d0+f, (float) y - (float) d1, (float) z + 1 - (float) d2)
                    .setColor(r, g, b, a).setUv(maxu, minv).setUv2(lx, ly);
            buffer.endBatch(type);
        }
        // Diagonal through the column centre, from world corner (x+1, z) to (x, z+1); the equal ±f
        // offset on x and z gives it its width across that diagonal.
        if(rne) {
            RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createArcaneCircleRenderType(RenderUtils.runes,indexcounter,false));
            VertexConsumer bb = buffer.getBuffer(type);
            bb.addVertex(m, (float) x + 1 - (float) d0-f-0.5f, (float) y - (float) d1, (float) z - (float) d2-f-0.5f)
                    .setColor(r, g, b, a).setUv(minu, minv).setUv2(lx, ly);
            bb.addVertex(m, (float) x + 1 - (float) d0+f-0.5f, (float) y - (float) d1, (float) z - (float) d2+f-0.5f)
                    .setColor(r, g, b, a).setUv(minu, maxv).setUv2(lx, ly);
            bb.addVertex(m, (float) x - (float) d0+f-0.5f, (float) y - (float) d1, (float) z - (float) d2+1+f-0.5f)
                    .setColor(r, g, b, a).setUv(maxu, maxv).setUv2(lx, ly);
            bb.addVertex(m, (float) x - (float) d0-f-0.5f, (float) y - (float) d1, (float) z - (float) d2+1-f-0.5f)
                    .setColor(r, g, b, a).setUv(maxu, minv).setUv2(lx, ly);
            buffer.endBatch(type);
        }
        // Diagonal that starts at the column centre and runs one block toward +x +z; here the
        // width comes from opposite ±f offsets on x and z.
        if(rnw) {
            RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createArcaneCircleRenderType(RenderUtils.runes,indexcounter,false));
            VertexConsumer bb = buffer.getBuffer(type);
            bb.addVertex(m, (float) x - (float) d0+f, (float) y - (float) d1, (float) z - (float) d2-f)
                    .setColor(r, g, b, a).setUv(minu, minv).setUv2(lx, ly);
            bb.addVertex(m, (float) x - (float) d0-f, (float) y - (float) d1, (float) z - (float) d2+f)
                    .setColor(r, g, b, a).setUv(minu, maxv).setUv2(lx, ly);
            bb.addVertex(m, (float) x + 1 - (float) d0-f, (float) y - (float) d1, (float) z - (float) d2+1+f)
                    .setColor(r, g, b, a).setUv(maxu, maxv).setUv2(lx, ly);
            bb.addVertex(m, (float) x + 1 - (float) d0+f, (float) y - (float) d1, (float) z - (float) d2+1-f)
                    .setColor(r, g, b, a).setUv(maxu, minv).setUv2(lx, ly);
            buffer.endBatch(type);
        }
        // Rings are drawn only where both diagonals meet (CROSS or STAR). The translation moves
        // the pose origin to the column centre so the rings are placed there.
        if(rnw&& rne){
            matrix.translate(x - d0, y - d1, z - d2);
            // Tick counter modulo 360, then minus 1 plus partialTicks to blend smoothly between
            // ticks; counter 725 with pt 0.4 gives 5 - 1 + 0.4 = 4.4.
            float rotation = ClientHandler.clientTickCounter % 360L;
            rotation = rotation - 1F + pt;
            RenderUtils.rotateQ(rotation,0,1,0,matrix);
            RenderType ringType = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createRunesPRenderType(RenderUtils.runes,indexcounter));
            RenderUtils.renderRing(matrix, buffer, -0.1,0,3,0.3f,64 ,lx, ly,r,g,b,a,ringType);
            // Together with the next rotation, this leaves the pose at -rotation, so the second
            // ring turns opposite to the first; the rotation after it puts the pose back to zero.
            RenderUtils.rotateQ(-rotation,0,1,0,matrix);
            buffer.endBatch(ringType);
            RenderUtils.rotateQ(-rotation,0,1,0,matrix);
            ringType = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createRunesPRenderType(RenderUtils.runes,indexcounter));
            RenderUtils.renderRing(matrix, buffer, -0.1,0,5,0.3f,64 ,lx, ly,r,g,b,a,ringType);
            RenderUtils.rotateQ(rotation,0,1,0,matrix);
            buffer.endBatch(ringType);
            // A STAR also gets a third ring, turned the same way as the first. The three rings
            // differ only in their fifth argument: 3, 5 or 7.
            if(rv&& rh) {
                RenderUtils.rotateQ(rotation, 0, 1, 0, matrix);
                ringType = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createRunesPRenderType(RenderUtils.runes,indexcounter));
                RenderUtils.renderRing(matrix, buffer, -0.1, 0, 7, 0.3f, 64, lx, ly, r, g, b, a, ringType);
                RenderUtils.rotateQ(-rotation, 0, 1, 0, matrix);
                buffer.endBatch(ringType);
            }
            // Undoes the earlier translation, so the rotations cancel out and the pose is back
            // where runes started.
            matrix.translate(-x + d0, -y + d1, -z + d2);
        }
    }
}
