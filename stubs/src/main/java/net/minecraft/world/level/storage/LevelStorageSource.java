// Stand-in for Minecraft's LevelStorageSource: where worlds are saved; the stand-in keeps its one world under the game folder.
package net.minecraft.world.level.storage;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import java.nio.file.Path;

public class LevelStorageSource {
    /** One open world's folder. */
    public static class LevelStorageAccess {
        private final Path root;

        public LevelStorageAccess(Path root) {
            this.root = root;
        }

        public Path getLevelPath(LevelResource resource) {
            return root.resolve(resource.id()).normalize();
        }

        /** The overworld keeps its regions at the root; another dimension under dimensions/namespace/path. */
        public Path getDimensionPath(ResourceKey<Level> dimension) {
            if (dimension == Level.OVERWORLD) return root;
            return root.resolve("dimensions").resolve(dimension.identifier().getNamespace()).resolve(dimension.identifier().getPath());
        }
    }
}
