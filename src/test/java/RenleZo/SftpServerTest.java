package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SftpServerTest {
    private final List<String> events = new ArrayList<>();
    private int attributesResult;

    // Records each event; accepts user "alice" and, when attributesResult is 0, changes the attributes it is asked for.
    private final SftpListener listener = (SftpListener) Proxy.newProxyInstance(SftpListener.class.getClassLoader(),
            new Class<?>[] {SftpListener.class}, (proxy, method, args) -> {
                // Listener calls arrive on server threads while the test thread polls events, so
                // adds are synchronized.
                synchronized (events) {
                    String name = method.getName();
                    // onLogEntry records its third argument and onLog/onError their second, which
                    // is what strings like "onError 1005" match.
                    events.add(name + (name.equals("onLogEntry") ? " " + args[2] : name.matches("onLog|onError") ? " " + args[1] : ""));
                }
                if (method.getName().equals("onUserAuthRequest")) {
                    ((boolean[]) args[5])[0] = "alice".equals(args[1]);
                    ((String[]) args[8])[0] = "welcome";
                } else if (method.getName().equals("onGetAttributes")) {
                    ((int[]) args[4])[0] = 0600;
                    ((String[]) args[6])[0] = "bob";
                    ((String[]) args[14])[0] = "x=1";
                    ((int[]) args[15])[0] = attributesResult;
                }
                return null;
            });

    /**
     * Polls up to 200 times at 10 ms, about 2 s, because events come from the server
     * asynchronously.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    private SftpServer listening(Path root) throws Exception {
        SftpServer server = new SftpServer(listener, null);
        // Port 0 lets the system pick a free port; config("LocalPort") reads the chosen one back.
        server.config("LocalPort=0");
        server.setRootDirectory(root.toString());
        server.setListening(true);
        return server;
    }

    @Test
    void serverSettings() throws Exception {
        SftpServer server = new SftpServer(listener, null);
        // The default is 3. Set values are clamped to 1..6, so 9 gives 6 and 0 gives 1.
        assertEquals("3", server.config("ProtocolVersion"));
        server.config("ProtocolVersion=9");
        assertEquals(6, server.getProtocolVersion());
        server.config("ProtocolVersion=0");
        assertEquals(1, server.getProtocolVersion());
        server.config("ServerEOL=\n");
        assertEquals("\n", server.config("ServerEOL"));
        server.config("UnixStyleDateFormat=true");
        assertTrue(server.isUnixStyleDateFormat());
        server.config("Banner=hello");
        assertEquals("hello", server.getBanner());
        // An unknown setting throws, but an indexed setting for an unknown connection reads as "".
        assertThrows(ProtocolException.class, () -> server.config("NoSuchSetting"));
        assertEquals("", server.config("LongName[99]"));
        server.reset();
        assertEquals(3, server.getProtocolVersion());

        // the default algorithms name no key of these curves
        KeyPairGenerator p384 = KeyPairGenerator.getInstance("EC");
        // A 384-bit EC key.
        p384.initialize(384);
        server.setCertificate(p384.generateKeyPair());
        assertEquals(0, server.getKeyAlgorithms().length);
        server.setCertificate(KeyPairGenerator.getInstance("Ed448").generateKeyPair());
        assertEquals(0, server.getKeyAlgorithms().length);
    }

    @Test
    void listeningMakesConfiguredUsers(@TempDir Path root) throws Exception {
        SftpServer bad = new SftpServer(listener, null);
        bad.setRootDirectory(root.resolve("missing").toString());
        // A root directory that doesn't exist makes setListening fail with code 2001.
        assertEquals(2001, assertThrows(ProtocolException.class, () -> bad.setListening(true)).getCode());

        SftpServer server = listening(root);
        try {
            // no certificate: no key algorithm
            try (Socket client = new Socket("localhost", Integer.parseInt(server.config("LocalPort")))) {
                // With no certificate, the connection is refused with error 1005.
                await(() -> events.contains("onError 1005"));
            }
            // a socket setting that fails refuses that connection, and the server goes on
            server.config("ReceiveBufferSize=0");
            try (Socket client = new Socket("localhost", Integer.parseInt(server.config("LocalPort")))) {
                await(() -> events.contains("onError 0"));
            }
            server.config("ReceiveBufferSize=65536");
            // IdleTimeout is copied into each new user; timeout keeps its default of 60.
            server.config("IdleTimeout=5");
            KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
            server.setCertificate(ec.generateKeyPair());
            server.setProtocolVersion(4);
            try (Socket client = new Socket("localhost", Integer.parseInt(server.config("LocalPort")))) {
                // The connection is registered asynchronously after accept.
                await(() -> server.getConnections().size() == 1);
                String handle = server.getConnections().keySet().iterator().next();
                SftpUser user = server.findUser(handle);
                assertEquals(4, user.protocolVersion);
                assertEquals(60, user.timeout);
                assertEquals(5, user.idleTimeout);
                assertEquals(root.toString(), user.getRootDirectory());
                assertEquals(100, user.getDirListBufferSize());
                // Octal mode: owner read-write, everyone else read-only.
                assertEquals(0644, user.fileMask);
                assertEquals("UTF-8", user.charset);
                assertArrayEquals(new String[] {"ecdsa-sha2-nistp256"}, user.keyAlgorithms);

                // Name[handle] addresses one connection. Setting returns "", and reading returns
                // the value just set.
                for (String setting : new String[] {"LongName=drwx alice", "DirListBufferSize=9", "SFTPErrorMessage=No",
                        "RestrictUserToHomeDir=true", "UserRootDirectory=/home/alice", "ResolveOwnerAndGroup=true"}) {
                    String[] nv = setting.split("=");
                    assertEquals("", server.config(nv[0] + "[" + handle + "]=" + nv[1]));
                    assertEquals(nv[1], server.config(nv[0] + "[" + handle + "]"));
                }
            }
            // Closing the client socket removes the connection and fires onConnectionClosed.
            await(() -> server.getConnections().isEmpty());
            await(() -> events.contains("onConnectionClosed"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.setListening(false);
        }
        assertFalse(server.isListening());
    }

    @Test
    void requestsFromTheSshLayer(@TempDir Path root) throws Exception {
        SftpServer server = new SftpServer(listener, null);
        // Registered by hand under handle "1"; no socket is involved.
        SftpUser user = new SftpUser(server, null, "1");
        server.getConnections().put("1", user);

        boolean[] res = {false};
        // The listener accepts only "alice"; a refusal leaves userName empty.
        server.onUserAuthRequest("1", "mallory", "password", "x", "", res, new boolean[1], new String[1], "");
        assertFalse(res[0]);
        assertEquals("", user.userName);
        server.onUserAuthRequest("1", "alice", "password", "x", "", res, new boolean[1], new String[1], "");
        assertTrue(res[0]);
        assertEquals("alice", user.userName);
        assertEquals("welcome", user.authResult);

        boolean[] ok = {false};
        // Only "session" channels are accepted.
        server.onChannelOpenRequest("1", "alice", "session", new byte[0], ok);
        assertTrue(ok[0]);
        server.onChannelOpenRequest("1", "alice", "x11", new byte[0], ok);
        assertFalse(ok[0]);

        // An SSH channel request: byte 98, then uint32 recipient channel 0, then each string as a
        // uint32 length plus its bytes. The want-reply boolean follows the request type, giving
        // "subsystem", true, "sftp".
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream message = new DataOutputStream(bytes);
        message.writeByte(98);
        message.writeInt(0);
        for (String s : new String[] {"subsystem", "sftp"}) {
            message.writeInt(s.length());
            message.writeBytes(s);
            if (s.equals("subsystem"))
                message.writeBoolean(true);
        }
        server.onChannelRequest("1", "alice", "subsystem", bytes.toByteArray(), ok);
        assertTrue(ok[0]);
        // After the subsystem request, the account name is the authenticated user.
        assertEquals("alice", user.getAccountName());
        server.onChannelRequest("1", "alice", "shell", new byte[0], ok);
        assertFalse(ok[0]);

        // Only ssh-userauth is accepted here.
        server.onServiceRequest("1", "ssh-userauth", ok);
        assertTrue(ok[0]);
        server.onServiceRequest("1", "ssh-connection", ok);
        assertFalse(ok[0]);
        assertTrue(events.contains("onLog Received request for service ssh-userauth."));
        assertTrue(events.contains("onLogEntry Received open channel request for x11 service."));
    }

    @Test
    void fileEventsReachTheListener() {
        SftpServer server = new SftpServer(listener, null);
        FileVisitor file = new FileVisitor();
        file.setPermissions(0644);
        file.setOwner("alice");
        // A nonzero result from onGetAttributes leaves the file unchanged.
        attributesResult = 1;
        server.fireGetAttributes("1", "h", "/a", 0, file, new int[1]);
        assertEquals("alice", file.getOwner());
        attributesResult = 0;
        // With 0, the listener's values are applied: mode 0600, owner bob and the extended info.
        server.fireGetAttributes("1", "h", "/a", 0, file, new int[1]);
        assertEquals(0600, file.getPermissions());
        assertEquals("bob", file.getOwner());
        assertEquals("x=1", FileUtils.getExtendedInfo(file));

        // Cleared so the list holds only the fired events, in firing order.
        events.clear();
        server.fireOpenDir("1", "/", "a", 0, new String[1], new int[1]);
        server.fireRemoveFile("1", "a", "b", false, new int[1]);
        server.fireRename("1", "a", "b", "", new int[1]);
        server.fireSetAttributes("1", "h", "a", file, false, new int[1]);
        server.fireRemoveDir("1", "h", "a", false, new int[1]);
        server.fireCreateDir("1", "h", "a", file, false, new int[1]);
        server.fireOpenFile("1", "h", "a", 0, 0, file, new String[1], false, new int[1]);
        server.fireRead("1", "h", "a", 0, new int[1]);
        server.fireWrite("1", "h", "a", 0, false, new int[1]);
        server.fireCreateLink("1", "h", "a", "b", 0, true, new int[1]);
        server.fireClose("1", "h", "a", false, new int[1]);
        assertEquals(List.of("onOpenDir", "onRemoveFile", "onRename", "onSetAttributes", "onRemoveDir", "onCreateDir",
                "onOpenFile", "onRead", "onWrite", "onCreateLink", "onClose"), events);
        // With a null listener, firing does nothing instead of throwing.
        new SftpServer(null, null).fireClose("1", "h", "a", false, new int[1]);
    }
}
