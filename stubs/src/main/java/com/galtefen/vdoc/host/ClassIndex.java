// Stand-in for the application server's deployment scanner: lists the classes the program was built with.
package com.galtefen.vdoc.host;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class ClassIndex {

	private static List<Class<?>> classes;

	/** the concrete classes of the build that carry the annotation */
	public static List<Class<?>> annotatedWith(Class<? extends Annotation> annotation) {
		List<Class<?>> found = new ArrayList<>();
		for (Class<?> type : all()) {
			if (type.isAnnotationPresent(annotation) && !type.isInterface()
					&& !java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
				found.add(type);
			}
		}
		return found;
	}

	private static synchronized List<Class<?>> all() {
		if (classes == null) {
			classes = new ArrayList<>();
			try {
				File location = new File(ClassIndex.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				List<String> names = new ArrayList<>();
				if (location.isDirectory()) {
					Path root = location.toPath();
					try (Stream<Path> paths = Files.walk(root)) {
						paths.map(path -> root.relativize(path).toString().replace(File.separatorChar, '/'))
								.filter(name -> name.endsWith(".class")).forEach(names::add);
					}
				} else {
					try (JarFile jar = new JarFile(location)) {
						for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
							String name = entries.nextElement().getName();
							if (name.endsWith(".class")) {
								names.add(name);
							}
						}
					}
				}
				for (String name : names) {
					if (!name.contains("$") && !name.endsWith("module-info.class")) {
						try {
							classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
									ClassIndex.class.getClassLoader()));
						} catch (ClassNotFoundException | LinkageError e) {
							// a class that cannot be loaded is not deployed
						}
					}
				}
			} catch (IOException | URISyntaxException e) {
				throw new IllegalStateException("Cannot list the deployed classes", e);
			}
		}
		return classes;
	}
}
