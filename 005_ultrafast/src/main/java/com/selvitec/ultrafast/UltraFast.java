/*
 * Runs once when the mod loads and registers entities, items, throwable cool-downs, combat
 * properties, melee attack events and network payloads, in that order. It then adds a reload
 * listener so the throwable index is rebuilt each time server data packs load.
 */
package com.selvitec.ultrafast;

import com.selvitec.ultrafast.combat.CombatProperties;
import com.selvitec.ultrafast.combat.MeleeAttackEvents;
import com.selvitec.ultrafast.entity.UltraFastEntities;
import com.selvitec.ultrafast.item.UltraFastItems;
import com.selvitec.ultrafast.network.UltraFastNetwork;
import com.selvitec.ultrafast.throwable.ThrowableCooldowns;
import com.selvitec.ultrafast.throwable.ThrowableIndexLoader;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.server.packs.PackType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UltraFast implements ModInitializer {
    /**
     * Also used as the logger name, so every line the mod logs carries this id.
     */
    public static final String MOD_ID = "selvitec_ultrafast";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        UltraFastEntities.init();
        UltraFastItems.init();
        ThrowableCooldowns.init();
        CombatProperties.init();
        MeleeAttackEvents.init();
        UltraFastNetwork.register();
        // Unlike the calls above, this listener runs on every server data load or reload, not just
        // at startup.
        ResourceLoader.get(PackType.SERVER_DATA)
                .registerReloadListener(ThrowableIndexLoader.ID, new ThrowableIndexLoader());
    }
}
