/*
 * Describes a fluid by viscosity, density, light level and a water-like flag, set through a
 * Properties builder whose setters each return the same builder so calls can be chained. A
 * FluidType keeps the Properties object it was built from and returns it from properties().
 */
package com.selvitec.arcana.platform.fluids;

/**
 * Holds a fluid's physical properties. The built-in {@link #WATER} and
 * {@link #LAVA} constants cover the vanilla fluids.
 */
public class FluidType {

    /** Properties to build a fluid type from. */
    public static final class Properties {

        /**
         * Properties left unset keep these defaults: viscosity and density 1000, light level 0,
         * not water-like.
         */
        private int viscosity = 1000;
        private int density = 1000;
        private int lightLevel;
        private boolean waterLike;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties isWaterLike(boolean waterLike) {
            this.waterLike = waterLike;
            return this;
        }

        public int viscosity() {
            return viscosity;
        }

        public int density() {
            return density;
        }

        public int lightLevel() {
            return lightLevel;
        }

        public boolean waterLike() {
            return waterLike;
        }
    }

    public static final FluidType WATER = new FluidType(Properties.create().isWaterLike(true));
    /**
     * Lava only raises viscosity to 6000, so it keeps density 1000, light 0 and the water-like
     * flag off.
     */
    public static final FluidType LAVA = new FluidType(Properties.create().viscosity(6000));

    private final Properties properties;

    /**
     * The builder is stored rather than copied, so setters called on it afterwards change this
     * type too.
     */
    protected FluidType(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }
}
