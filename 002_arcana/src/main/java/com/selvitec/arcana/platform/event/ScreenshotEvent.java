/*
 * Reports the File that a screenshot is associated with.
 */
package com.selvitec.arcana.platform.event;

import java.io.File;

/**
 * The file is set at construction and exposed read-only.
 */
public class ScreenshotEvent extends Event {
    private File file;

    public ScreenshotEvent(File file) {
        this.file = file;
    }

    public File getScreenshotFile() {
        return file;
    }
}
