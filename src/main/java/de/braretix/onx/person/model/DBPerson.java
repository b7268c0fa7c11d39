/*
 * Person row reduced to its id and tenant, where the tenant may be null; the get methods return
 * the same values as id() and tenantId().
 */
package de.braretix.onx.person.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

public record DBPerson( PersonId id, TenantId tenantId )
{
    public PersonId getId()
    {
        return id;
    }

    public TenantId getTenantId()
    {
        return tenantId;
    }
}
