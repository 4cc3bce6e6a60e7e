package com.selvitec.arcana.mana;

import com.google.common.collect.HashMultimap;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.util.Utils;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.NonNull;

/**
 * Caps how many circles of each listed block type a single caster can keep running at the same
 * time.
 */
public class ActiveCircleConfig
{
    /**
     * Maps a block registry name to its per-caster limit. Built lazily from the config lists by
     * buildLimitationMap.
     */
    public static HashMap<String, Integer> limitationMap = null;
    /**
     * Maps caster UUID to a multimap from block registry name to that caster's tracked circles.
     * Null until the first limited block operates.
     */
    public static HashMap<UUID, HashMultimap<String, ActiveArcaneCircle>> currentActiveMap = null;

    public static class ActiveArcaneCircle
    {
        public BlockPos pos = null;
        public long lastActive = -1;
    }

    /**
     * Drops all tracking. The map is recreated on the next tryToOperate.
     */
    public static void clearActiveCircles()
    {
        currentActiveMap = null;
    }

    /** Checks the config limitations on a block, then attempts to add it to the list. This is also called to update active status each time while the block is in a cycle, so it doesnt need to try again. */
    public static boolean tryToOperate(@NonNull BlockEntity be, @NonNull UUID casterUUID)
    {
        //Utility check to avoid processing intensive steps if it is disabled.
        if(!isLimited())
            return true;

        //Setup
        buildLimitationMap();
        // Only blocks whose registry name is in limitationMap are tracked. Any other block always
        // returns true.
        String name = Utils.getRegistryName(be.getBlockState().getBlock(), be.getLevel());

        //Look for a key entry, if found do more than just return.
        if(limitationMap.containsKey(name))
        {
            //If the map does not exist create it.
            if(currentActiveMap == null)
                currentActiveMap = new HashMap<>();
            //Get the MultiMap
            HashMultimap<String, ActiveArcaneCircle> castermap;
            if(currentActiveMap.containsKey(casterUUID))
                castermap = currentActiveMap.get(casterUUID);
            else
            {
                castermap = HashMultimap.create();
                currentActiveMap.put(casterUUID, castermap);
            }
            //Now use the map value to get the active list
            Set<ActiveArcaneCircle> activeCircles = castermap.get(name);

            //Now we determine if it is a block already active.
            boolean found = false;

            // Times are taken from the block's own level clock.
            long now = be.getLevel().getGameTime();
            int TICKS_TO_BE_REPLACED = MTConfig.ACTIVE_MAGIC_CIRCLE_REPLACEMENT_TIME;
            long oldest = Long.MAX_VALUE;
            ActiveArcaneCircle oldestArcaneCircle = null;

            for(ActiveArcaneCircle active : activeCircles)
            {
                // The matching entry is refreshed before the oldest-entry check, so it is never
                // the one picked as stale.
                if(active.pos.equals(be.getBlockPos()))
                {
                    //Update counter
                    active.lastActive = now;
                    found = true;
                }
                //Grab the oldest entry while here.
                if(active.lastActive < oldest)
                {
                    oldest = active.lastActive;
                    oldestArcaneCircle = active;
                }
            }

            //If it is active, just return true.
            if(found)
                return true;

            //Now for if this be is special and not already active!

            //Check to see if the active circle counter is below the limitation.
            if(activeCircles.size() < limitationMap.get(name))
            {
                //Add this into the active circle map.
                ActiveArcaneCircle active = new ActiveArcaneCircle();
                active.pos = be.getBlockPos();
                active.lastActive = now;

                // The multimap's get returns a live view, so adding here writes through to
                // castermap even when the name had no entries yet.
                activeCircles.add(active);
                return true;
            }
            else
            {
                //Ensure oldest entry isn't null
                if(oldestArcaneCircle != null)
                {
                    //Check to see if old enough.
                    if(TICKS_TO_BE_REPLACED < now - oldestArcaneCircle.lastActive)
                        activeCircles.remove(oldestArcaneCircle);

                    //Now just try again and add if needed after cleaning up whatever needs it.
                    //Check to see if the active circle counter is below the limitation.
                    if(activeCircles.size() < limitationMap.get(name))
                    {
                        //Add this into the active circle map.
                        ActiveArcaneCircle active = new ActiveArcaneCircle();
                        active.pos = be.getBlockPos();
                        active.lastActive = now;

                        activeCircles.add(active);
                        return true;
                    }
                    else
                        return false;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Limiting is off unless both config lists have entries.
     */
    public static boolean isLimited()
    {
        return !MTConfig.ACTIVE_MAGIC_CIRCLE_LIMITS.isEmpty() && !MTConfig.ACTIVE_MAGIC_CIRCLE_NAMES.isEmpty();
    }

    /**
     * The rebuild is triggered only by a null map or a size change in the names list. An edit that
     * keeps the same number of names is not picked up.
     */
    public static void buildLimitationMap()
    {
        //Simple conditions check to rebuild if needed.
        //Condition 1: Null map
        //Condition 2: The config has been changed
        if(limitationMap == null || limitationMap.size() != MTConfig.ACTIVE_MAGIC_CIRCLE_NAMES.size())
        {
            //Build map
            //
            //Use the smallest of the two lists to prevent crashes when they don't match.
            int top = Math.min(MTConfig.ACTIVE_MAGIC_CIRCLE_LIMITS.size(), MTConfig.ACTIVE_MAGIC_CIRCLE_NAMES.size());
            // Names and limits are paired by index, and entries past the shorter list are ignored.
            // For example, 3 names with 2 limits gives 2 entries.
            limitationMap = new HashMap<>();
            for(int m = 0; m < top; m++)
                limitationMap.put(MTConfig.ACTIVE_MAGIC_CIRCLE_NAMES.get(m), MTConfig.ACTIVE_MAGIC_CIRCLE_LIMITS.get(m));
        }
    }
}
