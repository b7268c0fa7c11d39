/*
 * Counts and removes a person's rows in the mobile_login table, so callers can show whether mobile
 * logins exist and end them all at once.
 */
package de.braretix.onx.security.service;

import de.braretix.onx.common.shared.model.PersonId;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class MobileLogoutService
{
    private final JdbcTemplate _jdbcTemplate;

    public MobileLogoutService( final JdbcTemplate jdbcTemplate )
    {
        _jdbcTemplate = jdbcTemplate;
    }

    public int countMobileLogins( final PersonId personId )
    {
        // COUNT(*) always returns one row, so the unboxed Integer is never null; zero means no
        // mobile logins.
        return _jdbcTemplate.queryForObject( "SELECT COUNT(*) FROM mobile_login WHERE person_id = ?",
                Integer.class, personId.id() );
    }

    public void logoutFromMobileDevices( final PersonId personId )
    {
        // Deletes every login of the person; a person with none is not an error.
        _jdbcTemplate.update( "DELETE FROM mobile_login WHERE person_id = ?", personId.id() );
    }
}
