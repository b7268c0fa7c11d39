/*
 * Notification choice saved by PersonService for the given person.
 */
package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

public record DBEmailNotificationSettings( PersonId personId, boolean emailNotificationConcernMe )
{
}
