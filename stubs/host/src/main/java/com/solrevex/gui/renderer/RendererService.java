/*
 * Stand-in for the absent host program: how IO objects are shown. The renderers are those declared
 * in every META-INF/solrevex/renderers.properties on the class path (IO-object class = renderer
 * classes, comma separated); every class gets the same blank icon.
 */
package com.solrevex.gui.renderer;

import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.IOObject;
import com.solrevex.tools.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.Icon;

public final class RendererService {

	public static final String RENDERERS_DESCRIPTOR = "META-INF/solrevex/renderers.properties";

	private RendererService() {}

	/** New instances of the renderers declared for the object's class or a supertype of it. */
	public static List<Renderer> getRenderers(Object ioObject) {
		List<Renderer> renderers = new ArrayList<>();
		ClassLoader loader = RendererService.class.getClassLoader();
		try {
			for (Properties declared : readDescriptors()) {
				for (String objectClass : declared.stringPropertyNames()) {
					if (Class.forName(objectClass, false, loader).isInstance(ioObject)) {
						for (String rendererClass : declared.getProperty(objectClass).split(",")) {
							renderers.add((Renderer) Class.forName(rendererClass.trim(), true, loader).getConstructor().newInstance());
						}
					}
				}
			}
		} catch (IOException | ReflectiveOperationException | ClassCastException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot read the renderers", e);
		}
		return renderers;
	}

	/** The declarations (IO-object class = renderer classes) of each descriptor on the class path. */
	private static List<Properties> readDescriptors() throws IOException {
		List<Properties> descriptors = new ArrayList<>();
		Enumeration<URL> urls = RendererService.class.getClassLoader().getResources(RENDERERS_DESCRIPTOR);
		while (urls.hasMoreElements()) {
			Properties declared = new Properties();
			try (InputStream in = urls.nextElement().openStream()) {
				declared.load(in);
			}
			descriptors.add(declared);
		}
		return descriptors;
	}

	/** The IO object class of the name, or null if there is none. */
	public static Class<? extends IOObject> getClassByClassName(String className) {
		try {
			Class<?> type = Class.forName(className);
			return IOObject.class.isAssignableFrom(type) ? type.asSubclass(IOObject.class) : null;
		} catch (ClassNotFoundException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * The name of IO objects of the class, its simple name in words ("AttributeWeights" gives
	 * "Attribute Weights"), or null if no renderer is declared for it.
	 */
	public static String getName(Class<?> objectClass) {
		try {
			for (Properties declared : readDescriptors()) {
				for (String declaredClass : declared.stringPropertyNames()) {
					if (Class.forName(declaredClass, false, RendererService.class.getClassLoader()).isAssignableFrom(objectClass)) {
						return objectClass.getSimpleName().replaceAll("(?<=[a-z])(?=[A-Z])", " ");
					}
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot read the renderers", e);
		}
		return null;
	}

	/** The renderer of that name for the object, or null. */
	public static Renderer createRenderer(Object ioObject, String rendererName) {
		for (Renderer renderer : getRenderers(ioObject)) {
			if (renderer.getName().equals(rendererName)) {
				return renderer;
			}
		}
		return null;
	}

	/** The renderers of the object; the stand-in has no legacy renderers. */
	public static List<Renderer> getRenderersExcludingLegacyRenderers(Object ioObject) {
		return getRenderers(ioObject);
	}

	public static Icon getIcon(Class<?> objectClass) {
		return SwingTools.createIcon("16/data.png");
	}
}
