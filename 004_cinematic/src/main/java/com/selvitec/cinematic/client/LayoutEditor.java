package com.selvitec.cinematic.client;

/**
 * The drag editor contract: a station that lets the player adjust its layout
 * exposes one of these to receive input while it is open.
 */
interface LayoutEditor {

    boolean editing();

    boolean visible();

    boolean over(double x, double y);

    /**
     * Each input method reports through its boolean whether the editor took the event.
     */
    boolean click(double x, double y, int button);

    boolean drag(double x, double y, int button);

    boolean scroll(double x, double y, double delta);

    boolean keyPressed(int keyCode);

    void release();
}
