/*
 * Holds one shared constant, a balloon notification group named "Go"; the class cannot be
 * instantiated.
 */
package com.selradex;

import com.intellij.notification.NotificationGroup;

public final class GoConstants {
  public static final NotificationGroup GO_NOTIFICATION_GROUP = NotificationGroup.balloonGroup("Go");

  private GoConstants() {
  }
}
