/*
 * Grants blade advancements by checking a fixed table against a blade's translation key and broken
 * flag. check reads both values from the stack's blade state. For each matching rule whose
 * advancement the server has loaded and the player has not finished, it grants that advancement
 * through AdvancementHelper.
 */
package com.selvitec.blade.event;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.AdvancementHelper;

import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Table-driven blade advancements: each rule matches a blade's translation
 * key and broken state (a null {@link Rule#broken()} = don't care).
 */
public final class BladeAdvancements {

    /**
     * translationKey must equal the blade's key exactly; broken is a boxed Boolean so that null
     * can match both states.
     */
    public record Rule(String translationKey, Boolean broken,
                       String criterion) {}

    /**
     * Map.ofEntries gives no iteration order, and one blade can match several rules. A white blade
     * matches s_white when intact and broken_white when broken, while an empty key matches
     * s_nameless in either state.
     */
    public static final Map<Identifier, Rule> TABLE = Map.ofEntries(
            Map.entry(SelvitecMaxMod.id("blade/s_nameless"),
                    new Rule("", null, "crafting")),
            Map.entry(SelvitecMaxMod.id("blade/s_wood"),
                    new Rule("item.selvitec.simple.wood", false, "crafting")),
            Map.entry(SelvitecMaxMod.id("blade/s_bamboo"),
                    new Rule("item.selvitec.simple.bamboo", false, "crafting")),
            Map.entry(SelvitecMaxMod.id("blade/s_silverbamboo"),
                    new Rule("item.selvitec.simple.silverbamboo", false, "crafting")),
            Map.entry(SelvitecMaxMod.id("blade/s_white"),
                    new Rule("item.selvitec.simple.white", false, "crafting")),
            Map.entry(SelvitecMaxMod.id("blade/s_iron"),
                    new Rule("item.selvitec.simple.iron", false, "crafting")),
            Map.entry(SelvitecMaxMod.id("blade/broken_white"),
                    new Rule("item.selvitec.simple.white", true, "BrokenBlade")),
            Map.entry(SelvitecMaxMod.id("blade/broken_imitation"),
                    new Rule("item.selvitec.simple.silverbamboo", true, "broken_edge")),
            Map.entry(SelvitecMaxMod.id("blade/ex/ruby"),
                    new Rule("item.selvitec.ex.ruby", false, "crafting")),
            Map.entry(SelvitecMaxMod.id("blade/ex/fox_black"),
                    new Rule("item.selvitec.ex.fox.black", false, "crafting")),
            Map.entry(SelvitecMaxMod.id("blade/ex/fox_white"),
                    new Rule("item.selvitec.ex.fox.white", false, "crafting")),
            Map.entry(SelvitecMaxMod.id("blade/ex/muramasa"),
                    new Rule("item.selvitec.ex.muramasa", false, "crafting")),
            Map.entry(SelvitecMaxMod.id("blade/ex/tukumo"),
                    new Rule("item.selvitec.ex.tukumo", false, "crafting"))
    );

    private BladeAdvancements() {}

    public static void check(ServerPlayer player, ItemStack stack) {
        if (!BladeState.has(stack)) return;
        BladeState bs = BladeState.of(stack);
        String key = bs.getTranslationKey();
        boolean broken = bs.isBroken();
        // Advancements are looked up by table key on the player's own server.
        MinecraftServer server = player.level().getServer();
        for (Map.Entry<Identifier, Rule> entry : TABLE.entrySet()) {
            Rule rule = entry.getValue();
            if (!rule.translationKey().equals(key)) continue;
            // Example: a broken white blade fails s_white, since false differs from true, and
            // passes broken_white.
            if (rule.broken() != null && rule.broken() != broken) continue;
            AdvancementHolder holder = server.getAdvancements().get(entry.getKey());
            // An id with no loaded advancement is skipped rather than granted.
            if (holder == null) continue;
            // Advancements the player has already completed are not granted again.
            if (!player.getAdvancements().getOrStartProgress(holder).isDone()) {
                AdvancementHelper.grantCriterion(player, entry.getKey());
            }
        }
    }
}
