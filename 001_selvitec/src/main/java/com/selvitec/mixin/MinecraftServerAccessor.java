package com.selvitec.mixin;

import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The server's save access, world data, worker executor and level map, which Gravitia needs to remake a world. */
@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {
    @Accessor("storageSource")
    LevelStorageSource.LevelStorageAccess selvitec$storageSource();

    @Accessor("worldData")
    WorldData selvitec$worldData();

    @Accessor("executor")
    Executor selvitec$executor();

    /** The live map: a level put here becomes part of the running server. */
    @Accessor("levels")
    Map<ResourceKey<Level>, ServerLevel> selvitec$levels();
}
