/*
 * Loads classpath resources by absolute name, either as streams or as temporary file copies that
 * are removed when the JVM exits normally.
 */
package com.welrevik.commons.utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceUtil {

	private static final String RESOURCE_ROOT = "/";
	private static final Logger LOG = LoggerFactory.getLogger(ResourceUtil.class);
	
	private ResourceUtil() {}
	
	public static String resolveResourceNameForName(String name) {
		// The leading slash makes Class.getResourceAsStream search from the classpath root rather
		// than the class's package, so keys/a.bin becomes /keys/a.bin.
		String resolvedName = String.format("%s%s", RESOURCE_ROOT, name);
		LOG.trace("resolved: {} to resource name: {}", name, resolvedName);
		return resolvedName;
	}
	
	public static InputStream getResourceAsStream(Class<?> klass, String name) { 
		String resolvedName = resolveResourceNameForName(name);
		// This is null when no resource matches the name.
		InputStream resourceStream = klass.getResourceAsStream(resolvedName);
		LOG.trace("requested stream from class: {} for name: {} and got: {}", klass, name, resourceStream);
		return resourceStream;
	}
	
	public static File getResourceAsTempFile(Class<?> klass, String name) throws IOException { 
		File tempFile;
		try (InputStream resourceStream = getResourceAsStream(klass, name)) {
			// The name becomes the temp file's prefix and the suffix defaults to .tmp. A prefix
			// shorter than three characters makes createTempFile throw IllegalArgumentException.
			tempFile = File.createTempFile(name, null);
			tempFile.deleteOnExit();
			// If the resource is missing, the stream is null and Files.copy throws
			// NullPointerException.
			Files.copy(resourceStream, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		LOG.trace("requested temp file from class: {} for name: {} and got: {}", klass, name, tempFile);
		return tempFile;
	}
}
