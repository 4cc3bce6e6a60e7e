package com.selvitec.ultrafast.client.rig;

// Animation state machine for first-person rigs: a main section on layer 1 for draw, use and attack clips, and for melee and shield a movement section on layer 3.
public final class RigMachine {

    /**
     * Compared against pose.rig.mode; only MELEE and SHIELD run the movement section.
     */
    public static final int CONSUMABLE = 0, MELEE = 1, GRENADE = 2, PLACED = 3, SHIELD = 4;
    public static final int IN_INSPECT = 1, IN_PUT_AWAY = 2, IN_ATTACK_LEFT = 3, IN_ATTACK_RIGHT = 4, IN_RUN = 5, IN_WALK = 6, IN_IDLE = 7, IN_HARD_SHAKE = 8, IN_NORMAL_SHAKE = 9;

    /**
     * States of the main section, held in main.
     */
    private static final int START = 0, M_IDLE = 1, USING = 2, USING_HOLD = 3, AFTER_USE = 4, FINAL = 5;
    /**
     * States of the movement section, held in move.
     */
    private static final int V_IDLE = 0, V_RUN = 1, V_WALK = 2;

    public boolean using, onGround, inputUp, inputDown, inputSide;
    public int usingTick, prepareTime, stackCount;
    public float putAwaySeconds, walkDist;

    private final RigPose pose;
    private final int mode;
    private int main = START, move = V_IDLE, runMode = -1, walkMode = -1;
    private float walkAnchor;
    private int attackLeftCount; //? alternates melee_1 and melee_2
    private boolean throwing;

    public RigMachine(RigPose pose) {
        this.pose = pose;
        this.mode = pose.rig.mode;
        pose.run("static_idle", RigPose.BASE, false, RigPose.LOOP, 0.0f); //? base layer plays the static idle
    }

    private boolean moves() {
        return mode == MELEE || mode == SHIELD;
    }

    /** One client tick. */
    public void update() {
        switch (main) {
            case START -> {
                // START runs only on the first update, starting the draw clip and moving straight
                // to idle.
                pose.run("draw", RigPose.MAIN, false, RigPose.ONCE, 0.0f);
                main = M_IDLE;
            }
            case M_IDLE -> {
                if (mode == CONSUMABLE && using) {
                    pose.run("use", RigPose.MAIN, false, RigPose.HOLD, 0.0f);
                    main = USING;
                } else if ((mode == GRENADE || mode == PLACED) && using) {
                    pose.run("unlock_safe", RigPose.MAIN, false, RigPose.HOLD, 0.0f);
                    main = USING;
                } else if (mode == SHIELD && using && usingTick == 4) {
                    pose.run("use", RigPose.MAIN, false, RigPose.ONCE, 0.2f);
                    main = USING;
                }
            }
            case USING -> updateUsing();
            case USING_HOLD -> {
                if (!using) { //? released: throw, then either wait to redraw or stay finished
                    pose.stop(RigPose.MAIN);
                    pose.run("throw", RigPose.MAIN, false, RigPose.HOLD, 0.01f);
                    // Once set, this stays true, so put away is refused for the rest of this
                    // machine's life.
                    throwing = mode == PLACED;
                    main = mode == PLACED ? FINAL : AFTER_USE;
                }
            }
            case AFTER_USE -> {
                // While no items are left, the machine stays here and ignores attack and inspect
                // inputs.
                if (pose.isHolding(RigPose.MAIN) && stackCount > 0) { //? redraw once the throw clip holds and items are left
                    pose.run("re_draw", RigPose.MAIN, false, RigPose.ONCE, 0.0f);
                    main = M_IDLE;
                }
            }
            default -> { //? FINAL: nothing more happens
            }
        }

        if (moves()) {
            updateMovement();
        }
    }

