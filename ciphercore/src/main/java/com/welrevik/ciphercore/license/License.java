/*
 * Public-field holder for a license's version, identity, licensee, product, plan and validity,
 * filled from JSON by LicenseUtil.deserialize.
 */
package com.welrevik.ciphercore.license;

public class License {
    public int Version;
    public String LicenseId;
    public Licensee Licensee;
    public Product Product;
    public int PlanId;
    public Validity Validity;
    public String Description;
}
