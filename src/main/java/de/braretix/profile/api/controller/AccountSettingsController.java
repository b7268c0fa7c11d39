/*
 * Serves the REST endpoints under /profile/account/api/v1 that read and change one person's
 * account settings: email notifications, email address, password, TOTP devices, mobile logins and
 * account deletion. A profile id maps to a person through asPersonId, and the person's existence
 * is checked before any change. Each endpoint that returns AccountSettings, after making its
 * change, rebuilds the full settings snapshot by calling getAccountSettings. Permission rules
 * differ by endpoint: some call authContext.check with PROFILE_MODIFY_ACCOUNT_SETTINGS, some
 * branch on whether the target is the caller, and the TOTP endpoints use the two private may…
 * helpers.
 */
package de.braretix.profile.api.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.Sets;

import de.braretix.onx.auth.AuthInternalConnector;
import de.braretix.onx.auth.model.TOTPSecret;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.permission.client.model.Role;
import de.braretix.profile.api.exception.ResourceNotFoundException;
import de.braretix.profile.api.model.AccountSettings;
import de.braretix.profile.api.model.EmailNotificationSettings;
import de.braretix.profile.api.model.EmailSettings;
import de.braretix.profile.api.model.MFASettings;
import de.braretix.profile.api.model.MobileSettings;
import de.braretix.profile.api.model.Password;
import de.braretix.profile.api.model.UpdateEmailAddress;
import de.braretix.profile.api.model.UpdateEmailNotificationSettings;
import de.braretix.profile.api.model.UpdatePassword;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/profile/account/api/v1")
@Tag(name = "AccountSettings")
public class AccountSettingsController
{
    /**
     * Used only for email address and password changes, with separate calls for the caller's own
     * account and for another user.
     */
    private final AccountSettingsService
            _accountSettingsService;

    /**
     * Source of person lookups, notification and account settings, and own-account deletion.
     */
    private final PersonService
            _personService;

    /**
     * Supplies the two cron values that are echoed back inside the notification settings.
     */
    private final Settings
            _settings;

    /**
     * Counts a person's mobile logins for the snapshot and ends them on request.
     */
    private final MobileLogoutService
            _mobileLogoutService;

    /**
     * Handles TOTP device listing, deletion, setup and verification.
     */
    private final AuthInternalConnector
            _authInternalConnector;

    /**
     * The injected request, used only to log the caller out after they delete their own account.
     */
    private final HttpServletRequest
            _httpServletRequest;

    @Autowired
    public AccountSettingsController( final AccountSettingsService accountSettingsService,
        final PersonService personService, final Settings settings,
        final MobileLogoutService mobileLogoutService,
        final AuthInternalConnector authInternalConnector, final HttpServletRequest httpServletRequest )
    {
        _accountSettingsService = accountSettingsService;
        _personService = personService;
        _settings = settings;
        _mobileLogoutService = mobileLogoutService;
        _authInternalConnector = authInternalConnector;
        _httpServletRequest = httpServletRequest;
    }

    /**
     * Builds the snapshot that every updating endpoint also returns. The permission check comes
     * before any lookup, so an unauthorized caller learns nothing about whether the person exists.
     */
    @GetMapping(
            path = "/{profileId}/settings",
            produces = MediaType.APPLICATION_JSON_VALUE )
    @Operation( description = "retrieve account related settings" )
    public AccountSettings getAccountSettings(
            @PathVariable( "profileId" )
            final ProfileId profileId,
            @AuthorizedContext
                    AuthorizationContext authContext )
    {
        authContext.check( profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS );

        final PersonId
                personId =
                profileId.asPersonId();

        DBPerson
                personById =
                _personService.getPersonById( personId );
        if(personById == null) {
            throw new ResourceNotFoundException("Person not found");
        }
        // Both flags are computed once and reused, both for the MFA settings and to decide whether
        // the device list is fetched at all.
        boolean mayDeleteTOTPDevices =
                mayDeleteTOTPDevicesForPerson( personById, authContext );
        boolean maySetupTOTPDevices =
                maySetupTOTPDevicesForPerson( personId, authContext );

        // The service is queried with a one-element set, and the result is read back by the same
        // id. If the returned map holds no entry for this person, requireNonNull throws instead of
        // building a partial snapshot.
        final EmailNotificationSettingsBean
                emailNotificationSettingsBean =
                Objects.requireNonNull( _personService.getEmailNotificationSettingsByPersonIds(
                        Sets.newHashSet( personId ) ).get( personId ) );

        final DBAccountSettings
                dbAccountSettings =
                _personService.getAccountSettingsByPersonId( personId );

        // Mobile logins are reported as a flag: a count of 2 gives true and 0 gives false. The
        // TOTP device count is fetched only when the caller may delete or set up devices. For
        // example, a tenant manager viewing another person gets the real count, while a caller
        // with neither right gets 0 without the connector being called.
        return new AccountSettings(
                new EmailNotificationSettings(
                        emailNotificationSettingsBean.isEmailNotificationsVisible(),
                        emailNotificationSettingsBean.isChatEmailNotificationEnabled(),
                        emailNotificationSettingsBean.isEmailNotificationConcernMe(),
                        _settings.getNotificationMailCron(),
                        _settings.getNewChatMessagesEmailSenderCronExpr().getStringValue() ),
                new EmailSettings(
                        dbAccountSettings.getEmail() ),
                new MobileSettings(
                        _mobileLogoutService.countMobileLogins( personId ) > 0 ),
                new MFASettings( mayDeleteTOTPDevices, maySetupTOTPDevices,
                        mayDeleteTOTPDevices || maySetupTOTPDevices ?
                                _authInternalConnector.getTOTPDevices( personId ).size() :
                                0 )
        );
    }

