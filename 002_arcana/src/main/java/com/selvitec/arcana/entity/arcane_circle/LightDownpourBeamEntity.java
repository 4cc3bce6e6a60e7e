/*
 * A growing column of fire that lasts while its caster keeps using the Light Downpour scroll or a
 * scroll case. On every fourth server tick it drains mana from the caster; once life passes 20, it
 * damages non-immune living entities in a square column spanning the world's full height. It also
 * collects flammable or transformable blocks in a disc of the current radius. light_downpour
 * shuffles those positions and hands them to EffectUtil.tryFakeExplosion with a per-tick cap, and
 * its callback swaps configured blocks, sometimes lights fire and plays a hiss on water. The beam
 * is discarded when the caster is offline or stops using the item.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.butterfly.SafeFakePlayer;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.item.spells.secret.LightDownpourSpellScroll;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class LightDownpourBeamEntity extends ArcaneCircleEntity {
	/**
	 * Last caster seen, or a fake player; kept across ticks so light_downpour always has a player
	 * to act as.
	 */
	Player player;
	/**
	 * Filled only by the caster constructor, so it is null after a load; light_downpour rebuilds
	 * it lazily.
	 */
	public ArrayList<String> waterbased;
	public static final String entityName = "light_downpour_beam_entity";

	public LightDownpourBeamEntity(EntityType entityType, Level world) {
		super(entityType, world);
	}

	public LightDownpourBeamEntity(Level world) {
		super(ModEntities.LIGHT_DOWNPOUR_BEAM.get(), world);
	}

	public LightDownpourBeamEntity(Level world, LivingEntity caster) {
		this(world);
		setCasterUUID(caster.getUUID());
		waterbased = new ArrayList<>(Arrays.asList(Utils.getRegistryName(Blocks.SNOW, level()),
				Utils.getRegistryName(Blocks.WATER, level()), Utils.getRegistryName(ModBlocks.murkyWaterBlock.get(), level())));
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
	}

	public float getGrowingLife() {
		return 50f;
	}

	/**
	 * Radius is zero until life passes getGrowingLife, then grows linearly up to the configured
	 * cap: with growth 0.1, life 60 gives 1.0.
	 */
	public double getCurrentRadius() {
		return Math.max(0,
				Math.min(MTConfig.LIGHT_DOWNPOUR_RADIUS,
						(getLife() - getGrowingLife()) * MTConfig.LIGHT_DOWNPOUR_BEAM_GROWTH));
	}

	@Override
	public void tick() {
		super.tick();

		double radius = getCurrentRadius();
		// Uses the shared server tick counter, not this entity's life, so all beams act on the
		// same ticks.
		if (!level().isClientSide() && ServerHandler.tickCounter % 4 == 0) {
			Player caster = null;
			if (level().getServer() != null) {
				caster = level().getServer().getPlayerList().getPlayer(getCasterUUID());
			}
			int mana = MTConfig.LIGHT_DOWNPOUR_MANA_PER_TICK;
			// Discarding here does not end this pass; the rest of the tick still runs for this
			// caster.
			if (caster != null && !((caster.getUseItem().getItem() instanceof LightDownpourSpellScroll)
					|| (caster.getUseItem().getItem() instanceof ScrollCase))) {
				discard();
			}

			if (caster != null) {
				// The drain runs first on every pass, even while life is 20 or less, and the
				// effect needs the full amount to be drained.
				if (PlayerManaManager.drainMana(caster, mana, false, false, true, false) == mana && getLife() > 20) {
					// The box runs from the world's minimum to maximum height, so a target's
					// height does not matter.
					AABB aabb = new AABB(blockPosition().getX() - radius, level().getMinY(),
							blockPosition().getZ() - radius, blockPosition().getX() + radius, level().getMaxY(),
							blockPosition().getZ() + radius);

					List<Entity> lst = level().getEntities(this, aabb, (entity) -> {
						return (entity instanceof LivingEntity)
								&& !ContractArcaneCircleTileEntity.isImmuneToSpell(level(), getCasterUUID(), entity);
					});

					float damage = (float) MTConfig.LIGHT_DOWNPOUR_BEAM_DAMAGE;
					IArcana arcana = Utils.getPlayerArcana(caster);
					if (arcana != null) {
						// Example: base 4 and factor 0.05 with 100 scaling max mana give 9 damage.
						damage += arcana.getScalingMaxMana() * MTConfig.LIGHT_DOWNPOUR_BEAM_MANA_SCALED_DAMAGE;
					}
					for (Entity e : lst) {
						float extra = 0;
						if (e instanceof LivingEntity living) {
							// The bonus scales with each target's current health, so healthier
							// targets take more.
							extra = (float) (living.getHealth()
									* MTConfig.LIGHT_DOWNPOUR_BEAM_TARGET_HEALTH_PERCENTAGE_DAMAGE);
						}
						e.hurt(e.damageSources().onFire(), damage + extra);
					}

					List<BlockPos> blocksBurn = new ArrayList<>();
					if (radius > 0) {
						// Offsets step by one from a possibly fractional start and are truncated
						// toward zero, so two offsets can map to one column and a position may be
						// added twice.
						for (double i = -radius - 2; i < radius + 2; i++) {
							for (double j = -radius - 2; j < radius + 2; j++) {
								// Every height in the world is scanned for each column, so the
								// cost is area times world height.
								for (int y = level().getMinY(); y < level().getMaxY(); y++) {
									// The disc test uses radius + 1, one block wider than the
									// damage area.
									if ((i * i + j * j) < (radius + 1) * (radius + 1)) {
										// The second offset removes the entity's own Y, so pos
										// ends at absolute height y.
										BlockPos pos = blockPosition().offset(
												((int) i),
												y,
												((int) j))
												.offset(0,
														-blockPosition().getY(),
														0);
										BlockState bs = level().getBlockState(pos);
										// A block qualifies when it has nonzero burn odds or a
										// configured transform.
										if (FlammableBlockRegistry.getDefaultInstance().get(bs.getBlock())
												.getBurnOdds() > 0
												|| getBlocksTransform(Utils.getRegistryKey(bs.getBlock(),
														level())) != null) {
											blocksBurn.add(pos);
										}
									}
								}
							}
						}
					}

					// Blocks are never dropped here, and the name argument is not read by
					// light_downpour.
					light_downpour(blocksBurn, caster, (ServerLevel) level(), "", false, false);

				}
			} else {
				discard();
			}
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource damageSource, float damage) {
		return false;
	}

	public void light_downpour(List<BlockPos> affected, Player caster, ServerLevel world, String name, boolean drop,
			boolean fall) {
		// Uses the given caster, else the player kept from earlier, else a new fake player.
		if (caster == null && player == null) {
			player = SafeFakePlayer.createFakePlayerIfNull(world);
		} else if (caster != null) {
			player = caster;
		}

		// Shuffling lets the per-tick cap take a random subset rather than the same corner each
		// time.
		Collections.shuffle(affected);
		EffectUtil.tryFakeExplosion(affected, player, player, drop, new ArrayList<Entity>(), player.position(),
				MTConfig.LIGHT_DOWNPOUR_BLOCK_BREAK_PER_TICK, (state, entity, depth, pos) -> {
					boolean ret = false;
					// Flammable blocks with no transform are left in place; only the fire above
					// and the sound can change.
					if (okToBreak(state, player.level(), pos)) {
						Block b = getBlocksTransform(Utils.getRegistryKey(state.getBlock(), player.level()));
						if (b != null) {
							world.setBlockAndUpdate(pos, b.defaultBlockState());
						}
						// Roughly a 4% chance per block to light fire on an empty space above.
						if (Math.random() < 0.04 && world.isEmptyBlock(pos.above())) {
							world.setBlockAndUpdate(pos.above(),
									Blocks.FIRE.defaultBlockState());
						}

						if (waterbased == null) {
							waterbased = new ArrayList<>(Arrays.asList(Utils.getRegistryName(Blocks.SNOW, level()),
									Utils.getRegistryName(Blocks.WATER, level()),
									Utils.getRegistryName(ModBlocks.murkyWaterBlock.get(),
											level())));
						}

						// Water-based blocks or fluid sources hiss with 20% probability.
						if ((waterbased.contains(Utils.getRegistryName(state.getBlock(), level()))
								|| world.getBlockState(pos).getFluidState().isSource())
								&& world.getRandom().nextFloat() > 0.8f) {
							world.playSound(null, pos,
									SoundEvents.LAVA_EXTINGUISH,
									SoundSource.BLOCKS, 0.5f,
									2.6F + (world.getRandom().nextFloat() - world.getRandom().nextFloat()) * 0.8F);

						}
						// A block that passes okToBreak is always reported as affected, changed or
						// not.
						ret = true;
					}
					return ret;
				});
	}

	/**
	 * inblocks and outblocks are parallel lists; an exact id match wins, else a bare namespace
	 * entry matches every block in that namespace. Example: "minecraft:sand" at index 2 maps to
	 * outblocks[2]; an index past the end of outblocks gives no transform.
	 */
	public Block getBlocksTransform(Identifier loc) {
		List<String> inblocks = (List<String>) MTConfig.LIGHT_DOWNPOUR_BEAM_IN;
		List<String> outblocks = (List<String>) MTConfig.LIGHT_DOWNPOUR_BEAM_OUT;
		String m = loc.toString();
		int index = inblocks.indexOf(m);
		Block b = null;
		if (index >= 0 && index < outblocks.size()) {
			b = Utils.getBlockFromRegistryName(outblocks.get(index));
		} else {
			index = inblocks.indexOf(loc.getNamespace());
			if (index >= 0 && index < outblocks.size()) {
				b = Utils.getBlockFromRegistryName(outblocks.get(index));
			}
		}
		// a block that maps to itself is not a transform
		return (b != null && Utils.getRegistryKey(b, level()) != null
				&& Utils.getRegistryKey(b, level()).equals(loc)) ? null : b;
	}

	/**
	 * Air, blocks marked unchangeable, and any position holding a block entity are refused.
	 */
	public static boolean okToBreak(BlockState state, Level level, BlockPos pos) {
		return !(EffectUtil.unchangableBlock(state.getBlock()) || state.isAir())
				&& level.getBlockEntity(pos) == null;
	}

}
