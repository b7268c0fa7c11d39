package de.braretix.profile.api.model;

/**
 * Request body for the two email notification toggles; as primitive booleans, a flag missing from
 * the body stays false.
 */
public class UpdateEmailNotificationSettings
{
    private boolean unreadNotificationEmailEnabled;

    private boolean unreadChatMessagesEmailEnabled;

    public boolean isUnreadNotificationEmailEnabled()
    {
        return unreadNotificationEmailEnabled;
    }

    public boolean isUnreadChatMessagesEmailEnabled()
    {
        return unreadChatMessagesEmailEnabled;
    }
}
