/*
 * Base for arcane circles that, while switched on and paid for, scan a cube around the block on a
 * fixed cycle and hand what they find to overridable hooks. The server-side tick runs two
 * counters. Every getManaCycle() times 20 ticks it decides whether the barrier operates, weighing
 * the redstone-inverted switch, a recent scroll cancel, mana from batteries before the caster's
 * own, and the active-circle limit. Every getBarrierCycle() ticks it gathers entities in a cube of
 * getBarrierRadius() and calls doBarrier or doBarrierNonLiving, or calls doNotBarrier once when
 * operation stops. toggle resets both counters, and switchOn is the only state saved here.
 */
package com.selvitec.arcana.tile.boundary;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.ActiveCircleConfig;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ScrollGiver;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.PlayerHelp;
import com.selvitec.arcana.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class BoundaryArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity implements ScrollGiver {
    private static final String SWITCH_ON = "SWITCH_ON";
    private static final int TICKS_PER_SECOND = 20;
    /**
     * Null until the first living-entity scan; it then holds the previous scan's UUIDs so
     * doBarrier can compare the current list against it.
     */
    public HashSet<UUID> entitiesInBarrier = null;
    private boolean switchOn = false;
    /**
     * Not saved, so after a load the barrier stays idle until the next mana cycle decides again.
     */
    private boolean performBarrierFunction = false;
    private int tickCounter = 0;
    private int manaTickCounter = 0;
    /**
     * Chooses between the LivingEntity scan with doBarrier and the all-entity scan with
     * doBarrierNonLiving.
     */
    private boolean livingOnly = true;
    /**
     * Makes doNotBarrier run once per stop rather than on every idle cycle.
     */
    private boolean off = false;

    public BoundaryArcaneCircleTileEntity(BlockPos p, BlockState bs) {
        super(p, bs);
        livingOnly = true;
    }

    public BoundaryArcaneCircleTileEntity(boolean livingOnly, BlockPos p, BlockState bs) {
        super(p, bs);
        this.livingOnly = livingOnly;
    }

    public BoundaryArcaneCircleTileEntity(BlockEntityType blockEntityType, BlockPos p, BlockState bs) {
        super(blockEntityType, p, bs);
        livingOnly = true;
    }

    public BoundaryArcaneCircleTileEntity(BlockEntityType blockEntityType, boolean livingOnly, BlockPos p, BlockState bs) {
        this(blockEntityType, p, bs);
        this.livingOnly = livingOnly;
    }

    public int getManaCost(){
        return 0;
    }

    /**
     * Counted in seconds: tick multiplies it by 20, so the default means a mana check every 400
     * ticks. The barrier cycle, by contrast, is compared directly in ticks.
     */
    public int getManaCycle(){
        return TICKS_PER_SECOND;
    }

    public int getBarrierCycle(){
        return TICKS_PER_SECOND;
    }

    public int getBarrierRadius(){
        return 10;
    }

    public void saveAdditional(ValueOutput output) {
        output.putBoolean(SWITCH_ON, switchOn);
        super.saveAdditional(output);
    }

    public void loadAdditional(ValueInput input) {
        switchOn = input.getBooleanOr(SWITCH_ON, false);
        super.loadAdditional(input);
    }

    /**
     * Only a player immune to the caster's spells can toggle, unless the circle is fay; in that
     * case the toggling player also becomes the caster.
     */
    public void toggle(Player e) {
        if(ContractArcaneCircleTileEntity.isImmuneToSpell(level, getCasterUUID(), e) || isFay()) {
            if(isFay())
                setCaster(e);
            switchOn = !switchOn;
            // Until the next mana cycle re-evaluates, the barrier follows switchOn directly and
            // ignores the redstone signal.
            performBarrierFunction = switchOn;
            manaTickCounter = 0;
            tickCounter = 0;
            sendUpdates();
        }
    }

    public boolean getSwitchOn(){
        return switchOn;
    }

    @Override
    public void tick(Level level, BlockPos blockPos, BlockState blockState, ArcaneCircleTickingTileEntity blockEntity) {
        super.tick(level, blockPos, blockState, blockEntity);
        if(!level.isClientSide()) {
            // The counter is compared for equality and reset here and in toggle, so with a mana
            // cycle of 20 this branch runs when it reaches 400.
            if (manaTickCounter == getManaCycle() * TICKS_PER_SECOND) {
                manaTickCounter = 0;
                Player caster = getCaster();
                boolean redstoneSwitchOn = shouldIPerformBarrier();

                if(caster != null && redstoneSwitchOn) {
                    //Check if caster used a scroll (should have canceled casting time).  If so, toggle off
                    IArcana arcana = Utils.getPlayerArcana(caster);
                    // The window is three mana cycles; at the default of 20 that is 1200 ticks
                    // since the caster's last cancel.
                    if(arcana != null && caster.level().getGameTime()-arcana.getCancelTime() < getManaCycle()*TICKS_PER_SECOND*3){
                        toggle(caster);
                        // Read again because toggle has just flipped switchOn.
                        redstoneSwitchOn = shouldIPerformBarrier();
                    }
                }
                // Short-circuits, so batteries are not asked for mana when the circle should not
                // run.
                boolean nearbyBatteriesGaveMana = redstoneSwitchOn && PlayerManaManager.getManaFromBatteriesFirst(worldPosition, level, getCasterUUID(), getManaCost());
                // With no caster Player available and nothing from batteries, this cycle is
                // treated as off and both counters restart.
                if(!nearbyBatteriesGaveMana && caster == null && redstoneSwitchOn){
                    redstoneSwitchOn = false;//We couldn't find the player or battery
                    manaTickCounter = 0;
                    tickCounter = 0;
                    sendUpdates();
                }
                if(!redstoneSwitchOn)//off already and stays off
                    performBarrierFunction = false;
                else if (!nearbyBatteriesGaveMana)//batteries didn't give, so reduce from player
                    performBarrierFunction = PlayerManaManager.drainMana(caster, getManaCost(),false, true, true, true) == getManaCost();
                else//batteries gave, so do barrier
                    performBarrierFunction = true;

                if(performBarrierFunction) {
                    // When the active-circle limit refuses, the barrier is off, and if the caster
                    // is available they are told why and the circle is toggled off.
                    if(!ActiveCircleConfig.tryToOperate(this,getCasterUUID())){
                        performBarrierFunction = false;
                        if(getCaster() != null) {
                            PlayerHelp.sendHelpMessage(getCaster(), PlayerHelp.Message.CIRCLE_TOO_MANY);
                            toggle(caster);
                        }
                    }
                }

                // Refreshes comparator output once per mana cycle, after the on/off decision.
                level.updateNeighbourForOutputSignal(worldPosition, level.getBlockState(worldPosition).getBlock());
            }
            // Runs on its own counter, independent of the mana cycle; only the last decided
            // performBarrierFunction is used here.
            if (tickCounter == getBarrierCycle()) {
                tickCounter = 0;
                if(performBarrierFunction) {
                    // An axis-aligned cube, not a sphere: radius 10 gives a box 20 blocks wide
                    // centred on the block's corner coordinates.
                    AABB aabb = new AABB(worldPosition.getX() - getBarrierRadius(), worldPosition.getY() - getBarrierRadius(), worldPosition.getZ() - getBarrierRadius(),
                            worldPosition.getX() + getBarrierRadius(), worldPosition.getY() + getBarrierRadius(), worldPosition.getZ() + getBarrierRadius());
                    if (livingOnly) {
                        List<LivingEntity> ents = level.getEntitiesOfClass(LivingEntity.class, aabb, Entity::isAlive);
                        doBarrier(ents);
                        // Stored after doBarrier runs, so doBarrier sees the previous scan's set.
                        // The non-living branch does not update it.
                        entitiesInBarrier = new HashSet<>(ents.stream().map(Entity::getUUID).collect(Collectors.toCollection(HashSet::new)));
                    } else {
                        List<Entity> ents = level.getEntitiesOfClass(Entity.class, aabb, Entity::isAlive);
                        doBarrierNonLiving(ents);
                    }
                    off = false;
                }else{
                   // Only the first idle cycle after operating calls doNotBarrier.
                   if(!off)
                       doNotBarrier();
                    off = true;
                }
            }
            // Incremented after the checks, so a counter reset to 0 takes a full cycle to fire
            // again.
            tickCounter++;
            manaTickCounter++;
        }
    }

    public void doBarrier(List<LivingEntity> e){

    }

    public void doNotBarrier(){

    }

    /**
     * A redstone signal inverts the switch: on with no signal runs, on with a signal stops, and
     * off with a signal runs. A circle with no caster UUID never runs.
     */
    public boolean shouldIPerformBarrier(){
        boolean powered = level.hasNeighborSignal(worldPosition);
        if(getCasterUUID() == null)
            return false;
        return powered ? !switchOn : switchOn;
    }

    public void doBarrierNonLiving(List<Entity> e){

    }
}
