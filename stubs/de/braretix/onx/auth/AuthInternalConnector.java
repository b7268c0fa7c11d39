// Stand-in for the internal auth service: keeps each person's TOTP devices in memory.
package de.braretix.onx.auth;

import de.braretix.onx.auth.model.TOTPSecret;
import de.braretix.onx.common.shared.model.PersonId;

import dev.samstevens.totp.code.DefaultCodeGenerator;
import dev.samstevens.totp.code.DefaultCodeVerifier;
import dev.samstevens.totp.secret.DefaultSecretGenerator;
import dev.samstevens.totp.time.SystemTimeProvider;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class AuthInternalConnector
{
    private final Map<PersonId, String> _pendingSecrets = new ConcurrentHashMap<>();

    private final Map<PersonId, List<String>> _devices = new ConcurrentHashMap<>();

    private final HttpServletRequest _httpServletRequest;

    public AuthInternalConnector( final HttpServletRequest httpServletRequest )
    {
        _httpServletRequest = httpServletRequest;
    }

    public TOTPSecret setupNewTOTPDevice()
    {
        final String secret = new DefaultSecretGenerator().generate();
        _pendingSecrets.put( caller(), secret );
        return new TOTPSecret( secret );
    }

    public boolean verifyNewTOTPDevice( final String code )
    {
        final PersonId caller = caller();
        final String secret = _pendingSecrets.get( caller );
        if( secret == null || !new DefaultCodeVerifier( new DefaultCodeGenerator(), new SystemTimeProvider() )
                .isValidCode( secret, code ) )
        {
            return false;
        }
        _pendingSecrets.remove( caller );
        _devices.computeIfAbsent( caller, id -> new ArrayList<>() ).add( secret );
        return true;
    }

    public List<String> getTOTPDevices( final PersonId personId )
    {
        return _devices.getOrDefault( personId, List.of() );
    }

    public void deleteTOTPDevicesForPerson( final PersonId personId )
    {
        _devices.remove( personId );
    }

    private PersonId caller()
    {
        return new PersonId( _httpServletRequest.getRemoteUser() );
    }
}
