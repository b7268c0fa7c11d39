/*
 * Response body with four sections, read in the test by paths such as emailSettings.email.
 */
package de.braretix.profile.api.model;

public record AccountSettings( EmailNotificationSettings emailNotificationSettings, EmailSettings emailSettings,
        MobileSettings mobileSettings, MFASettings mfaSettings )
{
}
