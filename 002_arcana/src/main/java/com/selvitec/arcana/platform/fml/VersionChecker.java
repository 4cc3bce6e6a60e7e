package com.selvitec.arcana.platform.fml;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Forge version checker stand-in. No update check is performed; every mod is
 * reported as up to date.
 */
public final class VersionChecker {

    private VersionChecker() {
    }

    public enum Status {
        UP_TO_DATE,
        OUTDATED,
        PENDING;
    }

    public record Result(Status status) {
    }

    /**
     * The metadata is never read, and OUTDATED and PENDING are never produced.
     */
    public static Result getResult(ModMetadata metadata) {
        return new Result(Status.UP_TO_DATE);
    }
}
