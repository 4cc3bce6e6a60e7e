/*
 * Common entry point: builds the mod with its container and the shared MOD_BUS, posts registration
 * events, then registers common event hooks.
 */
package com.selvitec.arcana.platform;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.platform.event.ArcanaCommonEvents;
import com.selvitec.arcana.platform.event.IEventBus;
import com.selvitec.arcana.platform.fml.ModContainer;

import net.fabricmc.api.ModInitializer;

public class ArcanaInit implements ModInitializer
 {

    /**
     * Static and shared with ArcanaClientInit's client registrations.
     */
    public static final IEventBus MOD_BUS = new IEventBus();

    @Override
    public void onInitialize() {

        new SelvitecArcanaMod(new ModContainer("selvitec_arcana"), MOD_BUS);

        // Post all mod events
        ArcanaCommonEvents.postRegistration(MOD_BUS);

        ArcanaCommonEvents.register();

    }
}
