/*
 * Holds the caller's person id and answers authorization questions with COUNT queries against the
 * person and permission tables. may(Role) and may(TenantId, action) are single lookups. check
 * combines an own-profile test, the SUPERADMIN role and a tenant-scoped permission, and throws
 * when all three fail. The JdbcTemplate is shared with the services, so the answers always reflect
 * current rows.
 */
package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

import org.springframework.jdbc.core.JdbcTemplate;

public class AuthorizationContext
{
    /**
     * Taken from the request's authenticated user name, which the person table uses as its id
     * column.
     */
    private final PersonId _userId;

    private final JdbcTemplate _jdbcTemplate;

    public AuthorizationContext( final PersonId userId, final JdbcTemplate jdbcTemplate )
    {
        _userId = userId;
        _jdbcTemplate = jdbcTemplate;
    }

    public PersonId getUserId()
    {
        return _userId;
    }

    /**
     * True when the caller's person row carries this role, matched by the constant's name, for
     * example 'SUPERADMIN'.
     */
    public boolean may( final Role role )
    {
        return holds( "SELECT COUNT(*) FROM person WHERE id = ? AND role = ?", _userId.id(), role.name() );
    }

    /**
     * True when the caller holds the action in the given tenant, looked up in the permission table
     * by the action's name.
     */
    public boolean may( final TenantId tenantId, final StaticPermissionAction action )
    {
        return holds( "SELECT COUNT(*) FROM permission WHERE person_id = ? AND tenant_id = ? AND action = ?",
                _userId.id(), tenantId.id(), action.name() );
    }

    /**
     * Conditions are tried cheapest first: acting on one's own profile needs no query, then the
     * SUPERADMIN role, then a permission joined to the target's tenant, so the own-profile case
     * never hits the database.
     */
    public void check( final ProfileId profileId, final StaticAction action )
    {
        // The join maps the target person to their tenant and needs a matching permission row
        // there; a caller with a permission in another tenant gets nothing from it.
        if( !profileId.asPersonId().equals( _userId ) && !may( Role.SUPERADMIN ) && !holds(
                "SELECT COUNT(*) FROM permission p JOIN person t ON t.tenant_id = p.tenant_id"
                        + " WHERE p.person_id = ? AND t.id = ? AND p.action = ?",
                _userId.id(), profileId.id(), action.name() ) )
        {
            // PermissionDeniedException is unchecked, so callers such as AccountSettingsService
            // stop without having to declare it.
            throw new PermissionDeniedException( "Not allowed to " + action.name() + " of " + profileId.id() );
        }
    }

    /**
     * Every query passed here must return exactly one integer; COUNT(*) always does, and any
     * positive count means yes.
     */
    private boolean holds( final String sql, final Object... args )
    {
        return _jdbcTemplate.queryForObject( sql, Integer.class, args ) > 0;
    }
}
