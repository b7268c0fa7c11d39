package de.braretix.profile.api.model;

/**
 * Request body with the single password field sent in delete-account calls.
 */
public class Password
{
    private String password;

    public String getPassword()
    {
        return password;
    }
}
