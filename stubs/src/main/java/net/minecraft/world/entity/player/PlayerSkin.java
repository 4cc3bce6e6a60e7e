// Stand-in for Minecraft's PlayerSkin: the textures a player is drawn with.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Texture body, boolean slim) {
    /** The default wide skin. */
    public static final PlayerSkin DEFAULT = new PlayerSkin(new Texture(Identifier.withDefaultNamespace("entity/player/wide/steve"),
            Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")), false);

    /** One skin texture: its id and where its image is. */
    public record Texture(Identifier id, Identifier texturePath) {
    }

    /** Which arm width the skin is drawn with. */
    public PlayerModelType model() {
        return slim ? PlayerModelType.SLIM : PlayerModelType.WIDE;
    }
}
