// Stand-in for Fabric's FabricEntityType: entity type builders that also register a mob's attributes and spawn rule.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.levelgen.Heightmap;

public interface FabricEntityType {
    final class Builder {
        private Builder() {}

        /** An entity type builder for a mob, with its attributes and spawn rule set when it is built. */
        public static <T extends Mob> EntityType.Builder<T> createMob(EntityType.EntityFactory<T> factory, MobCategory category,
                                                                       UnaryOperator<MobSettings<T>> settings) {
            MobSettings<T> mob = settings.apply(new MobSettings<>());
            return EntityType.Builder.of(factory, category).afterBuild(type -> {
                if (mob.attributes != null) DefaultAttributes.put(type, mob.attributes.get().build());
                if (mob.placement != null) SpawnPlacements.register(type, mob.placement, mob.heightmap, mob.predicate);
            });
        }

        /** The mob-specific settings. */
        public static final class MobSettings<T extends Mob> {
            private Supplier<AttributeSupplier.Builder> attributes;
            private SpawnPlacementType placement;
            private Heightmap.Types heightmap;
            private SpawnPlacements.SpawnPredicate<T> predicate;

            public MobSettings<T> defaultAttributes(Supplier<AttributeSupplier.Builder> attributes) {
                this.attributes = attributes;
                return this;
            }

            public MobSettings<T> spawnPlacement(SpawnPlacementType placement, Heightmap.Types heightmap,
                                                 SpawnPlacements.SpawnPredicate<T> predicate) {
                this.placement = placement;
                this.heightmap = heightmap;
                this.predicate = predicate;
                return this;
            }
        }
    }
}
