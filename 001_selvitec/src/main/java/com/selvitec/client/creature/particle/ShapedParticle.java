package com.selvitec.client.creature.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selvitec.creature.particle.ObjectPool;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.ParticleRotation;
import com.selvitec.creature.particle.RibbonParticleHandle;
import com.selvitec.creature.particle.ShapedParticleData;
import com.selvitec.creature.particle.ShapedParticleHandle;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A textured quad particle shaped by its data: turned to the camera or fixed in space, coloured,
 * sized, slowed by drag and driven by its components. Instances are pooled and drawn by
 * {@link CreatureParticleRenderer}.
 */
public class ShapedParticle extends Particle implements CreatureParticleRenderer.Drawn,
        CreatureParticleRenderer.Recyclable, ShapedParticleHandle {
    private static final ObjectPool<ShapedParticle> POOL = new ObjectPool<>();
    private static final Quaternionf ROTATION = new Quaternionf();
    /** Full brightness, for particles that glow. */
    static final int FULL_BRIGHT = 0xF000F0;

    protected float red, green, blue, alpha;
    protected float prevRed, prevGreen, prevBlue, prevAlpha;
    protected float quadSize, prevQuadSize;
    protected TextureAtlasSprite sprite;
    private ParticleRotation rotation;
    private float airDrag;
    protected boolean emissive;
    private boolean doRender = true;
    private ParticleComponent[] components = new ParticleComponent[0];
    private double attractorX, attractorY, attractorZ;
    private float screenX, screenY;
    private RibbonParticleHandle ribbon;
    private boolean inPool;

    protected ShapedParticle(ClientLevel level, double x, double y, double z, double motionX, double motionY, double motionZ,
                             ParticleRotation rotation, double scale, double r, double g, double b, double a,
                             double drag, double duration, boolean emissive, boolean canCollide,
                             ParticleComponent[] components) {
        super(level, x, y, z);
        setUp(motionX, motionY, motionZ, rotation, scale, r, g, b, a, drag, duration, emissive, canCollide, components);
    }

    /** A shaped particle from {@code data}, reusing a pooled one of the same level when there is one. */
    public static ShapedParticle create(ShapedParticleData data, ClientLevel level, double x, double y, double z,
                                        double motionX, double motionY, double motionZ, SpriteSet sprites) {
        ShapedParticle particle = POOL.poll();
        if (particle != null && particle.level == level) {
            particle.resetBase(x, y, z);
            particle.setUp(motionX, motionY, motionZ, data.getRotation(), data.getScale(), data.getRed(), data.getGreen(),
                    data.getBlue(), data.getAlpha(), data.getAirDrag(), data.getDuration(), data.isEmissive(),
                    data.getCanCollide(), data.getComponents());
        } else {
            particle = new ShapedParticle(level, x, y, z, motionX, motionY, motionZ, data.getRotation(), data.getScale(),
                    data.getRed(), data.getGreen(), data.getBlue(), data.getAlpha(), data.getAirDrag(), data.getDuration(),
                    data.isEmissive(), data.getCanCollide(), data.getComponents());
            POOL.noteCreated();
        }
        particle.setSprite(sprites.get(particle.random));
        return particle;
    }

    public static void clearPool() {
        POOL.clear();
    }

    /** Resets the base particle state of a reused instance. */
    protected void resetBase(double x, double y, double z) {
        inPool = false;
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        age = 0;
        removed = false;
        onGround = false;
        ribbon = null;
        screenX = screenY = 0;
    }

    protected void setUp(double motionX, double motionY, double motionZ, ParticleRotation rotation, double scale,
                         double r, double g, double b, double a, double drag, double duration, boolean emissive,
                         boolean canCollide, ParticleComponent[] components) {
        xd = motionX;
        yd = motionY;
        zd = motionZ;
        this.rotation = copy(rotation);
        quadSize = prevQuadSize = (float) scale * 0.1F;
        red = prevRed = (float) r;
        green = prevGreen = (float) g;
        blue = prevBlue = (float) b;
        alpha = prevAlpha = (float) a;
        airDrag = (float) drag;
        lifetime = (int) duration;
        this.emissive = emissive;
        hasPhysics = canCollide;
        gravity = 0F;
        doRender = true;
        this.components = components == null ? new ParticleComponent[0] : components;
        for (ParticleComponent c : this.components) c.init(this);
    }

    /** Components change the rotation's fields, so each particle turns its own copy. */
    private static ParticleRotation copy(ParticleRotation rotation) {
        if (rotation instanceof ParticleRotation.EulerAngles e) return new ParticleRotation.EulerAngles(e.yaw, e.pitch, e.roll);
        if (rotation instanceof ParticleRotation.FaceCamera f) return new ParticleRotation.FaceCamera(f.faceCameraAngle);
        if (rotation instanceof ParticleRotation.OrientVector o) return new ParticleRotation.OrientVector(o.orientation);
        return new ParticleRotation.FaceCamera(0F);
    }

    public void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setColor(float r, float g, float b) {
        red = r;
        green = g;
        blue = b;
    }

    @Override
    public ParticleRenderType getGroup() {
        return ParticleRenderType.NO_RENDER;
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        prevRed = red;
        prevGreen = green;
        prevBlue = blue;
        prevAlpha = alpha;
        prevQuadSize = quadSize;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        for (ParticleComponent c : components) c.preUpdate(this);
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= airDrag;
        yd *= airDrag;
        zd *= airDrag;
        for (ParticleComponent c : components) c.postUpdate(this);
        if (ribbon != null) ribbon.setPos(x, y, z);
    }

    @Override
    public void draw(VertexConsumer vb, PoseStack.Pose pose, Camera camera, float partialTicks) {
        for (ParticleComponent c : components) c.preRender(this, partialTicks);
        if (!doRender || sprite == null) return;
        Quaternionf q = ROTATION;
        if (rotation instanceof ParticleRotation.FaceCamera f) {
            q.set(camera.rotation()).rotateZ(f.faceCameraAngle);
        } else if (rotation instanceof ParticleRotation.EulerAngles e) {
            q.rotationYXZ(e.yaw, e.pitch, e.roll);
        } else if (rotation instanceof ParticleRotation.OrientVector o) {
            Vec3 d = o.orientation;
            q.identity().rotateTo(0, 0, 1, (float) d.x, (float) d.y, (float) d.z);
        }
        Vec3 cam = camera.position();
        float cx = (float) (Mth.lerp(partialTicks, xo, x) - cam.x());
        float cy = (float) (Mth.lerp(partialTicks, yo, y) - cam.y());
        float cz = (float) (Mth.lerp(partialTicks, zo, z) - cam.z());
        if (screenX != 0 || screenY != 0) {
            // Moves across the view plane, for particles held at a place on the screen.
            Vector3f right = camera.rotation().transform(new Vector3f(1, 0, 0));
            Vector3f up = camera.rotation().transform(new Vector3f(0, 1, 0));
            cx += right.x() * screenX + up.x() * screenY;
            cy += right.y() * screenX + up.y() * screenY;
            cz += right.z() * screenX + up.z() * screenY;
        }
        int light = emissive ? FULL_BRIGHT : getLightCoords(partialTicks);
        CreatureParticleRenderer.quad(vb, pose, q, cx, cy, cz, Mth.lerp(partialTicks, prevQuadSize, quadSize),
                getU0(), getU1(), getV0(), getV1(),
                Mth.lerp(partialTicks, prevRed, red), Mth.lerp(partialTicks, prevGreen, green),
                Mth.lerp(partialTicks, prevBlue, blue), Mth.lerp(partialTicks, prevAlpha, alpha), light);
    }

    protected float getU0() { return sprite.getU0(); }
    protected float getU1() { return sprite.getU1(); }
    protected float getV0() { return sprite.getV0(); }
    protected float getV1() { return sprite.getV1(); }

    @Override
    public boolean shouldCull() {
        return screenX == 0 && screenY == 0;
    }

    @Override
    public ClientLevel drawnLevel() {
        return level;
    }

    @Override
    public ClientLevel poolLevel() {
        return level;
    }

    @Override
    public void recycle() {
        if (!inPool) {
            inPool = true;
            returnToPool();
        }
    }

    /** Parks this particle for the next spawn of its kind. */
    protected void returnToPool() {
        POOL.recycle(this);
    }

    // ShapedParticleHandle ========

    @Override public double getPosX() { return x; }
    @Override public double getPosY() { return y; }
    @Override public double getPosZ() { return z; }
    @Override public void setPosX(double x) { setPos(x, this.y, this.z); }
    @Override public void setPosY(double y) { setPos(this.x, y, this.z); }
    @Override public void setPosZ(double z) { setPos(this.x, this.y, z); }
    @Override public Vec3 getPos() { return new Vec3(x, y, z); }
    @Override public double getPrevPosX() { return xo; }
    @Override public double getPrevPosY() { return yo; }
    @Override public double getPrevPosZ() { return zo; }
    @Override public Vec3 getPrevPos() { return new Vec3(xo, yo, zo); }
    @Override public double getMotionX() { return xd; }
    @Override public double getMotionY() { return yd; }
    @Override public double getMotionZ() { return zd; }
    @Override public void setMotionX(double motionX) { xd = motionX; }
    @Override public void setMotionY(double motionY) { yd = motionY; }
    @Override public void setMotionZ(double motionZ) { zd = motionZ; }

    @Override
    public void setAttractorStart(double x, double y, double z) {
        attractorX = x;
        attractorY = y;
        attractorZ = z;
    }

    @Override public double getAttractorStartX() { return attractorX; }
    @Override public double getAttractorStartY() { return attractorY; }
    @Override public double getAttractorStartZ() { return attractorZ; }
    @Override public float getAge() { return age; }
    @Override public void setGravity(float gravity) { this.gravity = gravity; }
    @Override public ParticleRotation getRotation() { return rotation; }
    @Override public float getRed() { return red; }
    @Override public void setRed(float red) { this.red = red; }
    @Override public float getGreen() { return green; }
    @Override public void setGreen(float green) { this.green = green; }
    @Override public float getBlue() { return blue; }
    @Override public void setBlue(float blue) { this.blue = blue; }
    @Override public float getAlpha() { return alpha; }
    @Override public void setAlpha(float alpha) { this.alpha = alpha; }
    @Override public float getScale() { return quadSize * 10F; }
    @Override public void setScale(float scale) { this.quadSize = scale * 0.1F; }
    @Override public float getAirDrag() { return airDrag; }
    @Override public void setAirDrag(float airDrag) { this.airDrag = airDrag; }
    @Override public void setDoRender(boolean doRender) { this.doRender = doRender; }

    @Override
    public void updateScreenPosition(float partialTicks, float cameraX, float cameraY) {
        screenX = cameraX;
        screenY = cameraY;
    }

    @Override public Level getWorld() { return level; }
    @Override public void setRibbon(RibbonParticleHandle ribbon) { this.ribbon = ribbon; }

    @Override
    public Vec3 viewerLookAngle() {
        Vector3f look = Minecraft.getInstance().gameRenderer.mainCamera().rotation().transform(new Vector3f(0, 0, -1));
        return new Vec3(look.x(), look.y(), look.z());
    }
}
