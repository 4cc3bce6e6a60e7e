/*
 * Flies as an arrow carrying a synced item stack, an iron sword by default, and turns a
 * server-side hit into a melee attack with that stack. On a hit, a fake player from SafeFakePlayer
 * holds the stack, takes its attributes plus a config damage multiplier, and attacks the target,
 * so the damage comes from the weapon. Picking it up gives a one-count copy worn by two durability
 * points. A saved tick counter, wpe_life, removes the projectile after 3600 ticks.
 */
package com.selvitec.arcana.entity;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.effects.projection.InnerRealmSpellEffect;
import com.selvitec.arcana.effects.projection.UsurpersEdgeEffect;
import com.selvitec.arcana.entity.arcane_circle.GateWeaponProjectileEntity;
import com.selvitec.arcana.entity.butterfly.SafeFakePlayer;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.usurpers_edge.UsurpersEdge;
import com.selvitec.arcana.mana.PlayerManaManager;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;

public class WeaponProjectileEntity extends Arrow {
	public static final String entityName = "weapon_projectile_entity";
	public static Field reflectField = null;
	public static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");

	/**
	 * Ticks since creation, counted in tick and persisted with the stack; passing 3600 discards
	 * the projectile.
	 */
	public int wpe_life = 0;

	/**
	 * Synced entity data, so the carried weapon is known on both sides; it is read and written
	 * through getStack and setStack.
	 */
	private static final EntityDataAccessor<ItemStack> ITEM = SynchedEntityData.defineId(WeaponProjectileEntity.class, EntityDataSerializers.ITEM_STACK);

	public WeaponProjectileEntity(Level worldIn) {
		super(ModEntities.WEAPON_PROJECTILE.get(), worldIn);
		this.setStack(new ItemStack(Items.IRON_SWORD));
	}

	public WeaponProjectileEntity(Level worldIn, double x, double y, double z, ItemStack stack) {
		this(worldIn);
		this.setPos(x, y, z);
		this.setStack(stack);
		this.pickup = Pickup.ALLOWED;
	}

	public WeaponProjectileEntity(Level worldIn, LivingEntity shooter, ItemStack stack) {
		// Spawns at the shooter's eye height less 0.1 blocks, then records the shooter as owner
		// for hit filtering, the hit sound and the mana donation.
		this(worldIn, shooter.getX(), shooter.getY() + (double) shooter.getEyeHeight() - (double) 0.1F, shooter.getZ(), stack);
		this.setOwner(shooter);
		this.pickup = Pickup.ALLOWED;
		wpe_life = 0;
	}

	public boolean shouldBeSaved(){
		return !InnerRealmSpellEffect.inRealm(level());
	}

