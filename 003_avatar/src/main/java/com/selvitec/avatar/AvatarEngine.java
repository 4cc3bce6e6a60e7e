package com.selvitec.avatar;

import com.selvitec.avatar.client.AvatarClient;
import com.selvitec.avatar.config.Configs;
import com.selvitec.avatar.net.AvatarNetwork;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

/**
 * Entry point for Selvitec Avatar Engine. It loads the config, registers the network channel that carries permission
 * levels and sets up the client side. Only local avatars are supported.
 */
public final class AvatarEngine implements ModInitializer, ClientModInitializer {
    /**
     * Fabric runs this main entrypoint on both client and dedicated server, so the config and the
     * permission channel exist on either side.
     */
    @Override
    public void onInitialize() {
        Configs.load();
        // Register the payload types for the permission-level channel.
        AvatarNetwork.register();
    }

    /**
     * Client only; Fabric calls this after every main entrypoint, so onInitialize has already
     * loaded the config.
     */
    @Override
    public void onInitializeClient() {
        AvatarClient.register();
        // Online play is not implemented; local avatars only.
        SelvitecMod.LOGGER.info("Selvitec Avatar Engine {} ready (local avatars only; the server channel carries permission levels)", SelvitecMod.VERSION.toString());
    }
}
