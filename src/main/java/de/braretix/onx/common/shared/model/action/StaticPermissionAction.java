/*
 * Tenant-level actions checked by AuthorizationContext.may, stored under the constant's name.
 */
package de.braretix.onx.common.shared.model.action;

public enum StaticPermissionAction
{
    MANAGE
}