    /**
     * The body's two flags are stored differently. The unread-notification flag goes into the
     * DBEmailNotificationSettings record, while the chat flag and the context are passed to the
     * save call as separate arguments.
     */
    @PutMapping(
            path = "/{profileId}/settings/notification",
            produces = MediaType.APPLICATION_JSON_VALUE )
    @Operation( description = "update email notification settings" )
    public AccountSettings updateEmailSettings(
            @PathVariable( "profileId" )
            final ProfileId profileId,
            @RequestBody
            final
            UpdateEmailNotificationSettings updateEmailNotificationSettings,
            @AuthorizedContext
                    AuthorizationContext authContext )
    {
        authContext.check( profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS );
        final PersonId
                personId =
                profileId.asPersonId();
        // Runs after the permission check, so a missing person is reported only to callers who
        // passed it.
        checkIfPersonExists( personId );

        _personService.saveEmailNotificationSettings(
                new DBEmailNotificationSettings( personId,
                        updateEmailNotificationSettings.isUnreadNotificationEmailEnabled() ),
                updateEmailNotificationSettings.isUnreadChatMessagesEmailEnabled(),
                authContext );

        return getAccountSettings( profileId, authContext );
    }

    /**
     * There is no upfront authContext.check here. The service calls receive the context instead,
     * and the choice between them depends on whether the target is the caller.
     */
    @PutMapping(
            path = "/{profileId}/settings/email",
            produces = MediaType.APPLICATION_JSON_VALUE )
    @Operation( description = "update email address" )
    public AccountSettings updateEmailAddress(
            @PathVariable( "profileId" )
            final ProfileId profileId,
            @RequestBody
            final
            UpdateEmailAddress updateEmailAddress,
            @AuthorizedContext
                    AuthorizationContext authContext )
            throws NewEmailValidationException, WrongPasswordException
    {
        final PersonId
                personId =
                profileId.asPersonId();
        checkIfPersonExists( personId );

        try
        {
            // Changing your own address needs your password. Changing another user's address
            // passes no password, only the target id.
            if( personId.equals( authContext.getUserId() ) )
            {
                _accountSettingsService.updateOwnEmailAddress( updateEmailAddress.getNewEmailAddress(),
                        updateEmailAddress.getPassword(), authContext );
            }
            else
            {
                _accountSettingsService.updateEmailAddressForDifferentUser( personId,
                        updateEmailAddress.getNewEmailAddress(), authContext );
            }
        }
        catch( ValidatableException e )
        {
            throw NewEmailValidationException.fromValidatableException( e );
        }

        return getAccountSettings( profileId, authContext );
    }

    /**
     * Follows the same self-versus-other split as the email update. Your own change needs the old
     * password, while a change for another user passes only the new one.
     */
    @PutMapping(
            path = "/{profileId}/settings/password",
            produces = MediaType.APPLICATION_JSON_VALUE )
    @Operation( description = "update password" )
    public AccountSettings updatePassword(
            @PathVariable( "profileId" )
            final ProfileId profileId,
            @RequestBody
            final
            UpdatePassword updatePassword,
            @AuthorizedContext
                    AuthorizationContext authContext )
            throws NewPasswordValidationException, WrongPasswordException
    {
        final PersonId
                personId =
                profileId.asPersonId();
        checkIfPersonExists( personId );

        try
        {
            if( personId.equals( authContext.getUserId() ) )
            {
                _accountSettingsService.updateOwnPassword( updatePassword.getNewPassword(),
                        updatePassword.getOldPassword(), authContext );
            }
            else
            {
                _accountSettingsService.updatePasswordForDifferentUser( personId,
                        updatePassword.getNewPassword(), authContext );
            }
        }
        catch( ValidatableException e )
        {
            throw NewPasswordValidationException.fromValidatableException( e );
        }

        return getAccountSettings( profileId, authContext );
    }

