// Stand-in for Fabric's ModMetadata: what a mod's fabric.mod.json says about it.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();

    String getName();

    /** The "version" of fabric.mod.json. */
    default net.fabricmc.loader.api.Version getVersion() {
        return () -> "0.0.0";
    }
}
