/*
 * Adds a chat command that any source may run, which removes from the world's saved arcana data
 * each fiction creation owned by the entity running it. The creation map on the saved data is
 * replaced by an empty one, and entries owned by any other UUID are copied back into it. A source
 * with no entity throws from getEntityOrException before the map is touched.
 */
package com.selvitec.arcana.commands;

import com.selvitec.arcana.dataattachments.worldsave.ArcanaSavedData;
import com.selvitec.arcana.dataattachments.worldsave.FictionData;
import com.selvitec.arcana.util.Utils;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public class ClearPlayerFictions {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("clearplayerfictions")
                .executes(ClearPlayerFictions::run)
                .requires((source) -> true)
        );
    }

    /**
     * The map is keyed by FictionData with the owner UUID as the value, so ownership is matched on
     * values while walking the entries. For example, three creations where two belong to the
     * sender leave one entry in the new map.
     */
    public static int run(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ArcanaSavedData data = Utils.getWorldArcana(context.getSource().getEntityOrException().level());
        ConcurrentHashMap<FictionData, UUID> oldCreations = data.playerCreations;
        // The old map is held in a local before the field is replaced, so the loop reads from the
        // old map while the fresh map fills; other readers of data.playerCreations see the empty
        // map until the copy finishes.
        data.playerCreations = new ConcurrentHashMap<>();
        int ticker = 0;
        // Keep every creation that does not belong to the command's sender
        for (Map.Entry<FictionData, UUID> creation : oldCreations.entrySet()) {
            FictionData fictionData = creation.getKey();
            UUID playerUUID = creation.getValue();
            if (!context.getSource().getEntity().getUUID().equals(playerUUID)) {
                data.playerCreations.put(fictionData, playerUUID);
            }else{
                ticker++;
            }
        }
        // The result is 1 whether zero or many entries were dropped.
        return 1;
    }
}
