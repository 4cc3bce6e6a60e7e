/*
 * Gives scripts read only access to files inside the selected avatar's folder. Every name goes
 * through resolve(), which checks its form segment by segment and then confirms that the
 * normalized path still starts with the normalized folder. Reads are capped in size and listing is
 * capped in count, and each call looks up the current folder again.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.client.AvatarSelection;
import com.selvitec.avatar.lua.LuaWhitelist;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Reading the avatar's own folder. Reads only, and the paths are strictly
 * relative so an absolute or an escaping name never leaves the avatar's folder.
 */
@LuaWhitelist
public class FileAPI
{
    /**
     * Size limit in bytes checked before reading, not a character count.
     */
    public static final int MAX_READ_BYTES = 65_536;
    private static final int MAX_SEGMENTS = 4;
    /**
     * A segment is 1 to 64 characters; the first may not be a dot, so ".", ".." and names like
     * ".hidden" fail the pattern.
     */
    private static final Pattern SEGMENT = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9_.-]{0,63}");

    /** The named text file from the avatar's folder. */
    @LuaWhitelist
    public String read(String name)
    {
        Path file = resolve(name);

        try
        {
            if (!java.nio.file.Files.isRegularFile(file))
            {
                throw new IllegalArgumentException("the avatar has no file named " + name);
            }

            // The size check happens before the read, so an oversized file is never loaded.
            if (Files.size(file) > MAX_READ_BYTES)
            {
                throw new IllegalArgumentException("the file is over " + MAX_READ_BYTES + " bytes");
            }

            return Files.readString(file, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("the file could not be read: " + e.getMessage());
        }
    }

    @LuaWhitelist
    public boolean exists(String name)
    {
        // Invalid names throw from resolve() rather than giving false.
        return Files.isRegularFile(resolve(name));
    }

    /** The names of the files in the avatar's own folder, one per line. */
    @LuaWhitelist
    public String list()
    {
        Path folder = folder();
        List<String> names = new ArrayList<>();

        try (Stream<Path> entries = Files.list(folder))
        {
            // Every entry is listed, directories included; names are sorted and only the first 64
            // kept, so a folder of 100 entries lists 64.
            entries.map((p) -> p.getFileName().toString()).sorted().limit(64).forEach(names::add);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("the avatar folder could not be listed");
        }

        // An empty folder gives "".
        return String.join("\n", names);
    }

    private static Path folder()
    {
        Path folder = AvatarSelection.currentFolder();

        if (folder == null)
        {
            throw new IllegalStateException("no avatar is chosen, so there is no folder to read");
        }

        // Made absolute and normalized so the startsWith check in resolve() compares like with
        // like.
        return folder.toAbsolutePath().normalize();
    }

    /** A path inside the avatar's folder, or an error. Relative, no escaping. */
    static Path resolve(String name)
    {
        // Backslashes are refused anywhere so only '/' separates segments on every platform.
        if (name == null || name.isEmpty() || name.startsWith("/") || name.startsWith("\\") || name.contains("\\"))
        {
            throw new IllegalArgumentException("a file name is a relative path inside the avatar folder");
        }

        // The -1 limit keeps trailing empty strings, so "a/" gives an empty last segment that
        // fails the pattern, as does "a//b".
        String[] segments = name.split("/", -1);

        // "a/b/c/d" is allowed; "a/b/c/d/e" has five segments and is refused.
        if (segments.length > MAX_SEGMENTS)
        {
            throw new IllegalArgumentException("a file name has at most " + MAX_SEGMENTS + " segments");
        }

        for (String segment : segments)
        {
            if (!SEGMENT.matcher(segment).matches() || segment.equals(".."))
            {
                throw new IllegalArgumentException("a file name segment is not allowed: " + segment);
            }
        }

        Path folder = folder();
        Path file = folder.resolve(name).normalize();

        // A final containment check on the normalized path, independent of the segment rules
        // above.
        if (!file.startsWith(folder))
        {
            throw new IllegalArgumentException("the file name leaves the avatar folder");
        }

        return file;
    }
}
