/*
 * Carries a ValidatableException's message into an error that Spring MVC answers with 400 Bad
 * Request; the private constructor leaves fromValidatableException as the only way to build one.
 */
package de.braretix.onx.common.shared.model;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus( HttpStatus.BAD_REQUEST )
public class NewEmailValidationException extends ValidatableException
{
    private NewEmailValidationException( final String message )
    {
        super( message );
    }

    public static NewEmailValidationException fromValidatableException( final ValidatableException e )
    {
        return new NewEmailValidationException( e.getMessage() );
    }
}
