package com.welrevik.commons.utility;

import com.google.common.io.ByteStreams;
import com.google.common.primitives.Bytes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;

public interface ByteUtil {

	/**
	 * Joins the arrays in order; a null array, such as the body of a GET request, adds nothing.
	 */
	static byte[] combine(byte[]... arrays) {
		return Bytes.concat(Arrays.stream(arrays).filter(Objects::nonNull).toArray(byte[][]::new));
	}

	/**
	 * Reads the stream to its end.
	 */
	static byte[] toByteArray(InputStream in) throws IOException {
		return ByteStreams.toByteArray(in);
	}
}
