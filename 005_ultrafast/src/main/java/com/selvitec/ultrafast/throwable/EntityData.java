package com.selvitec.ultrafast.throwable;

import com.google.gson.annotations.SerializedName;

/**
 * Fisica da entidade arremessada, aplicada por {@code ThrowableEntity.configure}. Os padroes
 * sao os mesmos da entidade, entao um bloco {@code entity} ausente nao muda nada.
 */
public class EntityData {

    /** Queda por tick, em blocos por tick. */
    @SerializedName("gravity")
    private float gravity = 0.07F;

    /** Fracao da velocidade mantida em cada quique. */
    @SerializedName("bounce_factor")
    private double bounceFactor = 0.75;

    @SerializedName("should_bounce")
    private boolean shouldBounce = true;

    /** Dano de contato ao acertar uma entidade em velocidade. */
    @SerializedName("hit_damage")
    private float hitDamage = 1.0F;

    /** Para (e detona) ao cair sobre a face de cima de um bloco. */
    @SerializedName("broke_on_ground")
    private boolean brokeOnGround;

    /** Vida em ticks ate detonar; negativa, nunca expira. */
    @SerializedName("life_time")
    private int lifeTime = 100;

    public float getGravity() {
        return gravity;
    }

    public double getBounceFactor() {
        return bounceFactor;
    }

    public boolean isShouldBounce() {
        return shouldBounce;
    }

    public float getHitDamage() {
        return hitDamage;
    }

    public boolean isBrokeOnGround() {
        return brokeOnGround;
    }

    public int getLifeTime() {
        return lifeTime;
    }
}
