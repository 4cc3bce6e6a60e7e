/*
 * A chain that reaches from a fixed origin toward a target point, hurting and shoving living
 * entities along its line, then retracts and removes itself. On each server tick, tick() either
 * grows the synched length by speed and runs collideWithNearbyEntities(), or, once dying is set,
 * calls die() to shrink it. The client only reads the synched length. Dying starts when life
 * passes 20, when a fully grown chain's target block is air, or when hurtServer gets more than 4
 * damage.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GateChainEntity extends ArcaneCircleEntity	{ 
	public boolean dying = false;
	public int dyingticks = 0;
	public float lastlen = 0;
	private static final String TAG_LENGTH = "selvitec_LENGTH";
	private static final EntityDataAccessor< Float > LENGTH = SynchedEntityData.defineId( GateChainEntity.class, EntityDataSerializers.FLOAT );

	public final static String entityName = "gate_chain_arcane_circle_entity";
	private static final AABB ZERO_AABB = new AABB(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

	/**
	 * Blocks added per growing tick; retracting takes away half this much.
	 */
	public static float speed = 4.2F;
	/**
	 * Not written to save data, so a chain loaded from disk has no target and only ages until it
	 * dies.
	 */
	public Vec3 target = null;
	public GateChainEntity(EntityType entityEntityType, Level world) 
	{
		super(entityEntityType,world);
	}
	public GateChainEntity(Level world) 
	{
		super(ModEntities.GATE_CHAIN.get(),world);
	}
	public GateChainEntity(Level world, float r, float g, float b, float a, Vec3 pos, Vec3 target) {
		this(world);
		setColor( r,  g,  b,  a, 1.0F,  1.0F,  1.0F,  1.0F);
		this.target = target;
		setPos(pos.x,pos.y,pos.z);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
	    builder.define( LENGTH, 0.0F );
	}
	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		this.setLength( input.getFloatOr( TAG_LENGTH, 0.0F ));
	}
	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putFloat( TAG_LENGTH, this.getLength() );
	}
	public float getLength() {
		return (float)this.entityData.get(LENGTH);
	}
	public void setLength(float l) {
		this.entityData.set(LENGTH, l);
	}
	public void tick() {
		if(!level().isClientSide()) {
			if(!dying) {
				// Life advances only on ticks where the global counter is a multiple of the
				// configured cooldown, so a larger cooldown keeps the chain alive longer.
				if(ServerHandler.tickCounter % MTConfig.HOARD_GATE_CHAINS_COOLDOWN == 0) {
					setLife(getLife()+1);
					if(getLife() > 20) {
						startDying();
					}
				}
				if(target != null) {
					// Growth comes in 4.2-block steps, so the length can overshoot the distance by
					// up to one step.
					if(getLength() < target.distanceTo(position())) {
						this.setLength(this.getLength() + speed);
					}
					else if(Utils.isBlockAir(level(), Utils.toBlockPos(target))){
						startDying();
					}
					// Runs on every growing tick, so an entity that stays on the line gets
					// magicAttack once per tick.
					this.collideWithNearbyEntities();
				}
			}
			else
			{
				die();
			}
		}
		lastlen = getLength();
	}
	protected void collideWithNearbyEntities() {
		float len = this.getLength();
		// A cube of half-width len around the origin holds the whole segment, so it is a cheap
		// first filter before the exact line test.
		AABB aabb = new AABB(this.getX()-len,this.getY()-len,this.getZ()-len, this.getX()+len,this.getY()+len,this.getZ()+len);
      List<Entity> list = this.level().getEntities(this, aabb, EntitySelector.pushableBy(this));
      if (!list.isEmpty()) {
         for(int i = 0; i < list.size(); ++i) {
            Entity entity = list.get(i);
            if (entity instanceof LivingEntity && boxIntersectsLine(entity.getBoundingBox())) {
               this.push(entity);
            }
         }
      }

	}
	public boolean boxIntersectsLine(AABB aabb){
		// The segment runs from the origin toward target for the current length; target must be
		// non-null, which tick() checks before calling.
		return   Utils.CheckLineBox(new Vec3(aabb.minX,aabb.minY,aabb.minZ),new Vec3(aabb.maxX,aabb.maxY,aabb.maxZ),this.position(),this.position().add(this.target.subtract(this.position()).normalize().scale(this.getLength())));
	}
	public void push(Entity entityIn) {
		if(entityIn instanceof LivingEntity) {
			EffectUtil.magicAttack((LivingEntity)entityIn, (float) MTConfig.HOARD_GATE_CHAINS_DAMAGE, null);
			// v points from the entity to the origin and boop subtracts it, so the entity is
			// pushed horizontally away from the chain's origin.
			Vec3 v = this.position().subtract(entityIn.position());
			boop(entityIn, 0.3F, v.x, 0, v.z);
		}
	  }
	@Override
	public AABB getBoundingBox() {
		// A fixed empty box at the world origin, not one around the entity, so box-based lookups
		// see no volume for the chain itself.
		return ZERO_AABB;
	}
	  public void startDying() {
		  this.dying = true;
	  }
	  public void die() {
		  this.dyingticks++;
		  // Shrinks by 2.1 per tick and is discarded on the first tick the length is 0.5 or less;
		  // from 5.0 it goes to 2.9, 0.8, -1.3, and is then removed.
		  if(this.getLength() <= 0.5F) {
			  discard();
		  }
		  else {
			  this.setLength(this.getLength()-speed/2);
		  }
	  }
    private void boop(Entity entity_hit,float power,double dx,double dy,double dz){
        entity_hit.needsSync = true;
        // Current motion is halved, then the unit direction times power is subtracted; with dx=-3
        // and dz=0 at power 0.3, x motion gains 0.3.
        float mag = Mth.sqrt((float)(dx * dx + dz * dz  + dy*dy));
        Vec3 motion = entity_hit.getDeltaMovement();
        double x_mot = motion.x();
        double y_mot = motion.y();
        double z_mot = motion.z();
        x_mot /=2.0D;
        z_mot /=2.0D;
        y_mot /=2.0D;
        x_mot -= (dx / mag) * power;
        z_mot -= (dz / mag) * power;
        y_mot -= (dy / mag) * power;
        entity_hit.needsSync = true;
        // Grounded targets are also lifted: vertical motion is halved again, raised by power and
        // capped near 0.4.
        if (entity_hit.onGround()){
            y_mot /=2.0D;
            y_mot +=power;
            if (y_mot>0.4000000059604644775390625D) y_mot =0.4000000059604644775390625D;
        }
        entity_hit.setDeltaMovement(x_mot,y_mot,z_mot);
    }
	  public void shoot(double xa, double ya, double za) {
	      Vec3 lv = (new Vec3(xa, ya, za)).normalize();
	      float norm = Mth.sqrt((float) lv.horizontalDistanceSqr());
	      // Converts the direction to yaw and pitch in degrees, so (1,0,0) gives yaw 90 and pitch
	      // 0. Setting the old rotations equal means there is no turn from a previous angle.
	      this.yRot = (float)(Mth.atan2(lv.x, lv.z) * 180.0D / (double)(float)Math.PI);
	      this.xRot = (float)(Mth.atan2(lv.y, (double)norm) * 180.0D / (double)(float)Math.PI);
	      this.yRotO = this.yRot;
	      this.xRotO = this.xRot;
	   }
	  public boolean isAttackable() {
	      return super.isAttackable();
	  }
	  public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		  // Hits above 4 start the retraction and report true; smaller hits report false and
		  // change nothing.
		  if(damage > 4) {
			  this.startDying();
	    	   return true;
	       }
	       else {
	    	   return false;
	       }
	     }
}
