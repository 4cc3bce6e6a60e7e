/*
 * Ticking circle that, on each paid tick, turns a half-sphere below itself into dirt and murky
 * water, one radius larger each time, then removes itself. numTimesLaked is its only own state: it
 * sets the next radius and ends the run, and it is saved so growth resumes after a reload.
 */
package com.selvitec.arcana.tile.projection;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class PowerConsolidationArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity {

	public final static String LAKED = "selvitec_NUM_TIMES_LAKED";
	private int numTimesLaked = 0;

	// TODO: do sparkle effect.
	// TODO: allow the option to spawn with water prepopulated.

	public PowerConsolidationArcaneCircleTileEntity(BlockPos p, BlockState bs) {
		super(ModTileEntities.powerConsolidation.get(), p, bs);
	}

	public void saveAdditional(ValueOutput output) {
		output.putInt(LAKED, numTimesLaked);
		super.saveAdditional(output);
	}

	public void loadAdditional(ValueInput input) {
		// A missing key gives 0, so growth restarts at radius 1.
		numTimesLaked = input.getIntOr(LAKED, 0);
		super.loadAdditional(input);
	}

	public int blockCycle() {
		return MTConfig.POWER_CONSOLIDATION_LAKE_CYCLE;
	}

	public void arcaneCircleTick(Level level, BlockPos blockPos, BlockState blockState,
			ArcaneCircleTickingTileEntity blockEntity) {
		int radius = MTConfig.POWER_CONSOLIDATION_LAKE_RADIUS;
		// With a configured radius of 5, lakes of radius 1 to 4 are made, then at a count of 4 the
		// block becomes air; a radius of 1 or less removes it at once.
		if (numTimesLaked >= radius - 1) {
			level.setBlockAndUpdate(worldPosition, Blocks.AIR.defaultBlockState());
		} else {
			boolean nearbyBatteriesGaveMana = PlayerManaManager.getManaFromBatteriesFirst(worldPosition, level,
					getCasterUUID(), MTConfig.POWER_CONSOLIDATION_LAKE_MANA_COST);
			// Batteries are tried first, and when they pay the caster is not drained; the caster
			// path counts only if drainMana returns the full cost.
			if (nearbyBatteriesGaveMana
					|| (getCaster() != null && PlayerManaManager.drainMana(getCaster(),
							MTConfig.POWER_CONSOLIDATION_LAKE_MANA_COST, false,
							false) == MTConfig.POWER_CONSOLIDATION_LAKE_MANA_COST)) {
				createLake();
				// Incremented after createLake, because createLake reads the old count.
				numTimesLaked++;
			} else {
				if (MTConfig.SEVENFOLD_BLOOM_KILL_DEBUG) {
					SelvitecArcanaMod.logger.debug("Power consolidation is failing because of mana.");
					SelvitecArcanaMod.logger.debug("More info for debugging.");
					SelvitecArcanaMod.logger.debug("getCaster():" + getCaster());
					SelvitecArcanaMod.logger.debug("getCasterUUID():" + getCasterUUID());
					SelvitecArcanaMod.logger.debug("Required mana:" + MTConfig.POWER_CONSOLIDATION_LAKE_MANA_COST);
					if (getCaster() != null) {
						SelvitecArcanaMod.logger.debug("Caster mana:" + Utils.getPlayerArcana(getCaster()));
					}
				}

			}

		}
	}

	public void createLake() {
		// One more than the lakes already made; the scan cube adds one block of margin on each
		// side.
		int r = numTimesLaked + 1;
		Stream<BlockPos> lst = BlockPos.betweenClosedStream(worldPosition.offset(-(r + 1), -(r + 1), -(r + 1)),
				worldPosition.offset(r + 1, r + 1, r + 1));
		// Keeps positions strictly below the circle whose squared distance is at most r*r, and
		// skips any that hold a block entity.
		lst.forEach(p -> {
			// TODO; for loop makes this faster.
			if (p.distSqr(worldPosition) < r * r + 1 && p.getY() < worldPosition.getY()) {
				// only place blocks if the block is not a tile entity.
				// TODO: this check will prevent rows from appearing under ancient wooden
				// supports. wanted or unwanted?
				if (level.getBlockEntity(p) == null) {
					// place in lining of the lake
					if (numTimesLaked * numTimesLaked - p.distSqr(worldPosition) <= 1) {
						// The lining test uses the old count n=r-1: dirt goes where squared
						// distance >= n*n-1. For r=3, squared distances 1 to 2 become murky water
						// and 3 to 9 become dirt; for r of 1 or 2 every position passes, so all
						// become dirt.
						EffectUtil.tryChangeBlockState(false, p, Blocks.DIRT.defaultBlockState(), level, getCaster());
					} else {
						EffectUtil.tryChangeBlockState(false, p,
								ModBlocks.murkyWaterBlock.get().defaultBlockState(), level,
								getCaster());
					}
				}
			}
		});
	}
}
