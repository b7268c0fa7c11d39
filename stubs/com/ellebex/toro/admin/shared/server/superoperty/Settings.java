// Stand-in for the admin server's settings: the two mail cron expressions, read from application.properties.
package com.ellebex.toro.admin.shared.server.superoperty;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class Settings
{
    @Value( "${settings.notification-mail-cron}" )
    private String _notificationMailCron;

    @Value( "${settings.new-chat-messages-email-sender-cron-expr}" )
    private String _newChatMessagesEmailSenderCronExpr;

    public String getNotificationMailCron()
    {
        return _notificationMailCron;
    }

    public Property getNewChatMessagesEmailSenderCronExpr()
    {
        return new Property( _newChatMessagesEmailSenderCronExpr );
    }

    public record Property( String value )
    {
        public String getStringValue()
        {
            return value;
        }
    }
}
