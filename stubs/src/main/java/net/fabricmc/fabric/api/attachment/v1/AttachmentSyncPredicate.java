// Stand-in for Fabric API's AttachmentSyncPredicate: which players a synced attachment is sent to.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface AttachmentSyncPredicate {
    boolean test(AttachmentTarget target, ServerPlayer player);

    static AttachmentSyncPredicate all() {
        return (target, player) -> true;
    }

    static AttachmentSyncPredicate targetOnly() {
        return (target, player) -> target == player;
    }

    static AttachmentSyncPredicate allButTarget() {
        return (target, player) -> target != player;
    }
}
