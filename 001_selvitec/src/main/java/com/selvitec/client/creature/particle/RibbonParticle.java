package com.selvitec.client.creature.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selvitec.creature.particle.ObjectPool;
import com.selvitec.creature.particle.RibbonParticleData;
import com.selvitec.creature.particle.RibbonParticleHandle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A ribbon: a shaped particle that leaves a trail of its last positions and is drawn as a strip
 * through them, facing the camera, narrowing and fading toward its tail.
 */
public class RibbonParticle extends ShapedParticle implements RibbonParticleHandle {
    private static final ObjectPool<RibbonParticle> RIBBON_POOL = new ObjectPool<>();

    private double[] trail = new double[0];
    private double[] prevTrail = new double[0];
    private boolean[] set = new boolean[0];
    private boolean[] prevSet = new boolean[0];
    private float texPan;

    private RibbonParticle(ClientLevel level, RibbonParticleData data, double x, double y, double z,
                           double motionX, double motionY, double motionZ) {
        super(level, x, y, z, motionX, motionY, motionZ, data.getRotation(), data.getScale(), data.getRed(),
                data.getGreen(), data.getBlue(), data.getAlpha(), data.getAirDrag(), data.getDuration(), data.isEmissive(),
                false, data.getComponents());
        sizeTrail(data.getLength());
    }

    public static RibbonParticle create(RibbonParticleData data, ClientLevel level, double x, double y, double z,
                                        double motionX, double motionY, double motionZ, SpriteSet sprites) {
        RibbonParticle ribbon = RIBBON_POOL.poll();
        if (ribbon != null && ribbon.level == level) {
            ribbon.resetBase(x, y, z);
            ribbon.setUp(motionX, motionY, motionZ, data.getRotation(), data.getScale(), data.getRed(), data.getGreen(),
                    data.getBlue(), data.getAlpha(), data.getAirDrag(), data.getDuration(), data.isEmissive(), false,
                    data.getComponents());
            ribbon.sizeTrail(data.getLength());
        } else {
            ribbon = new RibbonParticle(level, data, x, y, z, motionX, motionY, motionZ);
            RIBBON_POOL.noteCreated();
        }
        ribbon.setSprite(sprites.get(ribbon.random));
        return ribbon;
    }

    public static void clearRibbonPool() {
        RIBBON_POOL.clear();
    }

    private void sizeTrail(int length) {
        int n = Math.max(2, length);
        trail = new double[3 * n];
        prevTrail = new double[3 * n];
        set = new boolean[n];
        prevSet = new boolean[n];
        texPan = 0;
    }

    @Override
    protected void returnToPool() {
        RIBBON_POOL.recycle(this);
    }

    @Override
    public void tick() {
        super.tick();
        shiftTrail();
        setTrail(0, x, y, z);
    }

