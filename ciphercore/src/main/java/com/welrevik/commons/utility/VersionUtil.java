/*
 * Finds the library version by trying, in order, the Maven pom.properties resource, the package's
 * implementation version, its specification version and then a built-in constant, and strips
 * -SNAPSHOT from the result. It can also read the leading number of a dotted version.
 */
package com.welrevik.commons.utility;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionUtil {

	private static final Logger LOG = LoggerFactory.getLogger(VersionUtil.class);

	private static final String VERSION_RESOURCE_PATH = "META-INF/maven/com.welrevik/ciphercore/pom.properties";
	private static final String FALLBACK_VERSION = "2016.5.1.0";
	private static final String DEV_SUFFIX_TO_REMOVE = "-SNAPSHOT";

	private VersionUtil() {
	}

	public static String getVersion() {
		String version = null;

		// try to load from maven properties first
		try (InputStream is = ResourceUtil.getResourceAsStream(VersionUtil.class, VERSION_RESOURCE_PATH)) {
			Properties p = new Properties();
			if (is != null) {
				p.load(is);
				// A properties file without a version key yields an empty string rather than null,
				// and that skips every fallback below.
				version = p.getProperty("version", "");
			}
		} catch (Exception e) {
			// Any load failure is only logged, leaving version null so that the fallbacks run.
			LOG.warn("unable to get version from {}", VERSION_RESOURCE_PATH, e);
		}

		// fallback: try to load from package
		if (version == null) {
			Package aPackage = VersionUtil.class.getPackage();
			if (aPackage != null) {
				version = aPackage.getImplementationVersion();
				if (version == null) {
					version = aPackage.getSpecificationVersion();
				}
			}
		}

		// fallback: use known version
		if (version == null) {
			LOG.warn("using fallback version: {}", FALLBACK_VERSION);
			version = FALLBACK_VERSION;
		}

		// For example, 2.3.0-SNAPSHOT becomes 2.3.0.
		version = version.replaceAll(DEV_SUFFIX_TO_REMOVE, "");

		return version;
	}

	public static int majorVersionForVersionString(String version) {
		// Splits on literal dots and parses the first piece, so 2016.5.1.0 gives 2016. A
		// non-numeric or empty first piece throws NumberFormatException.
		return Integer.parseInt(Arrays.asList(version.split("\\.")).stream().findFirst()
				.orElseThrow(() -> new IllegalArgumentException("bad version: " + version)));
	}
}
