// Stand-in for Minecraft's ProfileResolver: looks up player profiles by name or id.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

public interface ProfileResolver {
    Optional<GameProfile> fetchByName(String name);

    Optional<GameProfile> fetchById(UUID id);
}
