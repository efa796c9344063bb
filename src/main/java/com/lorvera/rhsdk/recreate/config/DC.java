/*
 * Holds a single encoded string constant, DD, for other code to read.
 */
package com.lorvera.rhsdk.recreate.config;

public class DC {

    public static final String DD = "c3c4UG5QajlrcFE7NXBGZQ==";

}
