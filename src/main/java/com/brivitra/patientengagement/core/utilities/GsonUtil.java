/*
 * Shares one Gson built with default settings. A model that needs extra adapters gets a builder
 * derived from this instance through the nested interface, so the shared Gson itself never
 * changes.
 */
package com.brivitra.patientengagement.core.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's shared Gson instance, used for every JSON request and reply.
 */
public final class GsonUtil {

    /**
     * Created once when the class loads; a Gson instance is thread-safe, so this one serves all
     * threads.
     */
    private static final Gson GSON = new GsonBuilder().create();

    private GsonUtil() {
    }

    /**
     * @return the app's Gson
     */
    public static Gson getGson() {
        return GSON;
    }

    /**
     * Implemented by a model that needs its own Gson adapters to be read; the web service layer
     * calls {@link #modifyBuilder} on a builder before parsing a reply into the model.
     */
    public interface IGsonTypeAdapter {
        /**
         * An implementation registers its adapters on the given builder; WebProcessorProvider
         * creates an instance only to call this.
         */
        void modifyBuilder(GsonBuilder builder);
    }
}
