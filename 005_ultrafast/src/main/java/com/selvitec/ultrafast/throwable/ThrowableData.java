package com.selvitec.ultrafast.throwable;

import com.google.gson.annotations.SerializedName;

/**
 * Dados comuns de um throwable, lidos do campo {@code data} do indice: tempo de preparo,
 * cooldown e sua categoria, tamanho da pilha, pavio cozinhavel, velocidade inicial e a fisica
 * da entidade. Cada campo ausente no JSON fica com o valor padrao abaixo.
 */
public class ThrowableData {

    /** Categoria do cooldown como "namespace:path"; ausente, o item usa o proprio id. */
    @SerializedName("cooldown_category")
    private String cooldownCategory;

    /** Ticks segurando antes que soltar arremesse. */
    @SerializedName("prepare_time")
    private int prepareTime = 5;

    /** Fisica e vida da entidade arremessada. */
    @SerializedName("entity")
    private EntityData entityData = new EntityData();

    @SerializedName("stack_size")
    private int stackSize = 16;

    /** Pavio que queima na mao: segurar alem do preparo encurta a vida da entidade. */
    @SerializedName("cookable")
    private boolean cookable;

    /** Velocidade do arremesso, em blocos por tick. */
    @SerializedName("initial_speed")
    private double initialSpeed = 1.0;

    /** Duracao do cooldown da categoria, em ticks. */
    @SerializedName("cooldown")
    private int cooldown = 20;

    /** @return a categoria declarada, ou {@code null} */
    public String getCooldownCategory() {
        return cooldownCategory;
    }

    public int getPrepareTime() {
        return prepareTime;
    }

    public EntityData getEntityData() {
        return entityData;
    }

    public int getStackSize() {
        return stackSize;
    }

    public boolean isCookable() {
        return cookable;
    }

    public double getInitialSpeed() {
        return initialSpeed;
    }

    public int getCooldown() {
        return cooldown;
    }
}
