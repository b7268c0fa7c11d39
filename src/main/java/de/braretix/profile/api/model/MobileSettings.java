/*
 * True when the person has any mobile login.
 */
package de.braretix.profile.api.model;

public record MobileSettings( boolean loggedInOnMobileDevices )
{
}
