// Stand-in for Minecraft's Services: the server's outside services; here only profile lookup among known players.
package net.minecraft.server;

import net.minecraft.server.players.ProfileResolver;

public record Services(ProfileResolver profileResolver) {
}
