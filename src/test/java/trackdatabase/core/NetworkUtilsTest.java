/*
 * Starts one Apache FtpServer for the whole class on a free port, with two users that share a
 * password and a home folder. The server refuses every STOR and RETR command from the guest user.
 * Before each test the local working folders are emptied and recreated, and conf/machine.key is
 * written. The tests then upload and download tracks, playlists, machine settings, schedules, logs
 * and audit files through NetworkUtils. They check the files that appear under the server's radio
 * folder and in the local working folders.
 */
package trackdatabase.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * NetworkUtils against Apache FtpServer. Runs in Surefire's working directory under target/, since
 * NetworkUtils uses conf/, tmp/, tracks/, playlists/, logs/ and audit/ there.
 */
public class NetworkUtilsTest {

    /**
     * AES key written as ASCII to conf/machine.key before each test. tracksOnServer parses the
     * same hex string with BigInteger to decrypt a downloaded track, so the two must match.
     */
    static final String KEY = "2b7e151628aed2a6abf7158809cf4f3c";

    /**
     * A class-wide temporary folder that serves as the FTP home of both users. The radio folder
     * inside it is the remote directory that every NetworkUtils here is given.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /**
     * Shared by all tests; started once in startServer and stopped once in stopServer.
     */
    static FtpServer server;
    static int port;
    static File remote;

