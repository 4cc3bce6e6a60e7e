package com.selvitec.arcana.item.spells.mystic.MysticStaff;

import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The great blast of the bursting mana staff: a sphere of raw mana that hurts and throws back
 * every creature in its radius, the more the nearer the centre. It breaks no blocks. Players are
 * thrown by their own client, so their push is kept in {@link #knockback} to be sent to them.
 */
public class GreatBlast {
    /** Speed, in blocks per tick, given at the very centre. */
    private static final double KNOCKBACK = 3.0;

    public final int radius;
    public final float posX;
    public final float posY;
    public final float posZ;
    private final float damage;
    /** Each player's push away from the centre, for their client to apply. */
    public final Map<Player, Vec3> knockback = new HashMap<>();

    public GreatBlast(int radius, float x, float y, float z, float damage) {
        this.radius = radius;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.damage = damage;
    }

    /** Goes off in {@code level}; the caster and those their spells spare are left unharmed. */
    public void explosionA(Level level, Player caster) {
        Vec3 center = new Vec3(posX, posY, posZ);
        for (Entity e : level.getEntities(caster, new AABB(center, center).inflate(radius))) {
            double distance = e.position().distanceTo(center);
            if (!(e instanceof LivingEntity living) || distance > radius
                    || ContractArcaneCircleTileEntity.isImmuneToSpell(level, caster.getUUID(), e)) {
                continue;
            }
            double falloff = 1.0 - distance / radius;
            EffectUtil.magicAttack(living, (float) (damage * falloff), caster);
            Vec3 away = e.position().subtract(center);
            Vec3 push = (away.lengthSqr() < 1.0e-6 ? new Vec3(0, 1, 0) : away.normalize()).scale(KNOCKBACK * falloff);
            if (e instanceof Player player) {
                knockback.put(player, push);
            } else {
                e.setDeltaMovement(e.getDeltaMovement().add(push));
                e.hurtMarked = true;
            }
        }
    }
}
