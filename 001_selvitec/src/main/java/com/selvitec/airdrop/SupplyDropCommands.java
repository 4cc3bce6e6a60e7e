/*
 * Defines "/supplydrop call", which sends an aircraft toward the calling player's position. call
 * runs its checks in this order: the per-player limit held in the shared CAPS, then the level-wide
 * limit on live crates counted by liveCrates, then whether SupplyAircraft.launch finds a route.
 * Each refusal sends a translated failure message and returns 0. The call is written to CAPS only
 * after a launch succeeds. WorldDrops also uses liveCrates to gate its own drops.
 */
package com.selvitec.airdrop;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/** The /supplydrop command tree. */
public final class SupplyDropCommands {

    /** Process-wide call caps. */
    public static final DropCaps CAPS = new DropCaps();

    private SupplyDropCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("supplydrop")
                .then(Commands.literal("call")
                        .executes(context -> call(context.getSource()))));
    }

    /** Falling crates and aircraft currently anywhere in this level. */
    public static int liveCrates(ServerLevel level) {
        // The box covers ±30,000,000 blocks on X and Z and the level's full height, so the count
        // covers the whole level rather than the area near the caller. Each falling crate and each
        // aircraft adds one.
        AABB everywhere = new AABB(
                -30_000_000, level.getMinY(), -30_000_000,
                30_000_000, level.getMaxY(), 30_000_000);
        return level.getEntitiesOfClass(AirdropCrateEntity.class, everywhere).size()
                + level.getEntitiesOfClass(SupplyAircraft.class, everywhere).size();
    }

    static int call(CommandSourceStack source) throws CommandSyntaxException {
        // A source that is not a player throws here, so the command fails before any limit is
        // checked.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        long now = level.getGameTime();
        if (!CAPS.mayCall(player.getUUID(), now)) {
            source.sendFailure(Component.translatable("message.selvitec.airdrop.call_not_ready"));
            return 0;
        }
        if (!DropCaps.mayAddCrate(liveCrates(level))) {
            source.sendFailure(Component.translatable("message.selvitec.airdrop.at_cap"));
            return 0;
        }
        if (SupplyAircraft.launch(level, player.getX(), player.getZ()) == null) {
            source.sendFailure(Component.translatable("message.selvitec.airdrop.no_route"));
            return 0;
        }
        // Uses the same game time read at the start of call, so the check and the record refer to
        // one tick.
        CAPS.recordCall(player.getUUID(), now);
        source.sendSuccess(() -> Component.translatable("message.selvitec.airdrop.on_the_way"), false);
        return 1;
    }
}
