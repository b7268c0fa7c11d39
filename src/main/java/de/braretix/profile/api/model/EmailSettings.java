/*
 * Email section of the settings response.
 */
package de.braretix.profile.api.model;

public record EmailSettings( String email )
{
}
