/*
 * Fabric entrypoint for the mod. On initialization it loads the blade config from the loader's
 * config directory and brings up the components and the kernel. It then runs every subsystem's
 * init in one fixed sequence and registers server hooks for player join, end of server tick,
 * server start and server stop. The tick hook drives the spell and erasure engines, and the stop
 * hook clears their state together with the casting state. Counts of skills and sounds are logged
 * only after all of that is done.
 */
package com.selvitec;

import com.selvitec.airdrop.Airdrop;
import com.selvitec.blade.BladeConfig;
import com.selvitec.blade.ability.BladeAbilities;
import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.blade.combat.BladeCombat;
import com.selvitec.blade.entity.BladeEntities;
import com.selvitec.blade.entity.StandEntities;
import com.selvitec.blade.entity.SwordEntities;
import com.selvitec.blade.event.BladeEvents;
import com.selvitec.blade.item.BladeItems;
import com.selvitec.blade.item.BladeMaterials;
import com.selvitec.blade.item.StandItems;
import com.selvitec.blade.network.BladeNetwork;
import com.selvitec.blade.state.BladeComponents;
import com.selvitec.blade.state.RecipeComponents;
import com.selvitec.component.SelvitecMaxComponents;
import com.selvitec.core.SelvitecKernel;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.ability.CreatureAbilities;
import com.selvitec.creature.anim.CreatureAnimations;
import com.selvitec.creature.masked.MaskedPackAttachments;
import com.selvitec.creature.masked.SunmaskAlarmHooks;
import com.selvitec.creature.masked.SunmaskMasks;
import com.selvitec.creature.masked.SunmaskTrade;
import com.selvitec.creature.particle.CreatureParticles;
import com.selvitec.creature.stoneshaper.StoneshaperTrade;
import com.selvitec.creature.structure.SelvitecStructures;
import com.selvitec.creature.structure.monastery.MonasteryRegistry;
import com.selvitec.creature.structure.monastery.gong.MonasteryGongs;
import com.selvitec.creature.structure.monastery.sand.MonasterySand;
import com.selvitec.door.SelvitecDoors;
import com.selvitec.magic.Casting;
import com.selvitec.magic.SkillSet;
import com.selvitec.network.SelvitecNetwork;
import com.selvitec.registry.SelvitecBlocks;
import com.selvitec.registry.SelvitecItems;
import com.selvitec.registry.SelvitecSkills;
import com.selvitec.registry.SelvitecSounds;
import com.selvitec.rifle.Rifle;
import com.selvitec.spell.Evacuation;
import com.selvitec.spell.SpellEngine;
import com.selvitec.star.CarvingConfig;
import com.selvitec.star.Erasure;
import com.selvitec.star.StarEngine;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** SELVITEC entrypoint: initializes every subsystem and registers the server lifecycle hooks. */
public final class SelvitecMaxMod implements ModInitializer {
    /**
     * Namespace shared with other classes, for example the entity registrations in
     * AirdropEntities, so every registered id lands under "selvitec".
     */
    public static final String MOD_ID = "selvitec";
    public static final Logger LOGGER = LoggerFactory.getLogger("Selvitec");

    /**
     * Builds an identifier in this mod's "selvitec" namespace.
     */
    public static Identifier id(String path) {
        // For example, id("supply_crate") yields selvitec:supply_crate.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Loaded before any init call, from selvitec-blade.json in the loader's config directory,
        // and only once per game start.
        BladeConfig.load(FabricLoader.getInstance().getConfigDir().resolve("selvitec-blade.json"));
        SelvitecMaxComponents.init();
        SelvitecKernel.bootstrap();
        // Logged only after bootstrap returns, so the report describes the bootstrapped kernel.
        LOGGER.info("SELVITEC KERNEL {}", SelvitecKernel.report());
        SelvitecSounds.init();
        SelvitecBlocks.init();
        SelvitecSkills.init();
        BladeComponents.init();
        BladeAttachments.init();
        MaskedPackAttachments.init();
        BladeCombat.init();
        BladeEntities.init();
        SwordEntities.init();
        StandEntities.init();
        BladeMaterials.init();
        BladeItems.init();
        StandItems.init();
        RecipeComponents.init();
        BladeNetwork.init();
        BladeAbilities.init();
        BladeEvents.init();
        SelvitecItems.init();
        Rifle.init();
        Airdrop.init();
        SelvitecDoors.init();
        CreatureAnimations.registerCommon();
        CreatureAbilities.registerCommon();
        CreatureParticles.init();
        SelvitecCreatures.init();
        SelvitecStructures.init();
        MonasteryRegistry.init();
        MonasteryGongs.init();
        MonasterySand.init();
        StarEngine.init();
        SelvitecNetwork.registerCommon();
        StoneshaperTrade.init();
        SunmaskTrade.init();
        SunmaskAlarmHooks.init();

        // Runs for each joining player: cooldowns are synced first, then Evacuation gets its join
        // callback.
        ServerPlayConnectionEvents.JOIN.register((listener, sender, server) -> {
            Casting.syncCooldowns(listener.player);
            Evacuation.onJoin(listener.player);
        });
        // Fires once per server tick rather than per world; the mask effect is applied to every
        // online player on every tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            SpellEngine.tick(server);
            Erasure.tick(server);
            for (ServerPlayer sun : server.getPlayerList().getPlayers()) {
                SunmaskMasks.applyWornEffect(sun);
            }
        });
        // Unlike the blade config, the carving config is reread each time a server starts, from
        // CarvingConfig.path().
        ServerLifecycleEvents.SERVER_STARTING.register(server -> CarvingConfig.load(CarvingConfig.path()));
        // Clears the engines' state on stop, so a later server started in the same process begins
        // without it.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SpellEngine.clear();
            Erasure.clear();
            Casting.clear();
        });

        // Placed last, so the counts are read after every init call above has run.
        LOGGER.info("SELVITEC STELLAR skills={} sounds={}", SkillSet.skillCount(), SelvitecSounds.count());
    }
}
