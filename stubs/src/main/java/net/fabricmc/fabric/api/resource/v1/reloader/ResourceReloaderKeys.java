// Stand-in for Fabric's ResourceReloaderKeys: the ids of the game's own reload listeners, for ordering mod listeners after them.
package net.fabricmc.fabric.api.resource.v1.reloader;

import net.minecraft.resources.Identifier;

public final class ResourceReloaderKeys {
    private ResourceReloaderKeys() {
    }

    public static final class Client {
        public static final Identifier TEXTURES = Identifier.withDefaultNamespace("textures");
        public static final Identifier SHADERS = Identifier.withDefaultNamespace("shaders");
        public static final Identifier ATLAS = Identifier.withDefaultNamespace("atlas");
        public static final Identifier MODELS = Identifier.withDefaultNamespace("models");
        public static final Identifier SOUNDS = Identifier.withDefaultNamespace("sounds");
        public static final Identifier LANGUAGES = Identifier.withDefaultNamespace("languages");

        private Client() {
        }
    }

    public static final class Server {
        public static final Identifier RECIPES = Identifier.withDefaultNamespace("recipes");
        public static final Identifier TAGS = Identifier.withDefaultNamespace("tags");
        public static final Identifier FUNCTIONS = Identifier.withDefaultNamespace("functions");

        private Server() {
        }
    }
}
