/*
 * Decides whether two player UUIDs belong to the same person, either because they are equal or
 * because an alt file pairs them. The pairs are read once from selvitec/alts.json into a shared
 * map holding each pair in both directions. isSamePlayer loads that map on demand, compares the
 * profile names the server resolves, and then falls back to comparing the UUID strings.
 */
package com.selvitec.arcana.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.ProfileResolver;

public class AltChecker {

    /**
     * Stays null until the first load. After that it is non-null even when reading failed, so a
     * missing or bad file is not read again and leaves the map empty or partly filled.
     */
    public static HashMap<String, String> alts = null;

    public static void readAltsMap() {
        if (alts == null) {
            try {
                alts = new HashMap<>();
                final File alt_file = new File("selvitec/alts.json");
                final String alt_list;
                try (final InputStream inputstream = new FileInputStream(alt_file)) {
                    alt_list = new String(inputstream.readAllBytes(), StandardCharsets.UTF_8);
                }
                final JsonObject json = JsonParser.parseString(alt_list).getAsJsonObject();
                // Each JSON member pairs one account with one other; for example {"a":"b"} yields
                // a->b and b->a.
                for(final String key : json.keySet()) {
                    final JsonElement mapped = json.get(key);
                    final String name = mapped.getAsString();
                    // stored both ways so either account can be looked up
                    alts.put(name, key);
                    alts.put(key, name);
                }
            } catch(Exception ex)  {

            }
        }
    }

    public static boolean isSamePlayer(UUID uuid1, UUID uuid2, ServerLevel lvl) {
        if (uuid1 == null || uuid2 == null) {
            return false;
        } else {
            if (uuid1.equals(uuid2)) {
                return true;
            }

            readAltsMap();

            final ProfileResolver cache =   lvl.getServer().services().profileResolver();
            if (cache != null) {
                final GameProfile profile1 = cache.fetchById(uuid1).orElse(null);
                final GameProfile profile2 = cache.fetchById(uuid2).orElse(null);
                if (profile1 != null && profile2 != null) {
                    // Names are tried first; if either profile cannot be resolved, only the
                    // UUID-string pairing below can match.
                    if (lookupAlt(profile1.name(), profile2.name())) {
                        return true;
                    }
                }
                if (lookupAlt(uuid1.toString(), uuid2.toString())) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean lookupAlt(String uuid1, String uuid2) {
        // Requires alts to be loaded first. Only the entry under the first argument is checked,
        // which is enough because readAltsMap stores both directions.
        return alts.getOrDefault(uuid1, "").equals(uuid2);
    }
}
