package com.selvitec.client.blade.render;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.mmd.MmdException;
import com.selvitec.blade.mmd.VmdMotion;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;

/**
 * Loads and caches the combostate {@code .vmd} per id, the way {@link BladeModelManager} does the mesh.
 *
 * <p>Failed reads fall back to {@link #DEFAULT_MOTION}.
 */
public final class BladeMotionManager {
    /** The default motion, and the fallback when one cannot be read. */
    public static final Identifier DEFAULT_MOTION = SelvitecMaxMod.id("blade/combostate/motion.vmd");

    /**
     * Null values mark motions that failed to load. containsKey is what keeps them from being read
     * again.
     */
    private static final Map<Identifier, VmdMotion> MOTIONS = new HashMap<>();

    private BladeMotionManager() {
    }

    /**
     * The parsed motion, read once; a failed read is cached too.
     *
     * <p>Returns {@code null} only when even the fallback is missing or unparsable.
     */
    public static VmdMotion get(Identifier id) {
        VmdMotion motion = MOTIONS.get(id);
        // Once an id has been tried, it is not loaded again until the next reload, whether or not
        // the load worked.
        if (motion == null && !MOTIONS.containsKey(id)) {
            motion = load(id);
            MOTIONS.put(id, motion);
        }
        // The depth is at most one, since asking for DEFAULT_MOTION returns its cached entry as it
        // is, even null.
        if (motion == null && !DEFAULT_MOTION.equals(id)) {
            return get(DEFAULT_MOTION);
        }
        return motion;
    }

    /**
     * Clears the cache on client resource reload, so motions are read again from the new packs.
     */
    public static void registerReload() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                SelvitecMaxMod.id("blade_motions"),
                new SimpleReloadListener<Boolean>() {
                    @Override
                    protected Boolean prepare(PreparableReloadListener.SharedState store) {
                        return Boolean.TRUE;
                    }

                    @Override
                    protected void apply(Boolean prepared, PreparableReloadListener.SharedState store) {
                        // Failed ids are dropped with the rest, so each gets a new attempt after
                        // the reload.
                        MOTIONS.clear();
                    }
                });
    }

    private static VmdMotion load(Identifier id) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);

        if (resource.isEmpty()) {
            SelvitecMaxMod.LOGGER.warn("blade motion {} is missing; using {}", id, DEFAULT_MOTION);
            return null;
        }

        // The stream is closed in every case. Any runtime failure in parsing turns into a warning
        // and a cached null, like a missing file.
        try (InputStream in = resource.get().open()) {
            return new VmdMotion(in);
        } catch (IOException | MmdException | RuntimeException exception) {
            SelvitecMaxMod.LOGGER.warn("blade motion {} could not be read; using {} ({})", id, DEFAULT_MOTION, exception.toString());
            return null;
        }
    }
}
