/*
 * Carries a ValidatableException's message into an error that Spring MVC answers with 400 Bad
 * Request; the private constructor means fromValidatableException is the only way to create one.
 */
package de.braretix.onx.common.shared.model;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus( HttpStatus.BAD_REQUEST )
public class NewPasswordValidationException extends ValidatableException
{
    private NewPasswordValidationException( final String message )
    {
        super( message );
    }

    public static NewPasswordValidationException fromValidatableException( final ValidatableException e )
    {
        return new NewPasswordValidationException( e.getMessage() );
    }
}
