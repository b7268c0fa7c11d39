// Stand-in for the internal auth service's model: a new TOTP device's secret.
package de.braretix.onx.auth.model;

public record TOTPSecret( String secret )
{
}
