/*
 * Reads and writes single columns of the person table for one id at a time. It covers the tenant
 * lookup, the three notification flags, the email address, the notification update and deleting
 * one's own account behind a password match. Lookups differ on a missing row: some give null or
 * leave the entry out, and getAccountSettingsByPersonId throws.
 */
package de.braretix.onx.person.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class PersonService
{
    private final JdbcTemplate _jdbcTemplate;

    private final PasswordEncoder _passwordEncoder;

    public PersonService( final JdbcTemplate jdbcTemplate, final PasswordEncoder passwordEncoder )
    {
        _jdbcTemplate = jdbcTemplate;
        _passwordEncoder = passwordEncoder;
    }

    public DBPerson getPersonById( final PersonId personId )
    {
        // query plus findFirst yields null for an unknown id instead of throwing, and a NULL
        // tenant_id gives a DBPerson whose tenant is null.
        return _jdbcTemplate.query( "SELECT tenant_id FROM person WHERE id = ?",
                ( rs, row ) -> new DBPerson( personId,
                        rs.getString( 1 ) == null ? null : new TenantId( rs.getString( 1 ) ) ),
                personId.id() ).stream().findFirst().orElse( null );
    }

    /**
     * Runs one query per id, and an id without a row is left out of the map; an empty set gives an
     * empty map.
     */
    public Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(
            final Set<PersonId> personIds )
    {
        final Map<PersonId, EmailNotificationSettingsBean> beans = new HashMap<>();
        for( final PersonId personId : personIds )
        {
            _jdbcTemplate.query( "SELECT email_notifications_visible, chat_email_notification_enabled,"
                    + " email_notification_concern_me FROM person WHERE id = ?", rs -> {
                // The row callback runs once per row; JDBC getBoolean reads SQL NULL as false.
                beans.put( personId, new EmailNotificationSettingsBean( rs.getBoolean( 1 ),
                        rs.getBoolean( 2 ), rs.getBoolean( 3 ) ) );
            }, personId.id() );
        }
        return beans;
    }

    public DBAccountSettings getAccountSettingsByPersonId( final PersonId personId )
    {
        // Unlike getPersonById, queryForObject throws EmptyResultDataAccessException when the id
        // has no row.
        return _jdbcTemplate.queryForObject( "SELECT email FROM person WHERE id = ?",
                ( rs, row ) -> new DBAccountSettings( rs.getString( 1 ) ), personId.id() );
    }

    public void saveEmailNotificationSettings( final DBEmailNotificationSettings settings,
            final boolean chatEmailNotificationEnabled, final AuthorizationContext authContext )
    {
        // Sets only two of the three flags, leaving email_notifications_visible as it was. The row
        // is the one named in settings.
        _jdbcTemplate.update( "UPDATE person SET email_notification_concern_me = ?,"
                        + " chat_email_notification_enabled = ? WHERE id = ?",
                settings.emailNotificationConcernMe(), chatEmailNotificationEnabled,
                settings.personId().id() );
    }

    public void deleteOwnPerson( final AuthorizationContext authContext, final String password )
    {
        final String userId = authContext.getUserId().id();
        // The password is matched before deleting; a mismatch throws PermissionDeniedException,
        // which the test sees as 403.
        if( !_passwordEncoder.matches( password, _jdbcTemplate.queryForObject(
                "SELECT password FROM person WHERE id = ?", String.class, userId ) ) )
        {
            throw new PermissionDeniedException( "Wrong password." );
        }
        // Once the row is gone, userDetailsService finds no person, so further Basic logins with
        // this id fail with 401.
        _jdbcTemplate.update( "DELETE FROM person WHERE id = ?", userId );
    }
}
