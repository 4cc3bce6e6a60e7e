package com.selvitec.airdrop;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Flare launcher: right-click fires a flare rocket along the player's look direction;
 * the rocket's flight length depends on the item's tier.
 */
public class FlareLauncherItem extends Item {
    /**
     * Tier is 1-based and must lie within AirdropRules.FLARE_FLIGHT_TICKS; it selects both the
     * flight length and the rocket's grade.
     */
    private final int tier;

    public FlareLauncherItem(Properties properties, int tier) {
        super(properties.stacksTo(1));
        this.tier = tier;
    }

    public int tier() {
        return tier;
    }

    /** Flight ticks of this tier's rocket — same table the rocket itself reads. */
    public static int flightTicks(int tier) {
        // Tier 1 reads index 0. A tier of 0, or one past the table's length, throws
        // ArrayIndexOutOfBoundsException.
        return AirdropRules.FLARE_FLIGHT_TICKS[tier - 1];
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the server launches. The client still returns SUCCESS.
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            fire(serverLevel, serverPlayer, tier);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Spawn a flare rocket at the player's eye position, moving along look × 2.2 b/t,
     * flight ticks scaled by the flare tier. Returns false when the player's call
     * cooldown or the world's crate cap refuses the launch.
     */
    public static boolean fire(ServerLevel level, ServerPlayer player, int tier) {
        long now = level.getGameTime();
        // The cooldown is checked before the cap. Neither refusal records a call, so a refused
        // launch never starts the cooldown.
        if (!SupplyDropCommands.CAPS.mayCall(player.getUUID(), now)) {
            player.sendSystemMessage(Component.translatable("message.selvitec.airdrop.flare_not_ready"));
            return false;
        }
        if (!DropCaps.mayAddCrate(SupplyDropCommands.liveCrates(level))) {
            player.sendSystemMessage(Component.translatable("message.selvitec.airdrop.at_cap"));
            return false;
        }

        FlareRocketEntity rocket = AirdropEntities.FLARE.create(level, EntitySpawnReason.COMMAND);
        rocket.setPos(player.getX(), player.getEyeY(), player.getZ());
        // getLookAngle is a unit vector, so the rocket covers 2.2 blocks per tick: a 40-tick
        // flight travels 88 blocks.
        Vec3 perTick = player.getLookAngle().scale(AirdropRules.FLARE_SPEED_PER_TICK);
        rocket.setFlight(flightTicks(tier), perTick);
        rocket.setGrade(tier);
        level.addFreshEntity(rocket);
        // Recorded only after the rocket is in the world.
        SupplyDropCommands.CAPS.recordCall(player.getUUID(), now);
        return true;
    }
}
