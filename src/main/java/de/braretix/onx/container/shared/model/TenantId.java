/*
 * Wraps a tenant id string, and two TenantIds are equal when their strings are equal.
 */
package de.braretix.onx.container.shared.model;

public record TenantId( String id )
{
}
