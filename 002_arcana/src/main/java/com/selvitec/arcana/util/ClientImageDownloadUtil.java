/*
 * Registers downloaded textures with the client texture manager under
 * selvitec:textures/block/<name>.png. It remembers which locations it has registered so each is
 * loaded once per list. Runes and circles are tracked in separate lists and, when image caching is
 * enabled, cached in separate folders.
 */
package com.selvitec.arcana.util;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.render.GifInfo;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.ThreadDownloadImageData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public class ClientImageDownloadUtil {
    public static ArrayList<Identifier> lst = new ArrayList<>();
    public static ArrayList<Identifier> lstRunes = new ArrayList<>();
    public static HashMap<Identifier, GifInfo> gifmap = new HashMap<>();

    public static boolean download(String textureName, String url, boolean runes) {
        Identifier texLocation = Identifier.fromNamespaceAndPath("selvitec", "textures/block/" + textureName + ".png");
        boolean cached = false;
        if (runes) {
            cached = lstRunes.contains(texLocation);
        } else {
            cached = lst.contains(texLocation);
        }
        // Locations already registered are skipped, and the method returns true either way.
        if (!cached) {
            TextureManager texturemanager = Minecraft.getInstance().getTextureManager();
            ThreadDownloadImageData object;
            if (MTConfig.CACHE_IMAGES) {
                // cacheFile may return null, in which case this call gets the same arguments as
                // the uncached branch.
                object = new ThreadDownloadImageData(cacheFile(textureName, runes), url, RenderUtils.arcane_circle, null, null, texLocation);
            } else {
                object = new ThreadDownloadImageData(null, url, RenderUtils.arcane_circle, null,null, texLocation);
            }

            texturemanager.registerAndLoad(texLocation, object);
            if (runes) {
                lstRunes.add(texLocation);
            } else {
                lst.add(texLocation);
            }
        }

        return true;
    }

    private static File cacheFile(String textureName, boolean runes) {
        File base = new File("selvitec/" + (runes ? "runes" : "circles"));
        File file = new File(base, textureName + ".png");
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            // The trailing separator keeps a sibling folder such as selvitec/runesX from passing
            // the prefix test. For example, a name of ../x resolves to selvitec/x.png, which lies
            // outside selvitec/runes, so the method returns null.
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
        }
        return null;
    }
}
