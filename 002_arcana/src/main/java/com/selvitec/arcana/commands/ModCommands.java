/*
 * Collects the mod's command classes and registers each on one Brigadier dispatcher. Only
 * ArcanaSummon takes the build context; every other class needs just the dispatcher.
 */
package com.selvitec.arcana.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;

public class ModCommands {
    /**
     * Each call adds its own root literal, so the order of these calls changes nothing while the
     * literals differ.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        ClearFictions.register(dispatcher);
        ClearPlayerFictions.register(dispatcher);
        SetMaxMana.register(dispatcher);
        SetVenom.register(dispatcher);
        SetArcanaVisible.register(dispatcher);

        CancelBoundaries.register(dispatcher);
        SetArcanaX.register(dispatcher);
        ArcanaSummon.register(dispatcher,context);
        AddMana.register(dispatcher);
        GetMana.register(dispatcher);
        GetMaxMana.register(dispatcher);
        AddMaxMana.register(dispatcher);
    }

}
