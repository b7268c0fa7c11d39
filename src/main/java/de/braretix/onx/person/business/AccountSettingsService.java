/*
 * Changes a person's email address or password. The person is either the caller, after their
 * current password is checked again, or someone else, after AuthorizationContext.check allows
 * PROFILE_MODIFY_ACCOUNT_SETTINGS. Both paths end in the private update methods, which validate
 * the new value and write to the person table only when it passes. The rules are the same
 * whichever path is taken.
 */
package de.braretix.onx.person.business;

import com.ellebex.toro.account.shared.model.WrongPasswordException;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.StaticAction;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class AccountSettingsService
{
    private final JdbcTemplate _jdbcTemplate;

    private final PasswordEncoder _passwordEncoder;

    public AccountSettingsService( final JdbcTemplate jdbcTemplate, final PasswordEncoder passwordEncoder )
    {
        _jdbcTemplate = jdbcTemplate;
        _passwordEncoder = passwordEncoder;
    }

    public void updateOwnEmailAddress( final String newEmail, final String password,
            final AuthorizationContext authContext ) throws ValidatableException, WrongPasswordException
    {
        // The password is checked before the address is validated, so a wrong password gives
        // WrongPasswordException (403 in the test) even when the new address is also invalid.
        checkPassword( password, authContext );
        updateEmailAddress( authContext.getUserId(), newEmail );
    }

    public void updateEmailAddressForDifferentUser( final PersonId personId, final String newEmail,
            final AuthorizationContext authContext ) throws ValidatableException
    {
        // check throws before anything is written, so a refused caller changes nothing; the
        // caller's own id also passes here without a password.
        authContext.check( personId.asProfileId(), StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS );
        updateEmailAddress( personId, newEmail );
    }

    public void updateOwnPassword( final String newPassword, final String oldPassword,
            final AuthorizationContext authContext ) throws ValidatableException, WrongPasswordException
    {
        // Same order as for email: the old password must match before the new one is even looked
        // at.
        checkPassword( oldPassword, authContext );
        updatePassword( authContext.getUserId(), newPassword );
    }

    public void updatePasswordForDifferentUser( final PersonId personId, final String newPassword,
            final AuthorizationContext authContext ) throws ValidatableException
    {
        authContext.check( personId.asProfileId(), StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS );
        updatePassword( personId, newPassword );
    }

    private void checkPassword( final String password, final AuthorizationContext authContext )
            throws WrongPasswordException
    {
        // Stored values are encoded, so only matches can compare them; the caller's row must
        // exist, since queryForObject throws when no row is found.
        if( !_passwordEncoder.matches( password, _jdbcTemplate.queryForObject(
                "SELECT password FROM person WHERE id = ?", String.class, authContext.getUserId().id() ) ) )
        {
            throw new WrongPasswordException();
        }
    }

    private void updateEmailAddress( final PersonId personId, final String newEmail )
            throws ValidatableException
    {
        if( newEmail == null || !newEmail.matches( "[^@\\s]+@[^@\\s]+" ) )
        {
            throw new ValidatableException( "Not a valid email address." );
        }
        // An id with no row updates zero rows and raises no error.
        _jdbcTemplate.update( "UPDATE person SET email = ? WHERE id = ?", newEmail, personId.id() );
    }

    private void updatePassword( final PersonId personId, final String newPassword )
            throws ValidatableException
    {
        // length counts UTF-16 units: 'short' has 5 and is rejected, 'new-secret' has 10 and is
        // accepted.
        if( newPassword == null || newPassword.length() < 8 )
        {
            throw new ValidatableException( "The password needs at least 8 characters." );
        }
        // Only the encoded form is stored, so later logins and checkPassword go through the same
        // PasswordEncoder.
        _jdbcTemplate.update( "UPDATE person SET password = ? WHERE id = ?",
                _passwordEncoder.encode( newPassword ), personId.id() );
    }
}
