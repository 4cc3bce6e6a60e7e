package com.selvitec.arcana.platform.fml;

/** Whether the game is running under the data generator; always false here. */
public final class DatagenModLoader {

    private DatagenModLoader() {
    }

    /**
     * Constant false, so callers never take a data-generation branch.
     */
    public static boolean isRunningDataGen() {
        return false;
    }
}
