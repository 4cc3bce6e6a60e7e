/*
 * Gives or takes the caster's mana depending on where an internal day counter sits in a 24000-tick
 * cycle. The counter is set by setTime, saved with the block, and advanced by one on every server
 * tick. Each permitted arcaneCircleTick turns its position into a mana change: a gain near the
 * ends of the cycle and a loss around its middle.
 */
package com.selvitec.arcana.tile.exchange;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.ActiveCircleConfig;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ChronalExchangeArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity {

    /**
     * Ticks into the circle's own 24000-tick day; tick keeps it in 0..23999.
     */
    private long dayCounter = 0;

    private static final String DAY_COUNTER_TAG = "selvitec_DAY_COUNTER_TAG";

    public ChronalExchangeArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.chronalExchange.get(), pos, state);
    }

    @Override
    public void tick(Level level, BlockPos blockPos, BlockState blockState, ArcaneCircleTickingTileEntity blockEntity) {
        super.tick(level,blockPos,blockState,blockEntity);
        if (!level.isClientSide()) {
            // advance the counter every tick, wrapping at one day
            dayCounter += 1;
            dayCounter = dayCounter % 24000;
            // Corrects a negative remainder. For example, a counter set to −5 becomes −4 after the
            // increment, then 23996.
            if(dayCounter < 0) dayCounter += 24000;
        }
    }
    @Override
    public int blockCycle() {
        return MTConfig.CHRONAL_EXCHANGE_BLOCK_CYCLE;
    }

    @Override
    public void arcaneCircleTick(Level level, BlockPos blockPos, BlockState blockState, ArcaneCircleTickingTileEntity blockEntity) {
        if(ActiveCircleConfig.tryToOperate(this, getCasterUUID())) {
            doManaGenOrLoss();
        }
    }

    public void setTime(long time) {
        this.dayCounter = time;
    }

    @Override
    protected void saveAdditional(ValueOutput pTag) {
        pTag.putLong(DAY_COUNTER_TAG, this.dayCounter);
        super.saveAdditional(pTag);
    }

    @Override
    public void loadAdditional(ValueInput pTag) {
        this.dayCounter = pTag.getLongOr(DAY_COUNTER_TAG,0);
        super.loadAdditional(pTag);
    }

    public void doManaGenOrLoss(){
        Player player = this.getCaster();
        // With no caster there is no one to pay or receive, so nothing changes.
        if(player == null) return;
        if(level != null) {
            IArcana arcana = Utils.getPlayerArcana(player);
            if (arcana != null) {
                int restore = calculateMana();
                // A negative result is drained from the caster as a positive amount. A positive
                // one is added to stored mana, capped at the maximum.
                if(restore < 0)
                    PlayerManaManager.drainMana(player,-restore,false,false,false,true);
                else {
                    int storedMana = arcana.getStoredMana();
                    arcana.setStoredMana(Math.min(storedMana + restore, arcana.getMaxMana()));
                }
            }
        }
    };

    public int calculateMana(){
        return getManaFromTime(level.getOverworldClockTime());
    }

    public int getManaFromTime(long clockTime){
        // Define the range of values
        float smaller = -MTConfig.CHRONAL_EXCHANGE_MANA_GAIN_LOSS; // At smallest interval
        float diff = 2*MTConfig.CHRONAL_EXCHANGE_MANA_GAIN_LOSS;

        long now = clockTime % 24000;
        if(now < 0) now += 24000;
        // Position in the cycle comes from dayCounter, and the factor is 1 at both ends of the
        // cycle and 0 at its middle. With a config value of 10, counter 0 gives 10, 6000 gives 0
        // and 12000 gives −10; the int cast truncates toward zero.
        float distance = (dayCounter) % 24000;
        if (distance < 0) distance += 24000;

        // Scaling factor based on the distance from the midpoint of the day
        float factor = Math.abs(distance - 12000f) / 12000f;

        // Convert to integer to simulate discrete steps
        return (int) (smaller+diff*factor);

    }


    /**
     * True when x lies in [y−6000, y+6000). Values are compared as given, with no wrap at 24000,
     * so y=1000 and x=23000 gives false.
     */
    public boolean timeInRange(long x, long y){
        return x < y + 6000 && x >= y - 6000;
    }

}