	public WeaponProjectileEntity(EntityType entityEntityType, Level world) {
		super(entityEntityType, world);
	}
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(ITEM, new ItemStack(Items.IRON_SWORD)); // defined before the superclass entries
		super.defineSynchedData(builder);
	}


	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("wpe_life", wpe_life);
		output.storeNullable("stack", ItemStack.CODEC, this.getStack());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		wpe_life = (int) input.getInt("wpe_life").orElse(0);
		// A missing stack falls back to an iron sword, and the count is forced to 1 so a loaded
		// projectile never carries more than one weapon.
		ItemStack is = input.read("stack", ItemStack.CODEC).orElse(Items.IRON_SWORD.getDefaultInstance() );
		is.setCount(1);
		this.setStack(is);
	}

	@Override
	protected ItemStack getPickupItem() {
		return this.getStack();
	}


	@Override
	protected void onHitEntity(EntityHitResult result) {
		Entity entity = result.getEntity();
		// Hits are resolved only on the server, and the superclass handler is not called, so the
		// fake player's attack is the whole effect of a hit.
		if (level() instanceof ServerLevel) {
			// Ends the hit with no effect when GateWeaponProjectileEntity.shouldAvoid rejects this
			// owner and target pair.
			if (GateWeaponProjectileEntity.shouldAvoid(this.getOwner(), entity))
				return;
			SafeFakePlayer fake_player = SafeFakePlayer.createFakePlayerIfNull((ServerLevel) level());
			ItemStack stack = getPickupItem();
			fake_player.setItemInHand(InteractionHand.MAIN_HAND, stack);

			// Applies the stack's main-hand attributes to the fake player. The transient modifier
			// that follows scales total attack damage by WEAPON_SHOOTER_DAMAGE_MULTIPLIER: 1.5
			// adds a multiplied total of 0.5, so 8 damage becomes 12, and 1.0 adds nothing.
			// Because it reuses one identifier, each hit updates the modifier instead of stacking
			// it.
			Kingsbrand.updateAttr(stack, fake_player, EquipmentSlot.MAINHAND);

			// make the fake player deal the configured damage percent
			fake_player.getAttributes().getInstance(Attributes.ATTACK_DAMAGE).addOrUpdateTransientModifier(new AttributeModifier(Identifier
					.fromNamespaceAndPath("selvitec", "weapon_shooter_config"), MTConfig.WEAPON_SHOOTER_DAMAGE_MULTIPLIER - 1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
			// Other projectiles are not attacked, so a hit on one gives no damage, no mana cost
			// and no hit sound.
			if (!(entity instanceof AbstractArrow)) {
				if (this.getOwner() instanceof Player p) {
					MandatoryFun.completeFunReq(p, MandatoryFun.FUN_REQS.SHOOT_A_SWORD);
				}
				if (this.getStack().getItem() instanceof UsurpersEdge && this.getOwner() instanceof Player) {
					// For an Usurpers Edge, the mana cost is worked out from the owner and donated
					// to the fake player before the attack.
					int mana = UsurpersEdgeEffect.getManaCostUsurpersEdge(this.getStack(), (Player) this.getOwner());
					PlayerManaManager.donateManaToFakePlayer(fake_player, (Player) this.getOwner(), mana);
				}
				// A ticker far above any weapon's cooldown makes the attack count as fully
				// charged.
				fake_player.attackStrengthTicker = 1000;
				// attack the entity
				fake_player.attack(entity);
				if (entity instanceof LivingEntity)
					doPostHurtEffects((LivingEntity) entity);
				Entity shooter = null;
				if (this.getOwner() != null) {
					shooter = this.getOwner();
					// Plays the arrow-hit sound to a player shooter only when the target is some
					// other player.
					if (entity != shooter && entity instanceof Player && shooter instanceof ServerPlayer serverPlayer) {
						serverPlayer.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.PLAY_ARROW_HIT_SOUND, 0.0F));
					}
				}
			}
		}
	}

	@Override
	public void tick() {
		// Sets the inherited life counter back to 4 whenever it passes 5, so the wpe_life limit is
		// this class's removal rule.
		if (life > 5)
			life = 4;
		wpe_life++;
		if (wpe_life > 3600) {
			discard();
		}
		super.tick();
	}

	@Override
	public void playerTouch(Player entityIn) {
		super.playerTouch(entityIn);
	}

	@Override
	protected boolean tryPickup(Player player) {
		if (this.pickup == Pickup.CREATIVE_ONLY) {
			return player.hasInfiniteMaterials();
		}
		else if(this.pickup != Pickup.ALLOWED){
			return false;
		}
		else {
			// Takes one item and wears it by 2 durability on the player's behalf. Pickup succeeds
			// if that broke the copy or if the copy fits in the inventory; a sword with 1
			// durability left breaks, so this returns true and gives nothing.
			ItemStack stack_copy = getPickupItem().copy();
			stack_copy.setCount(1);
			stack_copy.hurtAndBreak(2, player, EquipmentSlot.MAINHAND);
			return stack_copy.isEmpty() || (player.getInventory().add(stack_copy));
		}
	}

	public void shoot(Entity shooter, float pitch, float yaw, float offset, float velocity, float inaccuracy) {
		// Turns degree angles into a unit direction: pitch 0 and yaw 0 give (0, 0, 1), yaw 90
		// gives (-1, 0, 0), and pitch -90 gives (0, 1, 0), pointing up.
		float f = -Mth.sin(yaw * ((float) Math.PI / 180F)) * Mth.cos(pitch * ((float) Math.PI / 180F));
		float f1 = -Mth.sin(pitch * ((float) Math.PI / 180F));
		float f2 = Mth.cos(yaw * ((float) Math.PI / 180F)) * Mth.cos(pitch * ((float) Math.PI / 180F));
		this.shoot(f, f1, f2, velocity, inaccuracy);
		// Adds the shooter's velocity, leaving out its vertical part while the shooter stands on
		// the ground.
		this.setDeltaMovement(this.getDeltaMovement().add(shooter.getDeltaMovement().x, shooter.onGround() ? 0.0D : shooter.getDeltaMovement().y, shooter.getDeltaMovement().z));
	}


	public ItemStack getStack() {
		return this.getEntityData().get(WeaponProjectileEntity.ITEM);
	}

	public void setStack(ItemStack stack) {
		this.getEntityData().set(WeaponProjectileEntity.ITEM, stack);
	}


	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		// The argument is a squared distance, so 64 * 64 = 4096 limits rendering to within 64
		// blocks.
		return distance < 64 * 64;
	}
}
