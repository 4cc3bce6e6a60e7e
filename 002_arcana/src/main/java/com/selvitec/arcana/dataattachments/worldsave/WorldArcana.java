/*
 * Gives access to the world's ArcanaSavedData: when the level has a server, the constructor
 * fetches or creates the single stored instance through the server's data storage; otherwise data
 * stays null.
 */
package com.selvitec.arcana.dataattachments.worldsave;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.NonNull;

public class WorldArcana {

    public ArcanaSavedData data;

    public WorldArcana(@NonNull Level l)
    {
        if (l.getServer() != null) data = loadWorldData(l.getServer());
    }

    public ArcanaSavedData loadWorldData(MinecraftServer server)
    {
        return server.getDataStorage().computeIfAbsent(ArcanaSavedData.TYPE);
    }



}
