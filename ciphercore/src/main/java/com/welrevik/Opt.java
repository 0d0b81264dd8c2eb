/*
 * Defines option flags as separate bits (1, 2, 4, 8, with 0 for none), so several can be OR-ed
 * into the single int that Secure.opts holds and SecureSearch passes on.
 */
package com.welrevik;

public interface Opt {
    /* no settings */
    public static final int NONE = 0;
    /* search for this value */
    public static final int SEARCH = 1;
    /* add extra information for token search */
    public static final int TOKEN = 2;
    /* add extra information for irreversible/authenticated token search */
    public static final int TOKEN_IRR_AUTH = 4;
    /* add extra information for irreversible/nonauthenticated token search */
    public static final int TOKEN_IRR_NONAUTH = 8;
}
