/*
 * Links fogveil's invisibility cycle to its memory wipe. When this cooldown expires, a player
 * holding fogveil in both hands pays mana to regain FOGVEIL_INVISIBILITY. nudge is called each
 * tick by FogveilInvisPotion while that effect lasts, and makes nearby entities forget the hidden
 * entity.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.EffectUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class FogveilInvisCooldownPotion extends CooldownPotion implements ExtraPotionInterface {

    protected FogveilInvisCooldownPotion() {
    }

    @Override
    public void onRemove(LivingEntity livingEntity, MobEffect mobEffect) {
        //when the cooldown ends and fogveil is held in both hands,
            //pay mana to become invisible again
        if(livingEntity instanceof Player player) {
            if(livingEntity.getOffhandItem().getItem() == livingEntity.getMainHandItem().getItem() &&
                    livingEntity.getMainHandItem().getItem() == ModItems.fogveil.get())
            {
                int manaCost = MTConfig.FOGVEIL_INVIS_MANA_COST;
                // Invisibility is granted only when drainMana returns exactly the full cost, and
                // any other return leaves the player visible. The 2000000000 duration keeps the
                // effect on until something removes it, and the notify tells tracking clients.
                if(PlayerManaManager.drainMana(player, manaCost, false, false) == manaCost){
                    EffectUtil.buff(livingEntity, ModEffects.FOGVEIL_INVISIBILITY.getDelegate(), false, 2000000000, false);
                    FogveilInvisPotion.notifyIfInvisible(livingEntity);
                }
            }
        }
    }

    @Override
    public void onAdd(LivingEntity livingEntity, MobEffect mobEffect) {


    }

    /**
     * Runs only on the server and scans a cube of side twice FOGVEIL_FOG_RANGE around the entity.
     * For each entity inside, it clears whichever of last attacker, last attacking player and mob
     * target points at it.
     */
    public static void nudge(LivingEntity livingEntity) {
        //drop from memory
        if(!livingEntity.level().isClientSide()){
            float radius = MTConfig.FOGVEIL_FOG_RANGE;
            Vec3 pos = livingEntity.position();
            AABB aabb = new AABB(pos.x-radius, pos.y-radius, pos.z-radius, pos.x+radius, pos.y+radius, pos.z+radius);
            List<LivingEntity> lst = livingEntity.level().getEntitiesOfClass(LivingEntity.class, aabb);
            for(LivingEntity e: lst){
                if(e.getLastHurtByMob() == livingEntity){
                    e.setLastHurtByMob(null);
                }
                if(e.getLastHurtByPlayer() == livingEntity){
                    e.setLastHurtByPlayer((UUID) null, 0);
                }
                if(e instanceof Mob && ((Mob) e).getTarget() == livingEntity){
                    ((Mob) e).setTarget(null);
                }
            }
        }
    }
}
