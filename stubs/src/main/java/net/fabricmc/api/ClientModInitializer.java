// Stand-in for Fabric's ClientModInitializer: a mod's "client" entrypoint.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
