/*
 * Unchecked error that Spring MVC answers with 404 Not Found, as the test expects for an unknown
 * person.
 */
package de.braretix.profile.api.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus( HttpStatus.NOT_FOUND )
public class ResourceNotFoundException extends RuntimeException
{
    public ResourceNotFoundException( final String message )
    {
        super( message );
    }
}
