package com.selvitec.ultrafast.throwable;

import com.google.gson.annotations.SerializedName;

/**
 * Dados de uma granada de cegueira ({@code selvitec:dazzle}): raio de atuacao e
 * parametros da cegueira.
 */
public class DazzleThrowableData extends ThrowableData {

    /** Bloco opcional; quando ausente, valem os valores padrao. */
    @SerializedName("dazzle")
    private DazzleData dazzle = new DazzleData();

    /**
     * @return dados da area de cegueira
     */
    public DazzleData getDazzle() {
        // This class has a no-argument constructor, so Gson keeps these field defaults for any key
        // the JSON leaves out.
        return dazzle;
    }

    /**
     * Alcance em blocos e parametros da cegueira.
     */
    public static class DazzleData {

        /** Alcance em blocos. */
        @SerializedName("radius")
        private float radius = 32.0F;

        /** Parametros da cegueira. */
        @SerializedName("blind")
        private Blind blind = new Blind();

        /**
         * @return raio de atuacao em blocos
         */
        public float getRadius() {
            // The default of 32.0 gives the area a reach of 32 blocks.
            return radius;
        }

        /**
         * @return parametros da cegueira
         */
        public Blind getBlind() {
            return blind;
        }
    }

    /**
     * Parametros da cegueira: duracoes, angulo maximo e fator do angulo de
     * visao.
     */
    public static class Blind {

        /** Cegueira maxima, em ticks. */
        @SerializedName("max_duration")
        private int maxDuration = 300;

        /** Duracao minima da cegueira, em ticks. */
        @SerializedName("min_duration")
        private int minDuration = 80;

        /** Angulo maximo, em graus, para haver cegueira. */
        @SerializedName("max_angle")
        private double maxAngle = 85.0;

        /** Fator da cegueira proporcional ao angulo de visao. */
        @SerializedName("view_angle_factor")
        private double viewAngleFactor = 0.35;

        /**
         * @return duracao da cegueira maxima, em ticks
         */
        public int getMaxDuration() {
            // The default of 300 ticks is 15 seconds at 20 ticks per second.
            return maxDuration;
        }

        /**
         * @return piso da duracao da cegueira, em ticks
         */
        public int getMinDuration() {
            // The default of 80 ticks is 4 seconds. Only the defaults keep this value below
            // max_duration.
            return minDuration;
        }

        /**
         * @return angulo maximo, em graus, para a cegueira poder ocorrer
         */
        public double getMaxAngle() {
            // The default is 85 degrees.
            return maxAngle;
        }

        /**
         * @return fator minimo da cegueira proporcional ao angulo de visao
         */
        public double getViewAngleFactor() {
            return viewAngleFactor;
        }
    }
}
