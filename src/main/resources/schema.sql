CREATE TABLE person (
    id VARCHAR(64) PRIMARY KEY,
    tenant_id VARCHAR(64),
    role VARCHAR(32),
    email VARCHAR(255) NOT NULL,
    password VARCHAR(255) NOT NULL,
    email_notifications_visible BOOLEAN DEFAULT TRUE NOT NULL,
    chat_email_notification_enabled BOOLEAN DEFAULT TRUE NOT NULL,
    email_notification_concern_me BOOLEAN DEFAULT TRUE NOT NULL
);

CREATE TABLE permission (
    person_id VARCHAR(64) NOT NULL REFERENCES person ON DELETE CASCADE,
    tenant_id VARCHAR(64) NOT NULL,
    action VARCHAR(64) NOT NULL
);

CREATE TABLE mobile_login (
    person_id VARCHAR(64) NOT NULL REFERENCES person ON DELETE CASCADE,
    device VARCHAR(255) NOT NULL
);
