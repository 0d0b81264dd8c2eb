/*
 * Marks a field with an Opt bit set plus mask and prefix strings, which default to no options and
 * empty strings; RUNTIME retention keeps these values readable through reflection while the
 * program runs, and the target limits it to fields.
 */
package com.welrevik;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface Secure {
    /**
     * 
     * Available options:
     * <ul>
     * <li>Opt.SEARCH</li>
     * <li>Opt.TOKEN</li>
     * <li>Opt.TOKEN_IRR_AUTH</li>
     * <li>Opt.TOKEN_IRR_NONAUTH</li>
     * </ul>
     * 
     * @return the option settings for this field
     */
    int opts() default Opt.NONE;

    /**
     * 
     * @return mask for secure Strings
     */
    String mask() default "";

    /**
     * Prefix for secure Strings
     * 
     * @return prefix for secure Strings
     */
    String prefix() default "";
}
