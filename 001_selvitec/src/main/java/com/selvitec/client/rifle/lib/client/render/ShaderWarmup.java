package com.selvitec.client.rifle.lib.client.render;

import java.util.function.Predicate;

/**
 * Registro de aquecimento de shaders; não guarda nada.
 */
public final class ShaderWarmup {
    /**
     * Static-only class; the private constructor blocks instances.
     */
    private ShaderWarmup() {}

    /** Sem efeito. */
    public static void register(String domain, Predicate<String> ignite) {}
}
