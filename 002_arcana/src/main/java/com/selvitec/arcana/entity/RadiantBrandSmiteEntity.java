/*
 * A non-colliding entity that cannot be damaged and that carries an RGBA color and a progress
 * counter, both kept in synced entity data so clients read the same values. On the server, tick
 * raises progress by one each tick. readAdditionalSaveData and addAdditionalSaveData store and
 * restore color and progress with matching defaults. caster and damage are set only by the full
 * constructor.
 */
package com.selvitec.arcana.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class RadiantBrandSmiteEntity extends Entity
{
    private static final String TAG_PROGRESS = "selvitec_PROGRESS";
    private static final String TAG_COLOR_R = "selvitec_COLOR_R";
    private static final String TAG_COLOR_G = "selvitec_COLOR_G";
    private static final String TAG_COLOR_B = "selvitec_COLOR_B";
    private static final String TAG_COLOR_A = "selvitec_COLOR_A";
    /**
     * Public box reaching 64 blocks each way on X and Z and unbounded on Y, a 128 by 128 column.
     * It is fixed around the world origin, not around this entity.
     */
    public static final AABB bb = new AABB(-64.0,  Double.NEGATIVE_INFINITY, -64.0,  64.0,  Double.POSITIVE_INFINITY, 64.0);
    /**
     * Synced keys for progress and the four color channels; defineSynchedData gives their starting
     * values.
     */
    private static final EntityDataAccessor<Integer> PROGRESS = SynchedEntityData.defineId(RadiantBrandSmiteEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> COLOR_R = SynchedEntityData.defineId(RadiantBrandSmiteEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> COLOR_G = SynchedEntityData.defineId(RadiantBrandSmiteEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> COLOR_B = SynchedEntityData.defineId(RadiantBrandSmiteEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> COLOR_A = SynchedEntityData.defineId(RadiantBrandSmiteEntity.class, EntityDataSerializers.FLOAT);
    
    /**
     * A zero-size box at the origin, returned by getBoundingBox no matter where the entity is.
     */
    private static final AABB ZERO_AABB = new AABB(0, 0, 0, 0, 0, 0);
    /**
     * caster and damage are plain fields that are neither synced nor saved. On clients, and after
     * a reload through the type factory, caster is null and damage is 0.
     */
    public Entity caster;
    public float damage;

    public RadiantBrandSmiteEntity(EntityType entityType, Level world)
    {
        super(entityType, world);
    }
    

    public RadiantBrandSmiteEntity(Level world)
    {
        super(ModEntities.SMITE.get(), world);
    }

    /**
     * Sets the color before storing caster and damage; setColor writes synced data, which the
     * constructor chain has already defined.
     */
    public RadiantBrandSmiteEntity(Level world, Player caster, float r, float g, float b, float a, float damage)
    {
        this(world);
        this.setColor(r, g, b, a);
        this.caster = caster;
        this.damage = damage;
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder)
    {
        // Defaults are white with alpha 0, meaning fully transparent, and progress 0.
        // readAdditionalSaveData falls back to the same values, so a save with missing tags
        // restores a fresh state.
        builder.define(COLOR_R, 1.0f);
        builder.define(COLOR_G, 1.0f);
        builder.define(COLOR_B, 1.0f);
        builder.define(COLOR_A, 0.0f);
        builder.define(PROGRESS, 0);
    }

    @Override
    public void tick()
    {
        // Only the server advances progress, and clients receive it through entity data. After 20
        // server ticks, for example, progress reads 20 on both sides.
        if(!this.level().isClientSide())
        {
            this.setProgress(this.getProgress() + 1);
        }
    }

    @Override
    public boolean isPickable(){ return false;}

    public void playerTouch(Player entityIn){}

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage){ return false; }

    public void setColor(float red, float green, float blue, float alpha)
    {
        this.entityData.set(COLOR_R, red);
        this.entityData.set(COLOR_G, green);
        this.entityData.set(COLOR_B, blue);
        this.entityData.set(COLOR_A, alpha);
    }

    /**
     * Returns a new array in R, G, B, A order; addAdditionalSaveData depends on indexes 0 to 3 in
     * that order.
     */
    public float[] getColor()
    {
        return new float[] {this.entityData.get(COLOR_R), this.entityData.get(COLOR_G), this.entityData.get(COLOR_B), this.entityData.get(COLOR_A)};
    }

    protected void readAdditionalSaveData(ValueInput input)
    {
        // Each channel falls back to its defineSynchedData default when its tag is absent, for
        // example alpha to 0.0.
        this.setColor(input.getFloatOr(TAG_COLOR_R, 1.0f),
                input.getFloatOr(TAG_COLOR_G, 1.0f),
                input.getFloatOr(TAG_COLOR_B, 1.0f),
                input.getFloatOr(TAG_COLOR_A, 0.0f));
        this.setProgress(input.getIntOr(TAG_PROGRESS, 0));
    }

    protected void addAdditionalSaveData(ValueOutput output)
    {
        float[] colors = this.getColor();
        output.putFloat(TAG_COLOR_R, colors[0]);
        output.putFloat(TAG_COLOR_G, colors[1]);
        output.putFloat(TAG_COLOR_B, colors[2]);
        output.putFloat(TAG_COLOR_A, colors[3]);
        output.putInt(TAG_PROGRESS, this.getProgress());
    }

    /**
     * Always returns the zero-size box at the origin, whatever the entity's position.
     */
    @Override
    public AABB getBoundingBox()
    {
        return ZERO_AABB;
    }

    public int getProgress()
    {
        return this.entityData.get(PROGRESS);
    }


    public void setProgress(int p)
    {
        this.entityData.set(PROGRESS, p);
    }
}
