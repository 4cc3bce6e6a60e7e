// Stand-in for Minecraft's I18n: translates a key; with no language files loaded a key reads as itself, its arguments after it in brackets.
package net.minecraft.client.resources.language;

public final class I18n {
    private I18n() {
    }

    public static String get(String key, Object... args) {
        if (args.length == 0) {
            return key;
        }
        StringBuilder sb = new StringBuilder(key).append('[');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(args[i]);
        }
        return sb.append(']').toString();
    }

    public static boolean exists(String key) {
        return false;
    }
}
