/*
 * Holds the file descriptor for the permission enum, built once in a static initializer from
 * serialized descriptor data and from the descriptor of the imported options file.
 * PermissionType.getDescriptor reads it through getDescriptor, so it is ready as soon as this
 * class is loaded.
 */
package com.teamdev.jxbrowser.permission;

import com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors;
import com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistry;
import com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistryLite;
import com.teamdev.protobuf.option.CSharpOptionsProto;

/**
 * Outer class generated for `teamdev/browsercore/browser/permission_type.proto`.
 */
public final class PermissionTypeProto {
	private PermissionTypeProto() {}

	/**
	 * The file declares no extensions of its own, so nothing is added to the registry.
	 */
	public static void registerAllExtensions(
			ExtensionRegistryLite registry) {
	}

	/**
	 * Routes a full registry through the lite overload, so both registry kinds get the same
	 * treatment.
	 */
	public static void registerAllExtensions(
			ExtensionRegistry registry) {
		registerAllExtensions(
				(ExtensionRegistryLite) registry);
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	private static Descriptors.FileDescriptor descriptor;

	static {
		java.lang.String[] descriptorData =
				{"\n1teamdev/browsercore/browser/permission"
						+ "_type.proto\022\033teamdev.browsercore.brows"
						+ "er\032\"teamdev/proto/csharp_options.proto*"
						+ "\253\002\n\016PermissionType\022\037\n\033PERMISSION_TYPE_U"
						+ "NSPECIFIED\020\000\022\016\n\nMIDI_SYSEX\020\001\022\021\n\rNOTIFIC"
						+ "ATIONS\020\002\022\017\n\013GEOLOCATION\020\003\022\036\n\032PROTECTED_"
						+ "MEDIA_IDENTIFIER\020\004\022\010\n\004MIDI\020\005\022\023\n\017DURABLE"
						+ "_STORAGE\020\006\022\021\n\rAUDIO_CAPTURE\020\007\022\021\n\rVIDEO_C"
						+ "APTURE\020\010\022\023\n\017BACKGROUND_SYNC\020\t\022\t\n\005FLASH\020\n"
						+ "\022\013\n\007SENSORS\020\013\022\030\n\024ACCESSIBILITY_EVENTS\020\014\022\030"
						+ "\n\024CLIPBOARD_READ_WRITE\020\rBw\n com.teamdev."
						+ "jxbrowser.permissionB\023PermissionTypeProt"
						+ "oP\001\252\002\"DotNetBrowser.Browser.Internal.Rpc"
						+ "\312\317$\025\n\023PermissionTypeProtob\006proto3"};
		// Parses the serialized data and links it to the imported options descriptor, which is
		// passed as a dependency so references to that file resolve.
		descriptor = Descriptors.FileDescriptor
				.internalBuildGeneratedFileFrom(descriptorData,
						new Descriptors.FileDescriptor[]{
								com.teamdev.protobuf.option.CSharpOptionsProto.getDescriptor(),
						});
        // Reparses the descriptor's options with the csharpFileOptions extension registered, so
        // that custom option is read as a known extension rather than left as unknown fields.
        ExtensionRegistry registry = ExtensionRegistry.newInstance();
        registry.add(com.teamdev.protobuf.option.CSharpOptionsProto.csharpFileOptions);
        Descriptors.FileDescriptor
				.internalUpdateFileDescriptor(descriptor, registry);
		// Forces the imported options class to initialize its own descriptor.
		com.teamdev.protobuf.option.CSharpOptionsProto.getDescriptor();
	}
}
