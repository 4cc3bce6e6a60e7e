/*
 * A downpour entity that, on every fourth server tick while its caster keeps using the Light
 * Downpour scroll or a scroll case, drains mana and, after life passes 20, raises the server
 * level's rain with age. Around each grounded, non-immune living entity in a full-height square of
 * the configured radius, it queues the two deepest breakable blocks in the four layers below the
 * feet for removal and the rest for falling. It also queues two layers above the head for falling.
 * light_downpour processes both lists through EffectUtil.tryFakeExplosion with a per-tick cap. The
 * entity is discarded when the caster is offline or stops using the item.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.config.MTConfig;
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
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class LightDownpourEntity extends ArcaneCircleEntity {
	Player player;
	public static final String entityName = "light_downpour_entity";

	public LightDownpourEntity(EntityType entityType, Level world) {
		super(entityType, world);
	}

	public LightDownpourEntity(Level world) {
		super(ModEntities.LIGHT_DOWNPOUR.get(), world);
	}

	public LightDownpourEntity(Level world, LivingEntity caster) {
		this(world);
		setCasterUUID(caster.getUUID());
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

	@Override
	public void tick() {
		super.tick();

		// The life-based value is replaced at once, so the radius is always the configured one.
		int radius = Math.min(getLife() / 20 + 1, 30);
		radius = MTConfig.LIGHT_DOWNPOUR_RADIUS;
		if (!level().isClientSide() && ServerHandler.tickCounter % 4 == 0) {
			Player caster = null;
			if (level().getServer() != null) {
				caster = level().getServer().getPlayerList().getPlayer(getCasterUUID());
			}
			int mana = MTConfig.LIGHT_DOWNPOUR_MANA_PER_TICK;
			if (caster != null && !((caster.getUseItem().getItem() instanceof LightDownpourSpellScroll)
					|| (caster.getUseItem().getItem() instanceof ScrollCase))) {
				discard();
			}

			if (caster != null) {
				if (PlayerManaManager.drainMana(caster, mana, false, false, true, false) == mana && getLife() > 20) {
					((ServerLevel) level()).rainLevel = Math.min(getLife() / 40.0f, 4.8f);

					AABB aabb = new AABB(blockPosition().getX() - radius, level().getMinY(),
							blockPosition().getZ() - radius, blockPosition().getX() + radius, level().getMaxY(),
							blockPosition().getZ() + radius);
					List<Entity> lst = level().getEntities(this, aabb, (entity) -> {
						return (entity instanceof LivingEntity)
								&& !ContractArcaneCircleTileEntity.isImmuneToSpell(level(), getCasterUUID(), entity)&& entity.onGround();
					});

					List<BlockPos> blocksBreak = new ArrayList<>();
					List<BlockPos> blocksFall = new ArrayList<>();
					for (Entity e : lst) {
						BlockPos ep = e.blockPosition();

						// Of the eight offsets per axis, -4 and ±3 fail the disc test, since 16
						// and 9 are not below 9, while (2,2) passes with 8. The footprint is
						// therefore a 5×5 square around the target.
						int break_radius = 3;
						int depth = 4;
						for (int i = -break_radius - 1; i <= break_radius; i++) {
							for (int j = -break_radius - 1; j <= break_radius; j++) {
								// m counts breakable blocks per column, from the deepest layer
								// upward.
								int m = 0;
								if ((i * i + j * j) < break_radius * break_radius) {
									for (int k = ep.getY() - depth; k < (ep.getY()); k++) {
										BlockPos tmp = new BlockPos(ep.getX() + i, k, ep.getZ() + j);
										if (okToBreak(level().getBlockState(tmp), level(), tmp)) {
											// Once two blocks are queued for breaking, the
											// shallower ones go to the fall list.
											if (m >= depth / 2) {
												blocksFall.add(tmp);
											} else {
												blocksBreak.add(tmp);
											}
											m++;
										}
									}

									// blocks just above the target's head
									for (int k = (int) (ep.getY() + e.getBbHeight()); k < (ep.getY() + e
											.getBbHeight() + depth / 2); k++) {
										BlockPos tmp = new BlockPos(ep.getX() + i, k, ep.getZ() + j);
										blocksFall.add(tmp);
									}
								}
							}
						}
					}

					// Breaking is requested before falling, so removed blocks can leave space
					// below the ones meant to fall.
					light_downpour(blocksBreak, caster, (ServerLevel) level(), "", false, false);
					light_downpour(blocksFall, caster, (ServerLevel) level(), "", false, true);

				}
			} else {
				discard();
			}
		}
	}

	public void light_downpour(List<BlockPos> affected, Player caster, ServerLevel world, String name, boolean drop,
			boolean fall) {
		if (caster == null && player == null) {
			player = SafeFakePlayer.createFakePlayerIfNull(world);
		} else if (caster != null) {
			player = caster;
		}

		Collections.shuffle(affected);
		// tryFakeExplosion always gets false for dropping here; the callback handles drop itself.
		EffectUtil.tryFakeExplosion(affected, player, player, false, new ArrayList<Entity>(), player.getPosition(0),
				MTConfig.LIGHT_DOWNPOUR_BLOCK_BREAK_PER_TICK, (state, entity, depth, pos) -> {
					if (okToBreak(state, player.level(), pos)) {
						if (!fall) {
							if (drop) {
								Block.dropResources(state, world,
										pos,
										world.getBlockEntity(pos));
							}
							// The block is removed and then explicitly set to air with neighbour
							// updates.
							player.level().removeBlock(pos, false);
							player.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());

							return true;
						} else {
							// A block falls only if the space below is empty or free for falling
							// and y is at least 0; otherwise it is reported as unaffected.
							if (world.isEmptyBlock(pos.below()) || (FallingBlock.isFree(world.getBlockState(pos.below())) && pos.getY() >= 0)) {
								// FallingBlockEntity.fall turns the placed block into a falling
								// entity; the returned entity is not used further.
								FallingBlockEntity fallingblockentity = FallingBlockEntity
										.fall(world, Utils.toBlockPos(pos.getX() + 0.5,
												pos.getY(), pos.getZ() + 0.5), world.getBlockState(pos));
								return true;

							}
						}

					}
					return false;
				});
	}

	/**
	 * Same rule as the beam: air, unchangeable blocks and block entities are refused.
	 */
	public static boolean okToBreak(BlockState state, Level level, BlockPos pos) {
		return !(EffectUtil.unchangableBlock(state.getBlock()) || state.isAir())
				&& level.getBlockEntity(pos) == null;
	}

}
