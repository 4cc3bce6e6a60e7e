package com.selvitec.avatar.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The avatar's durable data: small named values kept across sessions. One {@code .txt} per name
 * under the avatar folder's {@code data/} subfolder, values up to 65536 bytes, the folder up to
 * 262144.
 */
public final class AvatarData {
  /** At most this many bytes per value. */
  public static final int MAX_VALUE_BYTES = 65_536;

  /** At most this many bytes across all values. */
  public static final long MAX_TOTAL_BYTES = 262_144L;

  /**
   * 1 to 32 letters, digits, _ or -, so a name can carry no separator or dot and cannot reach a
   * parent folder.
   */
  private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_-]{1,32}");
  private static final String FOLDER = "data";

  private AvatarData() {}

  /** The {@code data/} folder under the avatar's folder, created on first touch. */
  private static Path root(Path avatarFolder) throws IOException {
    // Absolute and normalized so the startsWith and parent checks in fileOf compare paths of the
    // same form.
    Path root = avatarFolder.toAbsolutePath().normalize().resolve(FOLDER).normalize();
    // Every call, including load and exists, creates the folder if it is missing.
    Files.createDirectories(root);
    return root;
  }

  /** The value file for {@code name}, confined to the data folder. */
  static Path fileOf(Path root, String name) {
    if (name == null || !NAME.matcher(name).matches()) {
      throw new IllegalArgumentException(
          "a data name is 1 to 32 letters, digits, _ or -; this is not one");
    }
    Path file = root.resolve(name + ".txt").normalize();
    // The file must sit directly in the data folder, not merely somewhere below it.
    if (!file.startsWith(root) || file.getParent() == null || !file.getParent().equals(root)) {
      throw new IllegalArgumentException("the data name leaves the avatar's data folder");
    }
    return file;
  }

  /**
   * Sets {@code name} to {@code value}.
   *
   * @throws IllegalArgumentException past 65536 value bytes or an illegal name
   * @throws IllegalStateException past 262144 total bytes
   */
  public static void save(Path avatarFolder, String name, String value) throws IOException {
    // A null value throws NullPointerException here. The size check runs before any file or folder
    // is touched.
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    if (bytes.length > MAX_VALUE_BYTES) {
      throw new IllegalArgumentException(
          "a data value is at most " + MAX_VALUE_BYTES + " bytes, not " + bytes.length);
    }
    Path root = root(avatarFolder);
    Path file = fileOf(root, name);
    // An overwrite replaces the old file, so its size is left out. With a 250000-byte total
    // including this name at 60000, others is 190000, and a 65536-byte value makes 255536, which
    // is allowed.
    long others = totalBytes(root) - (Files.exists(file) ? Files.size(file) : 0L);
    if (others + bytes.length > MAX_TOTAL_BYTES) {
      throw new IllegalStateException("the avatar's data would exceed " + MAX_TOTAL_BYTES + " bytes");
    }
    Files.write(file, bytes);
  }

  /** The value stored under {@code name}, or {@code ""} when it was never set. */
  public static String load(Path avatarFolder, String name) throws IOException {
    Path root = root(avatarFolder);
    Path file = fileOf(root, name);
    // An empty value and a never-set name both read as ""; use exists to tell them apart.
    return Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : "";
  }

  /** Whether {@code name} has been saved. */
  public static boolean exists(Path avatarFolder, String name) throws IOException {
    return Files.exists(fileOf(root(avatarFolder), name));
  }

  /** Forgets {@code name}; absent names are fine. */
  public static void remove(Path avatarFolder, String name) throws IOException {
    Files.deleteIfExists(fileOf(root(avatarFolder), name));
  }

  /** The saved names, sorted. */
  public static List<String> names(Path avatarFolder) throws IOException {
    Path root = root(avatarFolder);
    List<String> out = new ArrayList<>();
    try (Stream<Path> list = Files.list(root)) {
      // Any .txt file in the folder is listed with its last 4 characters stripped.
      list.map(p -> p.getFileName().toString())
          .filter(n -> n.endsWith(".txt"))
          .sorted()
          .forEach(n -> out.add(n.substring(0, n.length() - 4)));
    }
    return out;
  }

  /** Combined byte size of the files in the data folder. */
  private static long totalBytes(Path root) throws IOException {
    long total = 0;
    try (Stream<Path> list = Files.list(root)) {
      // Every entry in the folder counts, not only the .txt files.
      for (Path p : list.toList()) total += Files.size(p);
    }
    return total;
  }
}
