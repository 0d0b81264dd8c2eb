/*
 * An AutoCloseable whose close throws no checked exception, so try-with-resources needs no catch.
 */
package com.welrevik.ciphercore.services.spi;

@FunctionalInterface
public interface SilentCloseable extends AutoCloseable {
    @Override
    void close();
}
