package com.selvitec.arcana.mana;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.PlayerArcanaPacket;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.circuits.ManaCircuitTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.PlayerHelp;
import com.selvitec.arcana.util.Utils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A player's mana: paying for spells, regenerating, growing with use, and the mana circuits
 * ("batteries") that circles draw from before their caster.
 */
public final class PlayerManaManager {
    /** How far (in blocks, on each axis) a circle looks for batteries. */
    public static final int BATTERY_RANGE = 16;
    /** Ticks without regeneration after mana was spent. */
    private static final int MANA_TAKEN_COOLDOWN_TICKS = 100;

    private PlayerManaManager() {
    }

    /** {@link #drainMana(Player, int, boolean, boolean, boolean, boolean)} with use counted and regeneration paused. */
    public static int drainMana(Player player, int amount, boolean simulate, boolean quiet) {
        return drainMana(player, amount, simulate, quiet, false, false);
    }

    /**
     * Takes {@code amount} of the player's stored mana, all or nothing, and returns what was taken:
     * {@code amount}, or 0 when the player has too little (then told so unless {@code quiet}).
     * Mana spent counts towards growing the player's maximum unless {@code notCounted}, and pauses
     * regeneration for a while unless {@code noCooldown}; {@code simulate} only checks.
     */
    public static int drainMana(Player player, int amount, boolean simulate, boolean quiet, boolean notCounted, boolean noCooldown) {
        if (player == null) {
            return 0;
        }
        if (amount <= 0) {
            return amount;
        }
        IArcana arcana = Utils.getPlayerArcana(player);
        if (arcana.getStoredMana() < amount) {
            if (!quiet) {
                PlayerHelp.sendHelpMessage(player, PlayerHelp.Message.NOT_ENOUGH_MANA);
            }
            return 0;
        }
        if (simulate) {
            return amount;
        }
        arcana.setStoredMana(arcana.getStoredMana() - amount);
        arcana.setManaFull(false);
        if (!notCounted) {
            countUse(arcana, amount);
        }
        if (!noCooldown) {
            EffectUtil.buff(player, ModEffects.MANA_TAKEN_COOLDOWN.getDelegate(), false, MANA_TAKEN_COOLDOWN_TICKS, false);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            updateClientArcana(serverPlayer, arcana);
        }
        return amount;
    }

    /**
     * Every MANA_UP_COUNTER mana spent raises the player's maximum by one: practice makes a
     * stronger caster.
     */
    private static void countUse(IArcana arcana, int amount) {
        int counter = arcana.getManaToUseCounter() - amount;
        while (counter <= 0) {
            arcana.setMaxMana(arcana.getMaxMana() + 1);
            counter += Math.max(1, MTConfig.MANA_UP_COUNTER);
        }
        arcana.setManaToUseCounter(counter);
    }

    public static boolean hasMana(Player player, int amount) {
        return countMana(player) >= amount;
    }

    public static int countMana(Player player) {
        return Utils.getPlayerArcana(player).getStoredMana();
    }

    /**
     * Moves up to {@code amount} of the player's mana into a circuit; returns how much moved, which
     * is less when the player has less.
     */
    public static int chargeCircuit(Player player, int amount) {
        int moved = Math.max(0, Math.min(amount, countMana(player)));
        return drainMana(player, moved, false, true, false, false);
    }

    /**
     * Regenerates mana: to full when {@code full} (a night's sleep), else a step of
     * chargeRate / 10 of the maximum, held back while the mana-taken cooldown lasts.
     */
    public static void regenMana(Player player, boolean full) {
        IArcana arcana = Utils.getPlayerArcana(player);
        int stored = arcana.getStoredMana();
        int max = arcana.getMaxMana();
        if (stored >= max || (!full && EffectUtil.hasBuff(player, ModEffects.MANA_TAKEN_COOLDOWN.getDelegate()))) {
            return;
        }
        int step = full ? max - stored : Math.max(1, (int) Math.ceil(max * arcana.getChargeRate() / 10.0));
        arcana.setStoredMana(Math.min(max, stored + step));
        arcana.setManaFull(arcana.getStoredMana() >= max);
        if (player instanceof ServerPlayer serverPlayer) {
            updateClientArcana(serverPlayer, arcana);
        }
    }

