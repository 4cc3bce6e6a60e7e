/*
 * Keeps process-wide avatar draw settings in static fields: a visibility flag, an ARGB tint, a
 * list of texture names and a set of hidden texture names. Volatile fields and a concurrent key
 * set let other threads read changes without locking.
 */
package com.selvitec.avatar.render;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AvatarDrawSettings {
    
    private static volatile boolean visible = true;
    private static volatile int tint = 0xFFFFFFFF;
	private static final Set<String> HIDDEN_TEXTURES = ConcurrentHashMap.newKeySet();
	private static volatile List<String> textureNames = List.of();
	
    private AvatarDrawSettings() { }

    public static boolean visible() { return visible; }

    public static void setVisible(boolean v) { visible = v; }

    public static int tint() { return tint; }

    public static void setTint(int argb) { tint = argb; }

    public static boolean textureVisible(String name) { return !HIDDEN_TEXTURES.contains(name); }

    public static void setTextureVisible(String name, boolean vis) {
        if (vis) HIDDEN_TEXTURES.remove(name);
        else     HIDDEN_TEXTURES.add(name);
    }

    public static List<String> textureNames() { return textureNames; }

    /**
     * Stores an unmodifiable copy of the list and clears the hidden set, so every texture starts
     * visible again.
     */
    public static void setTextureNames(List<String> names) { textureNames = List.copyOf(names); HIDDEN_TEXTURES.clear(); }

}
