package com.selvitec.arcana.platform.event;

import net.minecraft.world.InteractionHand;

/** Client input: mouse buttons and the attack/use key mappings. */
public abstract class InputEvent extends Event {

    /** A mouse button was pressed or released; action 1 is press, 0 release. */
    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        protected MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        /** Before the game handles the button. Cancelable: a veto hides it from the game. */
        public static class Pre extends MouseButton {
            public Pre(int button, int action) {
                super(button, action);
            }

            @Override
            public boolean isCancelable() {
                return true;
            }
        }

        /** After the game handled the button. */
        public static class Post extends MouseButton {
            public Post(int button, int action) {
                super(button, action);
            }
        }
    }

    /**
     * The attack or use key mapping fired. Cancelable: a veto skips the vanilla attack or use, and
     * {@link #getSwingHand()} says whether the hand still swings.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean attack;
        private boolean swingHand;

        /** The hand and the use flag are not kept: listeners only ask whether it is an attack. */
        public InteractionKeyMappingTriggered(InteractionHand hand, boolean useItem, boolean attack, boolean swingHand) {
            this.attack = attack;
            this.swingHand = swingHand;
        }

        public boolean isAttack() {
            return attack;
        }

        public boolean getSwingHand() {
            return swingHand;
        }

        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
