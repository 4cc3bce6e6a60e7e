package com.selvitec.arcana.effects.secret;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.Utils;

import java.util.HashSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The binding vow: its caster swears not to harm the creature they look at. Their sweeps and
 * thrown weapons then pass it by, until the vow's scroll is burnt.
 */
public class BindingVowEffect {

    /** Vows not to harm the creature the caster looks at; false when they look at none. */
    public static boolean bindingVowEffect(Player user) {
        Entity target = Utils.selectEntityNearCursor(user, MTConfig.GLOBAL_LOOK_RANGE, user.level(),
                e -> Utils.getPredicate(Utils.ARCANA_SELECTION.SCROLL_BINDING_VOW, e, user),
                Utils.nearAllowed(Utils.ARCANA_SELECTION.SCROLL_BINDING_VOW));
        if (target == null) {
            return false;
        }
        IArcana arcana = Utils.getPlayerArcana(user);
        HashSet<String> vow = arcana.getBindingVow() == null ? new HashSet<>() : new HashSet<>(arcana.getBindingVow());
        vow.add(target.getUUID().toString());
        arcana.setBindingVow(vow);
        if (user instanceof ServerPlayer serverPlayer) {
            PlayerManaManager.updateClientArcana(serverPlayer, arcana);
        }
        return true;
    }

    /** Whether {@code attacker} is a player who has vowed not to harm {@code target}. */
    public static boolean hasBindingVow(LivingEntity attacker, LivingEntity target) {
        if (!(attacker instanceof Player player) || target == null) {
            return false;
        }
        HashSet<String> vow = Utils.getPlayerArcana(player).getBindingVow();
        return vow != null && vow.contains(target.getUUID().toString());
    }
}
