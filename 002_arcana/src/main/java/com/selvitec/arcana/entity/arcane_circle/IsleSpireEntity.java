/*
 * An arcane-circle entity that holds one item stack and, on the server every 40 ticks of its life,
 * strikes living entities inside a cube around it that Kingsbrand.specialTarget accepts, up to a
 * configured count. Each strike spawns a SmiteEntity whose damage comes from the lance arcana of
 * the held stack. A spire with no caster runs for free, while a caster's spire pays mana per pulse
 * through operate, which tries nearby batteries before the caster. A static damage handler also
 * strikes living attackers near any spire, and the caster's right-click removes the spire and
 * drops its stack.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.lance.LanceArcana;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.Utils;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class IsleSpireEntity extends ArcaneCircleEntity {
	private static final String TAG_STACK = "selvitec_STACK";
	/**
	 * Synced so clients see the held stack; on disk it is stored under TAG_STACK instead.
	 */
	private static final EntityDataAccessor<ItemStack> STACK = SynchedEntityData.defineId(IsleSpireEntity.class,
			EntityDataSerializers.ITEM_STACK);
	public static final String entityName = "isle_spire_entity";
	/**
	 * Set only by the casterless constructor; it skips the mana cost, the immunity checks and the
	 * owner right-click pickup.
	 */
	public boolean nocaster = false;
	/**
	 * py always holds the yy value from before the current tick's increment, so it trails yy by
	 * one.
	 */
	public float py = 0.0F;
	public float yy = 0.0F;

	public IsleSpireEntity(EntityType entityType, Level world) {
		super(entityType, world);
	}

	public IsleSpireEntity(Level world) {
		super(ModEntities.ISLE_SPIRE.get(), world);
	}

	public IsleSpireEntity(Level world, Player caster, float size, ItemStack stack) {
		this(world);
		setCasterUUID(caster.getUUID());
		setCircleSize(size);
		this.setStack(stack);
	}

	public IsleSpireEntity(Level world, float size, ItemStack stack) {
		this(world);
		setCircleSize(size);
		this.setStack(stack);
		nocaster = true;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(STACK, ItemStack.EMPTY);
	}

	public static void isleSpireRightClick(PlayerInteractEvent.EntityInteract event) {
		Player player = event.getEntity();
		if (event.getTarget() instanceof IsleSpireEntity isle) {
			// Only the recorded caster can remove the spire, and only on the server, so the item
			// drop is spawned once.
			if (!isle.nocaster && !isle.level().isClientSide() && isle.getCasterUUID() != null
					&& player.getUUID().equals(isle.getCasterUUID())) {
				// An empty stack or a dead spire is discarded without dropping anything.
				if (!(isle.getStack().isEmpty()) && isle.isAlive()) {
					isle.level().addFreshEntity(
							new ItemEntity(isle.level(), isle.getX(), isle.getY(), isle.getZ(), isle.getStack()));
					isle.discard();
				} else {
					isle.discard();
				}
			}
		}
	}

	@Override
	public void tick() {
		super.tick();
		py = yy;
		yRotO = yRot;
		// Adding 360 once lifts a negative angle into the positive range.
		if (yRotO < 0.0F) {
			yRotO += 360F;
		}
		if (py < 0.0F) {
			py += 360F;
		}
		yy += 1;

		setRotationYaw(getRotationYaw() + getRotationSpeed());
		yRot = getRotationYaw();
		xRot = getRotationPitch();
		setRot(yRot, xRot);

		// Fires when life is a multiple of 40, so targets are scanned once per 40 ticks, not every
		// tick.
		if (!level().isClientSide() && getLife() % 40 == 0) {
			float range = (float) MTConfig.ISLE_SPIRE_RANGE;
			// For a caster's spire the mana is charged once per pulse even when no target is
			// found.
			if (nocaster || operate(level(), getCasterUUID(), this.blockPosition())) {
				AABB aabb = new AABB(getX() - range, getY() - range, getZ() - range, getX() + range, getY() + range,
						getZ() + range);
				List<LivingEntity> lst = level().getEntitiesOfClass(LivingEntity.class, aabb);
				int max_smites = MTConfig.ISLE_SPIRE_MAX_SMITES;
				int smites = 0;
				for (LivingEntity e : lst) {
					// smites counts only real strikes; once the cap is reached, the rest of the
					// list is passed over without striking.
					if (smites < max_smites) {
						// Immunity is checked only when the spire has a caster and the config asks
						// for it.
						boolean immune = (!nocaster && MTConfig.ISLE_SPIRE_RESPECT_IMMUNE
								&& ContractArcaneCircleTileEntity.isImmuneToSpell(e.level(), getCasterUUID(), e));
						if (Kingsbrand.specialTarget(e) && !immune) {
							strike(e, this);
							smites++;
						}
					}
				}
			}
		}
	}

	public static void strike(LivingEntity e, IsleSpireEntity isle_spire) {
		// Damage comes from the held stack, so a spire whose stack is empty or replaced strikes
		// with whatever that stack's arcana reports.
		LanceArcana arcana = Utils.getLanceArcana(isle_spire.getStack());

		float damage = arcana.getAttackDamage();
		SmiteEntity smite = new SmiteEntity(e.level(), e, (float) (230) / 255, (float) (230) / 255,
				(float) (42) / 255, 1, 0.1f, damage);
		smite.setPos(e.getX(), e.getY(), e.getZ());
		e.level().addFreshEntity(smite);
	}

	/**
	 * Succeeds when nearby batteries cover the full cost, or else when the online caster gives
	 * exactly mana_drain; the caster is drained only if batteries failed. Any null argument or an
	 * offline caster with no battery supply gives false.
	 */
	public static boolean operate(Level world, UUID casterUUID, BlockPos pos) {
		int mana_drain = MTConfig.ISLE_SPIRE_MANA_COST;
		if (casterUUID != null && pos != null && world != null) {
			boolean nearbyBatteriesGaveMana = PlayerManaManager.getManaFromBatteriesFirst(pos, world, casterUUID,
					mana_drain);
			Player caster = world.getPlayerByUUID(casterUUID);
			if (nearbyBatteriesGaveMana || (caster != null
					&& PlayerManaManager.drainMana(caster, mana_drain, false, true) == mana_drain)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The search cube is centred on the attacker, so every spire within range of the attacker
	 * answers, and each pays its own caster's mana per hit. The attacker itself is struck.
	 */
	public static void isleSpireLivingHurt(LivingIncomingDamageEvent event) {
		LivingEntity target = event.getEntity();
		Entity source = event.getSource().getEntity();
		// Hits on special targets do not trigger retaliation.
		if (source instanceof LivingEntity && !Kingsbrand.specialTarget(target)) {
			float range = (float) MTConfig.ISLE_SPIRE_RANGE;
			AABB aabb = new AABB(source.getX() - range, source.getY() - range, source.getZ() - range,
					source.getX() + range, source.getY() + range, source.getZ() + range);
			for (IsleSpireEntity e : target.level().getEntitiesOfClass(IsleSpireEntity.class, aabb)) {
				boolean immune = (!e.nocaster && MTConfig.ISLE_SPIRE_RESPECT_IMMUNE
						&& ContractArcaneCircleTileEntity.isImmuneToSpell(e.level(), e.getCasterUUID(), source));
				if (e.nocaster || (!immune && operate(source.level(), e.getCasterUUID(), e.blockPosition()))) {
					strike((LivingEntity) source, e);
				}
			}

		}

	}

	@Override
	public boolean isPickable() {
		return true;
	}

	public void playerTouch(Player entityIn) {
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// With no saved stack, a fresh isle_spire stack is used if that item is registered, else
		// an empty one; the count is then forced to 1.
		ItemStack stack = input.read(TAG_STACK, ItemStack.CODEC).orElse(
				ModItems.isle_spire == null
						? ItemStack.EMPTY
						: new ItemStack(ModItems.isle_spire));
		stack.setCount(1);
		this.setStack(stack);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// An empty stack is not written, so on load the default above takes its place.
		if (!getStack().isEmpty()) {
			output.store(TAG_STACK, ItemStack.CODEC, this.getStack());
		}
	}

	public ItemStack getStack() {
		return entityData.get(STACK);
	}

	public void setStack(ItemStack stack) {
		entityData.set(STACK, stack);
	}

}
