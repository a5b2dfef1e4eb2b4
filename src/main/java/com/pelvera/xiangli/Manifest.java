/*
 * Holds the custom push-message permission name as a constant.
 */
package com.pelvera.xiangli;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.pelvera.xiangli.permission.JPUSH_MESSAGE";
  }
}
