// Stand-in for Minecraft's ClipContext: a ray from one point to another, and what it stops at.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    /** A ray tested against no particular entity's view (the collision context only says who asks). */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, net.minecraft.world.phys.shapes.CollisionContext context) {
        this(from, to, block, fluid, (Entity) null);
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Block block() {
        return block;
    }

    public Fluid fluid() {
        return fluid;
    }

    public Entity entity() {
        return entity;
    }

    /** Which block shapes stop the ray; the stand-in treats every solid block as a full cube. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    /** Whether fluids stop the ray. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
