/*
 * Public-field holder for the product's name, hosting, version and features.
 */
package com.welrevik.ciphercore.license;

import java.util.List;

public class Product {
    public String Name;
    public String Hosting;
    public String Version;
    public List<Feature> Features;
}
