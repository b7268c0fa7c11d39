/*
 * Email column of a person row; getEmail returns the record's email.
 */
package de.braretix.onx.person.shared.model;

public record DBAccountSettings( String email )
{
    public String getEmail()
    {
        return email;
    }
}
