/*
 * Empty class with no Mixin target and no members.
 */
package com.selvitec.arcana.mixin;

public class MixinAbstractVillagerLibrarian {

}
