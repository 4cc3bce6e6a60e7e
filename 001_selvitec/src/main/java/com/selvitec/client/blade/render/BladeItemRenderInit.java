package com.selvitec.client.blade.render;

import com.selvitec.SelvitecMaxMod;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/**
 * Registers the blade and OBJ special item renderer types on the client, sets
 * up the blade pipelines and the model/motion reload listeners.
 */
public final class BladeItemRenderInit {
    private BladeItemRenderInit() {}

    public static void init() {
        // Each type registers in its own try, so a failure on one still lets the other register.
        try {
            SpecialModelRenderers.ID_MAPPER.put(BladeItemRenderer.TYPE, BladeItemRenderer.Unbaked.MAP_CODEC);
        } catch (LinkageError | RuntimeException e) {
            // Registration failures are logged rather than crashing client startup.
            SelvitecMaxMod.LOGGER.error("SELVITEC blade item type '{}' could not be registered ({})",
                    BladeItemRenderer.TYPE, e.toString());
        }
        // Registering the OBJ type does not depend on the blade type having succeeded.
        try {
            SpecialModelRenderers.ID_MAPPER.put(ObjItemRenderer.TYPE, ObjItemRenderer.Unbaked.MAP_CODEC);
        } catch (LinkageError | RuntimeException e) {
            SelvitecMaxMod.LOGGER.error("SELVITEC obj item type '{}' could not be registered ({})",
                    ObjItemRenderer.TYPE, e.toString());
        }
        // Pipeline setup and both reload listeners run even if either type registration failed.
        BladePipelines.init();
        BladeModelManager.registerReload();
        BladeMotionManager.registerReload();
        // Clear cached pipelines on client resource reload.
        ResourceLoader.get(PackType.CLIENT_RESOURCES)
                .registerReloadListener(SelvitecMaxMod.id("blade_pipelines"), new SimpleReloadListener<Boolean>() {
                    // Nothing is prepared off-thread; the Boolean is only a token passed to apply.
                    @Override protected Boolean prepare(PreparableReloadListener.SharedState store) { return Boolean.TRUE; }
                    // Cached pipelines are dropped on every client resource reload.
                    @Override protected void apply(Boolean unused, PreparableReloadListener.SharedState store) { BladePipelines.forget(); }
                });
    }
}
