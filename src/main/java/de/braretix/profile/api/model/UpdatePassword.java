package de.braretix.profile.api.model;

/**
 * Request body for a password change; oldPassword stays null when another person's password is
 * set.
 */
public class UpdatePassword
{
    private String newPassword;

    private String oldPassword;

    public String getNewPassword()
    {
        return newPassword;
    }

    public String getOldPassword()
    {
        return oldPassword;
    }
}
