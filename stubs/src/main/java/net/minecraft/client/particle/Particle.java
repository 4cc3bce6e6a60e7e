// Stand-in for Minecraft's Particle: a short-lived client-side effect with position, motion and age; the engine ticks it until it is removed.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    public double x;
    public double y;
    public double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
    protected final RandomSource random = RandomSource.create();
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    private AABB bb;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    /** Starts with the given motion plus a small random spread, as the game's particles do. */
    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd + (Math.random() * 2.0 - 1.0) * 0.4;
        this.yd = yd + (Math.random() * 2.0 - 1.0) * 0.4;
        this.zd = zd + (Math.random() * 2.0 - 1.0) * 0.4;
        double speed = (Math.random() + Math.random() + 1.0) * 0.15;
        double length = Math.sqrt(this.xd * this.xd + this.yd * this.yd + this.zd * this.zd);
        if (length > 0) {
            this.xd = this.xd / length * speed * 0.4;
            this.yd = this.yd / length * speed * 0.4 + 0.1;
            this.zd = this.zd / length * speed * 0.4;
        }
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
        } else {
            yd -= 0.04 * gravity;
            move(xd, yd, zd);
            xd *= friction;
            yd *= friction;
            zd *= friction;
            if (onGround) {
                xd *= 0.7;
                zd *= 0.7;
            }
        }
    }

    /** Moves by the motion, stopped by the ground's blocks when the particle has physics. */
    public void move(double dx, double dy, double dz) {
        double oldDy = dy;
        // Only a fall is checked, against the top of the one block under the particle's point,
        // taken as a full cube; Minecraft instead collides the bounding box with the blocks'
        // collision shapes on all three axes.
        if (hasPhysics && level != null && dy < 0) {
            BlockPos below = BlockPos.containing(x, y + dy, z);
            if (level.getBlockState(below).blocksMotion() && y + dy < below.getY() + 1) {
                dy = below.getY() + 1 - y;
            }
        }
        setPos(x + dx, y + dy, z + dz);
        onGround = oldDy != dy && oldDy < 0;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = bbWidth / 2.0F;
        this.bb = new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w);
    }

    protected void setSize(float width, float height) {
        this.bbWidth = width;
        this.bbHeight = height;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getLifetime() {
        return lifetime;
    }

    public Particle setPower(float power) {
        xd *= power;
        yd = (yd - 0.1) * power + 0.1;
        zd *= power;
        return this;
    }

    public Particle scale(float scale) {
        setSize(0.2F * scale, 0.2F * scale);
        return this;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** The group the engine keeps the particle in. */
    public abstract ParticleRenderType getGroup();

    /**
     * This stub returns one fixed value wherever the particle is, unlike Minecraft, which reads
     * the level's light at the particle's position.
     */
    protected int getLightCoords(float partialTick) {
        return 15728880;
    }

    protected static double lerp(float t, double a, double b) {
        return Mth.lerp(t, a, b);
    }
}
