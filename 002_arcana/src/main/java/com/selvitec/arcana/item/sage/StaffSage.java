/*
 * Implements an off-hand staff that charges while use is held, spending focused mana each tick. As
 * the charge grows, it raises the server level's rain and thunder. Once charged, it strikes random
 * lightning nearby and links up to three lightning beams from the holder to visible living
 * targets. Each caster's beams live in the static staffs map keyed by UUID: use clears the entry,
 * onUseTick creates or reuses it, and releaseUsing schedules discarding the beams and removing the
 * entry. The static methods taking event objects zap entities near targets hit by an off-hand
 * holder, zero lightning damage to holders, and turn a strengthened off-hand stick struck by
 * lightning into a staff.
 */
package com.selvitec.arcana.item.sage;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.effects.projection.StrengtheningSpellEffect;
import com.selvitec.arcana.entity.ArcanaLightningBoltEntity;
import com.selvitec.arcana.entity.arcane_circle.LightningEntity;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.common.ConfigDurability;
import com.selvitec.arcana.platform.event.AttackEntityEvent;
import com.selvitec.arcana.platform.event.EntityStruckByLightningEvent;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings("deprecation")
public class StaffSage extends ItemBase implements ConfigDurability {
	/**
	 * Shared by every caster and only touched inside synchronized (staffs) blocks. Entries are
	 * created lazily on the first use tick or on release, and removed when a new use starts and
	 * after the scheduled release task runs.
	 */
	public static HashMap<UUID, StaffSageUserStorage> staffs = new HashMap<UUID, StaffSageUserStorage>();

	public StaffSage() {
		super("staff_sage", new Item.Properties().stacksTo(1));
	}

	@Override
	public InteractionResult use(Level worldIn, Player playerIn, InteractionHand handIn) {
		// Dropping the entry here makes the first tick of this use build a fresh storage with an
		// empty beam list.
		synchronized (staffs) {
			staffs.remove(playerIn.getUUID());
		}

		// Only the off hand starts charging; a main-hand use fails without starting.
		if (handIn == InteractionHand.OFF_HAND) {
			playerIn.startUsingItem(handIn);
			return InteractionResult.PASS;
		} else {
			return InteractionResult.FAIL;
		}
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		// With 72000 ticks, a use lasts until release in practice; getTicksHeld subtracts the
		// remaining count from this, so count 71900 gives 100 ticks held.
		return 72000;
	}

