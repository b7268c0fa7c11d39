// Stand-in for the permission service's model: the roles a person may hold.
package de.braretix.permission.client.model;

public enum Role
{
    SUPERADMIN
}
