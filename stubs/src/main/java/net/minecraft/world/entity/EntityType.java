// Stand-in for Minecraft's EntityType: an entity kind, its factory and size.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final boolean fireImmune;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
                      int clientTrackingRange, int updateInterval, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.fireImmune = fireImmune;
    }

    /** Makes a new entity of this type in a level, not yet added to it. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public MobCategory getCategory() {
        return category;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public int updateInterval() {
        return updateInterval;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public String getDescriptionId() {
        Identifier id = getKey(this);
        return id == null ? "entity.unregistered" : id.toLanguageKey("entity");
    }

    @Override
    public String toString() {
        Identifier id = getKey(this);
        return id == null ? "unregistered entity type" : id.toString();
    }

    /** Makes entities of a type. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Collects an entity type's settings. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private boolean fireImmune;
        private final java.util.List<java.util.function.Consumer<EntityType<T>>> afterBuild = new java.util.ArrayList<>();

        /** Runs {@code hook} on the type once it is built (Fabric's builders use it for attributes and spawn rules). */
        public Builder<T> afterBuild(java.util.function.Consumer<EntityType<T>> hook) {
            afterBuild.add(hook);
            return this;
        }

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eye) {
            this.dimensions = dimensions.withEyeHeight(eye);
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> noSummon() {
            return this;
        }

        public Builder<T> noLootTable() {
            return this;
        }

        public Builder<T> canSpawnFarFromPlayer() {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityType<T> type = new EntityType<>(factory, category, dimensions, clientTrackingRange, updateInterval, fireImmune);
            afterBuild.forEach(hook -> hook.accept(type));
            return type;
        }
    }
}
