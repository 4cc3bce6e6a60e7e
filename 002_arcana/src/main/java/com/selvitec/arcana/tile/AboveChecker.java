/*
 * Lets a block entity scan the one-block box at its own position for entities and react through
 * overridable hooks. tickAC runs the scan every checkTicks game ticks while preConditions holds.
 * Item entities whose item is listed in checkForItem, or is an instance of a class in
 * checkForItemClass, go to ifItemFoundAbove, and every entity goes to ifEntityFoundAbove. A true
 * result from either hook, or firstEntityOnly, ends the loop early.
 */
package com.selvitec.arcana.tile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public interface AboveChecker {
    default List<Item> checkForItem() { return new ArrayList<>();}
    default List<Class<? extends Item>> checkForItemClass() { return new ArrayList<>();}
    /**
     * True when the item's runtime class equals or extends any listed class; an empty list always
     * gives false.
     */
    default boolean allowedItem(Item item){
        for (Class<? extends Item> cl : checkForItemClass()) {
            if (cl.isAssignableFrom(item.getClass())){
                return true;
            }
        }
        return false;
    }

    default Class<? extends Entity> checkForEntity() { return Entity.class;}
    default int checkTicks(){return 10;}

    default boolean firstEntityOnly(){return false;}
    default boolean preConditions(){return true;}

    default List<? extends Entity> checkAbove(BlockEntity block, boolean exclusionCondition){
        BlockPos p = block.getBlockPos();

        double x = p.getX();
        double y = p.getY();
        double z = p.getZ();

        // The box spans exactly the block's own cell, from its corner to one block further along
        // each axis.
        List<? extends Entity> entities = block.getLevel().getEntitiesOfClass(checkForEntity(), new AABB(x,y,z,x+1,y+1,z+1));

        // When exclusionCondition is true no hook runs, and the matching entities are only
        // returned.
        if (!exclusionCondition){
            HashSet<Item> items = new HashSet<Item>(checkForItem());

            if (entities.isEmpty()) {
                noEntityFoundAbove();
            }

            for (Entity entity : entities) {

                if (entity instanceof ItemEntity item){
                    if (items.contains(item.getItem().getItem()) || allowedItem(item.getItem().getItem())){
                        // If the item hook returns false, the same entity still reaches the
                        // general entity check below.
                        if (ifItemFoundAbove(item)) {
                            return entities;
                        }
                    }
                }
                // ifEntityFoundAbove runs first; if it returns false, firstEntityOnly still stops
                // the scan after the first entity.
                if (ifEntityFoundAbove(entity) || firstEntityOnly()) {
                    return entities;
                }
            }
        }

        return entities;
    }

    default void noEntityFoundAbove(){}

    default List<? extends Entity> checkAbove(BlockEntity block){return checkAbove(block,false);}

    default boolean ifItemFoundAbove(ItemEntity item){return false;}

    default boolean ifEntityFoundAbove(Entity e){return false;}

    default void tickAC(Level pLevel, BlockEntity block){
        // With the default of 10, scans run at game times 0, 10, 20 and so on; the returned list
        // is discarded here, so only the hooks matter.
        if(pLevel.getGameTime() % checkTicks() == 0 && preConditions()){
            checkAbove(block);
        }
    }
}
