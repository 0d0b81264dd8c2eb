package com.welrevik.ciphercore.crypto;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation usable by developer to decorate String or byte[] fields so they are automatically 
 * encrypted as they are saved to the DB and decrypted as they 
 * are retrieved.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Secure 
{
}
