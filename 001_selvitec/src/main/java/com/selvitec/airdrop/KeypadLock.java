package com.selvitec.airdrop;

/**
 * The keypad's attempt/lockout state machine — pure, testable with synthetic tick
 * values. One instance per crate.
 * <p>
 * Tick-based lockout: {@code nowTick < lockedUntilTick} is "locked". Correct entries
 * clear the wrong-try count; wrong entries never clear a lockout — only time does.
 */
public final class KeypadLock {
    /** What one attempt did — the UI's whole vocabulary. */
    public enum Result {
        /** A lockout is active; the code was not even checked. */
        LOCKED_OUT,
        /** Wrong code; the crate stays locked. */
        WRONG,
        /** Correct code — counters reset. */
        CORRECT_OPENED,
        /** Wrong code and it was the fifth in a row: a lockout starts now. */
        WRONG_LOCKED_NOW
    }

    /**
     * Wrong entries since the last correct entry or the last lockout.
     */
    private int wrongTries;
    // Sentinel far in the past — a fresh keypad is never locked.
    private long lockedUntilTick = Long.MIN_VALUE;

    public boolean isLockedOut(long nowTick) {
        return nowTick < lockedUntilTick;
    }

    /**
     * One keypad interaction. A lockout swallows everything (correct code included)
     * until {@code lockedUntilTick}.
     */
    public Result attempt(boolean codeCorrect, long nowTick) {
        // The lockout is checked first. A correct code during a lockout neither opens the crate
        // nor resets wrongTries.
        if (isLockedOut(nowTick)) return Result.LOCKED_OUT;
        if (codeCorrect) {
            wrongTries = 0;
            return Result.CORRECT_OPENED;
        }
        wrongTries++;
        // The counter restarts at 0 when a lockout begins. For example, a fifth wrong entry at
        // tick 1000 locks through tick 2199, and tick 2200 is checked again.
        if (wrongTries >= AirdropRules.KEYPAD_MAX_WRONG_TRIES) {
            wrongTries = 0;
            lockedUntilTick = nowTick + AirdropRules.KEYPAD_LOCKOUT_TICKS;
            return Result.WRONG_LOCKED_NOW;
        }
        return Result.WRONG;
    }

    public int wrongTries() {
        return wrongTries;
    }

    public long lockedUntilTick() {
        return lockedUntilTick;
    }

    /** Rehydrate from the save codec — the two numbers ARE the lock. */
    public static KeypadLock restore(int wrongTries, long lockedUntilTick) {
        // Values are taken as saved, with no range checks.
        KeypadLock lock = new KeypadLock();
        lock.wrongTries = wrongTries;
        lock.lockedUntilTick = lockedUntilTick;
        return lock;
    }
}
