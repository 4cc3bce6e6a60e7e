package com.selvitec.avatar;

import com.selvitec.avatar.config.Configs;
import com.selvitec.avatar.utils.Version;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared constants and helpers for the client-side avatar renderer, which renders local avatar folders only.
 */
public final class SelvitecMod {
    public static final String MOD_ID = "selvitec_avatar";
    public static final String MOD_NAME = "Selvitec Avatar Engine";
    public static final Logger LOGGER = LoggerFactory.getLogger("Selvitec Avatar");
    /** Read from the mod metadata; falls back to 0.0.0 when the mod container is missing. */
    public static final Version VERSION = new Version(readVersion());

    private SelvitecMod() {
    }

    /**
     * Takes the friendly version string from the mod metadata; "0.0.0" only when no container is
     * registered under MOD_ID.
     */
    private static String readVersion() {
        return net.fabricmc.loader.api.FabricLoader.getInstance()
                .getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("0.0.0");
    }

    public static boolean debugModeEnabled() {
        return Configs.DEBUG_MODE.value;
    }

    /**
     * Logs at info level, not debug, so the output shows with default logger settings; nothing is
     * logged while DEBUG_MODE is off.
     */
    public static void debug(String message, Object... args) {
        if (debugModeEnabled()) {
            LOGGER.info(message, args);
        }
    }

    public static Path getGameDirectory() {
        return FabricLoader.getInstance().getGameDir().normalize();
    }

    /**
     * For example <game dir>/selvitec/avatar, with the cache under <game dir>/selvitec/avatar/cache.
     */
    public static Path getSelvitecDirectory() {
        return getGameDirectory().resolve("selvitec").resolve("avatar");
    }

    public static Path getCacheDirectory() {
        return getSelvitecDirectory().resolve("cache");
    }

    // Compatibility shims so ported helper code compiles; none of these perform any networking or retain player state.
    public static boolean isLocal(UUID owner) {
        // Always true: every avatar here is treated as local, whatever the owner.
        return true;
    }

    public static void pushProfiler(String section) {
    }

    public static void popProfiler() {
    }

    @SuppressWarnings("unused")
    public static void popProfiler(int count) {
    }

    /**
     * Writes only the plain text of the component to the log.
     */
    public static void sendChatMessage(Component message) {
        LOGGER.info("{}", message.getString());
    }
}