    /** Follow-through of the USING state per mode. */
    private void updateUsing() {
        switch (mode) {
            case CONSUMABLE -> {
                if (!using) {
                    pose.stop(RigPose.MAIN);
                    if (stackCount > 0) { //? only redraw if something is left in the stack
                        pose.run("draw", RigPose.MAIN, false, RigPose.ONCE, 0.0f);
                    }
                    main = M_IDLE;
                }
            }
            case SHIELD -> {
                if (!using) {
                    pose.stop(RigPose.MAIN);
                    main = M_IDLE;
                } else if (usingTick >= prepareTime) {
                    // Once prepared, the shield goes back to idle while still in use without
                    // stopping its clip, so attacks are accepted again.
                    main = M_IDLE;
                }
            }
            default -> { //? grenade and placed: loop the unlocked pose once prepared
                if (!using) {
                    pose.stop(RigPose.MAIN);
                    main = M_IDLE;
                } else if (usingTick >= prepareTime) {
                    pose.run("unlock_safe_loop", RigPose.MAIN, false, RigPose.LOOP, 0.1f);
                    main = USING_HOLD;
                }
            }
        }
    }

    /** Handles one input; movement inputs go to the movement section, the rest to the main section. */
    public void fire(int input) {
        if (input == IN_RUN || input == IN_WALK || input == IN_IDLE) {
            if (moves()) {
                moveInput(input);
            }
            return;
        }
        if (input == IN_NORMAL_SHAKE) {
            if (mode == SHIELD) {
                pose.run("hit_by_bullet", RigPose.HIT, true, RigPose.ONCE, 0.0f);
            }
            return;
        }
        if (input == IN_PUT_AWAY) {
            // Ignored before the first update has run and once finished, so put away plays at most
            // once.
            if (main != FINAL && !throwing && main != START) {
                pose.run("put_away", RigPose.MAIN, false, RigPose.HOLD, putAwaySeconds * 0.75f);
                // For example, with a clip ending at 2.0 and putAwaySeconds at 0.5, playback
                // starts at 1.5. A shorter clip starts at 0.
                pose.seek(RigPose.MAIN, Math.max(0.0f, pose.end(RigPose.MAIN) - putAwaySeconds)); //? play only the last putAwaySeconds of the clip
                main = FINAL;
            }
            return;
        }
        // Inputs that arrive outside idle are dropped, not queued.
        if (main != M_IDLE) { //? the remaining inputs only act from idle
            return;
        }
        switch (input) {
            case IN_ATTACK_LEFT -> {
                if (mode == MELEE) {
                    // attackLeftCount 0, 1, 2 gives melee_1, melee_2, melee_1.
                    pose.run("melee_" + (attackLeftCount % 2 + 1), RigPose.MAIN, false, RigPose.ONCE, 0.2f);
                    attackLeftCount++;
                } else if (mode == SHIELD) {
                    pose.run("melee_push", RigPose.MAIN, false, RigPose.ONCE, 0.2f);
                }
            }
            case IN_ATTACK_RIGHT -> {
                if (mode == MELEE) {
                    pose.run("melee_3", RigPose.MAIN, false, RigPose.ONCE, 0.2f);
                }
            }
            case IN_INSPECT -> pose.run("inspect", RigPose.MAIN, false, RigPose.ONCE, 0.2f);
            case IN_HARD_SHAKE -> {
                if (mode == SHIELD) {
                    pose.run("hit_by_knife", RigPose.MAIN, false, RigPose.ONCE, 0.2f);
                }
            }
            default -> {
            }
        }
    }

    //-- the movement section ------------------------------------------------------------------------------

