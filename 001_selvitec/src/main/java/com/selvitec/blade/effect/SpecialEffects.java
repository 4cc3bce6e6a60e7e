/*
 * Defines level-gated blade effects, each identified by an id string that is matched against a
 * list of effect ids, and each with a minimum experience level. The static hooks take such a list.
 * onHit withers the target when the hitter qualifies, and onSelected withers a player who holds
 * the effect without enough levels. Both decide through isEffective.
 */
package com.selvitec.blade.effect;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** 스페셜 효과들의 열거. */
public enum SpecialEffects {
    WITHER_EDGE("wither_edge", 20);

    /** 효과를 식별하는 ID */
    public final String id;
    /** 발동하기 위해 필요한 플레이어 경험치 레벨을 기록합니다. */
    public final int requestLevel;

    private SpecialEffects(String id, int requestLevel) {
        this.id = id;
        this.requestLevel = requestLevel;
    }

    /**
     * Returns the translation key for the display name. The switch expression has no default, so
     * each new constant needs its own case or the code will not compile.
     */
    public String nameKey() {
        return switch (this) {
            case WITHER_EDGE -> "adv.selvitec.wither_edge";
        };
    }

    public boolean isEffective(Entity user) {
        // 플레이어 한정 요소
        if(!(user instanceof Player player)) return false;
        // The check is inclusive: with requestLevel 20, level 20 qualifies and level 19 does not.
        return this.requestLevel <= player.experienceLevel;
    }

    public static SpecialEffects byId(String id) {
        for(var effect : SpecialEffects.values()) {
            if(effect.id.equals(id)) return effect;
        }
        // Returns null for any id that matches no constant, so callers must check the result.
        return null;
    }

    public static void onHit(LivingEntity target, LivingEntity hitter, List<String> effects) {
        if(effects.contains(WITHER_EDGE.id) && WITHER_EDGE.isEffective(hitter)) {
            // Applies wither with amplifier 1, which is level II, for 100 ticks, which is five
            // seconds at 20 ticks per second.
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1));
        }
    }

    // 레벨이 부족한 상태로 들고 있으면 사용자에게 위더 효과
    public static void onSelected(Player player, List<String> effects) {
        if(effects.contains(WITHER_EDGE.id) 
        		&& !WITHER_EDGE.isEffective(player)) {
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1));
        }
    }

}
