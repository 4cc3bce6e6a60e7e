/*
 * Tracks which "mandatory fun" requirements each player has completed and checks them against the
 * list enabled in MTConfig. Completion flags live in the player's arcana data as a map from enum
 * name to Boolean. completeFunReq sets a flag on the server and pushes the updated arcana to that
 * player's client, and meetsFunReq reads a single flag. meetsAllFunReqs builds a name-to-enabled
 * map from config on first use, caches it, and then requires every enabled requirement to be met.
 */
package com.selvitec.arcana.config;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.Utils;

import java.util.HashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class MandatoryFun {

    /**
     * Cached map from requirement name to whether config enables it; it stays null until the first
     * meetsAllFunReqs call that passes the config checks, and after that config changes are not
     * picked up unless this is set back to null.
     */
    public static HashMap<String, Boolean> configReqs = null;
    //completes a specific requirement, adds it to player arcana's mandatory fun
    public static void completeFunReq(Player player, FUN_REQS req){
        // Only server players are updated, so a client-side call does nothing.
        if(player instanceof ServerPlayer serverPlayer){
            IArcana arcana = Utils.getPlayerArcana(player);
            HashMap<String, Boolean> map = arcana.getMandatoryFun();
            // Arcana with no map yet gets a fresh one, which is stored back below.
            if(map == null){
                map = new HashMap<>();
            }
            map.put(req.name(), true);
            arcana.setMandatoryFun(map);
            PlayerManaManager.updateClientArcana(serverPlayer, arcana);
        }
    }

    //checks requirement against player data
    public static boolean meetsFunReq(Player player, FUN_REQS req){
        IArcana arcana = Utils.getPlayerArcana(player);
        HashMap<String, Boolean> map = arcana.getMandatoryFun();
        // A missing key and a stored false both count as not met.
        return map != null && map.containsKey(req.name()) && map.get(req.name());
    }

    //convenience for checking against config
    public static boolean meetsAllFunReqs(Player player){
        // When requirements are turned off or the list is empty, every player passes.
        if(MTConfig.KINGSBRAND_FUN_REQUIRED && !MTConfig.KINGSBRAND_MANDATORY_FUN_REQUIREMENTS.isEmpty()){
            if(configReqs == null){
                configReqs = getConfigRequirements();
            }
            for(FUN_REQS req : FUN_REQS.values()){
                if(configReqs.containsKey(req.name()) && configReqs.get(req.name())){
                    if(!meetsFunReq(player, req)){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Names are matched exactly against the config list; for example, a list holding only
     * "SHOOT_A_SWORD" maps that name to true and the other nine to false.
     */
    public static HashMap<String, Boolean> getConfigRequirements(){
        HashMap<String, Boolean> map = new HashMap<>();
        for(FUN_REQS req : FUN_REQS.values()){
            if(MTConfig.KINGSBRAND_MANDATORY_FUN_REQUIREMENTS.contains(req.name())) {
                map.put(req.name(), true);
            } else {
                map.put(req.name(), false);
            }
        }
        return map;
    }

    public enum FUN_REQS {
        SAGE_HIT_PHANTOM,
        SHOOT_A_SWORD,
        SPATIAL_THROW_SOMETHING,
        BORROWED_AUTHORITY_PUNCH,
        BUTTERFLY_FUTURE_BLOCK_REMOVE,
        BINDING_VOW_PICKUP_CANCEL,
        CREEPER_BINDING_EYES,
        CREEPER_POSSESSION,
        MATCHLOCK_FIRE_SQUAD,
        SWAP_TWO_THINGS
    }
}
