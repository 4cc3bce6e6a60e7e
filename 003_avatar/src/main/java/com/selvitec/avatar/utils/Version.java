package com.selvitec.avatar.utils;

/**
 * A version as the mod metadata gives it, kept as written.
 */
public final class Version {
    private final String text;

    public Version(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
