/*
 * Draws a hex bolt in the world through the static renderHexBolt method, while the registered
 * entity renderer only creates an empty render state and defers to the base submit. renderHexBolt
 * first places the bolt, pinning it in front of its caster until it is fired. It then draws a
 * spinning ring before firing or a stretch after it, two nested spheres, and per-swirl partial
 * spiral arcs driven by a 200-tick client clock. renderPartialArcSpiral emits the textured band
 * for each arc, and progressInRange decides which swirls show, including windows that wrap past 1.
 * Each render type is flushed with endBatch soon after its geometry is added.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.entity.arcane_circle.HexBoltEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The renderer carries no per-frame data, so all drawing lives in the static renderHexBolt, which
 * takes camera-relative coordinates and a pose stack from the caller.
 */
public class RenderHexBoltEntity extends EntityRenderer<HexBoltEntity, DummyEntityRenderState> {
    public RenderHexBoltEntity(EntityRendererProvider.Context renderManager) {
        super(renderManager);
    }
    @Override
    public DummyEntityRenderState createRenderState() {
        return new DummyEntityRenderState();
    }

    @Override
    public void submit(DummyEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    /**
     * x, y and z are the bolt's position relative to the camera; the method pushes and pops its
     * own pose, so the caller's matrix is unchanged on return.
     */
    public static void renderHexBolt(HexBoltEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks ) {
        //size and facing
        float maxsize = 0.1f;
        float yaw = entity.yRot;
        float pitch = entity.xRot;
        // Before firing, the bolt is drawn at its caster rather than at its own position: 1.1
        // blocks along the caster's interpolated look direction from the eyes, converted to
        // camera-relative coordinates, with the caster's interpolated yaw and pitch. If the caster
        // player cannot be found, the passed position and the entity's own rotation stay in use.
        if (!entity.getFired() && entity.getCasterUUID() != null){

            LivingEntity caster = entity.level().getPlayerByUUID(entity.getCasterUUID());
            if (caster != null) {
                Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
                Vec3 look = caster.getViewVector(partialTicks).normalize().scale(1.1f);
                Vec3 start = caster.getEyePosition(partialTicks).add(look);
                x  = start.x - camera.x;
                y  = start.y - camera.y;
                z  = start.z - camera.z;

                yaw = Utils.yawPartial(caster.yRotO, caster.getYRot(), partialTicks);
                pitch = caster.xRotO + (caster.getXRot() - caster.xRotO)*partialTicks;
            }


        }
        // Indexes 0-2 tint the ring, outer sphere and arcs, and indexes 4-6 tint the inner sphere,
        // so the array needs at least seven entries.
        float[] colors = entity.getColors();
        float r,g,b,a,r2,g2,b2;
        r=colors[0];
        g=colors[1];
        b=colors[2];
        a=colors[3];
        r2=colors[4];
        g2=colors[5];
        b2=colors[6];

        //make cpy
        matrix.pushPose();
        //apply matrix stuff
        matrix.translate(x,y,z);

        //rotate
        RenderUtils.rotateQ(-yaw, 0, 1, 0, matrix);
        RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);

        //variables
        float liferatio = maxsize*(entity.getLife())/entity.getGrowingLife();
        // liferatioinv stays at maxsize after the clamp and sizes the arc spirals, so the arcs
        // keep a fixed size while the spheres grow.
        float liferatioinv= maxsize;
        liferatio = Math.min(maxsize, liferatio);
        liferatioinv = Math.max(0, liferatioinv);



        //base sphere
        RenderType sphere1 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createSphereRenderType(RenderUtils.beam,0));
        RenderType sphere2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createSphereRenderType(RenderUtils.beam,1));

        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();

        // This uniform scale applies to everything drawn below, including the ring, the spheres
        // and the arcs.
        matrix.scale(1.6f,1.6f,1.6f);

        if (entity.getFired()){
            // Once fired, the bolt is stretched along its local z axis and thinned across it over
            // firedProgressLife ticks. Halfway, 0.5 gives a scale of 0.9, 0.9, 1.2, and from then
            // on it holds at 0.8, 0.8, 1.4.
            float firedProgress = (float)entity.ticksSinceFired/entity.firedProgressLife;
            firedProgress = Math.min(1f, firedProgress);
            matrix.scale(1-0.2f*firedProgress, 1-0.2f*firedProgress, 1+ 0.4f*firedProgress);

        }
        else{
            float ringrot;
            double xshake;
            double yshake;
            // While the bolt grows, the ring angle follows life, so the ring spins and its radius
            // (0.2 - 0.001*ringrot) shrinks. Once it is fully grown, both freeze at growingLife
            // and the ring jitters by up to 0.0015 in x and y each frame.
            if(entity.getLife() < entity.getGrowingLife()){
                ringrot = entity.getLife();
                xshake= 0;
                yshake= 0;
            } else {
                xshake = Math.random()*0.003f-0.0015f;
                yshake = Math.random()*0.003f-0.0015f;
                ringrot = entity.getGrowingLife();
            }


            //ring that spins smaller
            matrix.pushPose();
            matrix.translate(xshake, yshake, -0.15f);

            RenderType ring1 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType("hex_bolt_ring",RenderUtils.runes, 7));
            RenderUtils.rotateQ(90, 1, 0, 0, matrix);
            RenderUtils.rotateQ(ringrot, 0, 1, 0, matrix);
            RenderUtils.renderRing(matrix, buf, 0, 0f, 0.2f-0.001f*ringrot, 0.05f, 64, 240, 240, r, g, b, 1, ring1);

            buf.endBatch(ring1);

            matrix.popPose();
        }


        //actual sphere
        RenderUtils.renderSphere(matrix, buf, liferatio*0.9f, 32, 240, 240, r2, g2, b2, 1, sphere1);

        RenderUtils.renderSphere(matrix, buf, liferatio*1.1f, 32, 240, 240, r, g, b, 0.14f, sphere2);

        buf.endBatch(sphere1);
        buf.endBatch(sphere2);
        //swirl progress 0-1, repeating every 200 client ticks
        long time = ClientHandler.clientTickCounter;


        float repeat = 200f;
        // The shared client tick counter drives the swirl clock: tick 450 gives (450 % 200)/200 =
        // 0.25, so every bolt advances its arcs in step.
        float progress = (time%repeat)/repeat;

        // Swirl data is read only after the entity reports inited, and progressstarts,
        // progressends and angles each need at least swirls entries.
        if (entity.inited) {
            float[] progressStarts = entity.progressstarts;
            float[] progressEnds = entity.progressends;




            for (int j=0; j<entity.swirls; j++){
                if (!progressInRange(progress, progressStarts[j], progressEnds[j])){continue;}

                RenderType arc1 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType("hex_bolt_arc_inner",RenderUtils.beam,2));

                RenderType arc2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType("hex_bolt_arc_outer",RenderUtils.beam, 3));



                float thisProgress;
                // thisProgress rescales the clock to 0-1 within the window. For a wrapping window
                // with start 0.8 and end 0.2 the range is 0.4: a clock of 0.9 gives (0.9-0.8)/0.4
                // = 0.25, and 0.1 gives (0.1+1-0.8)/0.4 = 0.75.
                if (progressStarts[j] < progressEnds[j]) {
                    thisProgress = (progress-progressStarts[j])/(progressEnds[j]-progressStarts[j]);
                }else {
                    //range wraps around past 1
                    float range = progressEnds[j] + 1 - progressStarts[j];
                    if (progress < progressEnds[j]){
                        thisProgress = (progress+1-progressStarts[j])/range;
                    }else{
                        thisProgress = (progress-progressStarts[j])/range;
                    }
                }
                // Before firing, the visible part of the spiral runs from thisProgress to
                // thisProgress + 0.7; renderPartialArcSpiral clamps a front past 1 to its last
                // segment.
                float progressFront = thisProgress+0.7f;
                float progressBack = thisProgress;



                float angle = entity.angles[j];
                matrix.pushPose();
                //figure out angles

                if (!entity.getFired()) {
                    // The next swirl's angle, wrapping to index 0 after the last swirl, serves as
                    // this arc's pitch.
                    RenderUtils.rotateQ(entity.angles[j], 0, 1, 0, matrix);
                    RenderUtils.rotateQ(entity.angles[(j+1)%entity.swirls], 1, 0, 0, matrix);
                    renderPartialArcSpiral(matrix, buf, liferatioinv*0.2f, 90, liferatioinv*1.8f, liferatioinv*0.5f, 64, 240, 240, r, g, b, 0.7f, arc1, progressFront, progressBack, liferatio*0.9f);
                } else{
                // After firing, a slice 0.1 wide slides back from the outer end of the spiral as
                // thisProgress rises; for example 0.5 shows 0.625 to 0.725.
                progressFront = 1-thisProgress*0.55f;
                progressBack = 1-thisProgress*0.55f-0.1f;
                RenderUtils.rotateQ(-90, 0, 1, 0, matrix);
                    RenderUtils.rotateQ(entity.angles[j], 1, 0, 0, matrix);
                    renderPartialArcSpiral(matrix, buf, liferatioinv*0.2f, 90, liferatioinv*1.8f, liferatioinv*0.5f, 64, 240, 240, r, g, b, 0.5f, arc1, progressFront, progressBack, liferatio*0.9f);

                    // This x rotation adds to the one above, so the outer arc is tilted by both
                    // angles.
                    RenderUtils.rotateQ(entity.angles[(j+1)%entity.swirls], 1, 0, 0, matrix);
                    renderPartialArcSpiral(matrix, buf, liferatioinv*0.2f, 90, liferatioinv*1.8f, liferatioinv*0.5f, 64, 240, 240, r, g, b, 0.5f, arc2, progressFront, progressBack, liferatio*0.9f);

                }

                matrix.popPose();

                //add
                buf.endBatch(arc1);
                buf.endBatch(arc2);


            }

        }
        matrix.popPose();
    }

    /**
     * Open-interval test with wrap-around. When s < e, p must lie strictly between them (0.3 is
     * inside 0.2-0.5). Otherwise the window wraps past 1, so p > s or p < e passes (s 0.8 and e
     * 0.2 accept 0.9 and 0.1 but not 0.5). Endpoints never count, and s == e accepts every p
     * except s itself.
     */
    public static boolean progressInRange(float p, float s, float e){
        return s < e ? p > s && p < e : p > s || p < e;
    }

    //circle spiral
    public static RenderType renderPartialArcSpiral(PoseStack matrix, MultiBufferSource buffer, double cy, float flatness, float radius, float height, int num_segments, int lx, int ly, float r, float g, float b, float a, RenderType type, float pf, float pb, float innerradius){
        //innerrad at az - outerradius at base
        matrix.pushPose();
        Matrix4f positionMatrix = matrix.last().pose();
        VertexConsumer bb = buffer.getBuffer(type);
        double theta = 6.2831852 / num_segments;
        double q = height * Math.sin(EffectUtil.toRad(flatness));
        double h2 = height;
        double r2 = radius;
        double p = radius + height * Math.cos(EffectUtil.toRad(flatness));
        double offset = 0;
        double x = 0;
        double y = 0;
        double z = 0;
        double xb = 0;
        double yb = 0;
        double zb = 0;
        float squeeze = 3;
        float texx = 0;
            // With 64 segments, pb 0.3 and pf 1.7, the loop runs i = 19 to 64: the start floors to
            // 19, and the bound min(109.8, 65) stops at the last segment.
            for (int i = (int)(num_segments*pb); i < Math.min(num_segments * pf + 1.0f, num_segments+1); i++) {

                // Segment 0 uses the full radius and height, and segment num_segments uses
                // innerradius and zero height.
                r2 = innerradius + (radius-innerradius) * ((float)(num_segments-i)/num_segments);
                h2 = height * ((float)(num_segments-i)/num_segments);
                // p and q place the far edge. The band extends h2 at flatness degrees below
                // horizontal, so at 90 it hangs nearly straight down and p stays close to r2.
                p = r2 + h2 * Math.cos(EffectUtil.toRad(flatness));
                q = h2 * Math.sin(EffectUtil.toRad(flatness));
                // The midpoint of each band is cy - q/2 - (height - q)/2 = cy - height/2, so the
                // shrinking band stays centred at one height.
                offset = (height - q)/2;
                // U advances by squeeze/(num_segments+1) per segment, about 0.046 for 64 segments,
                // so the texture repeats about three times over a full spiral. When u reaches 1 it
                // restarts, and the previous edge pair is emitted again with u = 0 so the next
                // stretch starts from the texture's left edge.
                texx += squeeze * 1.0f / (num_segments+1);
                if (texx>=1){
                    texx = squeeze * 1.0f / (num_segments+1);
                    bb.addVertex(positionMatrix, (float) x, (float) (y), (float) z).setColor(r, g, b, a).setUv(0,0).setUv2(lx, ly);
                    bb.addVertex(positionMatrix, (float) xb, (float) (yb), (float) zb).setColor(r, g, b, a).setUv( 0,1).setUv2( lx,ly);
                }
                double t = i * theta;

                x = -r2 * Math.sin(t);
                y = cy - offset;
                z = r2 * Math.cos(t);
                xb = -p * Math.sin(t);
                yb = cy - q - offset;
                zb = p * Math.cos(t);
                bb.addVertex(positionMatrix, (float) x, (float) (y), (float) z).setColor(r, g, b, a).setUv(texx, 0).setUv2(lx, ly);
                bb.addVertex(positionMatrix, (float) xb, (float) (yb), (float) zb).setColor(r, g, b, a).setUv( texx, 1).setUv2( lx,ly);

        }
        matrix.popPose();
        return type;
    }
}
