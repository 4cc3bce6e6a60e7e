package com.selvitec.arcana.util;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Moves an entity to a position in a dimension named by its id, keeping the way it faces. Nothing
 * happens on a client, or when no level has that id.
 */
public final class SelvitecArcanaTeleporter {
    private SelvitecArcanaTeleporter() {
    }

    public static void teleport(Entity entity, double x, double y, double z, Identifier dimension) {
        if (entity.level().getServer() == null) {
            return;
        }
        ServerLevel target = entity.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
        if (target != null) {
            entity.teleportTo(target, x, y, z, Set.of(), entity.getYRot(), entity.getXRot(), true);
        }
    }

    public static void teleport(Entity entity, Identifier dimension, Vec3 pos) {
        teleport(entity, pos.x, pos.y, pos.z, dimension);
    }
}
