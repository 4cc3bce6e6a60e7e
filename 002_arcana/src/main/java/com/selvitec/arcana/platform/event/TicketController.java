/*
 * Keeps chunks loaded on behalf of owners by counting owners for each chunk position in each
 * level. The controller registers its own ticket type under its name at construction. forceChunk
 * adds a radius-1 ticket when the first owner claims a chunk and removes it when the last owner
 * lets go. TicketHelper holds the query methods passed to the validator.
 */
package com.selvitec.arcana.platform.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;

public class TicketController {
    private final Identifier name;
    /**
     * The owner sets for each level and each chunk. A ticket exists exactly while the set for that
     * position is non-empty.
     */
    private final Map<ServerLevel, Map<net.minecraft.world.level.ChunkPos, Set<Object>>> owners = new HashMap<>();
    private final TicketType type;

    /**
     * Registration happens in the constructor, so building two controllers with the same name
     * would register that name twice in the ticket type registry.
     */
    public TicketController(Identifier name, BiConsumer<ServerLevel, TicketHelper> validator) {
        this.name = name;
        // Copies the forced ticket type's flags with the lowest bit cleared.
        this.type = Registry.register(BuiltInRegistries.TICKET_TYPE, name,
            new TicketType(0L, TicketType.FORCED.flags() & ~1));
    }

    public TicketType type() { return type; }
    public Identifier getName() { return name; }

    /**
     * Example at chunk (3,5): A is added and the set was empty, so a ticket is added. B is then
     * added and no new ticket is made. Removing A leaves {B}, so the ticket stays. Removing B
     * empties the set, so the position is dropped and the ticket is removed.
     */
    public void forceChunk(ServerLevel level, Object owner, int x, int z, boolean add, boolean ignored) {
        net.minecraft.world.level.ChunkPos pos = new net.minecraft.world.level.ChunkPos(x, z);
        // Runs for removals as well, so an empty map may be created for a level that has never
        // been added to.
        Map<net.minecraft.world.level.ChunkPos, Set<Object>> perLevel = owners.computeIfAbsent(level, k -> new HashMap<>());
        if (add) {
            Set<Object> set = perLevel.computeIfAbsent(pos, k -> new HashSet<>());
            boolean wasEmpty = set.isEmpty();
            // Adding an owner that is already present leaves the set unchanged, and no second
            // ticket is made.
            set.add(owner);
            if (wasEmpty) level.getChunkSource().addTicketWithRadius(type, pos, 1);
        } else {
            Set<Object> set = perLevel.get(pos);
            // Removing an owner that is not in the set, or a chunk with no set, does nothing.
            if (set != null && set.remove(owner) && set.isEmpty()) {
                perLevel.remove(pos);
                level.getChunkSource().removeTicketWithRadius(type, pos, 1);
            }
        }
    }

    public static class TicketHelper {
        public Map<java.util.UUID, net.minecraft.world.level.ChunkPos> getEntityTickets() { return new HashMap<>(); }
        public Map<BlockPos, net.minecraft.world.level.ChunkPos> getBlockTickets() { return new HashMap<>(); }
        public void removeAllTickets(Object owner) {}
    }
}
