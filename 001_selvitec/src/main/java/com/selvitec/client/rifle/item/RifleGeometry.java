package com.selvitec.client.rifle.item;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Landmarks of the bolt rifle model in its model space (units of {@link RifleModel}: the barrel runs along -z to
 * the muzzle, +y is up, the bolt handle is on +x), for the transforms that pose and aim it.
 */
public final class RifleGeometry {
    private RifleGeometry() {
    }

    /** The muzzle: the barrel's axis at its front end, where the aim tracker's camera origin sits. */
    public static final Vector3fc MUZZLE = RifleItemOffsets.FIRST_PERSON_CAMERA;
    /** The middle of the butt plate, at the back end of the stock. */
    public static final Vector3fc BUTT = new Vector3f(0.0F, -0.56F, 6.5F);
    /** Where the right hand holds the pistol grip, below the receiver's lowest point. */
    public static final Vector3fc GRIP = new Vector3f(0.0F, -0.7F, 0.75F);
    /** Where the left hand holds the fore-end, under the front of the receiver. */
    public static final Vector3fc FOREGRIP = new Vector3f(0.0F, 0.35F, -8.0F);
    /** The receiver's outer face on the scope side (-x). */
    public static final Vector3fc SIDE_EDGE = new Vector3f(-0.58F, 1.25F, -1.9F);
    /** The scope's eyepiece, where the first-person aim point is. */
    public static final Vector3fc SIGHT_REAR = RifleItemOffsets.FIRST_PERSON_AIM;
    /** The scope's objective, in front of the eyepiece along the barrel. */
    public static final Vector3fc SIGHT_FRONT = new Vector3f(SIGHT_REAR.x(), SIGHT_REAR.y(), SIGHT_REAR.z() - 3.0F);
}
