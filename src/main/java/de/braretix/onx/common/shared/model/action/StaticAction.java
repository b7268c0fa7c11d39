/*
 * Actions checked per target profile in AuthorizationContext.check, matched in SQL by constant
 * name.
 */
package de.braretix.onx.common.shared.model.action;

public enum StaticAction
{
    PROFILE_MODIFY_ACCOUNT_SETTINGS
}
