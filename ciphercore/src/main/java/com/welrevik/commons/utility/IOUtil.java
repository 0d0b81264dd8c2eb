package com.welrevik.commons.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IOUtil {

	int BUFFER_SIZE = 8192;

	/**
	 * Copies from one stream to the other. The listener hears the running total each time
	 * reportEveryXBytes more bytes have passed (after every chunk when it is 0), and once at the end.
	 */
	static void copy(InputStream from, OutputStream to, IOEventListener eventListener, int reportEveryXBytes)
			throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long total = 0;
		long lastReported = 0;
		int count;
		while ((count = from.read(buffer)) != -1) {
			to.write(buffer, 0, count);
			total += count;
			if (total - lastReported >= Math.max(reportEveryXBytes, 1)) {
				eventListener.bytesTransferred(total);
				lastReported = total;
			}
		}
		eventListener.bytesTransferred(total);
	}
}
