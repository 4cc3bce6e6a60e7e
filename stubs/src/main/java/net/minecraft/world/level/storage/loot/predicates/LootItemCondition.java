// Stand-in for Minecraft's LootItemCondition: a data-driven test of a loot context.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.storage.loot.LootContext;

import java.util.Set;
import java.util.function.Predicate;

public interface LootItemCondition extends Predicate<LootContext> {
    MapCodec<? extends LootItemCondition> codec();

    /** The context parameters the condition reads. */
    default Set<ContextKey<?>> getReferencedContextParams() {
        return Set.of();
    }
}
