package com.selvitec.client.rifle.fx;

import com.selvitec.client.rifle.lib.RifleSkillInfo;
import com.selvitec.client.rifle.lib.client.magic.ClientSkills;
import com.selvitec.client.rifle.lib.client.net.RimuNetClient;
import com.selvitec.rifle.BoltRifleItem;
import com.selvitec.rifle.RifleSounds;
import com.selvitec.rifle.net.RifleMarkPayload;
import com.selvitec.rifle.net.RifleMarkSyncPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Cliente: rastrea las marcas de rifle vigentes de todos los jugadores (sincronizadas
 * por el servidor) y gestiona la fijación y anulación de la marca del jugador local.
 */
public final class RifleMarkTracker {

    /** Marca de un tirador: tipo, posición, id de la entidad marcada (-1 si ninguna) y tick de uso al fijarla. */
    public record RifleMark(int kind, Vec3 origin, int targetId, int chargeStart) {
    }

    /**
     * Keyed by shooter entity id. An entry exists only while that shooter has a mark, and a kind
     * of 0 is never stored, so containsKey alone answers hasMark.
     */
    private static final Map<Integer, RifleMark> marksByShooter = new HashMap<>();
    /** Distancia máxima de la marca cuando el rayo no toca nada. */
    private static final double MAX_RANGE = 400.0;

    private RifleMarkTracker() {
    }

    public static void applySync(RifleMarkSyncPayload payload) {
        // Kind 0 from the server ends the shooter's mark. Any other kind replaces that shooter's
        // previous mark entirely, including the local player's own entry.
        if (payload.kind() == 0) {
            marksByShooter.remove(payload.shooter());
        } else {
            marksByShooter.put(payload.shooter(), new RifleMark(payload.kind(),
                    new Vec3(payload.x(), payload.y(), payload.z()), payload.entity(), payload.chargeStart()));
        }
    }

    public static void clearMarks() {
        marksByShooter.clear();
    }

    public static Map<Integer, RifleMark> getMarksByShooter() {
        return marksByShooter;
    }

    public static RifleMark getMark(int shooterId) {
        return marksByShooter.get(shooterId);
    }

    public static boolean hasMark(Player player) {
        return player != null && marksByShooter.containsKey(player.getId());
    }

    public static boolean isUsingBoltRifle(Player player) {
        return player != null && player.isUsingItem() && player.getUseItem().getItem() instanceof BoltRifleItem;
    }

    /** Usando el rifle sin marca fijada. */
    public static boolean isChargingUnmarked(Player player) {
        return isUsingBoltRifle(player) && !hasMark(player);
    }

    /** Usando el rifle con una marca fijada. */
    public static boolean isMarking(Player player) {
        return isUsingBoltRifle(player) && hasMark(player);
    }

    /**
     * Ticks de uso transcurridos desde que se fijó la marca; 0 si el jugador no está marcando.
     */
    public static float getChargeProgress(Player player, float partialTick) {
        if (!isMarking(player)) {
            return 0f;
        }
        RifleMark mark = marksByShooter.get(player.getId());
        // Ticks of use since the mark was set. For example, 30 ticks of use with a mark set at
        // tick 18 gives 12. The value is clamped at 0 in case the use counter is below
        // chargeStart.
        return Math.max(0f, player.getTicksUsingItem(partialTick) - mark.chargeStart());
    }

    public static Vec3 getMarkPosition(RifleMark mark, float partialTick) {
        ClientLevel level = Minecraft.getInstance().level;
        // A targetId of -1 always falls back to the stored origin. An entity mark follows its
        // target at half the bounding-box height, but only while that target exists and is alive.
        if (mark.targetId() >= 0 && level != null) {
            Entity target = level.getEntity(mark.targetId());
            if (target != null && target.isAlive()) {
                return target.getPosition(partialTick).add(0, target.getBbHeight() * 0.5, 0);
            }
        }
        return mark.origin();
    }

