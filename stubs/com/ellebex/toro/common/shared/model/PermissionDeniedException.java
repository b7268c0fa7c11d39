// Stand-in for the platform's common model: the permission-denied error, answered as 403.
package com.ellebex.toro.common.shared.model;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus( HttpStatus.FORBIDDEN )
public class PermissionDeniedException extends RuntimeException
{
    public PermissionDeniedException( final String message )
    {
        super( message );
    }
}
