package com.selvitec.arcana.platform.event;

import com.selvitec.arcana.platform.client.model.StandaloneModelKey;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.UnbakedExtraModel;

/**
 * Base class for events related to models.
 */
public class ModelEvent extends Event {
    /**
     * Allows registering additional standalone models, identified by a {@link StandaloneModelKey}.
     *
     * <p>The first registration installs a single model loading plugin that adds every collected model.</p>
     */
    public static class RegisterStandalone extends ModelEvent {
        private record Entry<T>(StandaloneModelKey<T> key, UnbakedExtraModel<T> model) {}

        /**
         * Static, so entries from every event instance land in one list that the single plugin
         * reads.
         */
        private static final List<Entry<?>> MODELS = new ArrayList<>();
        private static boolean pluginRegistered;

        public <T> void register(StandaloneModelKey<T> key, UnbakedExtraModel<T> model) {
            MODELS.add(new Entry<>(key, model));

            // Stops the plugin from being installed more than once, which would add every model
            // again.
            if (!pluginRegistered) {
                pluginRegistered = true;
                ModelLoadingPlugin.register(context -> {
                    // The loop runs when the plugin is invoked, so models registered after the
                    // first call are still included.
                    for (Entry<?> entry : MODELS)
                        add(context, entry);
                });
            }
        }

        private static <T> void add(ModelLoadingPlugin.Context context, Entry<T> entry) {
            context.addModel(entry.key().fabric(), entry.model());
        }

        public static int count() {
            return MODELS.size();
        }
    }
}
