/*
 * Offers a static register method whose empty body has no effect.
 */
package com.selvitec.arcana.dimension;

public class ModBiomes {

    public static void register(){}
    
}
