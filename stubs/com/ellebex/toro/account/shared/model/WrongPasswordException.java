// Stand-in for the account service's model: the wrong-password error, answered as 403.
package com.ellebex.toro.account.shared.model;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus( code = HttpStatus.FORBIDDEN, reason = "Wrong password." )
public class WrongPasswordException extends Exception
{
}
