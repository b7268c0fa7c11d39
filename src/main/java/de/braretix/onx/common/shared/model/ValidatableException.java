/*
 * Checked exception for input that breaks a validation rule, with the reason as its message.
 */
package de.braretix.onx.common.shared.model;

public class ValidatableException extends Exception
{
    public ValidatableException( final String message )
    {
        super( message );
    }
}