    /**
     * Permission depends on the person's tenant, so the person is loaded first, and a missing
     * person fails before the rights check.
     */
    @DeleteMapping(
            path = "/{profileId}/totp",
            produces = MediaType.APPLICATION_JSON_VALUE )
    @Operation( description = "Delete all TOTP Devices for this profiles" )
    public AccountSettings deleteAllTOTPDevices(
            @PathVariable( "profileId" )
            final ProfileId profileId,
            @AuthorizedContext
                    AuthorizationContext authContext )
    {
        final
        DBPerson
                person =
                _personService.getPersonById( profileId.asPersonId() );
        if(person == null) {
            throw new ResourceNotFoundException("Person not found");
        }
        if(!
                mayDeleteTOTPDevicesForPerson( person, authContext )) {
            throw new PermissionDeniedException(
                    "Not allowed to delete TOTP devices." );
        }

        // Uses the loaded person's id rather than converting the path id again.
        _authInternalConnector.deleteTOTPDevicesForPerson( person.getId() );

        // The returned snapshot shows the device count as it is after the deletion.
        return getAccountSettings( profileId, authContext );

    }

    /**
     * Acts only on the calling user, so there is no profile id in the path. The returned secret is
     * the first step of setup, and verifyNewTOTPDevice with a generated code completes it.
     */
    @GetMapping(
            path = "/totp/setup",
            produces = MediaType.APPLICATION_JSON_VALUE )
    @Operation( description = "Setup TOTP Device for the current user" )
    public @Nullable TOTPSecret setupNewTOTPDevice(
            @AuthorizedContext
                    AuthorizationContext authContext )
    {
        if(!
                maySetupTOTPDevicesForPerson( authContext.getUserId(), authContext )) {
            throw new PermissionDeniedException(
                    "Not allowed to verify a TOTP device." );
        }
        return _authInternalConnector.setupNewTOTPDevice();
    }

    /**
     * The code from the path is passed to the connector unchanged, and the boolean result tells
     * whether it was accepted.
     */
    @PutMapping(
            path = "/totp/setup/{code}",
            produces = MediaType.APPLICATION_JSON_VALUE )
    @Operation( description = "Verify the TOTP code ensure TOTP Device setup correctly for the current user" )
    public boolean verifyNewTOTPDevice(
            @PathVariable( "code" )
                    String code,
            @AuthorizedContext
                    AuthorizationContext authContext )
    {
        if(!maySetupTOTPDevicesForPerson( authContext.getUserId(), authContext )) {
            throw new PermissionDeniedException( "Not allowed to verify a setup TOTP device." );
        }
        return _authInternalConnector.verifyNewTOTPDevice( code );
    }

    @PostMapping(
            path = "/{profileId}/settings/logoutMobile",
            produces = MediaType.APPLICATION_JSON_VALUE )
    @Operation( description = "logout from all mobile devices connected to this profiles account" )
    public AccountSettings logoutFromMobileDevices(
            @PathVariable( "profileId" )
            final ProfileId profileId,
            @AuthorizedContext
                    AuthorizationContext authContext )
    {
        // The snapshot returned afterwards reports mobile login as false whenever the logout has
        // left no counted logins.
        authContext.check( profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS );
        checkIfPersonExists( profileId.asPersonId() );

        _mobileLogoutService.logoutFromMobileDevices( profileId.asPersonId() );
        return getAccountSettings( profileId, authContext );
    }

    /**
     * Acts only when the path profile is the caller's own. For any other profile id the request
     * returns normally and changes nothing.
     */
    @PostMapping(
            path = "/{profileId}/settings/deleteAccount",
            produces = MediaType.APPLICATION_JSON_VALUE )
    @Operation( description = "deletes the account for the owner of the profile id" )
    public void deleteAccount(
            @PathVariable( "profileId" )
            final ProfileId profileId,
            @RequestBody
            final
            Password password,
            @AuthorizedContext
                    AuthorizationContext authContext ) throws ServletException
    {
        if( profileId.equals( authContext.getUserId().asProfileId() ) )
        {
            // Deletion comes before the session logout. If deleteOwnPerson throws, for example on
            // a wrong password, the caller stays logged in.
            _personService.deleteOwnPerson( authContext, password.getPassword() );
            _httpServletRequest.logout();
        }
    }

    /**
     * Shared existence guard for the update endpoints. It throws ResourceNotFoundException when
     * the lookup returns null and otherwise discards the loaded person.
     */
    private void checkIfPersonExists( PersonId personId )
    {
        DBPerson
                personById =
                _personService.getPersonById( personId );
        if(personById == null) {
            throw new ResourceNotFoundException("Person not found");
        }
    }

    /**
     * A person without a tenant can only have devices removed by a caller with the SUPERADMIN
     * role. A person with tenant T needs the MANAGE permission on T, so a manager of T passes for
     * T's members but not for members of another tenant.
     */
    private boolean mayDeleteTOTPDevicesForPerson( DBPerson person,
            final AuthorizationContext authContext )
    {
        TenantId personTenantId = person.getTenantId();
        return personTenantId == null ? authContext.may( Role.SUPERADMIN ) : authContext.may(
                personTenantId,
                StaticPermissionAction.MANAGE );
    }

    /**
     * Device setup is a self-service action: it is true only when the target id equals the calling
     * user's id.
     */
    private boolean maySetupTOTPDevicesForPerson( PersonId personId,
            final AuthorizationContext authContext )
    {
        return personId.equals( authContext.getUserId() );
    }
}
