/*
 * Default methods that give an entity arcane circle state held in an ArcaneCircleData attachment
 * rather than in its own fields. Getters read the current attachment. Every setter goes through
 * updateArcaneCircleData, which copies the data, applies the change to the copy and stores the
 * copy back, so a change to several fields, such as setColor, lands as a single replacement.
 * asEntity casts the implementor, so these methods only work on classes that are also entities.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.dataattachments.DataAttachments;
import com.selvitec.arcana.dataattachments.arcane_circleentity.ArcaneCircleData;
import com.selvitec.arcana.platform.attachment.Attachments;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface IArcaneCircleEntity {

    String TAG_CASTER = "selvitec_CASTER";
    String TAG_LIFE = "selvitec_LIFE";
    String TAG_ROTATION_YAW = "selvitec_ROTATION_YAW";
    String TAG_ROTATION_ROLL = "selvitec_ROTATION_ROLL";
    String TAG_ROTATION_PITCH = "selvitec_ROTATION_PITCH";
    String TAG_ROTATION_SPEED = "selvitec_ROTATION_SPEED";
    String TAG_CIRCLE_SIZE = "selvitec_CIRCLE_SIZE";
    String TAG_COLOR_R = "selvitec_COLOR_R";
    String TAG_COLOR_G = "selvitec_COLOR_G";
    String TAG_COLOR_B = "selvitec_COLOR_B";
    String TAG_COLOR_A = "selvitec_COLOR_A";
    String TAG_COLOR_R2 = "selvitec_COLOR_R2";
    String TAG_COLOR_G2 = "selvitec_COLOR_G2";
    String TAG_COLOR_B2 = "selvitec_COLOR_B2";
    String TAG_COLOR_A2 = "selvitec_COLOR_A2";

    /**
     * Throws ClassCastException if the implementor is not an Entity.
     */
    default Entity asEntity(){
        return (Entity) this;
    }


    default ArcaneCircleData getArcaneCircleData() {
        return Attachments.get(asEntity(), DataAttachments.ARCANE_CIRCLE_ENTITY_ATTACHMENTS);
    }

    /**
     * Applies the updater to a copy and then stores that copy as the attachment, so this method
     * does not mutate the instance stored before it.
     */
    default void updateArcaneCircleData(Consumer<ArcaneCircleData> updater) {
        ArcaneCircleData data = getArcaneCircleData().copy();
        updater.accept(data);

        Attachments.set(asEntity(), DataAttachments.ARCANE_CIRCLE_ENTITY_ATTACHMENTS, data);
    }

    /**
     * Does nothing by default; no synched data is declared through this interface.
     */
    default void defineSync(SynchedEntityData.Builder builder){}

    /**
     * Returns null rather than an empty Optional when no caster is stored, so callers such as
     * HexBoltEntity.tick test the result for null.
     */
    default UUID getCasterUUID() {
        return getArcaneCircleData().getCasterUuid().orElse(null);
    }

    default void setCasterUUID(UUID uuid) {
        updateArcaneCircleData( data -> data.setCasterUuid(uuid));
    }

    default int getLife() {
        return getArcaneCircleData().getLife();
    }

    default void setLife(int l) {
        updateArcaneCircleData( data -> data.setLife(l));
    }

    default float getRotationYaw() {
        return getArcaneCircleData().getRotationYaw();
    }

    default void setRotationYaw(float y) {
        updateArcaneCircleData( data -> data.setRotationYaw(y));
    }

    default float getRotationRoll() {
        return getArcaneCircleData().getRotationRoll();
    }

    default void setRotationRoll(float r) {
        updateArcaneCircleData( data -> data.setRotationRoll(r));
    }

    default float getRotationPitch() {
        return getArcaneCircleData().getRotationPitch();
    }

    default void setRotationPitch(float p) {
        updateArcaneCircleData( data -> data.setRotationPitch(p));
    }

    default float getRotationSpeed() {
        return getArcaneCircleData().getRotationSpeed();
    }

    default void setRotationSpeed(float s) {
        updateArcaneCircleData( data -> data.setRotationSpeed(s));
    }

    default float getCircleSize() {
        return getArcaneCircleData().getCircleSize();
    }

    default void setCircleSize(float s) {
        updateArcaneCircleData( data -> data.setCircleSize(s));
    }

    /**
     * HexBoltEntity reads this flag to switch from following its caster to flying and checking for
     * hits.
     */
    default boolean getFired() {
        return getArcaneCircleData().isFired();
    }

    default void setFired(boolean f) {
        updateArcaneCircleData( data -> data.setFired(f));
    }

    default void setColor(float r, float g, float b, float a, float r2, float g2, float b2, float a2) {
        updateArcaneCircleData(data -> {
            data.setColorR(r);
            data.setColorG(g);
            data.setColorB(b);
            data.setColorA(a);

            data.setColorR2(r2);
            data.setColorG2(g2);
            data.setColorB2(b2);
            data.setColorA2(a2);
        });
    }

    /**
     * Always eight values, in the order R, G, B, A, R2, G2, B2, A2, all read from one snapshot of
     * the data.
     */
    default float[] getColors() {
        ArcaneCircleData data = getArcaneCircleData();
        return new float[]{data.getColorR(), data.getColorG(), data.getColorB(), data.getColorA(), data.getColorR2(), data.getColorG2(), data.getColorB2(), data.getColorA2()};
    }

    /**
     * Both hooks do nothing by default; the circle state is kept in the attachment, not through
     * these methods.
     */
    default void read(ValueInput input) {
    }

    default void add(ValueOutput output) {
    }

}
