/*
 * Sends overlay messages to players, with a translation key built from the lowercased name of a
 * Message constant. Numbers can be put into the text, and a message can go to nearby players who
 * have magic.
 */
package com.selvitec.arcana.util;

import com.selvitec.arcana.dataattachments.arcana.IArcana;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class PlayerHelp {
    public static void sendHelpMessage(Player player, Message message) {
        // A fixed locale keeps the key the same on every system; NOT_ENOUGH_MANA becomes
        // selvitec.arcana.help.not_enough_mana.
        String help = "selvitec.arcana.help." + message.toString().toLowerCase(Locale.ENGLISH);
        player.sendOverlayMessage(Component.translatable(help));
    }

    /**
     * The key is resolved to text here and sent as a literal. Each placeholder %k0, %k1 and so on
     * takes the value with that index, so values 5 and 20 turn "%k0 of %k1" into "5 of 20".
     */
    public static void sendHelpMessageReplaced(Player player, Message message, int ... values) {
        int q = 0;
        String help = "selvitec.arcana.help." + message.toString().toLowerCase(Locale.ENGLISH);

        help = Component.translatable(help).getString();
        for (int a : values) {
            help = help.replace("%k" + q, a + "");
            q++;
        }

        player.sendOverlayMessage(Component.literal(help));
    }

    /**
     * The box runs from the centre of the block 10 below each axis to the centre of the block 10
     * above, which is about ten blocks each way from this block's centre.
     */
    public static void sendHelpMessageNearby(BlockPos pos, Level level, Message message) {
        AABB aabb = new AABB(Vec3.atCenterOf(pos.offset(-10, -10, -10)), Vec3.atCenterOf(pos.offset(10, 10, 10)));
        for (Player player : level.players()) {
            IArcana arcana = Utils.getPlayerArcana(player);
            // Players with no arcana data are skipped, so the null check comes before hasMagic.
            if (arcana != null && arcana.hasMagic() && aabb.contains(player.getX(), player.getY(), player.getZ())) {
                PlayerHelp.sendHelpMessage(player, message);
            }
        }
    }

    /**
     * Each constant needs a matching translation under selvitec.arcana.help with its name in
     * lowercase.
     */
    public enum Message {
        NOT_ENOUGH_MANA,
        NOT_ENOUGH_FUN,
        NO_FUN_NO_SPACE,
        MATCHLOCK_FURTHER_AWAY,
        CIRCLE_TOO_MANY,
        KINGSBRAND_NOT_ENCHANTED,
        KINGSBRAND_NO_OWNER,
        KINGSBRAND_LAKE_TOO_SMALL,
        KINGSBRAND_SWORD_BANNED,
        KINGSBRAND_INTERNAL_ERROR,
        PROJECTION_NOT_ALLOWED,
        PROJECTION_NO_UNBREAKABLE,
        REPLICA_NOT_ENOUGH_SOULS,
        REPLICA_NOT_ENOUGH_DAMAGE_ABSORPTION,
        REPLICA_NOT_ENOUGH_ARMOR,
        REPLICA_WRONG_HAND,
        REPLICA_NO_IMMUNITY_EXCHANGE,
        REPLICA_NOT_STRENGTHENED,
        ISLE_SPIRE_NOT_ENCHANTED,
        ISLE_SPIRE_NO_OWNER,
        ISLE_SPIRE_LANCE_BANNED,
        TOO_MANY_SOULS,
        FICTION_RECREATED,
        FICTION_CREATED,
        FICTION_NOT_YOURS,
        FICTION_NOT_ENOUGH_MANA,
        THEATER_OFF,
        THEATER_ON,
    }
}
