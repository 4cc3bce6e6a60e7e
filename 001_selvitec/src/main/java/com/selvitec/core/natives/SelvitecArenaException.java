package com.selvitec.core.natives;

/**
 * A selvitec arena refused an operation: an arena without a name, a capacity
 * outside {@code 1..}{@link SelvitecMemoryArena#MAX_CAPACITY}, an off-heap
 * reservation that failed, or a slab that would not fit.
 *
 * <p>Touching an arena that is already closed throws
 * {@link IllegalStateException} instead.</p>
 */
public final class SelvitecArenaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SelvitecArenaException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying OutOfMemoryError or runtime failure as the cause when an off-heap
     * reservation fails.
     */
    public SelvitecArenaException(String message, Throwable cause) {
        super(message, cause);
    }
}
