// Stand-in for Minecraft's EntityReference: a link to an entity by UUID, resolved in a level when asked.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public final class EntityReference<T extends Entity> {
    private final UUID uuid;
    private T entity;

    public EntityReference(T entity) {
        this.entity = entity;
        this.uuid = entity.getUUID();
    }

    /** A link to an entity known only by its UUID. */
    public EntityReference(UUID uuid) {
        this.uuid = uuid;
        this.entity = null;
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return entity == null ? null : new EntityReference<>(entity);
    }

    public UUID getUUID() {
        return uuid;
    }

    @SuppressWarnings("unchecked")
    public T getEntity(Level level, Class<T> type) {
        if (entity == null || entity.isRemoved()) {
            Entity found = level.getEntity(uuid);
            entity = type.isInstance(found) ? (T) found : null;
        }
        return entity;
    }
}
