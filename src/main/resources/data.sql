INSERT INTO person (id, tenant_id, role, email, password) VALUES
    ('alice', 'acme', NULL, 'alice@acme.example', '{noop}alice-secret'),
    ('bob', 'acme', NULL, 'bob@acme.example', '{noop}bob-secret'),
    ('carol', NULL, NULL, 'carol@example.org', '{noop}carol-secret'),
    ('root', NULL, 'SUPERADMIN', 'root@example.org', '{noop}root-secret');

INSERT INTO permission (person_id, tenant_id, action) VALUES
    ('bob', 'acme', 'MANAGE'),
    ('bob', 'acme', 'PROFILE_MODIFY_ACCOUNT_SETTINGS');

INSERT INTO mobile_login (person_id, device) VALUES
    ('alice', 'phone'),
    ('alice', 'tablet');