    @BeforeClass
    public static void startServer() throws Exception {
        remote = new File(home.getRoot(), "radio");
        for (String folder : new String[] {"tracks", "playlists", "conf", "logs", "audit"}) {
            new File(remote, folder).mkdirs();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("music");
        user.setPassword("secret");
        user.setHomeDirectory(home.getRoot().getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        user.setName("guest");
        users.save(user);
        factory.setUserManager(users);
        // the server refuses every transfer of the guest user
        factory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("refuse", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                // Only STOR and RETR are refused, so guest can still log in, as connected("guest")
                // requires. A null user is let through before login. Replying 550 and returning
                // SKIP stops the command without running it.
                if (session.getUser() != null && session.getUser().getName().equals("guest")
                        && (request.getCommand().equals("STOR") || request.getCommand().equals("RETR"))) {
                    session.write(new DefaultFtpReply(550, "Refused."));
                    return FtpletResult.SKIP;
                }
                return FtpletResult.DEFAULT;
            }
        })));
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before each test so that no file left by an earlier test can satisfy a later test's
     * assertions. The folders are relative, so they sit in the process's working directory.
     */
    @Before
    public void cleanWorkingFolder() throws Exception {
        for (String folder : new String[] {"conf", "tmp", "tracks", "playlists", "logs", "audit"}) {
            FileUtils.deleteDirectory(new File(folder));
            new File(folder).mkdir();
        }
        // Written after the folders are recreated; deleting conf would remove the key otherwise.
        Files.write(new File("conf", "machine.key").toPath(), KEY.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Connects as the music user, which may transfer files.
     */
    NetworkUtils connected() {
        return connected("music");
    }

    /**
     * Asserts the connection so that a test fails right here, not later at a transfer.
     */
    NetworkUtils connected(String user) {
        NetworkUtils ftp = new NetworkUtils("localhost", user, "secret", "radio");
        ftp.setDefaultPort(port);
        assertTrue(ftp.connectToFTP());
        return ftp;
    }

    /**
     * Site can only be built from a ResultSet, so a one-row H2 query supplies site_id 4. The
     * machine gets client 1, type player and the given id.
     */
    static Machine machine(int id) throws Exception {
        ResultSet row = DriverManager.getConnection("jdbc:h2:mem:").createStatement().executeQuery("SELECT 4 AS site_id");
        row.next();
        Machine machine = new Machine(new Site(row), 1, "player");
        machine.setMachineId(id);
        return machine;
    }

    /**
     * Checks three cases: a server, user and directory read from a properties file; a wrong
     * password; and a server that rejects the connection.
     */
    @Test
    public void settingsAndConnection() throws Exception {
        File settings = new File("ftp.properties");
        Files.write(settings.toPath(), Arrays.asList("ftp.server=localhost", "ftp.username=music",
                "ftp.password=secret", "ftp.directory=radio"));
        NetworkUtils ftp = new NetworkUtils(settings.getPath());
        ftp.setDefaultPort(port);
        assertTrue(ftp.testFTP());
        assertTrue(ftp.disconnectFromFTP());
        assertTrue(ftp.connectToFTP());
        assertTrue(ftp.disconnectFromFTP());

        NetworkUtils wrong = new NetworkUtils("localhost", "music", "guess", "radio");
        wrong.setDefaultPort(port);
        assertFalse(wrong.testFTP());
        assertFalse(wrong.connectToFTP());

        // a server that answers the connection with a negative reply
        final ServerSocket refusing = new ServerSocket(0);
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 2; i++) {
                    try (Socket client = refusing.accept()) {
                        client.getOutputStream().write("500 Not now.\r\n".getBytes(StandardCharsets.US_ASCII));
                        client.getInputStream().read();
                    } catch (IOException ex) {
                        // An IOException ends the thread. This also covers accept failing once the
                        // socket is closed below.
                        return;
                    }
                }
            }
        }.start();
        NetworkUtils busy = new NetworkUtils("localhost", "music", "secret", "radio");
        busy.setDefaultPort(refusing.getLocalPort());
        assertFalse(busy.testFTP());
        // After a negative greeting, NetworkUtils must not report itself as connected.
        assertFalse(busy.isConnected());
        assertFalse(busy.connectToFTP());
        assertFalse(busy.isConnected());
        refusing.close();
    }

    /**
     * Uploads track 3, then downloads it on a new connection. The local .bin must decrypt with KEY
     * back to the exact bytes of the song. A track id with nothing on the server gives size -1 and
     * a failed download.
     */
    @Test
    public void tracksOnServer() throws Exception {
        File song = TrackTest.song();
        Track track = new Track(song);
        track.setTrackId(3);
        NetworkUtils ftp = connected();
        assertTrue(ftp.uploadTrack(track, false));
        assertTrue(new File(remote, "tracks/track_3.xml").isFile());
        // getTrackSize reports the size of the remote .bin file, and checkFtpFile marks the track
        // as both present and valid on the server.
        assertEquals(new File(remote, "tracks/track_3.bin").length(), ftp.getTrackSize(track));
        track.checkFtpFile(ftp);
        assertTrue(track.isFileOnFtp());
        assertTrue(track.isValidFtpFile());
        ftp.disconnectFromFTP();

        ftp = connected();
        assertTrue(ftp.downloadTrack(track, false));
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new BigInteger(KEY, 16).toByteArray(), "AES"));
        byte[] plain = cipher.doFinal(Files.readAllBytes(new File("tracks", "track_3.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(song.toPath()), plain);

        // Track 99 was never uploaded.
        track.setTrackId(99);
        assertEquals(-1, ftp.getTrackSize(track));
        assertFalse(ftp.downloadTrack(track, false));
        ftp.disconnectFromFTP();
    }

    /**
     * Uploads playlist 12 and downloads it into playlists/. Its XML must read back unchanged,
     * while playlist 13, which is absent, fails to download.
     */
    @Test
    public void playlistsOnServer() throws Exception {
        Playlist playlist = new Playlist("Evening");
        playlist.setPlaylistId(12);
        playlist.add(PlaylistTest.track(5, 1000));
        playlist.add(PlaylistTest.track(4, 2000));
        NetworkUtils ftp = connected();
        assertTrue(ftp.uploadPlaylist(playlist));
        assertTrue(ftp.downloadPlaylist(12, false));
        assertFalse(ftp.downloadPlaylist(13, false));
        ftp.disconnectFromFTP();

        Playlist back = new Playlist(new File("playlists", "playlist_12.xml"));
        assertEquals(playlist.toXML(), back.toXML());
    }

    /**
     * Both uploads are for machine 5. The downloads write the properties to playlists.properties
     * in the working directory and the schedule to conf/schedule.xml. Machine 6 has neither file
     * on the server.
     */
    @Test
    public void machineSettingsAndSchedules() throws Exception {
        Machine machine = machine(5);
        NetworkUtils ftp = connected();
        assertTrue(ftp.uploadMachineProperies(machine, "playlist.1=12\n"));
        assertTrue(ftp.uploadMachineSchedule(machine, "<schedule/>"));
        assertTrue(ftp.downloadProperties(5));
        assertTrue(ftp.downloadSchedule(5));
        assertFalse(ftp.downloadProperties(6));
        assertFalse(ftp.downloadSchedule(6));
        ftp.disconnectFromFTP();

        assertEquals("playlist.1=12\n", FileUtils.readFileToString(new File("playlists.properties"), StandardCharsets.UTF_8));
        assertEquals("<schedule/>", FileUtils.readFileToString(new File("conf", "schedule.xml"), StandardCharsets.UTF_8));
    }

    /**
     * These uploads run without an earlier connectToFTP call. Remote names get the machine id as a
     * prefix, so logs/old.log becomes logs/5.old.log. Afterwards the local logs folder holds only
     * debug.log and error.log, and audit holds only audit.log. old.log and the other audit file
     * are gone, although error.log was uploaded too.
     */
    @Test
    public void logAndAuditFiles() throws Exception {
        for (String name : new String[] {"logs/error.log", "logs/debug.log", "logs/old.log", "audit/audit.log", "audit/2026.log"}) {
            Files.write(new File(name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        NetworkUtils ftp = new NetworkUtils("localhost", "music", "secret", "radio");
        ftp.setDefaultPort(port);
        assertTrue(ftp.uploadLogFiles(5));
        assertTrue(ftp.uploadAuditFiles(5));

        assertEquals("logs/old.log", FileUtils.readFileToString(new File(remote, "logs/5.old.log"), StandardCharsets.UTF_8));
        assertTrue(new File(remote, "logs/5.error.log").isFile());
        assertTrue(new File(remote, "audit/5.2026.log").isFile());
        assertEquals(Arrays.asList("debug.log", "error.log"), sorted(new File("logs").list()));
        assertEquals(Arrays.asList("audit.log"), sorted(new File("audit").list()));
    }

    /**
     * The music user first stores files with id 8, so the guest's downloads have something on the
     * server to be refused. The guest's uploads use id 9. Every transfer must return false and
     * leave no partial local file behind.
     */
    @Test
    public void refusedTransfers() throws Exception {
        Track track = new Track(TrackTest.song());
        track.setTrackId(8);
        Playlist playlist = new Playlist("Night");
        playlist.setPlaylistId(8);
        Machine machine = machine(8);
        NetworkUtils ftp = connected();
        assertTrue(ftp.uploadTrack(track, false));
        assertTrue(ftp.uploadPlaylist(playlist));
        assertTrue(ftp.uploadMachineProperies(machine, "playlist.1=8\n"));
        assertTrue(ftp.uploadMachineSchedule(machine, "<schedule/>"));
        ftp.disconnectFromFTP();

        NetworkUtils guest = connected("guest");
        track.setTrackId(9);
        assertFalse(guest.uploadTrack(track, false));
        playlist.setPlaylistId(9);
        assertFalse(guest.uploadPlaylist(playlist));
        machine.setMachineId(9);
        assertFalse(guest.uploadMachineProperies(machine, ""));
        assertFalse(guest.uploadMachineSchedule(machine, ""));

        track.setTrackId(8);
        assertFalse(guest.downloadTrack(track, false));
        assertFalse(new File("tracks", "track_8.bin").exists());
        assertFalse(guest.downloadPlaylist(8, false));
        assertFalse(new File("playlists", "playlist_8.xml").exists());
        assertFalse(guest.downloadProperties(8));
        assertFalse(guest.downloadSchedule(8));
        assertFalse(new File("conf", "schedule.xml").exists());
        guest.disconnectFromFTP();

        // The failed log upload must keep the local file, whereas a successful upload removes
        // old.log, as logAndAuditFiles shows.
        Files.write(new File("logs", "old.log").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        assertFalse(guest.uploadLogFiles(8));
        assertTrue(new File("logs", "old.log").exists());
    }

    /**
     * File.list gives names in no fixed order, so they are sorted in place before the lists are
     * compared.
     */
    static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void serverFileNames() {
        assertEquals("track_3.bin", NetworkUtils.trackToBinFilename(3));
        assertEquals("track_3.xml", NetworkUtils.trackToXmlFilename(3));
        assertEquals("playlist_12.xml", NetworkUtils.playlistToXmlFilename(12));
        assertEquals(12, NetworkUtils.playlistFromXmlFilename("playlist_12.xml"));
        // A playlist file name without a numeric id maps to -1.
        assertEquals(-1, NetworkUtils.playlistFromXmlFilename("playlist_x.xml"));
        assertEquals("machine_5.properties", NetworkUtils.propertiesToFilename(5));
        assertEquals("machine_5_schedule.xml", NetworkUtils.scheduleToFilename(5));
        assertEquals("machine_5.key", NetworkUtils.machineKeyToFilename(5));
    }
}
