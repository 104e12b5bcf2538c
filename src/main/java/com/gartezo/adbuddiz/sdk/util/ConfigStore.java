package com.gartezo.adbuddiz.sdk.util;

/**
 * Holds the SDK's config object.
 */
public class ConfigStore {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ConfigStore instance = new ConfigStore();

    private final Config config = new Config();

    public static ConfigStore getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /**
         * Screens with at least this diagonal, in inches, are tablets.
         */
        public final double minTabletDiagonal = 6.0D;
    }

}
