// Stand-in for Fabric's Version: a mod's version as its fabric.mod.json writes it.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
