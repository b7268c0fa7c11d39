package de.braretix.profile.api.model;

/**
 * Request body for an email change; password stays null when another person's address is changed,
 * as in bob's call.
 */
public class UpdateEmailAddress
{
    private String newEmailAddress;

    private String password;

    public String getNewEmailAddress()
    {
        return newEmailAddress;
    }

    public String getPassword()
    {
        return password;
    }
}
