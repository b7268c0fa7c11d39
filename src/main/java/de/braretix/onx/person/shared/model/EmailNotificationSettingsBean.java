/*
 * The three notification flags read from a person row in column order. The is methods return the
 * same values as the record's accessors.
 */
package de.braretix.onx.person.shared.model;

public record EmailNotificationSettingsBean( boolean emailNotificationsVisible,
        boolean chatEmailNotificationEnabled, boolean emailNotificationConcernMe )
{
    public boolean isEmailNotificationsVisible()
    {
        return emailNotificationsVisible;
    }

    public boolean isChatEmailNotificationEnabled()
    {
        return chatEmailNotificationEnabled;
    }

    public boolean isEmailNotificationConcernMe()
    {
        return emailNotificationConcernMe;
    }
}