	@Override
	public void onUseTick(Level level, LivingEntity player, ItemStack stack, int count) {
		StaffSageUserStorage storage;
		// Get-or-create runs on both sides because no client check precedes it.
		synchronized (staffs) {
			if (staffs.containsKey(player.getUUID())) {
				storage = staffs.get(player.getUUID());
			} else {
				storage = new StaffSageUserStorage();
				staffs.put(player.getUUID(), storage);
			}
		}

		// The effect runs only when drainMana returns exactly the requested amount, so a tick with
		// too little mana does nothing. The cost is SAGE_MANA_COST_FOCUSED divided by 20 in
		// integer arithmetic.
		if (!player.level().isClientSide() && player instanceof Player
				&& PlayerManaManager.drainMana((Player) player, MTConfig.SAGE_MANA_COST_FOCUSED / 20, false,
						false) == MTConfig.SAGE_MANA_COST_FOCUSED / 20) {
			double d = 30;
			// nextInt(30) plus a float in [0,1) minus 15 gives an offset in [-15, 15).
			double addX = player.getRandom().nextInt((int) d) + player.getRandom().nextFloat() - d / 2;
			double addZ = player.getRandom().nextInt((int) d) + player.getRandom().nextFloat() - d / 2;
			double addY = player.getRandom().nextInt(2) - 2;

			// Weather scales as charge/40 and caps at 2.4, which is reached at 96 ticks; for
			// example, 40 ticks gives 1.0.
			int charge = getTicksHeld(stack, player, count);
			((ServerLevel) player.level()).rainLevel = Math.min(charge / 40f, 2.4f);
			((ServerLevel) player.level()).thunderLevel = Math.min(charge / 40f, 2.4f);

			// charge/15 > 2.4 holds from 37 ticks held onward (37/15 ≈ 2.47), so lightning and
			// beams start a little before the weather peaks.
			if (charge / 15f > 2.4f) {
				// Each tick has a 20% chance to place a bolt at the world-surface height of the
				// random column.
				if (player.getRandom().nextFloat() < 0.2f) {
					int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, (int) (player.getX() + addX),
							(int) (player.getZ() + addZ));
					addLightningBolt((ServerLevel) player.level(), new ArcanaLightningBoltEntity(player.level(),
							player.getX() + addX, y, player.getZ() + addZ, false));
				}

				// Only the first live beam in list order carries the ball; every other beam has it
				// cleared.
				boolean ball = true;
				if (storage.lightnings != null) {
					for (int i = 0; i < storage.lightnings.size(); i++) {
						if (storage.lightnings.get(i).isAlive() && ball) {
							storage.lightnings.get(i).setHasBall(ball);
							ball = false;
						} else {
							storage.lightnings.get(i).setHasBall(false);
						}
					}
				}

				// Rescans only when the global tick counter is a multiple of 10, not on every use
				// tick.
				if (ServerHandler.tickCounter % 10 == 0) {
					float radius = MTConfig.SAGE_MAX_RANGE;
					// The box reaches SAGE_MAX_RANGE below and sideways but twice that above the
					// caster.
					AABB aabb = new AABB(player.getX() - radius, player.getY() - radius, player.getZ() - radius,
							player.getX() + radius, player.getY() + 2 * radius, player.getZ() + radius);
					List<LivingEntity> lst = player.level().getEntitiesOfClass(LivingEntity.class, aabb);

					Vec3 myloc = player.position();
					// Sorts nearest first by squared distance. The difference is cast to int, so
					// entities whose squared distances differ by less than 1 (e.g. 3.5 vs 3.2)
					// compare equal.
					lst.sort((e1, e2) -> {
						return (int) (e1.position().distanceToSqr(myloc) - e2.position().distanceToSqr(myloc));
					});

					// Dead beams are pruned, and connected is rebuilt from the surviving beams'
					// targets, so a still-linked entity is not given a second beam.
					storage.lightnings.removeIf(lightning -> !lightning.isAlive());
					storage.connected = new HashSet<UUID>();
					storage.lightnings.forEach(lightning -> {
						if (lightning != null && lightning.target != null) {
							storage.connected.add(lightning.target.getUUID());
						}
					});
					for (LivingEntity e : lst) {
						// The cap of three counts surviving beams too, so at most 3 minus
						// survivors new targets are added per scan.
						if (storage.lightnings.size() >= 3) {
							break;
						}
						if (!e.getUUID().equals(player.getUUID())
								&& !storage.connected.contains(e.getUUID()) && !ContractArcaneCircleTileEntity.isImmuneToSpell(
										player.level(), player.getUUID(), e)
								&& validTarget(player, e)) {
							LightningEntity le = new LightningEntity(player.level(), player, e, 1f, 1f, 1f, 1f, 0.02f,
									false);
							player.level().addFreshEntity(le);
							storage.lightnings.add(le);
						}
					}

					// After new beams are added, the ball is reassigned to index 0, which is alive
					// because dead beams were just removed.
					if (storage.lightnings != null) {
						for (int i = 0; i < storage.lightnings.size(); i++) {
							if (i == 0) {
								storage.lightnings.get(i).setHasBall(true);
							} else {
								storage.lightnings.get(i).setHasBall(false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Requires the target to be alive and within EffectUtil.inRange, then checks line of sight by
	 * sampling one point per block along the eye-to-eye line, starting at the caster's eye. For a
	 * distance of 5.3, i runs 0 to 5, giving six samples, and any non-empty block fails the check.
	 */
	public boolean validTarget(LivingEntity caster, LivingEntity target) {
		if (!target.isAlive()) {
			return false;
		}
		boolean inrange = EffectUtil.inRange(target, caster, caster.position(), MTConfig.SAGE_MAX_RANGE, false);
		if (inrange) {
			Vec3 targetEye = target.getEyePosition(1.0F);
			Vec3 casterEye = caster.getEyePosition(1.0F);

			Vec3 diff = targetEye.subtract(casterEye);
			double len = diff.length();
			Vec3 dir = diff.normalize();

			for (int i = 0; i < len; i++) {
				BlockPos p = Utils.toBlockPos(casterEye.add(dir.scale(i)));
				if (!caster.level().isEmptyBlock(p)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean releaseUsing(ItemStack stack, Level world, LivingEntity caster, int timeLeft) {
		// The scheduled task captures this storage object, so it discards these beams even if the
		// map entry changes meanwhile.
		StaffSageUserStorage storage;
		synchronized (staffs) {
			if (staffs.containsKey(caster.getUUID())) {
				storage = staffs.get(caster.getUUID());
			} else {
				storage = new StaffSageUserStorage();
				staffs.put(caster.getUUID(), storage);
			}
		}
		if (!world.isClientSide()) {
			// Discards every beam in the storage, then removes the caster's entry under the same
			// lock used elsewhere.
			Utils.schedule(world, () -> {
				for (LightningEntity e : storage.lightnings) {
					e.discard();
				}
				synchronized (staffs) {
					staffs.remove(caster.getUUID());
				}
			});
		}

		super.releaseUsing(stack, world, caster, timeLeft);
		return true;
	}

	@Override
	public ItemUseAnimation getUseAnimation(ItemStack stack) {
		return ItemUseAnimation.BOW;
	}

	@Override
	public int getMaxDamage(ItemStack stack) {
		return MTConfig.POWER_CONSOLIDATION_DURABILITY;
	}

	/**
	 * Plain spawn; the caller places the bolt at surface height.
	 */
	public static void addLightningBolt(ServerLevel world, ArcanaLightningBoltEntity entityIn) {
		world.addFreshEntity(entityIn);
	}

	/**
	 * Looks at every living entity in an 8-block cube centred on e, which includes e itself.
	 * Entities with ZAP_COOLDOWN are skipped unless ignoreZapped is set, and so is anyone holding
	 * a sage staff in either hand. Each remaining target costs the caster SAGE_MANA_COST_PASSIVE,
	 * and a beam from e to the target spawns only if that full amount drains. A null caster spawns
	 * no beams.
	 */
	public static void zap(LivingEntity e, boolean ignoreZapped, Player caster) {
		if (e != null && !e.level().isClientSide()) {
			// zap everything within 4 blocks of the entity
			int radius = 4;
			AABB aabb = new AABB(e.getX() - radius, e.getY() - radius, e.getZ() - radius, e.getX() + radius,
					e.getY() + radius, e.getZ() + radius);

			for (LivingEntity target : e.level().getEntitiesOfClass(LivingEntity.class, aabb)) {
				if ((EffectUtil.hasBuff(target, ModEffects.ZAP_COOLDOWN.getDelegate()) && !ignoreZapped)
						|| target.getMainHandItem().getItem() == ModItems.sageStaff.get()
						|| target.getOffhandItem().getItem() == ModItems.sageStaff.get()) {
					continue;
				}
				if (caster != null && PlayerManaManager.drainMana(caster, MTConfig.SAGE_MANA_COST_PASSIVE, false,
						false) == MTConfig.SAGE_MANA_COST_PASSIVE) {
					target.level().addFreshEntity(new LightningEntity(e.level(), e, target, 1f, 1f, 1f, 1f, 0.01F, true));
				}
			}
		}
	}

	/**
	 * Fires only for off-hand holders; a main-hand staff does not trigger zaps on attack.
	 */
	public static void sageHit(AttackEntityEvent event) {
		if (event.getEntity().getOffhandItem().getItem() == ModItems.sageStaff.get()
				&& !event.getEntity().level().isClientSide() && event.getTarget() instanceof LivingEntity
				&& event.getEntity() instanceof Player) {
			zap((LivingEntity) event.getTarget(), false, event.getEntity());
		}
	}

	public int getTicksHeld(ItemStack stack, LivingEntity e, int count) {
		return getUseDuration(stack, e) - count;
	}

	/**
	 * The two checks are independent: one protects holders, the other zaps around whatever an
	 * off-hand holder damages.
	 */
	public static void sageLivingHurt(LivingIncomingDamageEvent event) {
		if (!event.getEntity().level().isClientSide()) {
			if (event.getEntity().getOffhandItem().getItem() == ModItems.sageStaff.get()
					|| event.getEntity().getMainHandItem().getItem() == ModItems.sageStaff.get()) {
				// Holders in either hand take no damage from lightning-bolt sources, including the
				// staff's own bolts.
				if (Utils.damageSourceAny(event.getSource(),DamageTypes.LIGHTNING_BOLT)) {
					event.setAmount(0);
				}
			}

			if (event.getSource().getEntity() instanceof Player
					&& ((LivingEntity) event.getSource().getEntity()).getOffhandItem().getItem() == ModItems.sageStaff
							.get()) {
				zap(event.getEntity(), false, (Player) event.getSource().getEntity());
			}
		}
	}

	/**
	 * Conversion needs a player on the server, the sage not disabled in config, and a stick with a
	 * strengthened level above 0 in the off hand.
	 */
	public static void sageStruckByLightning(EntityStruckByLightningEvent event) {
		if (event.getEntity() instanceof Player && !event.getEntity().level().isClientSide()
				&& !MTConfig.DISABLE_SAGE && ((LivingEntity) event.getEntity()).getOffhandItem().getItem() == Items.STICK
				&& StrengtheningSpellEffect
						.getStrengthened(((LivingEntity) event.getEntity()).getOffhandItem()) > 0) {

			ItemStack sage = new ItemStack(ModItems.sageStaff.get());
			turnStickIntoItem((Player) event.getEntity(), sage);
		}
	}

	public static void turnStickIntoItem(Player player, ItemStack change) {
		if (!player.getInventory().isEmpty()) {
			// Slot 40 is the player's off-hand slot; the stick and strengthening are rechecked
			// because this public method can be called without the event's checks.
			ItemStack stack = player.getInventory().getItem(40);
			// Makes sure the item is a stick before running to turn into a staff
			if (stack.getItem() == Items.STICK && StrengtheningSpellEffect.getStrengthened(stack) > 0) {
				player.getInventory().setItem(40, change);
				// The cast to ServerPlayer means this must run server side.
				ModTriggers.SAGE.get().trigger((ServerPlayer) player);
			}
		}
	}

	/**
	 * Per-caster beam state. lightnings holds the beams spawned during the current use; connected
	 * holds their target UUIDs and is rebuilt on each scan.
	 */
	public class StaffSageUserStorage {
		public ArrayList<LightningEntity> lightnings;
		public HashSet<UUID> connected;

		public StaffSageUserStorage() {
			lightnings = new ArrayList<LightningEntity>();
			connected = new HashSet<UUID>();
		}
	}
}
