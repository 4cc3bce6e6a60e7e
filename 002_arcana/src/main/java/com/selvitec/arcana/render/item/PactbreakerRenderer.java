/*
 * Draws the Pactbreaker item as its standalone model plus a colour-animated blade. extractArgument
 * records whether the stack holds a Pactbreaker, the level's game time and the model, and submit
 * uses that state to draw the model, build a 200-entry colour table and shift it by time.
 * renderBlade places four curved segments, each drawn by addArcStrip as a band between two arcs
 * with optional side walls. submit calls renderBlade twice: once with walls, and once raised and
 * without walls, so the two passes form a thin solid slab.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.item.pactbreaker.Pactbreaker;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.NewRenderUtils;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class PactbreakerRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
    public static final Identifier white = Identifier.fromNamespaceAndPath("selvitec","textures/block/white.png");

    public void getExtents(Consumer<Vector3fc> output) {
        
    }

    /**
     * render is false for any item that is not a Pactbreaker, which makes submit draw nothing.
     * time falls back to 0 when no client level exists, which leaves the colour shift at its first
     * phase.
     */
    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState magicalRS = new MagicalItemRenderState();
        magicalRS.render = stack.getItem() instanceof Pactbreaker;
        magicalRS.time = Minecraft.getInstance().level != null ? (int) Minecraft.getInstance().level.getGameTime():0;
        magicalRS.model = StandaloneModelKey.lookup(RenderBaseItem.pactbreaker.key);
        return magicalRS;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState renderState, PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil,
            int outlineColor) {
            // Returning before the first pushPose keeps the pose stack balanced, because each
            // later push has a matching pop.
            if (renderState == null || !renderState.render)return;
            poseStack.pushPose();
            RenderBaseItem.render(renderState.model,poseStack,submitNodeCollector,null,true);
            MultiBufferSource.BufferSource m = ArcanaRenderBuffers.bufferSource();
            float r = 0.5f;
            float g = 0.19f;
            float b = 0.47f;
            float a = 1;
            float r2 = 0.42f;
            float g2 = 0.7f;
            float b2 = 0.76f;
            float a2 = .4f;
            // l must cover the four strips, which read colour offsets 0, 50, 100 and 150 with 50
            // segments each, up to index 199. With step 67, key colours land only at entries 67
            // and 134, since the loop stops at 201.
            int l = 200;
            int step = 67;
            float[][] colors = new float[l][3];
            
            // fixed seed so the blade colours stay the same every frame
            Random rand = new Random(20);
            colors[0] = new float[]{r,g,b};
            boolean odd = true;
            float d = 0.04f;
            // key colours every step entries, alternating between the two palettes
            for (int f = step; f < l; f+=step){
                // Entry 67 takes the second palette and entry 134 the first. Each channel is
                // jittered by at most ±d/2 = ±0.02 and clamped to 0..1, so r2 = 0.42 lands in
                // 0.40..0.44.
                if (odd){
                    colors[f] = new float[]{
                    Mth.clamp(r2 + (rand.nextFloat()*d) - d/2, 0, 1),
                    Mth.clamp(g2 + (rand.nextFloat() * d) - d/2, 0, 1),
                    Mth.clamp(b2 + (rand.nextFloat() * d) - d/2, 0, 1)};
                }
                else {
                    colors[f] = new float[]{
                        Mth.clamp(r + (rand.nextFloat()*d) - d/2, 0, 1),
                        Mth.clamp(g + (rand.nextFloat() * d) - d/2, 0, 1),
                        Mth.clamp(b + (rand.nextFloat() * d) - d/2, 0, 1)};
                }
                odd = !odd;
            }
            // interpolate the entries between the key colours
            for (int f = 1;  f < l; f++){
                if (f % step == 0) continue;
                // start is the key entry at or below f and end is the next one: f = 100 gives
                // start 67 and end 134. For f above 134, end is 201 % 200 = 1, so the last stretch
                // runs toward the front of the table.
                int start = (f - (f % step)) % l;
                int end = (start + step) % l;
                colors[f][0] = Utils.avgStep(colors[start][0],colors[end][0],step,( f % step));
                colors[f][1] = Utils.avgStep(colors[start][1],colors[end][1],step,( f % step));
                colors[f][2] = Utils.avgStep(colors[start][2],colors[end][2],step,( f % step));
            }

            
            // shift the gradient along the blade over time
            colors = Utils.permute(colors, Math.floorMod(renderState.time,l));
            
            RenderUtils.rotateQ(-90,1,0,0,poseStack);
            RenderUtils.rotateQ(20,0,1,0,poseStack);
            
            float width = 0.009f;
            poseStack.translate(0.68,-0.5007-width,1.7);
            poseStack.scale(4,4,4);
            poseStack.pushPose();
            // In this first pass, extend = width, so each strip draws its face and also walls from
            // its base up to that height.
            renderBlade(poseStack,m,r,g,b,1,width,colors);
           
            poseStack.popPose();
            
            poseStack.pushPose();
            poseStack.translate(0,width,0);

            // This pass passes extend 0, which makes addArcStrip return after the face, so only
            // the raised top face is added.
            renderBlade(poseStack,m,r,g,b,1,0,colors);
            
            poseStack.popPose();

            poseStack.popPose();
    }
    
    /**
     * The outer push/pop returns the caller's pose unchanged. The inner pair limits the -6.5° Y
     * rotation to the first strip. The translations for strips two to four accumulate, so moving
     * one strip moves every strip after it.
     */
    public static void renderBlade(PoseStack poseStack, MultiBufferSource.BufferSource m,  float r, float g, float b,float a,float extend,float[][] colors){
       
        poseStack.pushPose();
        poseStack.pushPose();
        RenderUtils.rotateQ(-6.5f,0,1,0,poseStack);
        poseStack.scale(1,1,1);
        // tiny offset per segment to avoid z-fighting between overlapping arcs
        float q = extend > 0 ? 0.00001f : -0.00001f;

        addArcStrip(poseStack,m,0.024f,0.035f,130,-109,10,270,50,-0.0855f,0,-0.281f,-0.156f,0,-0.2325f,r,g,b,a,extend,colors,0,true);
        poseStack.popPose();
        

        poseStack.translate(-0.155f,- q/2,-0.291f);
        // Each later strip is lowered by a growing multiple of q while its wall height grows by q
        // per strip, so the wall tops stay within q/2 of extend. When extend is 0, q is negative,
        // so extend + q < 0 and every wall is skipped.
        addArcStrip(poseStack,m,0.075f,0.103f,74,66,-59,-82,50,0,0,0,0,0,0,r,g,b,a,extend+q,colors,50,false);
        
        poseStack.translate(0.14,-q,-0.15);
        addArcStrip(poseStack,m,0.272f,0.25f,24,20,10,0,50,0,0,0,0,0,0,r,g,b,a,extend+q*2,colors,100,true);
        poseStack.translate(0.166,-q*3/2,0.433);
        addArcStrip(poseStack,m,0.27f,0.247f,35,55,94,84,50,0,0,0,0,0,0,r,g,b,a,extend+q*3,colors,150,true);


        poseStack.popPose();
    }
    /**
     * Samples arc A, centred at (x, z) with radius radtop, and arc B, centred at (x2, z2) with
     * radius radbottom. Each arc is sampled triangles times from its start angle, in steps of its
     * span / triangles degrees, at point (cx − r·sin θ, cz + r·cos θ). With arctop 24 and 50
     * samples, the step is 0.48° and the last point lies 23.52° past the start. Point i takes
     * colour colorIndex + i, or colorIndex + (triangles − 1 − i) when backwards, so colors needs
     * at least colorIndex + triangles entries.
     */
    public static void addArcStrip(PoseStack poseStack,MultiBufferSource.BufferSource m , float radtop, float radbottom, float arctop, float arcbottom, float arcstarttop,float arcstartbottom,float triangles, float x,  float y, float z,float x2,float y2, float z2,float r, float g, float b , float a,double extendlength,float[][]colors,int colorIndex,boolean backwards){
        double ya = y;
        int k = 0;
        // The arrays hold each arc point as an interleaved x, z pair, which lets the wall pass
        // retrace the outline.
        double[] averts = new double[((int) triangles*2)];
        double[] bverts = new double[((int) triangles*2)];
        RenderType type = ArcaneCircleRenderType.createSphereRenderType2(white,0);
            PoseStack.Pose pose = poseStack.last();

        VertexConsumer buf = m.getBuffer(type);
        float thetaTop = EffectUtil.toRad(arctop/triangles);
        float thetaBottom = EffectUtil.toRad(arcbottom/triangles);
        float tt = EffectUtil.toRad(arcstarttop);
        float tb = EffectUtil.toRad(arcstartbottom);
        for (int i = 0; i < triangles; i++){
            
            float thetaTopTmp = tt + i*thetaTop;
            float thetaBottomTmp = tb + i*thetaBottom;
           
           double xa = x - radtop * Math.sin(thetaTopTmp);
           double za = z + radtop * Math.cos(thetaTopTmp);

		   double xb = x2 - radbottom * Math.sin(thetaBottomTmp);
           double zb = z2 + radbottom * Math.cos(thetaBottomTmp);
           int index = colorIndex + i;
            if (backwards)index = colorIndex +(((int) triangles-1) - i);
		   
            if (i == 0){
                // transparent leading vertices to start the strip
                NewRenderUtils.addVertex(pose,buf,0,0,0,0,(float)xa,(float) ya,(float)za,0,1,240,240);
                NewRenderUtils.addVertex(pose,buf,0,0,0,0,(float)xb,y2,(float)zb,0,1,240,240);
                
			}
                // Vertices alternate between an A point at height ya and a B point at height y2,
                // so consecutive pairs join the two arcs into a band.
                NewRenderUtils.addVertex(pose,buf,colors[index][0],colors[index][1],colors[index][2],a,(float) xa,(float) ya,(float)za,0,1,240,240);
				NewRenderUtils.addVertex(pose,buf,colors[index][0],colors[index][1],colors[index][2],a,(float) xb,y2,(float)zb,0,1,240,240);
		    averts[k] = xa;
            bverts[k++] = xb;
            averts[k] = za;
            bverts[k++] = zb;
        }
        RenderUtils.conditionalBatchEnder(type, m);
        //border
        if (extendlength <= 0) return;
        // The walls span ya to yb = extendlength. They run forward along arc A, back along arc B
        // and close at A's first point, forming one loop around the band's outline.
        buf = m.getBuffer(type);
        // Walls use 70% of the face colour, so red 0.5 becomes 0.35.
        float shadow = 0.7f;
        double yb = extendlength;
		for (int i = 0; i < averts.length; i++){
			// i advances twice per pass, reading x and then z, so i is odd when indexing and i / 2
			// is the point number. Point 0 (i == 1) gets only transparent lead-in vertices.
			double xa = averts[i++];
			double za = averts[i];
            int index = colorIndex + i/2;
            if (backwards)index = colorIndex +((averts.length-1-i)/2);
            if (i == 1){
                NewRenderUtils.addVertex(pose,buf,0,0,0,0,(float) xa,(float) ya,(float)za,0,1,240,240);
                NewRenderUtils.addVertex(pose,buf,0,0,0,0,(float) xa,(float) yb,(float)za,0,1,240,240);
            }else {
                NewRenderUtils.addVertex(pose,buf,colors[index][0]*shadow,colors[index][1]*shadow,colors[index][2]*shadow,a,(float) xa,(float) ya,(float)za,0,1,240,240);
		        NewRenderUtils.addVertex(pose,buf,colors[index][0]*shadow,colors[index][1]*shadow,colors[index][2]*shadow,a,(float) xa,(float) yb,(float)za,0,1,240,240);
            }
		}
        // Here i steps from a z back to its x, so i is even when indexing and i / 2 is again the
        // point number. When backwards, (length − 1 − i) / 2 maps point p to colorIndex +
        // triangles − 1 − p, matching the face colours.
        for (int i = bverts.length-1;i>0; i--){
            double za = bverts[i--];
			double xa = bverts[i];
            int index = colorIndex + i/2;
            if (backwards)index = colorIndex +((bverts.length-1-i)/2);
            NewRenderUtils.addVertex(pose,buf,colors[index][0]*shadow,colors[index][1]*shadow,colors[index][2]*shadow,a,(float) xa,(float) ya,(float)za,0,1,240,240);
		    NewRenderUtils.addVertex(pose,buf,colors[index][0]*shadow,colors[index][1]*shadow,colors[index][2]*shadow,a,(float) xa,(float) yb,(float)za,0,1,240,240);
        }
        // close the border back at the first vertex
        double xa = averts[0];
		double za = averts[1];
        int index = colorIndex;
        // (length − 1) / 2 equals triangles − 1, which is the reversed index of point 0.
        if (backwards)index = colorIndex +((bverts.length-1)/2);
        NewRenderUtils.addVertex(pose,buf,colors[index][0]*shadow,colors[index][1]*shadow,colors[index][2]*shadow,a,(float) xa,(float) ya,(float)za,0,1,240,240);
        NewRenderUtils.addVertex(pose,buf,colors[index][0]*shadow,colors[index][1]*shadow,colors[index][2]*shadow,a,(float) xa,(float) yb,(float)za,0,1,240,240);
        RenderUtils.conditionalBatchEnder(type, m);

    }
}