    /** Tick del cliente: anula o fija la marca del jugador local. */
    public static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            return;
        }
        boolean marked = hasMark(player);

        // La marca depende del rifle en mano: si ya no se sostiene, se anula.
        if (marked && !BoltRifleItem.holding(player)) {
            fizzle(player);
            return;
        }

        // Se consumen todas las pulsaciones pendientes de Shift.
        boolean lookBack = false;
        // The whole queue is drained so that queued presses don't fire on later ticks. Any number
        // of presses counts as one.
        while (minecraft.options.keyShift.consumeClick()) {
            lookBack = true;
        }
        if (marked) {
            // Shift con marca fijada = descartarla (fizzle + aviso al servidor).
            if (lookBack && minecraft.gui.screen() == null) {
                fizzle(player);
            }
            return;
        }
        // This check comes after the Shift drain, so Shift presses made while charging without a
        // mark are still discarded.
        if (!isChargingUnmarked(player) || minecraft.gui.screen() != null) {
            return;
        }

        // Click izquierdo = fijar la marca (se consumen los clics pendientes).
        boolean fired = false;
        while (minecraft.options.keyAttack.consumeClick()) {
            fired = true;
        }
        if (fired) {
            // Habilidad en recarga: se avisa con los segundos restantes.
            int remaining = ClientSkills.remaining(RifleSkillInfo.SKILL);
            // remaining is in ticks. (remaining + 19) / 20 rounds up to whole seconds, so 1 tick
            // shows 1 and 21 ticks show 2.
            if (remaining > 0) {
                player.sendOverlayMessage(Component.translatable(
                        "message.selvitec.ultrafast.bolt_rifle.recharging_seconds", (remaining + 19) / 20)
                        .withStyle(ChatFormatting.DARK_AQUA));
            } else {
                // Se envía la marca al servidor y se registra localmente con el tick de uso actual.
                RifleMarkPayload payload = buildMarkPayload(minecraft, player);
                RimuNetClient.sendToServer(payload);
                // The local entry is written at once, before any sync arrives, so hasMark is
                // already true on the next tick. chargeStart is the local use-tick count. A later
                // sync for this player overwrites it.
                marksByShooter.put(player.getId(), new RifleMark(payload.kind(),
                        new Vec3(payload.x(), payload.y(), payload.z()), payload.entity(),
                        player.getTicksUsingItem()));
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(RifleSounds.TIER_1, 1.2f));
            }
        }
    }

    /** Anula la marca local, avisa al servidor y reproduce el sonido de fizzle. */
    private static void fizzle(LocalPlayer player) {
        marksByShooter.remove(player.getId());
        // Kind 0 is the same kind that applySync treats as a removal. An entity id of -1 means no
        // target.
        RimuNetClient.sendToServer(new RifleMarkPayload(0, 0, 0, 0, -1));
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(RifleSounds.FIZZLE, 1.0f));
    }

    /**
     * Raycast de bloques sólidos + entidades en la mira.
     * Tipos: 1 = bloque, 2 = entidad, 3 = sin impacto (punto a distancia máxima).
     */
    private static RifleMarkPayload buildMarkPayload(Minecraft minecraft, LocalPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Ray length is render distance in chunks times 16 plus 32 blocks, capped at 1024. For
        // example, 12 chunks gives 224.
        double renderDist = Math.min(1024.0, minecraft.options.getEffectiveRenderDistance() * 16.0 + 32.0);
        Vec3 end = eye.add(look.scale(renderDist));
        BlockHitResult blockHit = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        // The entity search ends at the block hit, so entities behind a solid block are not
        // picked.
        Vec3 rayEnd = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, eye, rayEnd,
                player.getBoundingBox().expandTowards(rayEnd.subtract(eye)).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator() && e.isPickable(),
                eye.distanceToSqr(rayEnd));
        // An entity hit takes priority over a block hit. The payload carries the entity's box
        // center and its id.
        if (entityHit != null) {
            Vec3 center = entityHit.getEntity().getBoundingBox().getCenter();
            return new RifleMarkPayload(2, center.x, center.y, center.z,
                    entityHit.getEntity().getId());
        }
        if (blockHit.getType() != HitResult.Type.MISS) {
            return new RifleMarkPayload(1,
                    rayEnd.x, rayEnd.y, rayEnd.z, -1);
        }
        // On a miss the point is placed at whichever is shorter: MAX_RANGE or the ray length. With
        // 12 chunks that is 224, not 400.
        Vec3 out = eye.add(look.scale(Math.min(MAX_RANGE, renderDist)));
        return new RifleMarkPayload(3,
                out.x, out.y, out.z, -1);
    }
}
