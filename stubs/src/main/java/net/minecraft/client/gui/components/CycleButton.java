// Stand-in for Minecraft's CycleButton: a button that steps through a list of values when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private final boolean displayOnlyValue;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, T initial,
            Function<T, Component> valueStringifier, OnValueChange<T> onValueChange, boolean displayOnlyValue) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        this.displayOnlyValue = displayOnlyValue;
        this.value = initial;
        this.index = Math.max(0, values.indexOf(initial));
        updateMessage();
    }

    /** A button over the values a builder is given, starting at initial. */
    public static <T> Builder<T> builder(Function<T, Component> valueStringifier, T initial) {
        return new Builder<>(valueStringifier, initial);
    }

    /** A button over the values a builder is given, starting at the first. */
    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier, null);
    }

    /** A button that switches between on and off, starting as initial. */
    public static Builder<Boolean> booleanBuilder(Component on, Component off, boolean initial) {
        return new Builder<Boolean>(v -> v ? on : off, initial).withValues(List.of(Boolean.TRUE, Boolean.FALSE));
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return booleanBuilder(Component.translatable("options.on"), Component.translatable("options.off"), initial);
    }

    public T getValue() {
        return value;
    }

    /** Shows the value without calling the change handler. */
    public void setValue(T value) {
        this.value = value;
        int at = values.indexOf(value);
        if (at >= 0) index = at;
        updateMessage();
    }

    /** Steps forward (or back, for a negative delta) through the values, wrapping round. */
    public void cycleValue(int delta) {
        if (values.isEmpty()) return;
        index = Math.floorMod(index + delta, values.size());
        value = values.get(index);
        updateMessage();
        onValueChange.onValueChange(this, value);
    }

    private void updateMessage() {
        Component shown = value == null ? Component.empty() : valueStringifier.apply(value);
        setMessage(displayOnlyValue ? shown : Component.empty().append(name).append(": ").append(shown));
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Always steps forward; Minecraft's cycle button steps back when shift is held.
        cycleValue(1);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (isActive() && isFocused() && (event.key() == 257 || event.key() == 32 || event.key() == 335)) {
            cycleValue(1);
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws no text, so the name and value set by updateMessage never appear; Minecraft's
        // cycle button draws its message on the button.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, isHoveredOrFocused() ? 0xFF8080A0 : 0xFF606060);
    }

    /** Called with the new value each time the button steps. */
    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private T initial;
        private List<T> values = List.of();
        private boolean displayOnlyValue;
        private Tooltip tooltip;

        Builder(Function<T, Component> valueStringifier, T initial) {
            this.valueStringifier = valueStringifier;
            this.initial = initial;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            return withValues(Arrays.asList(values));
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values = List.copyOf(new ArrayList<>(values));
            return this;
        }

        public Builder<T> withInitialValue(T initial) {
            this.initial = initial;
            return this;
        }

        public Builder<T> displayOnlyValue() {
            this.displayOnlyValue = true;
            return this;
        }

        public Builder<T> withTooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name) {
            return create(x, y, width, height, name, (button, value) -> {
            });
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            if (values.isEmpty()) throw new IllegalStateException("No values for cycle button");
            T start = initial != null ? initial : values.get(0);
            CycleButton<T> button = new CycleButton<>(x, y, width, height, name, values, start, valueStringifier,
                    onValueChange, displayOnlyValue);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
