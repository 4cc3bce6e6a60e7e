// Stand-in for Fabric's FabricSpriteProvider: the sprite set handed to a mod's particle factory; the sprites come from the particle's definition in assets/<ns>/particles/<id>.json.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import java.util.List;

public class FabricSpriteProvider implements SpriteSet {
    private final List<TextureAtlasSprite> sprites;

    public FabricSpriteProvider(List<TextureAtlasSprite> sprites) {
        this.sprites = sprites;
    }

    /** One sprite per texture named in the definition; a type with no definition gets one named after itself. */
    public static FabricSpriteProvider forType(Identifier type) {
        List<TextureAtlasSprite> sprites = new java.util.ArrayList<>();
        String path = "assets/" + type.getNamespace() + "/particles/" + type.getPath() + ".json";
        try (var in = FabricSpriteProvider.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                var json = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                for (var texture : json.getAsJsonArray("textures")) {
                    // Each sprite covers a whole texture (UV 0 to 1), not its particle-atlas place
                    // as in the game.
                    sprites.add(new TextureAtlasSprite(Identifier.parse(texture.getAsString()), 0, 1, 0, 1));
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            sprites.clear();
        }
        if (sprites.isEmpty()) {
            sprites.add(new TextureAtlasSprite(type, 0, 1, 0, 1));
        }
        return new FabricSpriteProvider(List.copyOf(sprites));
    }

    public List<TextureAtlasSprite> getSprites() {
        return sprites;
    }

    @Override
    public TextureAtlasSprite get(int index, int max) {
        // A max of 0 is treated as 1 here; the game's sprite set divides by it and throws.
        return sprites.get(index * (sprites.size() - 1) / Math.max(1, max));
    }

    @Override
    public TextureAtlasSprite get(RandomSource random) {
        return sprites.get(random.nextInt(sprites.size()));
    }

    @Override
    public TextureAtlasSprite first() {
        return sprites.get(0);
    }
}
