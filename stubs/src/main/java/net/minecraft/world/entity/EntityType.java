// Stand-in for Minecraft's EntityType: an entity kind, its factory and size.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> implements net.minecraft.world.level.entity.EntityTypeTest<Entity, T> {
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
        // The reason is ignored and no feature flags are checked, unlike Minecraft, which gives
        // null for a type the level has not enabled.
        return factory.create(this, level);
    }

    /** Every type but the player may be summoned by command. */
    public boolean canSummon() {
        // noSummon() stores nothing in this stub, so only the player type is refused, unlike
        // Minecraft, which also refuses types built with noSummon.
        Identifier id = getKey(this);
        return id == null || !id.equals(Identifier.withDefaultNamespace("player"));
    }

    /** Makes the entity the tag's "id" names and loads the tag into it; passengers are not read. */
    public static Entity loadEntityRecursive(net.minecraft.nbt.CompoundTag tag, Level level, EntitySpawnRequest request,
            java.util.function.Function<Entity, Entity> onLoaded) {
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null) {
            return null;
        }
        Entity entity = type.create(level, request.reason());
        if (entity == null) {
            return null;
        }
        entity.load(new net.minecraft.world.level.storage.ValueInput(tag));
        return onLoaded.apply(entity);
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

        /** The server sends no motion updates for the type; clients only see position changes. */
        public Builder<T> dontTrackDeltas() {
            // The body is empty here, so nothing is switched off, unlike Minecraft's builder,
            // which records that deltas are not tracked.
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

        /**
         * The body is empty here; Minecraft's builder marks the type as having no loot table.
         */
        public Builder<T> noLootTable() {
            return this;
        }

        /**
         * The body is empty here; Minecraft's builder records that the type may spawn far from
         * players.
         */
        public Builder<T> canSpawnFarFromPlayer() {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            // The key is ignored here, while Minecraft derives the type's description id and loot
            // table from it.
            EntityType<T> type = new EntityType<>(factory, category, dimensions, clientTrackingRange, updateInterval, fireImmune);
            afterBuild.forEach(hook -> hook.accept(type));
            return type;
        }
    }

    /** Creates the entity at the block (centred, on top), prepares a mob's spawn and adds it; null when it cannot be made. */
    public T spawn(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) return null;
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = mob.getYRot();
            mob.yBodyRot = mob.getYRot();
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    public net.minecraft.network.chat.Component getDescription() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    public T tryCast(Entity entity) {
        return entity != null && entity.getType() == this ? (T) entity : null;
    }

    public Class<? extends Entity> getBaseClass() {
        return Entity.class;
    }
}