    /**
     * A fake player acting for its owner (a thrown weapon striking) spends the owner's mana: the
     * owner pays {@code mana} and the fake player is given it to spend.
     */
    public static void donateManaToFakePlayer(Player fake, Player owner, int mana) {
        if (drainMana(owner, mana, false, true) == mana) {
            IArcana arcana = Utils.getPlayerArcana(fake);
            arcana.setMaxMana(Math.max(arcana.getMaxMana(), mana));
            arcana.setStoredMana(mana);
        }
    }

    /** Sends the player their arcana, so their client shows it. */
    public static void updateClientArcana(ServerPlayer player, IArcana arcana) {
        PacketHandler.sendTo(player, new PlayerArcanaPacket(arcana));
    }

    /** The switched-on mana circuits within BATTERY_RANGE of {@code pos}. */
    public static Set<BlockEntity> nearbyBatteries(BlockPos pos, Level level) {
        return nearbyBatteries(pos, level, BATTERY_RANGE, true);
    }

    /** The mana circuits within {@code range} of {@code pos}, only switched-on ones if {@code onlyOn}. */
    public static Set<BlockEntity> nearbyBatteries(BlockPos pos, Level level, int range, boolean onlyOn) {
        Set<BlockEntity> batteries = new LinkedHashSet<>();
        // Walks the block entities of the chunks in range rather than every block position.
        for (int cx = (pos.getX() - range) >> 4; cx <= (pos.getX() + range) >> 4; cx++) {
            for (int cz = (pos.getZ() - range) >> 4; cz <= (pos.getZ() + range) >> 4; cz++) {
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                    BlockPos p = be.getBlockPos();
                    if (be instanceof ManaCircuitTileEntity circuit && Math.abs(p.getX() - pos.getX()) <= range
                            && Math.abs(p.getY() - pos.getY()) <= range && Math.abs(p.getZ() - pos.getZ()) <= range
                            && (!onlyOn || circuit.isRedstoneOn())) {
                        batteries.add(circuit);
                    }
                }
            }
        }
        return batteries;
    }

    /**
     * Pays {@code cost} from the owner's switched-on circuits near {@code pos}, if together they
     * hold enough; nothing is taken otherwise. Returns whether they paid.
     */
    public static boolean getManaFromBatteriesFirst(BlockPos pos, Level level, UUID owner, int cost) {
        if (owner == null || level == null) {
            return false;
        }
        int available = 0;
        Set<ManaCircuitTileEntity> owned = new LinkedHashSet<>();
        for (BlockEntity be : nearbyBatteries(pos, level)) {
            if (be instanceof ManaCircuitTileEntity circuit && owner.equals(circuit.getOwnerUUID())) {
                owned.add(circuit);
                available += circuit.getMana();
            }
        }
        if (available < cost) {
            return false;
        }
        int remaining = cost;
        for (ManaCircuitTileEntity circuit : owned) {
            int taken = Math.min(remaining, circuit.getMana());
            if (taken > 0) {
                circuit.setMana(circuit.getMana() - taken);
                circuit.sendUpdates();
                remaining -= taken;
            }
        }
        return true;
    }

    /** Pours {@code amount} into the given circuits, filling each in turn to its capacity. */
    public static void chargeAnyNearbyBatteries(BlockPos pos, Level level, Set<BlockEntity> batteries, int amount) {
        int remaining = amount;
        for (BlockEntity be : batteries) {
            if (remaining <= 0) {
                return;
            }
            if (be instanceof ManaCircuitTileEntity circuit && circuit.getMana() < circuit.getMaxMana()) {
                int added = Math.min(remaining, circuit.getMaxMana() - circuit.getMana());
                circuit.setMana(circuit.getMana() + added);
                circuit.sendUpdates();
                remaining -= added;
            }
        }
    }
}
