package com.selvitec.ultrafast.throwable;

import com.google.gson.annotations.SerializedName;

/**
 * Dados de uma granada explosiva ({@code selvitec:explode}): os comuns e o bloco {@code explode}.
 */
public class ExplodeThrowableData extends ThrowableData {

    /** Bloco opcional; quando ausente, valem os valores padrao. */
    @SerializedName("explode")
    private ExplodeData explode = new ExplodeData();

    /**
     * @return dados da explosao
     */
    public ExplodeData getExplode() {
        return explode;
    }

    /**
     * A explosao: raio, dano, quebra de blocos, tremor de tela, reacao em cadeia e detonacao remota.
     */
    public static class ExplodeData {

        @SerializedName("destroy_blocks")
        private boolean destroyBlocks;

        /** Raio em blocos; o dano alcanca o dobro. */
        @SerializedName("radius")
        private float radius = 4.0F;

        /** Dano no centro, com visao livre. */
        @SerializedName("damage")
        private double damage = 20.0;

        /** Multiplica a forca que quebra blocos. */
        @SerializedName("destroy_multiplier")
        private float destroyMultiplier = 1.0F;

        /** Duracao do tremor de tela, em ticks. */
        @SerializedName("screen_shake_time")
        private double screenShakeTime = 10.0;

        @SerializedName("screen_shake_amplitude")
        private double screenShakeAmplitude = 1.0;

        /** Detona pouco depois de ser pega por outra explosao. */
        @SerializedName("trigger_on_explode")
        private boolean triggerOnExplode = true;

        /** Poe um detonador ligado a granada na mao de quem arremessou. */
        @SerializedName("remote_detonation")
        private boolean remoteDetonation;

        public boolean isDestroyBlocks() {
            return destroyBlocks;
        }

        public float getRadius() {
            return radius;
        }

        public double getDamage() {
            return damage;
        }

        public float getDestroyMultiplier() {
            return destroyMultiplier;
        }

        public double getScreenShakeTime() {
            return screenShakeTime;
        }

        public double getScreenShakeAmplitude() {
            return screenShakeAmplitude;
        }

        public boolean isTriggerOnExplode() {
            return triggerOnExplode;
        }

        public boolean isRemoteDetonation() {
            return remoteDetonation;
        }
    }
}
