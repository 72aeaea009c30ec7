package br.com.calnolio.selvetix.settings.service;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Protobuf type {@code FeatureFlags}
 */
public final class FeatureFlags extends
        GeneratedMessageLite<FeatureFlags,
                FeatureFlags.Builder> implements
        // @@protoc_insertion_point(message_implements:FeatureFlags)
        FeatureFlagsOrBuilder {
  private FeatureFlags() {
  }
  public static final int FEATURE_FLAGS_SENT_FIELD_NUMBER = 1;
  private static final class FeatureFlagsSentDefaultEntryHolder {
    static final com.google.protobuf.MapEntryLite<
        java.lang.String, java.lang.String> defaultEntry =
            com.google.protobuf.MapEntryLite
            .<java.lang.String, java.lang.String>newDefaultInstance(
                com.google.protobuf.WireFormat.FieldType.STRING,
                "",
                com.google.protobuf.WireFormat.FieldType.STRING,
                "");
  }
  private com.google.protobuf.MapFieldLite<
      java.lang.String, java.lang.String> featureFlagsSent_ =
          com.google.protobuf.MapFieldLite.emptyMapField();
  private com.google.protobuf.MapFieldLite<java.lang.String, java.lang.String>
  internalGetFeatureFlagsSent() {
    return featureFlagsSent_;
  }
  private com.google.protobuf.MapFieldLite<java.lang.String, java.lang.String>
  internalGetMutableFeatureFlagsSent() {
    if (!featureFlagsSent_.isMutable()) {
      featureFlagsSent_ = featureFlagsSent_.mutableCopy();
    }
    return featureFlagsSent_;
  }

  public int getFeatureFlagsSentCount() {
    return internalGetFeatureFlagsSent().size();
  }
  /**
   * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
   */

  public boolean containsFeatureFlagsSent(
      java.lang.String key) {
    if (key == null) { throw new NullPointerException(); }
    return internalGetFeatureFlagsSent().containsKey(key);
  }
  /**
   * Use {@link #getFeatureFlagsSentMap()} instead.
   */
  @java.lang.Deprecated
  public java.util.Map<java.lang.String, java.lang.String> getFeatureFlagsSent() {
    return getFeatureFlagsSentMap();
  }
  /**
   * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
   */

  public java.util.Map<java.lang.String, java.lang.String> getFeatureFlagsSentMap() {
    return java.util.Collections.unmodifiableMap(
        internalGetFeatureFlagsSent());
  }
  /**
   * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
   */

  public java.lang.String getFeatureFlagsSentOrDefault(
      java.lang.String key,
      java.lang.String defaultValue) {
    if (key == null) { throw new NullPointerException(); }
    java.util.Map<java.lang.String, java.lang.String> map =
        internalGetFeatureFlagsSent();
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  /**
   * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
   */

  public java.lang.String getFeatureFlagsSentOrThrow(
      java.lang.String key) {
    if (key == null) { throw new NullPointerException(); }
    java.util.Map<java.lang.String, java.lang.String> map =
        internalGetFeatureFlagsSent();
    if (!map.containsKey(key)) {
      throw new java.lang.IllegalArgumentException();
    }
    return map.get(key);
  }
  private java.util.Map<java.lang.String, java.lang.String>
  getMutableFeatureFlagsSentMap() {
    return internalGetMutableFeatureFlagsSent();
  }

  public static final int LAST_UPDATED_FIELD_NUMBER = 2;
  private double lastUpdated_;
  /**
   * <code>double last_updated = 2;</code>
   */

  public double getLastUpdated() {
    return lastUpdated_;
  }
  /**
   * <code>double last_updated = 2;</code>
   */
  private void setLastUpdated(double value) {

    lastUpdated_ = value;
  }
  /**
   * <code>double last_updated = 2;</code>
   */
  private void clearLastUpdated() {

    lastUpdated_ = 0D;
  }

  public static FeatureFlags parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static FeatureFlags parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static FeatureFlags parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static FeatureFlags parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static FeatureFlags parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static FeatureFlags parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static FeatureFlags parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static FeatureFlags parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static FeatureFlags parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static FeatureFlags parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static FeatureFlags parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static FeatureFlags parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(FeatureFlags prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code FeatureFlags}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        FeatureFlags, Builder> implements
      // @@protoc_insertion_point(builder_implements:FeatureFlags)
      FeatureFlagsOrBuilder {
    // Construct using FeatureFlags.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
     */
    @java.lang.Override

    public int getFeatureFlagsSentCount() {
      return instance.getFeatureFlagsSentMap().size();
    }
    /**
     * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
     */
    @java.lang.Override

    public boolean containsFeatureFlagsSent(
        java.lang.String key) {
      if (key == null) { throw new NullPointerException(); }
      return instance.getFeatureFlagsSentMap().containsKey(key);
    }

    public Builder clearFeatureFlagsSent() {
      copyOnWrite();
      instance.getMutableFeatureFlagsSentMap().clear();
      return this;
    }
    /**
     * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
     */

    public Builder removeFeatureFlagsSent(
        java.lang.String key) {
      if (key == null) { throw new NullPointerException(); }
      copyOnWrite();
      instance.getMutableFeatureFlagsSentMap().remove(key);
      return this;
    }
    /**
     * Use {@link #getFeatureFlagsSentMap()} instead.
     */
    @java.lang.Override
    @java.lang.Deprecated
    public java.util.Map<java.lang.String, java.lang.String> getFeatureFlagsSent() {
      return getFeatureFlagsSentMap();
    }
    /**
     * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
     */
    @java.lang.Override

    public java.util.Map<java.lang.String, java.lang.String> getFeatureFlagsSentMap() {
      return java.util.Collections.unmodifiableMap(
          instance.getFeatureFlagsSentMap());
    }
    /**
     * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
     */
    @java.lang.Override

    public java.lang.String getFeatureFlagsSentOrDefault(
        java.lang.String key,
        java.lang.String defaultValue) {
      if (key == null) { throw new NullPointerException(); }
      java.util.Map<java.lang.String, java.lang.String> map =
          instance.getFeatureFlagsSentMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
     */
    @java.lang.Override

    public java.lang.String getFeatureFlagsSentOrThrow(
        java.lang.String key) {
      if (key == null) { throw new NullPointerException(); }
      java.util.Map<java.lang.String, java.lang.String> map =
          instance.getFeatureFlagsSentMap();
      if (!map.containsKey(key)) {
        throw new java.lang.IllegalArgumentException();
      }
      return map.get(key);
    }
    /**
     * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
     */
    public Builder putFeatureFlagsSent(
        java.lang.String key,
        java.lang.String value) {
      if (key == null) { throw new NullPointerException(); }
      if (value == null) { throw new NullPointerException(); }
      copyOnWrite();
      instance.getMutableFeatureFlagsSentMap()
          .put(key, value);
      return this;
    }
    /**
     * <code>map&lt;string, string&gt; feature_flags_sent = 1;</code>
     */
    public Builder putAllFeatureFlagsSent(
        java.util.Map<java.lang.String, java.lang.String> values) {
      copyOnWrite();
      instance.getMutableFeatureFlagsSentMap()
          .putAll(values);
      return this;
    }

    /**
     * <code>double last_updated = 2;</code>
     */
    @java.lang.Override

    public double getLastUpdated() {
      return instance.getLastUpdated();
    }
    /**
     * <code>double last_updated = 2;</code>
     */
    public Builder setLastUpdated(double value)  {
      copyOnWrite();
      instance.setLastUpdated(value);
      return this;
    }
    /**
     * <code>double last_updated = 2;</code>
     */
    public Builder clearLastUpdated() {
      copyOnWrite();
      instance.clearLastUpdated();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:FeatureFlags)
  }
  @java.lang.Override
  protected final java.lang.Object dynamicMethod(
      MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new FeatureFlags();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "featureFlagsSent_",
            FeatureFlagsSentDefaultEntryHolder.defaultEntry,
            "lastUpdated_",
          };
          java.lang.String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0001\u0000\u0000\u00012\u0002\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<FeatureFlags> parser = PARSER;
        if (parser == null) {
          synchronized (FeatureFlags.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<FeatureFlags>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  // @@protoc_insertion_point(class_scope:FeatureFlags)
  private static final FeatureFlags DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new FeatureFlags();
    GeneratedMessageLite.registerDefaultInstance(
      FeatureFlags.class, DEFAULT_INSTANCE);
  }

  public static FeatureFlags getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<FeatureFlags> PARSER;

  public static com.google.protobuf.Parser<FeatureFlags> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