    @Override
    public void draw(VertexConsumer vb, PoseStack.Pose pose, Camera camera, float partialTicks) {
        if (sprite == null) return;
        Vec3 cam = camera.position();
        Vector3f look = camera.rotation().transform(new Vector3f(0, 0, -1));
        int light = emissive ? FULL_BRIGHT : getLightCoords(partialTicks);
        float r = Mth.lerp(partialTicks, prevRed, red), g = Mth.lerp(partialTicks, prevGreen, green);
        float b = Mth.lerp(partialTicks, prevBlue, blue), a = Mth.lerp(partialTicks, prevAlpha, alpha);
        float width = Mth.lerp(partialTicks, prevQuadSize, quadSize);
        int n = set.length;
        for (int i = 0; i + 1 < n; i++) {
            if (!set[i] || !set[i + 1]) break;
            Vec3 p0 = slot(i, partialTicks).subtract(cam), p1 = slot(i + 1, partialTicks).subtract(cam);
            Vec3 along = p1.subtract(p0);
            Vec3 side = along.cross(new Vec3(look.x(), look.y(), look.z()));
            if (side.lengthSqr() < 1.0E-10) continue;
            float w0 = width * (1F - (float) i / n), w1 = width * (1F - (float) (i + 1) / n);
            Vec3 s0 = side.normalize().scale(w0), s1 = side.normalize().scale(w1);
            float u0 = Mth.lerp((float) i / n + texPan, getMinUPublic(), getMaxUPublic());
            float u1 = Mth.lerp((float) (i + 1) / n + texPan, getMinUPublic(), getMaxUPublic());
            float a0 = a * (1F - (float) i / n), a1 = a * (1F - (float) (i + 1) / n);
            CreatureParticleRenderer.vertex(vb, pose, (float) (p0.x - s0.x), (float) (p0.y - s0.y), (float) (p0.z - s0.z), u0, sprite.getV1(), r, g, b, a0, light);
            CreatureParticleRenderer.vertex(vb, pose, (float) (p0.x + s0.x), (float) (p0.y + s0.y), (float) (p0.z + s0.z), u0, sprite.getV0(), r, g, b, a0, light);
            CreatureParticleRenderer.vertex(vb, pose, (float) (p1.x + s1.x), (float) (p1.y + s1.y), (float) (p1.z + s1.z), u1, sprite.getV0(), r, g, b, a1, light);
            CreatureParticleRenderer.vertex(vb, pose, (float) (p1.x - s1.x), (float) (p1.y - s1.y), (float) (p1.z - s1.z), u1, sprite.getV1(), r, g, b, a1, light);
        }
    }

    private Vec3 slot(int i, float partialTicks) {
        double px = prevSet[i] ? prevTrail[3 * i] : trail[3 * i];
        double py = prevSet[i] ? prevTrail[3 * i + 1] : trail[3 * i + 1];
        double pz = prevSet[i] ? prevTrail[3 * i + 2] : trail[3 * i + 2];
        return new Vec3(Mth.lerp(partialTicks, px, trail[3 * i]), Mth.lerp(partialTicks, py, trail[3 * i + 1]),
                Mth.lerp(partialTicks, pz, trail[3 * i + 2]));
    }

    // RibbonParticleHandle ========

    @Override public int trailLength() { return set.length; }
    @Override public boolean trailSet(int i) { return set[i]; }
    @Override public double trailX(int i) { return trail[3 * i]; }
    @Override public double trailY(int i) { return trail[3 * i + 1]; }
    @Override public double trailZ(int i) { return trail[3 * i + 2]; }
    @Override public boolean prevTrailSet(int i) { return prevSet[i]; }
    @Override public double prevTrailX(int i) { return prevTrail[3 * i]; }
    @Override public double prevTrailY(int i) { return prevTrail[3 * i + 1]; }
    @Override public double prevTrailZ(int i) { return prevTrail[3 * i + 2]; }

    @Override
    public void setTrail(int i, double x, double y, double z) {
        trail[3 * i] = x;
        trail[3 * i + 1] = y;
        trail[3 * i + 2] = z;
        set[i] = true;
    }

    @Override
    public void setPrevTrail(int i, double x, double y, double z) {
        prevTrail[3 * i] = x;
        prevTrail[3 * i + 1] = y;
        prevTrail[3 * i + 2] = z;
        prevSet[i] = true;
    }

    /** Moves every slot one step down the tail; the head slot is then free for the new position. */
    @Override
    public void shiftTrail() {
        System.arraycopy(trail, 0, prevTrail, 0, trail.length);
        System.arraycopy(set, 0, prevSet, 0, set.length);
        System.arraycopy(trail, 0, trail, 3, trail.length - 3);
        System.arraycopy(set, 0, set, 1, set.length - 1);
        set[0] = false;
    }

    @Override
    public void setTexPanOffset(float offset) {
        texPan = offset;
    }

    @Override
    public float getMinUPublic() {
        return getU0();
    }

    @Override
    public float getMaxUPublic() {
        return getU1();
    }
}
