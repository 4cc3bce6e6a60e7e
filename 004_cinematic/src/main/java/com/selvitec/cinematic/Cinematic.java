package com.selvitec.cinematic;

import com.selvitec.cinematic.net.Network;
import com.selvitec.cinematic.station.StationEvents;
import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

public final class Cinematic implements ModInitializer {
    public static final String MODID = "selvitec_cinematic";
    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        Network.register();
        StationEvents.register();
    }

    /**
     * An identifier in the {@code selvitec} namespace: a path starting with {@code textures/}
     * resolves to {@code textures/cinematic/<rest>}, any other path to {@code cinematic/<path>}.
     */
    public static Identifier id(String path) {
        // Example: "textures/book.png" gives selvitec:textures/cinematic/book.png, and "book_page/0"
        // gives selvitec:cinematic/book_page/0. The namespace is "selvitec", not MODID.
        return path.startsWith("textures/")
            ? Identifier.fromNamespaceAndPath("selvitec", "textures/cinematic/" + path.substring("textures/".length()))
            : Identifier.fromNamespaceAndPath("selvitec", "cinematic/" + path);
    }
}
