/*
 * Draws a beam down onto a target, grows it, strikes the target with magic damage and then
 * collapses and removes itself. On the server, tick moves the entity onto the target. It then
 * advances the beam one stage at a time through synced entity data: widen, extend to maxlen (a
 * sound plays when it arrives), hold, attack, then shrink. On the client, tick copies the synced
 * length and size into previous/current fields and spawns smoke rings through the proxy near the
 * end of the extension. The target is set only by the full constructor and is never saved, so a
 * reloaded instance has a null target and discards on its first server tick.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.sounds.ModSounds;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public class SmiteEntity extends ArcaneCircleEntity{
    private static final String TAG_BEAM_SIZE = "selvitec_BEAM_SIZE";
    private static final String TAG_DISTANCE = "selvitec_DISTANCE";
    private static final String TAG_BEAM_LENGTH = "selvitec_BEAM_LENGTH";
    private static final String TAG_COLLAPSING = "selvitec_COLLAPSING";

    /**
     * Box reaching 64 blocks each way horizontally and unbounded vertically, exposed as a public
     * constant.
     */
    public static final AABB bb = new AABB(-64, Double.NEGATIVE_INFINITY, -64, 64, Double.POSITIVE_INFINITY, 64);
    /**
     * Width, distance, length and the collapse flag live in synced data so the server's stage
     * changes reach the client; DISTANCE is only saved and loaded here, never changed by tick.
     */
    private static final EntityDataAccessor<Float> BEAM_SIZE = SynchedEntityData.defineId(SmiteEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DISTANCE = SynchedEntityData.defineId(SmiteEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BEAM_LENGTH = SynchedEntityData.defineId(SmiteEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> COLLAPSING = SynchedEntityData.defineId(SmiteEntity.class, EntityDataSerializers.BOOLEAN);


    private static final AABB ZERO_AABB = new AABB(0.0D,0.0D,0.0D,0.0D,0.0D,0.0D);

    public Entity target;
    public float damage;
    /**
     * The prev_/client_ pairs hold the synced length and size from the previous and current client
     * tick.
     */
    public float prev_beam_len;
    public float prev_beam_size;
    public float client_beam_len;
    public float client_beam_size;

    /**
     * At 14 per tick, full length is reached on the 19th extension tick (18 × 14 = 252, then
     * capped at 256).
     */
    public float maxlen = 256;
    /**
     * Counts server ticks spent at full length; the attack fires once it exceeds 5, on the sixth
     * such tick.
     */
    public int hitTicks;

    public static final String entityName = "smite_entity";

    public SmiteEntity(EntityType<?> entityTypeIn, Level worldIn) {
        super(entityTypeIn, worldIn);
    }

    public SmiteEntity(Level world){
        super(ModEntities.SMITE.get(), world);
    }

    public SmiteEntity(Level world, LivingEntity target, float r, float g, float b, float a, float size, float damage){
        this(world);
        setColor(r, g, b, a, 1, 1, 1, 1);
        sizer(size);
        this.target = target;
        this.damage = damage;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BEAM_SIZE, 0f);
        builder.define(DISTANCE, 0f);
        builder.define(BEAM_LENGTH, 0f);
        builder.define(COLLAPSING, false);
    }

    @Override
    public void tick() {
        super.tick();
        // Making the previous position equal the current one leaves nothing to interpolate, so the
        // beam is drawn at its latest position.
        xo = getX();
        yo = getY();
        zo = getZ();


        if(!level().isClientSide()){

            if(target == null){
                discard();
                return;
            }

            setPos(target.getX(), target.getY(), target.getZ());


            // Stages are tested in this order, so the beam neither extends nor collapses until its
            // width reaches 75% of the target's (0.45 for a 0.6-wide target), growing 0.1 per
            // tick; a constructor size already at that width skips this stage.
            if(getBeamSize() < target.getBbWidth() * .75f){
                setBeamSize(Math.min(target.getBbWidth() * .75f, getBeamSize() + .1f));
            }else if(isCollapsing()){
                // The length shrinks geometrically, 256 → 89.6 → 31.4 → 11.0 → 3.8 → 1.3 → 0.47,
                // and the entity is discarded on the sixth collapse tick.
                this.setBeamLength(getBeamLength() * .35f);
                if(getBeamLength() <= 1) this.discard();
            }else if(getBeamLength() < maxlen){
               this.setBeamLength(Math.min(maxlen, getBeamLength() + 14f));
               if(getBeamLength() >= maxlen){
                   level().playSound(null, Utils.toBlockPos(this.position()), ModSounds.SMITE.get(), SoundSource.NEUTRAL, (float) MTConfig.SMITE_VOLUME, 1.0f);
               }
            }else{
                hitTicks++;
                if(hitTicks > 5){
                    // The cast relies on the target being a LivingEntity, as the full constructor
                    // requires; setting collapsing hands later ticks to the collapse branch, which
                    // is tested before this one.
                    EffectUtil.magicAttack((LivingEntity) target, damage, null);
                    setCollapsing(true);
                }
            }

        }else{

            prev_beam_len = client_beam_len;
            prev_beam_size = client_beam_size;
            client_beam_len = getBeamLength();
            client_beam_size = getBeamSize();
            float[] rgb = this.getColors();

            // Rings start five spacings before full length, so startDistance = 256 − 70 = 186;
            // they spawn only while the length is still rising and not collapsing.
            float ringSpacing = 14f;                          // plume spawn spacing
            float startDistance = maxlen - 5 * ringSpacing;

            if (!isCollapsing() && client_beam_len > prev_beam_len && client_beam_len >= startDistance) {
                // Progress runs from 0 to 1 over the last 70 blocks; length 196 gives 10/70 ≈
                // 0.14, so ringScale ≈ 0.6 × 1.19 ≈ 0.71, rising to 2.0 at full length.
                float descentProgress = Math.min(1.0f, (client_beam_len - startDistance) / (maxlen - startDistance));

                // 0.6 * (10/3)^t
                float ringScale = 0.6f * (float)Math.pow(10.0f / 3.0f, descentProgress);
                float ringSize = getBeamSize() * ringScale;

                // Remaining beam length until it reaches maxlen
                float distance = maxlen - client_beam_len;

                // Distance is how far the beam still has to travel, e.g. 60 at length 196 and 0 at
                // full length.
                SelvitecArcanaMod.proxy.smiteSmokeRing(this, distance, ringSize, rgb[0], rgb[1], rgb[2]);
            }
        }

    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public void playerTouch(Player entityIn) {

    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }

    /**
     * Always returns the same zero-size box at the world origin, whatever the position; with
     * isPickable and hurtServer returning false and playerTouch empty, nothing can pick, hurt or
     * touch the entity.
     */
    @Override
    public @Nullable AABB getBoundingBox(){
        return ZERO_AABB;
    }

    public void sizer(float s){

        this.setBeamSize(s);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing tags fall back to the defineSynchedData defaults; target, damage and hitTicks
        // are not restored.
        setBeamSize(input.getFloatOr(TAG_BEAM_SIZE, 0f));
        setBeamLength(input.getFloatOr(TAG_BEAM_LENGTH, 0f));
        setDistance(input.getFloatOr(TAG_DISTANCE, 0f));
        setCollapsing(input.getBooleanOr(TAG_COLLAPSING, false));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);

        output.putFloat(TAG_BEAM_SIZE, getBeamSize());
        output.putFloat(TAG_BEAM_LENGTH, getBeamLength());
        output.putFloat(TAG_DISTANCE, getDistance());
        output.putBoolean(TAG_COLLAPSING, isCollapsing());

    }

    public float getBeamSize() {
        return this.entityData.get(BEAM_SIZE);
    }

    public void setBeamSize(float s) {
        entityData.set(BEAM_SIZE, s);
    }

    public float getBeamLength() {
        return this.entityData.get(BEAM_LENGTH);
    }

    public void setBeamLength(float s) {
        entityData.set(BEAM_LENGTH, s);
    }

    public boolean isCollapsing() {
        return this.entityData.get(COLLAPSING);
    }

    public void setCollapsing(boolean collapsing) {
        entityData.set(COLLAPSING, collapsing);
    }


    public float getDistance() {
        return this.entityData.get(DISTANCE);
    }

    public void setDistance(float d) {
        entityData.set(DISTANCE, d);
    }
}
