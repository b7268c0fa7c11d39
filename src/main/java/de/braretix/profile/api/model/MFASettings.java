/*
 * TOTP section: two permission flags and the number of registered devices.
 */
package de.braretix.profile.api.model;

public record MFASettings( boolean mayDeleteTOTPDevices, boolean maySetupTOTPDevices, int totpDeviceCount )
{
}
