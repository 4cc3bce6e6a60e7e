/*
 * An arrow that carries an item stack and, on impact, has a fake player wielding that stack attack
 * the target instead of dealing arrow damage. Its tick has two phases. While progress is at or
 * below the cap of 4, it slides itself along its motion direction by cap divided by speed each
 * tick, without arrow physics. Once progress passes the cap, it uses normal arrow movement and may
 * despawn on landing. The stack and speed are synched; progress is a plain field that is only
 * saved, alongside the stack and the interface data.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.effects.projection.UsurpersEdgeEffect;
import com.selvitec.arcana.effects.secret.BindingVowEffect;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.butterfly.SafeFakePlayer;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.usurpers_edge.UsurpersEdge;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;

import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class GateWeaponProjectileEntity extends Arrow implements IArcaneCircleEntity{
	public final static String entityName = "gate_weapon_projectile_entity";
		/**
		 * The stack shown and used for attacks; it defaults to an iron sword until set.
		 */
		private static final EntityDataAccessor<ItemStack> ITEM = SynchedEntityData.defineId(GateWeaponProjectileEntity.class, EntityDataSerializers.ITEM_STACK);
		private static final EntityDataAccessor<Float> PROGRESS = SynchedEntityData.defineId(GateWeaponProjectileEntity.class, EntityDataSerializers.FLOAT);
		/**
		 * Emergence speed, defaulting to the configured gate speed; it is synched but not saved.
		 */
		private static final EntityDataAccessor<Float> SPEED = SynchedEntityData.defineId(GateWeaponProjectileEntity.class, EntityDataSerializers.FLOAT);
		/**
		 * Not synched, so client and server each advance their own copy in tick().
		 */
		private float progress = 0;
		public float lastProgress = 0;
		public GateWeaponProjectileEntity(Level worldIn) {
			super(ModEntities.GATE_WEAPON_PROJECTILE.get(),worldIn);
			this.setStack(new ItemStack(Items.IRON_SWORD));
		}
		public GateWeaponProjectileEntity(Level worldIn, double x, double y, double z, ItemStack stack, Entity owner, float speed) {
			this(worldIn);
			this.setPos(x, y, z);
			this.setStack(stack);
			// Pickup is disallowed, and playerTouch below also ignores contact.
			this.pickup = AbstractArrow.Pickup.DISALLOWED;
			this.setOwner(owner);
			this.setSpeed(speed);
		}
		public GateWeaponProjectileEntity(EntityType entityEntityType, Level world) {
			super(entityEntityType,world);
		}
		@Override
		protected void defineSynchedData(SynchedEntityData.Builder builder) {
			builder.define(ITEM,new ItemStack(Items.IRON_SWORD));
			builder.define(PROGRESS,0.0f);
			builder.define(SPEED,(float) MTConfig.HOARD_GATE_SPEED);
			IArcaneCircleEntity.super.defineSync(builder);
		    super.defineSynchedData(builder);
		}
		@Override
		public void addAdditionalSaveData(ValueOutput output) {
			// A null stack is saved as an iron sword so the codec always receives a value.
			output.store("stack", ItemStack.CODEC, this.getStack() == null ? new ItemStack(Items.IRON_SWORD): this.getStack());
			output.putFloat("progress",progress);
			IArcaneCircleEntity.super.add(output);
			super.addAdditionalSaveData(output);
		}
		@Override
		public void readAdditionalSaveData(ValueInput input) {
			ItemStack stack = input.read("stack", ItemStack.CODEC).orElse(new ItemStack(Items.IRON_SWORD));
			// Loaded stacks are forced to a count of one.
			stack.setCount(1);
			this.setStack(stack);
			progress = input.getFloatOr("progress", 0);
			IArcaneCircleEntity.super.read(input);
			super.readAdditionalSaveData(input);
		}
		protected ItemStack getPickupItem() {
			return this.getStack();
		}

		public float getProgress() {
			return progress;
		}
		public void setProgress(float f) {
			progress = f;
		}
		/**
		 * Only a player shooting a living target can be held back. The target is spared when
		 * isImmuneToSpell or hasBindingVow reports so for that shooter.
		 */
		public static boolean shouldAvoid(Entity shooter, Entity target) {
			if(target instanceof LivingEntity && shooter instanceof Player) {
				return ContractArcaneCircleTileEntity.isImmuneToSpell(shooter.level(), shooter.getUUID(), target) || BindingVowEffect.hasBindingVow((Player)shooter, (LivingEntity)target);
			}
			return false;
		}
		protected void onHitEntity(EntityHitResult target) {
			this.getDeltaMovement().length();
			Entity entity = target.getEntity();

			   {
				// Attacks happen only on the server and only against targets shouldAvoid allows;
				// the hit sound at the end plays in every case.
				if(this.level() instanceof ServerLevel && !shouldAvoid(this.getOwner(),entity)) { 
				// The fake player stands at the projectile, holds the stack and gets its
				// attributes through Kingsbrand.updateAttr, so the swing uses the weapon's own
				// stats.
				SafeFakePlayer fake_player = SafeFakePlayer.createFakePlayerIfNull((ServerLevel)this.level());
				fake_player.setItemInHand(InteractionHand.MAIN_HAND, this.getPickupItem());
				fake_player.setOnGround(true);
				Kingsbrand.updateAttr(this.getPickupItem(),fake_player, EquipmentSlot.MAINHAND); 
				fake_player.setPos(this.getX(), this.getY(), this.getZ()); 
				// Arrows struck by this projectile are not attacked.
				if(!(entity instanceof AbstractArrow)) {
				if(this.getStack().getItem() instanceof UsurpersEdge && this.getOwner() instanceof Player) {
					int mana = UsurpersEdgeEffect.getManaCostUsurpersEdge(this.getStack(),(Player)this.getOwner());
					// When a player owns this projectile, the mana cost of an UsurpersEdge stack
					// is donated to the fake player before it swings.
					PlayerManaManager.donateManaToFakePlayer(fake_player,(Player)this.getOwner(),mana);
				
				}
				// A large attack-strength ticker makes the swing count as fully charged.
				fake_player.attackStrengthTicker = 1000;
				fake_player.attack(entity);
				if(entity instanceof LivingEntity e) {
					this.doPostHurtEffects(e);
				}
				Entity shooter = (Entity)null;
				if (this.getOwner() != null) {
				shooter = this.getOwner();
				// The owning player hears the arrow-hit sound only when another player is struck.
				if (entity != shooter && entity instanceof Player && shooter instanceof ServerPlayer) {
						((ServerPlayer)shooter).connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.PLAY_ARROW_HIT_SOUND, 0.0F));
						}
						}
						}
						}
			   }
				this.playSound(SoundEvents.ARROW_HIT, 1.0F, 1.2F / (this.random.nextFloat() * 0.2F + 0.9F));
			}
		@Override
		public void tick() {
			// The despawn check runs in both phases.
			this.tickDespawn();
			this.lastProgress = this.getProgress();
			float progressCap = this.getProgressCap();
			// With speed 8 each step is 4/8 = 0.5, so progress reaches 4.0 after eight ticks and
			// becomes 4.5 on the ninth. From the tenth tick on, the arrow flies normally.
			if(this.getProgress() > progressCap) {
				super.tick();
				if(this.isInGround() && MTConfig.HOARD_GATE_DESPAWN_AFTER_LAND) {
					this.discard();
				}
			}
			else {
				// Landing during emergence pushes progress past the cap so arrow physics take over
				// next tick; this tick still slides one more step.
				if(this.isInGround()) {
					this.setProgress(this.getProgressCap() + 1.0F);
				}
				float speed = this.getProgressSpeed();
				this.setProgress(this.getProgress() + progressCap/speed);
				Vec3 z = this.getDeltaMovement();
				// Position moves by the same step along the unit direction, so emergence covers
				// just over 4 blocks, at most one step more.
				z = z.normalize().scale((progressCap/speed));
				z = z.add(this.position());
				this.setPos(z.x,z.y,z.z);
			}
		}
		@Override
		public void playerTouch(Player entityIn) {
			return;
		}
		public float getSpeed() {
			return this.getEntityData().get(SPEED);
		}
		public void setSpeed(float s) {
			this.getEntityData().set(SPEED, s);
		}
		public ItemStack getStack() {
			return this.getEntityData().get(ITEM);
		}
		public void setStack(ItemStack stack) {
			this.getEntityData().set(ITEM, stack);
		}
		public void setProgress() {
			this.setProgress(this.progress);
		}
		public float getProgressCap() {
			return 4;
		}
		public float getProgressSpeed() {
			// Speed is at least 1 and at least the configured minimum, which caps each emergence
			// step at 4 blocks.
			return (float) Math.max(1, Math.max(MTConfig.HOARD_GATE_SPEED_MIN, this.getSpeed()));
		}
}
