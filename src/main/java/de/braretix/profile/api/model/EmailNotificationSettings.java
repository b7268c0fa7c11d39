/*
 * Notification flags plus the two cron expressions that schedule the unread-message emails.
 */
package de.braretix.profile.api.model;

public record EmailNotificationSettings( boolean emailNotificationsVisible, boolean unreadChatMessagesEmailEnabled,
        boolean unreadNotificationEmailEnabled, String unreadNotificationEmailCron,
        String unreadChatMessagesEmailCron )
{
}
