package com.selvitec.avatar.client;

import com.selvitec.avatar.SelvitecMod;
import com.selvitec.avatar.net.AvatarBundle;
import com.selvitec.avatar.net.AvatarUpload;
import com.selvitec.avatar.permissions.PermissionLevels;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Uploads the avatar to the server. */
public final class AvatarSync {
    private AvatarSync() {
    }

    public enum Outcome {
        SENT,
        /** the server cannot receive avatar uploads */
        NOT_CONNECTED,
        /** above the local byte budget; would not even have left the machine */
        TOO_LARGE,
        NO_FILES
    }

    /** Packs the allowed files of the folder and offers them to the server. */
    public static Outcome upload(java.nio.file.Path folder) throws java.io.IOException {
        java.util.Map<String, byte[]> files = new java.util.HashMap<>();
        try (var walk = java.nio.file.Files.walk(folder)) {
            for (java.nio.file.Path file : walk.filter(java.nio.file.Files::isRegularFile).toList()) {
                // Separators become '/', so names meet the bundle's allow list the same way on
                // every platform.
                String name = folder.relativize(file).toString().replace('\\', '/');
                if (AvatarBundle.allowed(name)) {
                    files.put(name, java.nio.file.Files.readAllBytes(file));
                }
            }
        }
        // Only allowed files count: a folder holding nothing else gives NO_FILES.
        if (files.isEmpty()) {
            return Outcome.NO_FILES;
        }
        byte[] bundle = AvatarBundle.pack(files);
        // Size is checked before the connection, so an oversized avatar reports TOO_LARGE even
        // when not connected.
        if (!PermissionLevels.acceptsSize(bundle.length)) {
            return Outcome.TOO_LARGE;
        }
        if (!ClientPlayNetworking.canSend(AvatarUpload.ID)) {
            return Outcome.NOT_CONNECTED;
        }
        // Asks the server for the level the upload declares, so it is stored and announced.
        ClientPlayNetworking.send(new com.selvitec.avatar.net.AvatarNetwork.RequestPayload(
                com.selvitec.avatar.permissions.Permissions.Category.DEFAULT.index));
        ClientPlayNetworking.send(new AvatarUpload.Payload(
                com.selvitec.avatar.permissions.Permissions.Category.DEFAULT.index, bundle));
        SelvitecMod.LOGGER.info("Avatar offered to the server: {} bytes", bundle.length);
        return Outcome.SENT;
    }
}
