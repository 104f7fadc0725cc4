-- Prosody on loopback for the XMPP library (com.welvelix): its tests and example log in here.
-- Started by tools/prosody.sh. Smack 4.0.2 logs in with PLAIN (no SCRAM) and creates accounts in-band.
local dir = "/tmp/ika-prosody"
data_path = dir
pidfile = dir .. "/prosody.pid"
certificates = dir
log = { info = dir .. "/prosody.log" }
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "carbons", "ping", "register", "posix" }
modules_disabled = { "s2s", "s2s_auth_certs" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true
storage = "internal"

VirtualHost "localhost"

Component "conference.localhost" "muc"
	muc_room_locking = false
	muc_room_default_persistent = true
