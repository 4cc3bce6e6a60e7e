/*
 * Exposes the Fabric client atlas reloader key as the constant LAST; the class has no instances.
 */
package com.selvitec.arcana.platform.client.resources;

import net.fabricmc.fabric.api.resource.v1.reloader.ResourceReloaderKeys;
import net.minecraft.resources.Identifier;

public final class VanillaClientListeners {
    public static final Identifier LAST = ResourceReloaderKeys.Client.ATLAS;

    private VanillaClientListeners() {
    }
}
