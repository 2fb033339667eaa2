/*
 * Holds the custom SDK broadcast permission name as one string constant.
 */
package com.raldador.teagame.juliang;

public final class Manifest {
  public static final class permission {
    public static final String KW_SDK_BROADCAST="com.raldador.teagame.jrtt.permission.KW_SDK_BROADCAST";
  }
}
