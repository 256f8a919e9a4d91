/*
 * Holds the JPush message permission name as a string constant.
 */
package com.fenrivia.jms;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.fenrivia.jms.permission.JPUSH_MESSAGE";
  }
}
