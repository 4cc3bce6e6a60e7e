/*
 * Boundary circle that warns its caster when a creature newly enters its range. On each barrier
 * cycle the base class passes the living entities in range to doBarrier, which sets detected if
 * any of them is not immune and calls soundAlarm for each one missing from the previous cycle's
 * UUID set. soundAlarm messages the caster in the action bar or in chat, depending on config. A
 * name tag thrown onto the circle by the caster renames the alarm; the name is saved under
 * "alarm_name" and put in front of each message. Mana cost, cycles and radius all come from
 * config.
 */
package com.selvitec.arcana.tile.boundary;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.AboveChecker;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class AlarmBoundaryArcaneCircleTileEntity extends BoundaryArcaneCircleTileEntity implements AboveChecker {
    /**
     * True after a cycle that found a non-immune entity in range; cleared at the start of each
     * doBarrier and once when the barrier stops.
     */
    public boolean detected = false;
    /**
     * Null means the alarm has no name; a null name is not written on save.
     */
    public String alarmName = null;
    public AlarmBoundaryArcaneCircleTileEntity(BlockPos p, BlockState bs) {
        super(ModTileEntities.alarmBoundary.get(), p, bs);
    }

    @Override
    public int getManaCost(){
        return MTConfig.ALARM_BARRIER_MANA_COST;
    }

    @Override
    public int getManaCycle(){
        return MTConfig.ALARM_BARRIER_MANA_CYCLE;
    }

    @Override
    public int getBarrierCycle(){
        return MTConfig.ALARM_BARRIER_CYCLE;
    }

    @Override
    public int getBarrierRadius(){
        return MTConfig.ALARM_BARRIER_RADIUS;
    }

    public String getAlarmName(){
        return alarmName;
    }

    public void saveAdditional(ValueOutput output) {
        if(getAlarmName() != null)
            output.putString("alarm_name", alarmName);
        super.saveAdditional(output);
    }

    public void loadAdditional(ValueInput input) {
        // An absent key gives null, matching the unwritten null case in saveAdditional.
        alarmName = input.getString("alarm_name").orElse(null);
        super.loadAdditional(input);
    }

    @Override
    public void doBarrier(List<LivingEntity> entities) {
        Player caster = getCaster();
        detected = false;
        // entitiesInBarrier is still null on the first active cycle, because the base class only
        // fills it after doBarrier returns, so creatures already standing inside when the barrier
        // starts raise no alarm.
        if(entitiesInBarrier != null && caster != null) {
            for(LivingEntity e : entities){
                if(!ContractArcaneCircleTileEntity.isImmuneToSpell(level, getCasterUUID(), e))
                    detected = true;
                // Only arrivals since the previous scan alarm; an entity that stays raises no
                // repeat message, but one that leaves and comes back raises a new one.
                if(!entitiesInBarrier.contains(e.getUUID())){
                    soundAlarm(e, caster);
                }
            }
        }
        // Sent on every cycle, whether or not detected changed.
        sendUpdates();
    }

    public void soundAlarm(LivingEntity entityIn, Player caster){
        if(caster != null) {
            String alarmName = getAlarmName();
            // This local copy is built for the message only. A name "Gate" gives "Gate: Steve has
            // entered your boundary.", while no name gives "Steve has entered your boundary.".
            if(alarmName==null){
                alarmName = "";
            }else{
                alarmName += ": ";
            }
            // Entities that isImmuneToSpell reports as immune to the caster produce no message,
            // whether or not they are players.
            if(entityIn instanceof Player && !ContractArcaneCircleTileEntity.isImmuneToSpell(level, getCasterUUID(), entityIn)){
                if(MTConfig.ALARM_ACTION_BAR_MESSAGES) {
                    caster.sendOverlayMessage(Component.literal(alarmName + entityIn.getDisplayName().getString() + " has entered your boundary.").withStyle(ChatFormatting.RED));
                }else{
                    caster.sendSystemMessage(Component.literal(alarmName + entityIn.getDisplayName().getString() + " has entered your boundary.").withStyle(ChatFormatting.RED));
                }
            }else if(!ContractArcaneCircleTileEntity.isImmuneToSpell(level, getCasterUUID(), entityIn)) {
                if(MTConfig.ALARM_ACTION_BAR_MESSAGES) {
                    caster.sendOverlayMessage(Component.literal(alarmName + entityIn.getDisplayName().getString() + " has entered your boundary.").withStyle(ChatFormatting.RED));
                }else{
                    caster.sendSystemMessage(Component.literal(alarmName + entityIn.getDisplayName().getString() + " has entered your boundary.").withStyle(ChatFormatting.RED));
                }
            }
        }
    }

    @Override
    public void doNotBarrier() {
        // Updates are sent only when detected actually flips from true to false.
        if(detected){
            detected = false;
            sendUpdates();
        }
    }

    @Override
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.boundaryAlarmScroll.get());
    }

    @Override
    public List<Item> checkForItem() {
        return Arrays.asList(Items.NAME_TAG);
    }

    @Override
    public Class<? extends Entity> checkForEntity() {
        return ItemEntity.class;
    }

    @Override
    public boolean ifItemFoundAbove(ItemEntity item) {
        // Only a stack thrown by the caster renames the alarm; a name tag called "Front Door"
        // makes the prefix "Front Door: ".
        if(item.thrower != null && item.thrower.equals(getCasterUUID())){
            alarmName = item.getItem().getHoverName().getString();
            sendUpdates();
        }
        return false;
    }
}
