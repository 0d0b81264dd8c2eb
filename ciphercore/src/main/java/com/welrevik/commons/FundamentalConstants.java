package com.welrevik.commons;

/**
 * Root of the constant interfaces; ApiConstants extends it and reads nothing from it.
 */
public interface FundamentalConstants {
}
