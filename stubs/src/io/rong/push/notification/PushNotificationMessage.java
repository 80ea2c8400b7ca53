/* Stand-in for the RongCloud push SDK (not served by any registry here): a pushed notification.
   Nothing is pushed to this machine. */
package io.rong.push.notification;

public class PushNotificationMessage {
}
