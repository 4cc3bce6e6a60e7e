/*
 * A spell beam that flies in a straight line and sets off a GreatBlast at the first block or
 * entity it reaches. tick() moves the entity itself by its delta movement each tick. On the server
 * only, tick() also enforces the lifetime, grows the synched length and calls checkHit().
 * checkHit() ray-traces blocks, then entities, and hands any hit to onHit(), which explodes, sends
 * effect packets to nearby players and discards the beam. The caster UUID and colours come from
 * IArcaneCircleEntity; radius and length are synched floats that are also saved.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.spells.mystic.MysticStaff.GreatBlast;
import com.selvitec.arcana.item.spells.mystic.MysticStaff.MysticStaff;
import com.selvitec.arcana.networking.GreatBlastPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.sounds.ModSounds;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.Utils;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class BeamProjectileEntity extends Projectile implements IArcaneCircleEntity{
	public final static String entityName = "beam_projectile_entity";
	private static final String TAG_RADIUS = "selvitec_RADIUS";
	private static final String TAG_LENGTH = "selvitec_LENGTH";
	/**
	 * Both are synched so clients see the same values, and both fall back to 1 when they are
	 * defined and when a saved tag is missing.
	 */
	private static final EntityDataAccessor< Float > RADIUS = SynchedEntityData.defineId( BeamProjectileEntity.class, EntityDataSerializers.FLOAT );
	private static final EntityDataAccessor< Float > LENGTH = SynchedEntityData.defineId( BeamProjectileEntity.class, EntityDataSerializers.FLOAT );
	public float damage = 0.0F;
	/**
	 * Counted on both sides from construction. It drives the 400-tick limit and, after 5 ticks,
	 * lets the beam strike its own caster.
	 */
	public int ticksSinceFired = 0;
	/**
	 * -1 means the beam has not ticked yet. The first tick stores the game time, so the 800-tick
	 * limit runs from the first tick rather than from construction.
	 */
	public long timeCreated = -1;
	
	public BeamProjectileEntity(EntityType entityEntityType, Level world) {
		super(entityEntityType, world);
	}
	
	public BeamProjectileEntity(Level world) {
		super(ModEntities.BEAM_PROJECTILE.get(),world);
	}
	
	/**
	 * The caster UUID set here is what onHit later uses to find the player who owns the blast.
	 */
	public BeamProjectileEntity(Level world, UUID caster, float r, float g, float b, float a, float r2, float g2, float b2, float a2, float radius, float length) {
		this(world);
		this.setCasterUUID(caster);
		this.setColor(r, g, b, a, r2, g2, b2, a2);
		this.setRadius(radius);
		this.setLength(length);
	}
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		IArcaneCircleEntity.super.defineSync( builder );
	     builder.define( RADIUS, 1.0F );
	     builder.define( LENGTH, 1.0F );
	}
	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		IArcaneCircleEntity.super.read( input );
		this.setLength( input.getFloatOr( TAG_LENGTH, 1 ));
		this.setRadius( input.getFloatOr( TAG_RADIUS, 1 ) );
	}
	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		IArcaneCircleEntity.super.add( output );
		output.putFloat( TAG_LENGTH, this.getLength() );
		output.putFloat( TAG_RADIUS, this.getRadius() );
	}

    @Override
    public void tick() {
        super.tick();
        if(timeCreated == -1L) {
        	timeCreated = level().getGameTime();
        }
        setLife(getLife()+1);
        if(!level().isClientSide()) {
	        // Past either limit the beam is discarded, but the rest of this tick still runs.
	        if(ticksSinceFired > 400 || level().getGameTime() - timeCreated > 800) {
	        	discard();
	        }
	        // Length grows by a fifth of the speed and stops at 3. With motion of 2 blocks per
	        // tick, 1 becomes 1.4, 1.8 and so on, reaching 3 after five ticks.
	        this.setLength((float)Math.min(3, this.getLength() + this.getDeltaMovement().length()/5));
	        checkHit();
        }
        ticksSinceFired++;
        // Movement is applied directly, with no drag or gravity, on client and server alike. It
        // comes after the hit test, so the test covers the segment about to be crossed.
        Vec3 moveDelta = getDeltaMovement();
        Vec3 moveTarget = position().add(moveDelta);
        setPos(moveTarget.x, moveTarget.y, moveTarget.z);
    }
    public void checkHit() {
        Vec3 motion = getDeltaMovement();
        Vec3 start = position();
        Vec3 end = start.add(motion);
        // Blocks are tested first so the entity search below stops at a wall instead of reaching
        // through it.
        HitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if(hit.getType() != HitResult.Type.MISS) {
        	end = hit.getLocation();
        }
        EntityHitResult entityHit = rayTraceEntities(start, end);
        if(entityHit != null) {
        	hit = entityHit;
        }
        if(hit != null && hit.getType() == HitResult.Type.ENTITY && hit instanceof EntityHitResult entityhit) {
        	Entity entity = entityhit.getEntity();
        	Entity shooter = this.getShooter();
               // The hit is dropped only when both sides are players, the shooter may not harm the
               // target, and isImmuneToSpell returns false.
               if (entity instanceof Player && shooter instanceof Player && !((Player)shooter).canHarmPlayer((Player)entity)
               && !ContractArcaneCircleTileEntity.isImmuneToSpell(level(), this.getCasterUUID(), entity)) {
                  hit = null;
               }
         }
         if (hit != null && hit.getType() != HitResult.Type.MISS) {
            this.onHit(hit);
         }
    }
    public void onHit(HitResult result) {
        Vec3 target = result.getLocation();
        double x = target.x;
        double y = target.y;
        double z = target.z;
        UUID casterId = this.getCasterUUID();
        // With no online caster nothing explodes, but the beam is still discarded below.
        Player caster = casterId == null ? null : this.level().getPlayerByUUID(casterId);
        if(caster != null) {
        	float[] colors = this.getColors();
        	// Blast size comes from config, not from the synched radius; damage scales with the
        	// caster's arcana.
        	int radius = MTConfig.MYSTIC_STAFF_AOE_SIZE;
        	GreatBlast explosion = new GreatBlast(radius, (float) x, (float) y, (float) z,MysticStaff.getExplosionDamage(true, Utils.getPlayerArcana(caster)));
        	explosion.explosionA(this.level(), caster);
        	// The ServerPlayer cast relies on checkHit, which calls onHit only on the server.
        	ModTriggers.GREAT_BLAST.get().trigger((ServerPlayer) caster);
    		for(Player entityplayer : this.level().players()) {
    			// 16384 is 128 squared, so only players within 128 blocks receive the effect
    			// packet.
    			if(entityplayer.distanceToSqr(x,y,z) < 16384.0)
    			{
    				// Players the blast did not push get a zero knockback vector in their packet.
    				Vec3 vec = explosion.knockback.get(entityplayer);
   			if(vec == null)
    					PacketHandler.sendTo((ServerPlayer) entityplayer, new GreatBlastPacket(x, y, z, radius, 0,0,0, colors));
    				else
    					PacketHandler.sendTo((ServerPlayer) entityplayer, new GreatBlastPacket(x, y, z, radius, (float)vec.x,(float)vec.y,(float)vec.z, colors));
    			}
   			caster.level().playSound(null, Utils.toBlockPos(target), ModSounds.EXPLOSION.get(), SoundSource.NEUTRAL, (float) MTConfig.MATCHLOCK_DRUM_VOLUME*12, 1.0F);
    		}
        }
    	// Ends the beam after its first hit, whether or not a caster was found.
    	this.discard();
    }
    /**
     * Puts the start point 1.1 blocks out along the caster's look vector and copies the caster's
     * yaw and pitch. With add set, the pitch becomes 90 minus pitch, and on the server the beam is
     * moved to the start point. The start point is returned either way; a caster at (0,64,0)
     * looking along +X gives (1.1,64,0).
     */
    public Vec3 setLookPos(boolean client, Entity caster, boolean add) {
        Vec3 look = caster.getLookAngle();
        Vec3 oldlook = look.normalize();
        look = oldlook.scale(1.1F);
        Vec3 start = look.add(caster.position());
        this.yRot = caster.getYRot();
        this.xRot = caster.getXRot();
        if(add) {
        	this.xRot = 90-this.xRot;
        }
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
        if(!client && add) {
        	this.setPos(start.x, start.y, start.z);
        }
        return start;
    }
    @Nullable
    public Entity getShooter() {
        // Resolves the caster only on a server level; on clients, or with no caster UUID, the
        // result is null.
        return this.getCasterUUID() != null && this.level() instanceof ServerLevel serverlevel ? serverlevel.getEntity(this.getCasterUUID()) : null;
    }
    @Nullable
    protected EntityHitResult rayTraceEntities(Vec3 startVec, Vec3 endVec) {
     // The search box is the bounding box swept along the motion, widened by one block on every
     // side.
     return ProjectileUtil.getEntityHitResult(this.level(), this, startVec, endVec, this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.0D),
     (candidate) -> {
        // The caster is skipped for the first 5 ticks so a fresh beam cannot strike the player who
        // fired it; other beams, spectators, dead and non-pickable entities are excluded.
        return !candidate.isSpectator() && candidate.isAlive() && candidate.isPickable() && !(candidate instanceof BeamProjectileEntity) && (!candidate.getUUID().equals(this.getCasterUUID()) || ticksSinceFired >= 5);
     });
    }
	public float getLength() {
		return (float)this.entityData.get(LENGTH);
	}
	public void setLength(float f) {
	      this.entityData.set( LENGTH, f );
	}
	public float getRadius() {
		return (float)this.entityData.get(RADIUS);
	}
	public void setRadius(float f) {
	      this.entityData.set( RADIUS, f );
	}
}
