// Stand-in for Fabric's KeyMappingHelper: adds a mod's key bindings to the options.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        Minecraft.getInstance().options.addKeyMapping(mapping);
        return mapping;
    }
}
