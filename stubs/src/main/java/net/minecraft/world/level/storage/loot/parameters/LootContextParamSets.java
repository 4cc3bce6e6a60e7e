// Stand-in for Minecraft's LootContextParamSets: which parameters each kind of loot context takes.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

import net.minecraft.util.context.ContextKeySet;

/**
 * Holds only five of the game's parameter sets, and ENTITY here leaves out the optional
 * last-damage-player key that the game's set allows.
 */
public final class LootContextParamSets {
    private LootContextParamSets() {
    }

    public static final ContextKeySet EMPTY = new ContextKeySet(Set.of(), Set.of());
    public static final ContextKeySet CHEST = new ContextKeySet(Set.of(LootContextParams.ORIGIN), Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY));
    public static final ContextKeySet ENTITY = new ContextKeySet(
            Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN, LootContextParams.DAMAGE_SOURCE),
            Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN, LootContextParams.DAMAGE_SOURCE,
                    LootContextParams.ATTACKING_ENTITY, LootContextParams.DIRECT_ATTACKING_ENTITY));
    public static final ContextKeySet BLOCK = new ContextKeySet(
            Set.of(LootContextParams.BLOCK_STATE, LootContextParams.ORIGIN, LootContextParams.TOOL),
            Set.of(LootContextParams.BLOCK_STATE, LootContextParams.ORIGIN, LootContextParams.TOOL, LootContextParams.THIS_ENTITY,
                    LootContextParams.BLOCK_ENTITY, LootContextParams.EXPLOSION_RADIUS));
    public static final ContextKeySet VILLAGER_TRADE = new ContextKeySet(
            Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY),
            Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY, LootContextParams.ADDITIONAL_COST_COMPONENT_ALLOWED));
}
