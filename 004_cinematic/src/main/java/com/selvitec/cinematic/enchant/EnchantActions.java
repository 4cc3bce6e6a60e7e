package com.selvitec.cinematic.enchant;

import com.selvitec.cinematic.net.EnchantDisplayPayload;
import com.selvitec.cinematic.net.EnchantFxPayload;
import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.station.Sessions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

/**
 * Server side of the enchanting station. The vanilla menu does the enchanting; this mirrors the
 * item and lapis on the table for everyone near it, and flashes the table when an enchantment is
 * performed.
 */
public final class EnchantActions {
    /** Per player: the fingerprint of the item and lapis last shown. */
    private static final Map<UUID, Integer> SHOWN = new HashMap<>();
    /** Per player: the enchantment seed when the session began; the game draws a new one per enchantment. */
    private static final Map<UUID, Integer> SEED = new HashMap<>();

    private EnchantActions() {}

    public static void tick(ServerPlayer player, Sessions.Session session) {
        if (!(player.containerMenu instanceof EnchantmentMenu menu)) return;
        int seed = player.getEnchantmentSeed();
        Integer before = SEED.put(player.getUUID(), seed);
        if (before != null && before != seed) {
            PacketDistributor.sendToPlayersTrackingChunk(player.level(), ChunkPos.containing(session.pos()),
                    new EnchantFxPayload(session.pos()));
        }
        ItemStack item = menu.getSlot(0).getItem();
        ItemStack lapis = menu.getSlot(1).getItem();
        int print = 31 * (item.isEmpty() ? 0 : ItemStack.hashItemAndComponents(item) * 7 + item.getCount())
                + lapis.getCount();
        Integer last = SHOWN.put(player.getUUID(), print);
        if (last == null || last != print) show(player, session, item.copy(), lapis.getCount());
    }

    /** The session ended: the table is shown empty again if anything was shown. */
    public static void close(ServerPlayer player, Sessions.Session session) {
        SEED.remove(player.getUUID());
        if (SHOWN.remove(player.getUUID()) != null) show(player, session, ItemStack.EMPTY, 0);
    }

    private static void show(ServerPlayer player, Sessions.Session session, ItemStack item, int lapis) {
        PacketDistributor.sendToPlayersTrackingChunk(player.level(), ChunkPos.containing(session.pos()),
                new EnchantDisplayPayload(session.pos(), item, lapis, session.side().get2DDataValue()));
    }
}
