package com.selvitec.avatar.utils;

import com.selvitec.avatar.SelvitecMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * File helpers for reading avatar folders.
 */
public final class IOUtils {
    private IOUtils() {
    }

    /**
     * Every regular, non-hidden file below {@code folder} whose name ends with the extension in any
     * case, sorted so loads happen in the same order each time.
     */
    public static List<Path> getFilesByExtension(Path folder, String extension) throws IOException {
        String wanted = extension.toLowerCase(Locale.US);
        try (Stream<Path> walk = Files.walk(folder)) {
            return walk.filter(f -> Files.isRegularFile(f) && !isHidden(f))
                    .filter(f -> getFileNameOrEmpty(f).toLowerCase(Locale.US).endsWith(wanted))
                    .sorted().toList();
        }
    }

    public static String readFile(Path file) throws IOException {
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    public static String getFileNameOrEmpty(Path path) {
        Path name = path.getFileName();
        return name == null ? "" : name.toString();
    }

    /** Dot files count as hidden on every platform, not only where the file system says so. */
    public static boolean isHidden(Path path) {
        try {
            return getFileNameOrEmpty(path).startsWith(".") || Files.isHidden(path);
        } catch (IOException e) {
            return false;
        }
    }

    /** Creates the folder and its parents; a failure is logged, and later reads find it missing. */
    public static void createDirIfNeeded(Path folder) {
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            SelvitecMod.LOGGER.warn("Could not create the folder {}", folder, e);
        }
    }

    /** The entries directly in {@code folder}, sorted; empty when it cannot be listed. */
    public static Iterable<Path> listPaths(Path folder) {
        try (Stream<Path> list = Files.list(folder)) {
            return list.sorted().toList();
        } catch (IOException e) {
            return List.of();
        }
    }
}
