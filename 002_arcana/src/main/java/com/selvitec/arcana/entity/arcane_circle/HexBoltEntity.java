/*
 * A spell bolt that sits just in front of its caster's eyes until it is fired, then moves by its
 * own motion each tick, leaving particles on the client while the server sweeps its path for hits.
 * tick drives everything: it stamps the creation time, builds the client swirl tables once, and on
 * the server discards the bolt when it is stale, has no caster, or is no longer being charged from
 * a hex bolt scroll or scroll case. It then either keeps the bolt at the caster's look or advances
 * the fired bolt. A hit goes from checkHit to onHit, which damages living entities in a cube
 * around the bolt, may leave a cloud of allowed effects, sends two burst particle packets and
 * removes the bolt.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.item.spells.secret.HexBoltSpellScroll;
import com.selvitec.arcana.networking.MagicCircleBoomParticlePacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class HexBoltEntity extends ArcaneCircleEntity{

    public static final String entityName = "hex_bolt_entity";

    // saved data
    private static final String TAG_DAMAGE = "selvitec_DAMAGE";
    private static final String TAG_FIRED_PROGRESS_LIFE = "selvitec_FIRED_PROGRESS_LIFE";
    private static final String TAG_TICKS_SINCE_FIRED = "selvitec_TICKS_SINCE_FIRED";
    private static final String TAG_TIME_CREATED = "selvitec_TIME_CREATED";
    private static final String TAG_SWIRL_LIFE = "selvitec_SWIRL_LIFE";
    /**
     * Effects offered to the area cloud on impact; each one passes through validEffect first, and
     * entries that fail it are left out without notice.
     */
    public ArrayList<MobEffectInstance> effects = new ArrayList<>();
    /**
     * Damage dealt by magicAttack to each living entity caught in the blast; it stays 0 unless a
     * caller sets it or it is loaded from save.
     */
    public float damage = 0;
    /**
     * Number of client swirl slots; the three arrays below are sized from it when the entity is
     * constructed, so changing it afterwards does not resize them.
     */
    public int swirls = 100;
    public float[] progressstarts = new float[swirls];
    public float[] progressends = new float[swirls];
    /**
     * Random starting angle in degrees, from 0 up to 360, for each swirl, filled in once on the
     * client.
     */
    public float[] angles = new float[swirls];
    /**
     * Guards the one-time swirl table setup; it is only set on the client and is never saved.
     */
    public boolean inited = false;
    /**
     * Length of each swirl as a percentage of the cycle: with 9, a swirl spans 0.09 of the 0..1
     * progress range.
     */
    public float swirlLife = 9;
    public int firedProgressLife = 3;

    /**
     * Counted on both sides once fired; above 800 the server discards the bolt, and below 5 the
     * caster is skipped as a target.
     */
    public int ticksSinceFired = 0;
    /**
     * -1 means not yet stamped; the first tick records the level game time, which is then used for
     * the 6000-tick age limit.
     */
    public long timeCreated = -1;

    public HexBoltEntity(EntityType entityEntityType, Level world) {
        super(entityEntityType, world);
    }

    @SuppressWarnings("this-escape")
    public HexBoltEntity(Level world) {
        this(ModEntities.HEX_BOLT.get(), world);
    }

    @SuppressWarnings("this-escape")
    public HexBoltEntity(Level world, LivingEntity caster, float r, float g, float b, float a, float r2, float g2, float b2) {
        this(world);
        this.setCasterUUID(caster.getUUID());
        this.setColor(r, g, b, a, r2, g2, b2, 1);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing keys fall back to the same values as the field initializers, so a bolt saved
        // without them loads like a freshly built one.
        this.damage = input.getFloatOr(TAG_DAMAGE, 0);
        this.firedProgressLife = input.getIntOr(TAG_FIRED_PROGRESS_LIFE, 3);
        this.ticksSinceFired = input.getIntOr(TAG_TICKS_SINCE_FIRED, 0);
        this.timeCreated = input.getLongOr(TAG_TIME_CREATED, -1);
        this.swirlLife = input.getFloatOr(TAG_SWIRL_LIFE, 9);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putFloat(TAG_DAMAGE, this.damage);
        output.putInt(TAG_FIRED_PROGRESS_LIFE, this.firedProgressLife);
        output.putInt(TAG_TICKS_SINCE_FIRED, this.ticksSinceFired);
        output.putLong(TAG_TIME_CREATED, this.timeCreated);
        output.putFloat(TAG_SWIRL_LIFE, this.swirlLife);
    }


    @Override
    public void tick() {
        super.tick();

        if(this.timeCreated == -1){
            this.timeCreated = this.level().getGameTime();
        }

        if(this.level().isClientSide()) {
            if(!this.inited) {
                // Slot i starts at i/swirls and ends swirlLife/100 later, wrapped back into 0..1:
                // with 100 swirls and swirlLife 9, slot 95 runs from 0.95 to 1.04, which wraps to
                // about 0.04.
                for(int i = 0; i < this.swirls; i++) {
                    this.progressstarts[i] = (i * 1f / this.swirls);
                    this.progressends[i] = this.progressstarts[i] + (this.swirlLife) / 100f;
                    this.angles[i] = this.random.nextFloat() * 360;
                    if(this.progressends[i] > 1) {
                        this.progressends[i] = this.progressends[i] - 1;
                    }
                }
                this.inited = true;
            }
        }
        else {
            // in case this scroll is stuck for whatever reason
            if(this.ticksSinceFired > 800 || this.level().getGameTime() - this.timeCreated > 6000){
                this.discard();
            }

            if(this.getCasterUUID() == null) {
                this.discard();
            }
            else {
                Player playerentity = this.level().getPlayerByUUID(this.getCasterUUID());
                // Before firing, the bolt only stays while its caster is present and is actively
                // using a hex bolt scroll or a scroll case; releasing the item or switching to
                // another item removes it.
                if(!this.getFired())
                    if(playerentity == null || (!(playerentity.getUseItem().getItem() instanceof HexBoltSpellScroll) && !(playerentity.getUseItem().getItem() instanceof ScrollCase))) {
                        this.discard();
                    }
            }
        }

        // Fired bolts count ticks on both sides, but only the server tests for hits; the client
        // only draws the trail.
        if(this.getFired()) {
            this.ticksSinceFired++;

            if(this.level().isClientSide()) {
                SelvitecArcanaMod.proxy.spawnHexBoltParticle(this);
            }
            else {
                this.checkHit();
            }
        }
        // An unfired bolt is pinned in front of its caster each tick; both sides copy the
        // rotation, but only the server moves the position.
        if(this.getCasterUUID() != null && !this.getFired()) {
            Player playerentity = this.level().getPlayerByUUID(this.getCasterUUID());
            if(playerentity != null) {
                setLookPos(playerentity.level().isClientSide(), playerentity, this);
            }
        }

        // Moves the bolt by its current motion every tick, fired or not; for an unfired bolt this
        // step comes after setLookPos has placed it.
        this.teleportTo(getX() + getDeltaMovement().x, getY() + getDeltaMovement().y, getZ() + getDeltaMovement().z);
    }

    /**
     * Rejects every damage source, so the bolt cannot be destroyed by attacking it.
     */
    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource damageSource, float amount) {
        return false;
    };

    /**
     * Sweeps the segment that this tick's motion will cover. A block hit first shortens the
     * segment, so entities behind the block are not found; an entity hit on the shortened segment
     * then takes priority over the block. A player hit is dropped when the shooting player may not
     * harm that player and isImmuneToSpell returns false. Any hit that remains goes to onHit,
     * which discards the bolt and so ends the loop. A missing or dropped entity hit ends the loop
     * through the break.
     */
    public void checkHit() {
        Vec3 vector3d = this.getDeltaMovement();
        Vec3 vector3d1 = this.position();
        Vec3 vector3d2 = vector3d1.add(vector3d);
        Object raytraceresult = this.level().clip(new ClipContext(vector3d1, vector3d2, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        if(((HitResult)raytraceresult).getType() != HitResult.Type.MISS) {
            vector3d2 = ((HitResult)raytraceresult).getLocation();
        }

        while (!this.isRemoved()) {
            EntityHitResult entityraytraceresult = this.rayTraceEntities(vector3d1, vector3d2);
            if (entityraytraceresult != null) {
                raytraceresult = entityraytraceresult;
            }

            if (raytraceresult != null && ((HitResult)raytraceresult).getType() == HitResult.Type.ENTITY && raytraceresult instanceof EntityHitResult) {
                Entity entity = ((EntityHitResult)raytraceresult).getEntity();

                Entity entity1 = this.getShooter();
                if (entity instanceof Player && entity1 instanceof Player && !((Player)entity1).canHarmPlayer((Player)entity) && !ContractArcaneCircleTileEntity.isImmuneToSpell(this.level(), this.getCasterUUID(), entity)) {
                    raytraceresult = null;
                    entityraytraceresult = null;
                }
            }

            if (raytraceresult != null && ((HitResult)raytraceresult).getType() != HitResult.Type.MISS) {
                this.onHit((HitResult)raytraceresult);
            }

            if (entityraytraceresult == null) {
                break;
            }

            raytraceresult = null;
        }
    }

    /**
     * Resolves an impact at the bolt's current position; the hit result passed in is not read.
     */
    public void onHit(HitResult raytraceresult) {
        Vec3 look = this.getViewVector(1.0f);

        int black_particles = MTConfig.HEX_BOLT_BLACK_PARTICLES_HIT;
        int red_particles = MTConfig.HEX_BOLT_RED_PARTICLES_HIT;
        float radius = (float) MTConfig.HEX_BOLT_HIT_RADIUS;
        int duration = MTConfig.HEX_BOLT_CLOUD_DURATION;

        // The cloud is built here but only added to the level when at least one effect passes
        // validEffect. It gets a radius, owner and duration only when the shooter is a living
        // entity; with no such shooter it is never spawned.
        AreaEffectCloud areaeffectcloudentity = new AreaEffectCloud(this.level(), this.getX(), this.getY(), this.getZ());

        // effects || finishing off
        boolean spawn = false;

        if(getShooter() instanceof LivingEntity) {
            areaeffectcloudentity.setRadius(radius);
            areaeffectcloudentity.setOwner((LivingEntity) this.getShooter());
            areaeffectcloudentity.setDuration(duration);

            for(MobEffectInstance e : effects) {
                if(validEffect(e, this.getShooter().level())) {
                    spawn = true;
                    areaeffectcloudentity.addEffect(e);
                }
            }
        }

        if(spawn) this.level().addFreshEntity(areaeffectcloudentity);

        // A cube, not a sphere: with a radius of 3, anything whose box touches the 6x6x6 region
        // centred on the bolt is hit, corners included.
        AABB axisalignedbb = new AABB(this.getX() - radius, this.getY() - radius, this.getZ() - radius, this.getX() + radius, this.getY() + radius, this.getZ() + radius);

        // The shooter is passed as the excluded entity, so the caster is not hurt by their own
        // blast; when no shooter is found it is null and nothing is excluded.
        for(Entity entity1 : this.level().getEntities(this.getShooter(), axisalignedbb, Entity::isAlive)) {

            if(entity1 instanceof LivingEntity && !ContractArcaneCircleTileEntity.isImmuneToSpell(this.level(), this.getCasterUUID(), entity1)) {
                EffectUtil.magicAttack((LivingEntity) entity1, this.damage, this.level().getPlayerByUUID(this.getCasterUUID()));
                // A kill is detected after the attack, when the target is dead or at zero health.
                // Each kill fires the hex bolt trigger for a player shooter, so one blast can fire
                // it several times.
                if(!entity1.isAlive() || ((LivingEntity)entity1).getHealth() <= 0) {
                    if(this.getShooter() instanceof ServerPlayer)
                        ModTriggers.HEX_BOLT.get().trigger((ServerPlayer)this.getShooter());
                }
            }
        }

        // getColors returns eight values; indices 3 and 7 are the alphas and are not sent, so the
        // packets get only the two RGB triples.
        float[] rgbs = this.getColors();
        // Two bursts from the same point along the bolt's facing; they differ only in the fifth
        // argument, 1 then 0, and in the black or red particle count.
        PacketHandler.sendTracking(this, new MagicCircleBoomParticlePacket(this.getX(), this.getY(), this.getZ(), look.x , look.y , look.z, 2.0d, 1, 1, black_particles, true, true, rgbs[0],rgbs[1],rgbs[2],rgbs[4],rgbs[5],rgbs[6]));
        PacketHandler.sendTracking(this, new MagicCircleBoomParticlePacket(this.getX(), this.getY(), this.getZ(), look.x , look.y , look.z, 2.0d, 0, 1, red_particles, true, true, rgbs[0],rgbs[1],rgbs[2],rgbs[4],rgbs[5],rgbs[6]));

        // Removing the bolt here is what ends the loop in checkHit.
        this.discard();
    }

    /**
     * An effect passes when its registry name is in the whitelist, or when it is harmful and not
     * in the blacklist. The whitelist wins, so an effect named in both lists still passes, and a
     * beneficial or neutral effect passes only when it is whitelisted.
     */
    public static boolean validEffect(MobEffectInstance e, Level level) {
        Holder<MobEffect> effect = e.getEffect();
        boolean inwhitelist = false;
        for(String s : MTConfig.HEX_BOLT_EFFECT_WHITELIST) {
            if(s.equals(Utils.getRegistryName(e.getEffect().value(),level)))
                inwhitelist = true;
        }
        boolean inblacklist = false;
        for(String s : MTConfig.HEX_BOLT_EFFECT_BLACKLIST) {
            if(s.equals(Utils.getRegistryName(e.getEffect().value(),level)))
                inblacklist = true;
        }
        return inwhitelist || (!inblacklist && effect.value().getCategory() == MobEffectCategory.HARMFUL);
    }

    /**
     * Looks up the caster by UUID, but only on a server level; on the client, or when the caster
     * is unset or not loaded, it returns null.
     */
    public @Nullable Entity getShooter() {
        return this.getCasterUUID() != null && this.level() instanceof ServerLevel serverLevel ? serverLevel.getEntity(this.getCasterUUID()) : null;
    }

    /**
     * Searches the box swept by this tick's motion, grown by one block, for the nearest pickable,
     * living, non-spectator entity crossed by the segment. The caster is skipped for the first 5
     * ticks after firing, so the bolt does not strike them as it leaves.
     */
    protected @Nullable EntityHitResult rayTraceEntities(Vec3 startVec, Vec3 endVec) {
        return ProjectileUtil.getEntityHitResult(
                this.level(), this, startVec, endVec,
                this.getBoundingBox()
                        .expandTowards(this.getDeltaMovement())
                        .inflate(1.0D),
                (Entity target) ->
                        !target.isSpectator()
                                && target.isAlive()
                                && target.isPickable()
                                && (!target.getUUID().equals(this.getCasterUUID()) || this.ticksSinceFired >= 5),
                1f
        );
    }

    /**
     * Places the bolt 1.1 blocks out along the caster's look, measured from the eye position, and
     * copies their yaw and pitch. The look vector is normalized before scaling, so the offset is
     * always 1.1 blocks. The position is only written when client is false, but the computed point
     * is returned either way.
     */
    public Vec3 setLookPos(boolean client, LivingEntity caster, HexBoltEntity hex_bolt) {
        Vec3 look = caster.getViewVector(1f);
        Vec3 oldlook = look.normalize();
        look = oldlook.scale(1.1f);
        Vec3 start = look.add(caster.getEyePosition(1f));

        hex_bolt.setYRot(caster.getYRot());
        hex_bolt.setXRot(caster.getXRot());
        if(!client)
            hex_bolt.setPos(start.x, start.y, start.z);
        return start;
    }

    /**
     * Fixed at 50 for this bolt, whatever its state.
     */
    public float getGrowingLife(){
        return 50f;
    }
}