    private void moveInput(int input) {
        boolean mainStopped = pose.isStopped(RigPose.MAIN);
        switch (move) {
            case V_IDLE -> { //? running is only entered while the main section is stopped, otherwise walk
                if (input == IN_RUN) {
                    enter(mainStopped ? V_RUN : V_WALK);
                } else if (input == IN_WALK) {
                    enter(V_WALK);
                }
            }
            case V_RUN -> {
                if (input == IN_IDLE) {
                    enter(V_IDLE);
                } else if (input == IN_WALK || !mainStopped) {
                    enter(V_WALK);
                }
            }
            default -> { //? V_WALK
                if (input == IN_IDLE) {
                    enter(V_IDLE);
                } else if (input == IN_RUN && mainStopped) {
                    enter(V_RUN);
                }
            }
        }
    }

    private void enter(int state) {
        // Leaving idle plays no exit clip.
        if (move == V_RUN) { //? exit clip of the state being left
            pose.run("run_end", RigPose.MOVE, true, RigPose.HOLD, 0.3f);
        } else if (move == V_WALK) {
            pose.run("idle", RigPose.MOVE, true, RigPose.HOLD, 0.4f);
        }
        move = state;
        if (state == V_RUN) {
            // Keeps seeking off until run_start holds and the run loop starts.
            runMode = -1;
            pose.run("run_start", RigPose.MOVE, true, RigPose.HOLD, 0.2f);
        } else if (state == V_WALK) {
            walkMode = -1; //? the walk clip is picked on the next update
        }
    }

    /** Per tick: keeps the movement clips looping and synced to the walked distance. */
    private void updateMovement() {
        switch (move) {
            case V_IDLE -> {
                if (pose.isStopped(RigPose.MOVE) || pose.isHolding(RigPose.MOVE)) { //? restart the idle loop once the previous clip ended
                    pose.run("idle", RigPose.MOVE, true, RigPose.LOOP, 0.0f);
                }
            }
            case V_RUN -> {
                if (pose.isHolding(RigPose.MOVE)) { //? run_start finished: start the run loop
                    pose.run("run", RigPose.MOVE, true, RigPose.LOOP, 0.2f);
                    runMode = 0;
                    walkAnchor = walkDist;
                }
                if (runMode != -1) { //? runMode: 0 running, 1 airborne
                    if (!onGround) {
                        if (runMode != 1) {
                            runMode = 1;
                            pose.run("run_hold", RigPose.MOVE, true, RigPose.LOOP, 0.6f);
                        }
                    } else {
                        if (runMode != 0) {
                            runMode = 0;
                            pose.run("run", RigPose.MOVE, true, RigPose.LOOP, 0.2f);
                        }
                        pose.seekPart(RigPose.MOVE, walkPart());
                    }
                }
            }
            default -> { //? V_WALK: pick the clip by ground state and input direction
                // walkMode is -1 when nothing is chosen, 0 for the airborne idle, 2 forward, 3
                // backward and 4 sideways. With no direction held on the ground, the current clip
                // keeps playing.
                if (!onGround) {
                    walkClip(V_IDLE, "idle", 0.6f);
                } else if (inputUp) {
                    walkClip(V_WALK, "walk_forward", 0.4f);
                } else if (inputDown) {
                    walkClip(3, "walk_backward", 0.4f);
                } else if (inputSide) {
                    walkClip(4, "walk_sideway", 0.4f);
                }
                if (walkMode >= V_RUN) { //? walking clips follow the walked distance
                    pose.seekPart(RigPose.MOVE, walkPart());
                }
            }
        }
    }

    private void walkClip(int idx, String clip, float blend) { //? switch clips only when the walk mode changes
        if (walkMode != idx) {
            walkMode = idx;
            pose.run(clip, RigPose.MOVE, true, RigPose.LOOP, blend);
            // The airborne idle keeps the old anchor, since it is never seeked.
            if (idx != V_IDLE) {
                walkAnchor = walkDist;
            }
        }
    }

    private float walkPart() { //? cycle progress: one cycle per 2.0 units of walked distance
        // For example, walkDist 5.0 with anchor 0.0 gives 5.0 % 2.0 = 1.0, which is 0.5 of a
        // cycle.
        return (walkDist - walkAnchor) % 2.0f / 2.0f;
    }
}
