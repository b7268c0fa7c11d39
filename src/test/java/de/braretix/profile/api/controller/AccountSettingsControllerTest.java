/*
 * Drives the account-settings API end to end through MockMvc, logging in with HTTP Basic as the
 * fixture users alice, bob, carol and root, each with the password name plus '-secret'. Each test
 * runs in a transaction that is rolled back at its end, so changed emails, passwords and deleted
 * accounts don't leak into the next test. TOTP devices live in AuthInternalConnector's in-memory
 * maps, which the rollback does not undo. The assertions fix who may read or change whose settings
 * and which status each refusal or invalid input gets.
 */
package de.braretix.profile.api.controller;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.jayway.jsonpath.JsonPath;

import dev.samstevens.totp.code.DefaultCodeGenerator;
import dev.samstevens.totp.time.SystemTimeProvider;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class AccountSettingsControllerTest
{
    /**
     * Base path shared by all requests; person ids and actions are appended, for example
     * 'alice/settings'.
     */
    private static final String API = "/profile/account/api/v1/";

    @Autowired
    private MockMvc _mockMvc;

    /**
     * Every request is sent as JSON with Basic credentials; GET and DELETE pass an empty body.
     */
    private ResultActions call( final String user, final String password,
            final MockHttpServletRequestBuilder request, final String body ) throws Exception
    {
        return _mockMvc.perform( request.with( httpBasic( user, password ) )
                .contentType( MediaType.APPLICATION_JSON ).content( body ) );
    }

    /**
     * Uses the fixture rule that each user's password is the name plus '-secret', so 'alice' logs
     * in with 'alice-secret'.
     */
    private ResultActions call( final String user, final MockHttpServletRequestBuilder request,
            final String body ) throws Exception
    {
        return call( user, user + "-secret", request, body );
    }

    @Test
    void readsSettingsOnlyForOwnerTenantAdminAndSuperadmin() throws Exception
    {
        // Alice's own read must show her fixture address and at least one mobile login.
        call( "alice", get( API + "alice/settings" ), "" ).andExpect( status().isOk() )
                .andExpect( jsonPath( "$.emailSettings.email" ).value( "alice@acme.example" ) )
                .andExpect( jsonPath( "$.mobileSettings.loggedInOnMobileDevices" ).value( true ) );
        // Bob and root may read other people's settings, while carol and alice are refused for
        // alice and bob.
        call( "bob", get( API + "alice/settings" ), "" ).andExpect( status().isOk() );
        call( "root", get( API + "carol/settings" ), "" ).andExpect( status().isOk() );
        call( "carol", get( API + "alice/settings" ), "" ).andExpect( status().isForbidden() );
        call( "alice", get( API + "bob/settings" ), "" ).andExpect( status().isForbidden() );
        // Root gets past authorization, so an unknown id surfaces as 404 rather than 403.
        call( "root", get( API + "nobody/settings" ), "" ).andExpect( status().isNotFound() );
    }

    @Test
    void updatesNotificationSettings() throws Exception
    {
        // The response returns the updated settings, so the new flags can be read straight back.
        call( "alice", put( API + "alice/settings/notification" ),
                "{\"unreadNotificationEmailEnabled\":false,\"unreadChatMessagesEmailEnabled\":true}" )
                .andExpect( jsonPath( "$.emailNotificationSettings.unreadNotificationEmailEnabled" ).value( false ) )
                .andExpect( jsonPath( "$.emailNotificationSettings.unreadChatMessagesEmailEnabled" ).value( true ) );
    }

    @Test
    void updatesEmailAddressWithOwnPasswordOrTheRight() throws Exception
    {
        // A wrong password ends in WrongPasswordException, answered as 403.
        call( "alice", put( API + "alice/settings/email" ), "{\"newEmailAddress\":\"a@b.example\",\"password\":\"x\"}" )
                .andExpect( status().isForbidden() );
        // An empty address fails the email pattern and must be answered with 400.
        call( "alice", put( API + "alice/settings/email" ), "{\"newEmailAddress\":\"\",\"password\":\"alice-secret\"}" )
                .andExpect( status().isBadRequest() );
        call( "alice", put( API + "alice/settings/email" ),
                "{\"newEmailAddress\":\"a@b.example\",\"password\":\"alice-secret\"}" )
                .andExpect( jsonPath( "$.emailSettings.email" ).value( "a@b.example" ) );
        // Bob sends no password; acting on another person goes through the permission check
        // instead.
        call( "bob", put( API + "alice/settings/email" ), "{\"newEmailAddress\":\"c@d.example\"}" )
                .andExpect( jsonPath( "$.emailSettings.email" ).value( "c@d.example" ) );
    }

    @Test
    void updatesPasswordWithOldPasswordOrTheRight() throws Exception
    {
        // A wrong old password gives 403 before the length of the new one is checked.
        call( "alice", put( API + "alice/settings/password" ), "{\"newPassword\":\"new-secret\",\"oldPassword\":\"x\"}" )
                .andExpect( status().isForbidden() );
        // 'short' has 5 characters, below the minimum of 8, so 400.
        call( "alice", put( API + "alice/settings/password" ), "{\"newPassword\":\"short\",\"oldPassword\":\"alice-secret\"}" )
                .andExpect( status().isBadRequest() );
        call( "alice", put( API + "alice/settings/password" ),
                "{\"newPassword\":\"new-secret\",\"oldPassword\":\"alice-secret\"}" );
        // Logging in with the new password proves the encoded value was stored.
        call( "alice", "new-secret", get( API + "alice/settings" ), "" ).andExpect( status().isOk() );
        // Bob sets alice's password without knowing her old one; the next login with it must work.
        call( "bob", put( API + "alice/settings/password" ), "{\"newPassword\":\"bob-chosen\"}" );
        call( "alice", "bob-chosen", get( API + "alice/settings" ), "" ).andExpect( status().isOk() );
    }

    @Test
    void setsUpVerifiesAndDeletesTOTPDevices() throws Exception
    {
        // Asks for a new device and keeps the secret, which stays pending until a valid code
        // arrives.
        final String secret = JsonPath.read( call( "carol", get( API + "totp/setup" ), "" )
                .andReturn().getResponse().getContentAsString(), "$.secret" );
        // A failed code returns false and leaves the pending secret in place, so the real code
        // below can still succeed.
        call( "carol", put( API + "totp/setup/000000" ), "" ).andExpect( content().string( "false" ) );
        // TOTP counter: current Unix seconds divided by the 30-second step, for example 60 seconds
        // gives counter 2.
        final String code = new DefaultCodeGenerator().generate( secret, new SystemTimeProvider().getTime() / 30 );
        call( "carol", put( API + "totp/setup/" + code ), "" ).andExpect( content().string( "true" ) );
        // Verification moved the secret into carol's device list, so the count is 1.
        call( "carol", get( API + "carol/settings" ), "" )
                .andExpect( jsonPath( "$.mfaSettings.totpDeviceCount" ).value( 1 ) );
        // Neither carol nor bob may delete carol's devices, while root's delete brings her count
        // back to 0.
        call( "carol", delete( API + "carol/totp" ), "" ).andExpect( status().isForbidden() );
        call( "bob", delete( API + "carol/totp" ), "" ).andExpect( status().isForbidden() );
        call( "root", delete( API + "carol/totp" ), "" )
                .andExpect( jsonPath( "$.mfaSettings.totpDeviceCount" ).value( 0 ) );
        // Bob may delete alice's devices, and the call succeeds.
        call( "bob", delete( API + "alice/totp" ), "" ).andExpect( status().isOk() );
    }

    @Test
    void logsOutFromMobileDevices() throws Exception
    {
        // After logout the mobile flag must be false, because no mobile_login rows remain for
        // alice.
        call( "alice", post( API + "alice/settings/logoutMobile" ), "" )
                .andExpect( jsonPath( "$.mobileSettings.loggedInOnMobileDevices" ).value( false ) );
    }

    @Test
    void deletesOnlyOwnAccountWithRightPassword() throws Exception
    {
        // A wrong password is refused with 403.
        call( "alice", post( API + "alice/settings/deleteAccount" ), "{\"password\":\"x\"}" )
                .andExpect( status().isForbidden() );
        // A call at bob's path answers 200, and the next line proves bob's account survives it.
        call( "alice", post( API + "bob/settings/deleteAccount" ), "{\"password\":\"alice-secret\"}" )
                .andExpect( status().isOk() );
        call( "bob", get( API + "bob/settings" ), "" ).andExpect( status().isOk() );
        call( "alice", post( API + "alice/settings/deleteAccount" ), "{\"password\":\"alice-secret\"}" );
        // Once her row is deleted, alice's Basic login no longer resolves, so the API answers 401.
        call( "alice", get( API + "alice/settings" ), "" ).andExpect( status().isUnauthorized() );
    }
}
