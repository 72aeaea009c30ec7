package br.com.calnolio.selvetix.settings.service;

/** Read side of the {@link FeatureFlags} message: the feature flags sent, by name. */
public interface FeatureFlagsOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
    int getFeatureFlagsSentCount();

    boolean containsFeatureFlagsSent(java.lang.String key);

    /**
     * Deprecated in protobuf map accessors; use getFeatureFlagsSentMap.
     */
    @java.lang.Deprecated
    java.util.Map<java.lang.String, java.lang.String> getFeatureFlagsSent();

    java.util.Map<java.lang.String, java.lang.String> getFeatureFlagsSentMap();

    java.lang.String getFeatureFlagsSentOrDefault(java.lang.String key, java.lang.String defaultValue);

    /**
     * Throws IllegalArgumentException when the key is absent.
     */
    java.lang.String getFeatureFlagsSentOrThrow(java.lang.String key);

    double getLastUpdated();
}
