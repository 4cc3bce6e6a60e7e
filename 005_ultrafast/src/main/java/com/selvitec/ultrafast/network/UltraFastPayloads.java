package com.selvitec.ultrafast.network;

import net.minecraft.resources.Identifier;

/**
 * Constantes compartilhadas pelos payloads do UltraFast: a convencao de
 * identificadores e os limites dos codecs.
 */
public final class UltraFastPayloads {

    /** Maximo de alvos aceitos em um unico ataque corpo a corpo. */
    public static final int MAX_MELEE_TARGETS = 16;

    /** Comprimento maximo de strings nos payloads. */
    public static final int MAX_STRING = 65536;

    /** Maximo de entradas aceitas em um payload. */
    public static final int MAX_ENTRIES = 65536;

    /** Classe utilitaria: sem estado, sem instancias. */
    private UltraFastPayloads() {}

    /**
     * Identifica um canal de payload dentro do namespace do UltraFast, sempre
     * no prefixo {@code ultrafast/}.
     *
     * @param name nome do canal, por exemplo "shield_disable"
     * @return o {@link Identifier} correspondente
     */
    public static Identifier id(String name) {
        // The namespace is always "selvitec", and the name is placed under the "ultrafast/" path. For
        // example, "shield_disable" becomes selvitec:ultrafast/shield_disable. The name must be a
        // valid identifier path.
        return Identifier.fromNamespaceAndPath("selvitec", "ultrafast/" + name);
    }
}
