/*
 * Raises a square ring of terrain around the circle into a wall, one layer per paid tick, then
 * turns the circle block into air. Each arcaneCircleTick first pays the mana cost, then calls
 * raiseEnclosure, which finds each perimeter column's span with checkValidColumn and shifts that
 * span up one block. numTimesRaised is saved and loaded, so after a reload the work resumes at the
 * same layer.
 */
package com.selvitec.arcana.tile.boundary;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class RaiseEnclosureBarrierArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity implements ScrollGiver{

	public static final String RAISED = "selvitec_NUM_TIMES_RAISED";
	
	/**
	 * Counts paid raises. It picks the layer raiseEnclosure works on, and once it reaches RADIUS -
	 * 1 the next tick removes the circle.
	 */
	private int numTimesRaised = 0;
	
	public RaiseEnclosureBarrierArcaneCircleTileEntity(BlockPos pos, BlockState state) {
		super(ModTileEntities.raiseEnclosureBoundary.get(), pos, state);
	}
	
	@Override
	public void saveAdditional(ValueOutput output) {
		output.putInt(RAISED, numTimesRaised);
		
		super.saveAdditional(output);
	}
	
	@Override
	public void loadAdditional(ValueInput input) {
		numTimesRaised = input.getIntOr(RAISED, 0);
		
		super.loadAdditional(input);
	}
	
	@Override
	public int blockCycle() {
		return MTConfig.ENCLOSURE_BARRIER_CYCLE;
	}
	
	@Override
	public void arcaneCircleTick(Level level, BlockPos blockPos, BlockState blockState,
			ArcaneCircleTickingTileEntity blockEntity) {
		// With radius 5 the circle raises four times (counter 0 to 3), and the fifth tick replaces
		// it with air.
		if(numTimesRaised >= MTConfig.ENCLOSURE_BARRIER_RADIUS - 1){
			EffectUtil.tryChangeBlockState(true, worldPosition, Blocks.AIR.defaultBlockState(), level, getCaster());
		}else {
			// Batteries are tried first. Because of the ||, the caster is drained only when the
			// batteries did not pay, and a null caster means only batteries can pay. The drain
			// must return the full cost, or nothing is raised and the counter stays.
			boolean nearbyBatteriesGaveMana = PlayerManaManager.getManaFromBatteriesFirst(worldPosition, level, getCasterUUID(), MTConfig.ENCLOSURE_BARRIER_MANA_COST);
			if(nearbyBatteriesGaveMana || (getCaster() != null && PlayerManaManager.drainMana(getCaster(),MTConfig.ENCLOSURE_BARRIER_MANA_COST,false,true) == MTConfig.ENCLOSURE_BARRIER_MANA_COST)) {
				raiseEnclosure();
				numTimesRaised++;
			}
		}
	}
	
	public void raiseEnclosure(){
		// Depth of the working layer below the circle. With radius 5, raise 0 works at y-4 and
		// raise 3 at y-1, so the wall climbs one layer each time.
		int bottom = MTConfig.ENCLOSURE_BARRIER_RADIUS - numTimesRaised - 1;
		// single horizontal layer at the current bottom of the enclosure
		Stream<BlockPos> box = BlockPos.betweenClosedStream(worldPosition.offset(-MTConfig.ENCLOSURE_BARRIER_RADIUS, -bottom, -MTConfig.ENCLOSURE_BARRIER_RADIUS),
				worldPosition.offset(MTConfig.ENCLOSURE_BARRIER_RADIUS, -bottom, MTConfig.ENCLOSURE_BARRIER_RADIUS));
		box.forEach(tmp -> {
			// The Y test always holds for this single layer, so only the X/Z edge test filters.
			// That leaves the ring of 8 * RADIUS columns.
			if(tmp.getY() == worldPosition.getY() - bottom && (tmp.getX() == worldPosition.getX() - MTConfig.ENCLOSURE_BARRIER_RADIUS || tmp.getX() == worldPosition.getX() + MTConfig.ENCLOSURE_BARRIER_RADIUS || tmp.getZ() == worldPosition.getZ() - MTConfig.ENCLOSURE_BARRIER_RADIUS || tmp.getZ() == worldPosition.getZ() + MTConfig.ENCLOSURE_BARRIER_RADIUS)){
				int k = checkValidColumn(tmp);
				if(k>0) {
					// Copies from the top down, with each block taking the state of the one below,
					// so no block is overwritten before it is copied. The base then becomes air.
					// Example k=4: offsets 4..1 receive offsets 3..0.
					for(int i = k; i>0;i--) {
						BlockPos blockPos = tmp.offset(0,i,0);
						EffectUtil.tryChangeBlockState(false,blockPos,level.getBlockState(blockPos.offset(0,-1, 0)),level,getCaster());
					}
					EffectUtil.tryChangeBlockState(false,tmp,Blocks.AIR.defaultBlockState(),level,getCaster());
				}
			}
		});
	}
	
	/**
	 * Scans upward from pos for the first air block at offset RADIUS - 1 or higher, which receives
	 * the shifted column. Air lower down is passed over. A block entity or an unchangeable block
	 * met first gives -1, and so does reaching the build limit; either way the column is left
	 * alone.
	 */
	public int checkValidColumn(BlockPos pos) {
		for (int k = 0; k < level.getMaxY() - pos.getY()-1; k++) {
			if (Utils.isBlockAir(level,pos.offset(0,k,0)) && k >= MTConfig.ENCLOSURE_BARRIER_RADIUS - 1) {
				return k;
			}
			if(level.getBlockEntity(pos.offset(0,k,0)) != null) {
				return -1;
			}
			if(EffectUtil.unchangableBlock(level.getBlockState(pos.offset(0,k,0)).getBlock())) {
				return -1;
			}
		}
		return -1;
    }
    
	@Override
	public ItemStack getItemToGive() {
		return new ItemStack(ModItems.boundaryRaiseEnclosureScroll.get());
	}
}
