/*
 * Public-field holder for the name and email of a licensee.
 */
package com.welrevik.ciphercore.license;

public class Licensee {
    public String Name;
    public String Email;
}
