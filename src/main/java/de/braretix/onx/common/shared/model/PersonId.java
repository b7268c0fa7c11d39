/*
 * Wraps a person id string; asProfileId reuses the same string unchanged.
 */
package de.braretix.onx.common.shared.model;

public record PersonId( String id )
{
    public ProfileId asProfileId()
    {
        return new ProfileId( id );
    }
}
