/*
 * Wraps a profile id string; asPersonId reuses the same string unchanged.
 */
package de.braretix.onx.common.shared.model;

public record ProfileId( String id )
{
    public PersonId asPersonId()
    {
        return new PersonId( id );
    }
}
