package com.selvitec.arcana.platform.fml;

/** The loaded mod, known by its Fabric mod id. */
public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
