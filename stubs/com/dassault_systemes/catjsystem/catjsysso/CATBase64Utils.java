/*
 * Stand-in for the maker's com.dassault_systemes.catjsystem.catjsysso.CATBase64Utils,
 * which no registry serves: standard Base64, handed to java.util.Base64.
 */
package com.dassault_systemes.catjsystem.catjsysso;

import java.util.Base64;

public class CATBase64Utils {
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
