/*
 * Maps the protocol buffer permission kinds between their wire numbers, Java constants and
 * reflective descriptors. forNumber turns a number into a constant, and both the value map and the
 * deprecated valueOf(int) route through it, while getNumber goes the other way. The descriptor
 * methods fetch the enum type from PermissionTypeProto's file descriptor and index it by ordinal.
 * Because of that, the declaration order of the constants must match the descriptor's value order.
 */
package com.teamdev.jxbrowser.permission;

import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors;
import com.teamdev.jxbrowser.deps.com.google.protobuf.Internal;
import com.teamdev.jxbrowser.deps.com.google.protobuf.ProtocolMessageEnum;

/**
 * Protocol message enum `teamdev.browsercore.browser.PermissionType`.
 */
public enum PermissionType
        implements ProtocolMessageEnum {

    /**
     * `PERMISSION_TYPE_UNSPECIFIED = 0;`
     */
    PERMISSION_TYPE_UNSPECIFIED(0),
    /**
     * `MIDI_SYSEX = 1;`
     */
    MIDI_SYSEX(1),
    /**
     * `NOTIFICATIONS = 2;`
     */
    NOTIFICATIONS(2),
    /**
     * `GEOLOCATION = 3;`
     */
    GEOLOCATION(3),
    /**
     * `PROTECTED_MEDIA_IDENTIFIER = 4;`
     */
    PROTECTED_MEDIA_IDENTIFIER(4),
    /**
     * `MIDI = 5;`
     */
    MIDI(5),
    /**
     * `DURABLE_STORAGE = 6;`
     */
    DURABLE_STORAGE(6),
    /**
     * `AUDIO_CAPTURE = 7;`
     */
    AUDIO_CAPTURE(7),
    /**
     * `VIDEO_CAPTURE = 8;`
     */
    VIDEO_CAPTURE(8),
    /**
     * `BACKGROUND_SYNC = 9;`
     */
    BACKGROUND_SYNC(9),
    /**
     * `FLASH = 10;`
     */
    FLASH(10),
    /**
     * `SENSORS = 11;`
     */
    SENSORS(11),
    /**
     * `ACCESSIBILITY_EVENTS = 12;`
     */
    ACCESSIBILITY_EVENTS(12),
    /**
     * `CLIPBOARD_READ_WRITE = 13;`
     */
    CLIPBOARD_READ_WRITE(13),
    /**
     * Stands for a number this enum does not know, and is declared last so constants 0 through 13
     * keep ordinals equal to their descriptor indices, which getValueDescriptor and
     * valueOf(descriptor) rely on. Its -1 is never handed out, because getNumber throws for it.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * `PERMISSION_TYPE_UNSPECIFIED = 0;`
     */
    public static final int PERMISSION_TYPE_UNSPECIFIED_VALUE = 0;
    /**
     * `MIDI_SYSEX = 1;`
     */
    public static final int MIDI_SYSEX_VALUE = 1;
    /**
     * `NOTIFICATIONS = 2;`
     */
    public static final int NOTIFICATIONS_VALUE = 2;
    /**
     * `GEOLOCATION = 3;`
     */
    public static final int GEOLOCATION_VALUE = 3;
    /**
     * `PROTECTED_MEDIA_IDENTIFIER = 4;`
     */
    public static final int PROTECTED_MEDIA_IDENTIFIER_VALUE = 4;
    /**
     * `MIDI = 5;`
     */
    public static final int MIDI_VALUE = 5;
    /**
     * `DURABLE_STORAGE = 6;`
     */
    public static final int DURABLE_STORAGE_VALUE = 6;
    /**
     * `AUDIO_CAPTURE = 7;`
     */
    public static final int AUDIO_CAPTURE_VALUE = 7;
    /**
     * `VIDEO_CAPTURE = 8;`
     */
    public static final int VIDEO_CAPTURE_VALUE = 8;
    /**
     * `BACKGROUND_SYNC = 9;`
     */
    public static final int BACKGROUND_SYNC_VALUE = 9;
    /**
     * `FLASH = 10;`
     */
    public static final int FLASH_VALUE = 10;
    /**
     * `SENSORS = 11;`
     */
    public static final int SENSORS_VALUE = 11;
    /**
     * `ACCESSIBILITY_EVENTS = 12;`
     */
    public static final int ACCESSIBILITY_EVENTS_VALUE = 12;
    /**
     * `CLIPBOARD_READ_WRITE = 13;`
     */
    public static final int CLIPBOARD_READ_WRITE_VALUE = 13;

    /**
     * Returns the wire number stored at construction, for example 7 for AUDIO_CAPTURE;
     * UNRECOGNIZED has no real number, so asking for it throws instead of returning -1.
     */
    @Override
    public final int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /** @deprecated Use {@link #forNumber(int)} instead. */
    @Deprecated
    public static PermissionType valueOf(int value) {
        // Gives the same result as forNumber, including null for an unknown number.
        return forNumber(value);
    }

    /**
     * Unknown numbers, including -1 and anything above 13, give null rather than UNRECOGNIZED, so
     * callers must check for null; forNumber(8) gives VIDEO_CAPTURE, while forNumber(14) gives
     * null.
     */
    public static PermissionType forNumber(int value) {
        switch (value) {
            case 0: return PERMISSION_TYPE_UNSPECIFIED;
            case 1: return MIDI_SYSEX;
            case 2: return NOTIFICATIONS;
            case 3: return GEOLOCATION;
            case 4: return PROTECTED_MEDIA_IDENTIFIER;
            case 5: return MIDI;
            case 6: return DURABLE_STORAGE;
            case 7: return AUDIO_CAPTURE;
            case 8: return VIDEO_CAPTURE;
            case 9: return BACKGROUND_SYNC;
            case 10: return FLASH;
            case 11: return SENSORS;
            case 12: return ACCESSIBILITY_EVENTS;
            case 13: return CLIPBOARD_READ_WRITE;
            default: return null;
        }
    }

    public static Internal.EnumLiteMap<PermissionType>
        internalGetValueMap() {
      return internalValueMap;
    }
    
    /**
     * Lookup object for protobuf code that resolves numbers through the EnumLiteMap interface; it
     * delegates to forNumber, so it also answers null for unknown numbers.
     */
    private static final Internal.EnumLiteMap<PermissionType> internalValueMap =
        new Internal.EnumLiteMap<PermissionType>() {
          public PermissionType findValueByNumber(int number) {
            return PermissionType.forNumber(number);
          }
        };

    @Override
    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
      if (this == UNRECOGNIZED) {
        throw new IllegalStateException(
            "Can't get the descriptor of an unrecognized enum value.");
      }
      // Indexing by ordinal works only because the constants are declared in the same order as the
      // descriptor's values, 0 to 13 here.
      return getDescriptor().getValues().get(ordinal());
    }
    @Override
    public final Descriptors.EnumDescriptor getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      // The permission enum is the first enum type in the file descriptor; touching
      // PermissionTypeProto here runs its static initializer on first use.
      return PermissionTypeProto.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached once, because values() returns a fresh array copy on each call; it includes
     * UNRECOGNIZED at the last index.
     */
    private static final PermissionType[] VALUES = values();
    public static PermissionType valueOf(
        Descriptors.EnumValueDescriptor desc) {
      // A descriptor of another enum type is rejected by identity, since its indices would point
      // at the wrong constants.
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Index -1 marks a value unknown to this enum, which maps to UNRECOGNIZED instead of an
      // array lookup.
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private PermissionType(int value) {
        this.value = value;
    }
}
