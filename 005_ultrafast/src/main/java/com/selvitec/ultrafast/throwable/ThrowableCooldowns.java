package com.selvitec.ultrafast.throwable;

import com.selvitec.ultrafast.UltraFast;
import com.selvitec.ultrafast.network.CoolDownPayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Timer de cooldown por categoria dos throwables. O estado vive no servidor;
 * jogadores recebem um {@link CoolDownPayload} ao iniciar um cooldown.
 */
public final class ThrowableCooldowns {

    /** UUID da entidade -> (categoria -> ticks restantes). Limpa ao chegar a 0. */
    private static final Map<UUID, Map<Identifier, Integer>> REMAINING = new HashMap<>();

    private ThrowableCooldowns() {
    }

    /**
     * Registra o tick que decrementa os cooldowns ativos.
     */
    public static void init() {
        // Each call adds another listener. If init runs twice, every cooldown drops by two per
        // server tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> tick());
    }

    /**
     * Inicia (ou estende) o cooldown de uma categoria da entidade. Funciona pra
     * qualquer entidade, mas so jogadores recebem o payload. Um cooldown maior
     * nao e encurtado por um menor.
     *
     * @param holder   entidade que arremessou (dona do cooldown)
     * @param category id da categoria
     * @param ticks    duracao do cooldown; 0 ou menos nao faz nada
     */
    public static void start(Entity holder, Identifier category, int ticks) {
        if (ticks <= 0) {
            return;
        }
        // Entries are keyed by UUID and merged with max. For example, if 40 ticks remain and a new
        // start asks for 20, the entry stays at 40. If the new start asks for 60, it becomes 60.
        // The map is not thread-safe, so start and isOn must run on the server thread, like tick.
        REMAINING.computeIfAbsent(holder.getUUID(), id -> new HashMap<>())
                .merge(category, ticks, Math::max);
        if (holder instanceof ServerPlayer player) {
            // Diagnostico: se canSend for false, o client nao registrou o receptor de
            // CoolDownPayload e o overlay nunca aparece.
            boolean can = ServerPlayNetworking.canSend(player, CoolDownPayload.TYPE);
            UltraFast.LOGGER.info("SELVITEC-ULTRAFAST cool-down {} {} ticks: sent to {} (canSend {})",
                    category, ticks, player.getName().getString(), can);
            // The payload carries the requested ticks, not the merged value. With 40 remaining and
            // a start of 20, the client is told 20. When canSend is false, the cooldown is still
            // enforced on the server.
            if (can) {
                ServerPlayNetworking.send(player, new CoolDownPayload(category, ticks));
            }
        }
    }

    /**
     * Indica se a categoria ainda esta em cooldown para a entidade.
     *
     * @param holder   entidade dona do cooldown
     * @param category id da categoria
     * @return {@code true} se houver tempo restante
     */
    public static boolean isOn(Entity holder, Identifier category) {
        Map<Identifier, Integer> map = REMAINING.get(holder.getUUID());
        // An entity or category with no entry counts as 0, which means it is not in cooldown.
        return map != null && map.getOrDefault(category, 0) > 0;
    }

    /**
     * Avanca um tick: decrementa todos os cooldowns e limpa os zerados. Em
     * runtime roda via o evento de fim de tick do servidor.
     */
    public static void tick() {
        Iterator<Map<Identifier, Integer>> holders = REMAINING.values().iterator();
        while (holders.hasNext()) {
            Map<Identifier, Integer> map = holders.next();
            // Values are decremented first and then removed at 0 or below. A start of 3 stays on
            // through two end-of-tick events and is cleared at the third.
            map.replaceAll((category, ticks) -> ticks - 1);
            map.values().removeIf(ticks -> ticks <= 0);
            if (map.isEmpty()) {
                // A holder's map is dropped once it is empty, so expired entities leave no entries
                // behind.
                holders.remove();
            }
        }
    }
}
