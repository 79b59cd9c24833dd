/*
 * Loads the project's schema.sql into a fresh in-memory H2 database before each test and closes it
 * after. Each test inserts rows through insert, reads the first row back through select, and
 * builds Track, Playlist, Machine, Site or Assignment from that row. It then checks the getters
 * against the inserted values. The tests are independent, because each one starts from an empty
 * database.
 */
package trackdatabase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Builds the objects from rows of the project's schema.sql, loaded into H2. */
public class DatabaseTest {

    private Connection db;

    @Before
    public void loadSchema() throws Exception {
        // The unnamed mem: URL gives this connection a private database of its own, which is
        // discarded when the connection closes. MODE=MySQL runs H2 in its MySQL compatibility mode
        // while schema.sql is loaded.
        db = DriverManager.getConnection("jdbc:h2:mem:;MODE=MySQL");
        db.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
    }

    @After
    public void close() throws Exception {
        // Closing the only connection drops the in-memory database, so the next test gets a new
        // one.
        db.close();
    }

    /**
     * Binds values in order to the ? placeholders. JDBC counts parameters from 1, which is why the
     * index is i + 1.
     */
    private void insert(String sql, Object... values) throws Exception {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        statement.executeUpdate();
    }

    /**
     * Fails the test if the query returns no row. Otherwise it leaves the cursor on the first row,
     * which the constructors read from.
     */
    private ResultSet select(String sql) throws Exception {
        ResultSet rs = db.createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs;
    }

    @Test
    public void trackFromRow() throws Exception {
        // The boolean columns are inserted as 1 and 0. The assertions show that 1 reads back as
        // true and 0 as false.
        insert("INSERT INTO track (track_id, author, title, album, genre, duration, file_size, filename,"
                + " clientfilename, fade_in_start, fade_out_duration, base_volume, bitrate, channels, md5,"
                + " length_bytes, valid_local_file, valid_ftp_file, file_on_ftp, archive_flag)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                3, "The Testers", "Morning Song", "Demo Album", "Jazz", 1097L, 4614L, "/music/song.mp3",
                "track_3.bin", 100, 2000, 90, 32000, 1, TrackTest.SONG_MD5, 4614, 1, 0, 1, 0);
        Track track = new Track(select("SELECT * FROM track"));
        assertEquals(3, track.getTrackId());
        // getDesc joins author and title with " - ".
        assertEquals("The Testers - Morning Song", track.getDesc());
        assertEquals("Demo Album", track.getAlbum());
        assertEquals("Jazz", track.getGenre());
        assertEquals(1097, track.getDuration());
        assertEquals(4614, track.getFileSize());
        assertEquals("/music/song.mp3", track.getFilename());
        assertEquals(100, track.getFadeInStart());
        assertEquals(2000, track.getFadeOutDuration());
        assertEquals(Integer.valueOf(90), track.getBaseVolume());
        assertEquals(Integer.valueOf(32000), track.getMp3BitrateNominalBps());
        assertEquals(Integer.valueOf(1), track.getMp3Channels());
        assertEquals(TrackTest.SONG_MD5, track.getMd5());
        assertEquals(Integer.valueOf(4614), track.getMp3LengthBytes());
        assertTrue(track.isValidLocalFile());
        assertFalse(track.isValidFtpFile());
        assertTrue(track.isFileOnFtp());
        assertFalse(track.isArchived());
    }

    @Test
    public void playlistFromRow() throws Exception {
        // A duration of 5025000 ms is 1 h 23 min 45 s, which toString shows as 1'23'' after the
        // start and end times.
        insert("INSERT INTO playlist (playlist_id, name, description, default_schedule, start_time, end_time,"
                + " duration, shuffle) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                8, "Evening", "Late songs", 3, Time.valueOf("17:00:00"), Time.valueOf("22:00:00"), 5025000L, false);
        Playlist playlist = new Playlist(select("SELECT * FROM playlist"));
        assertEquals(8, playlist.getPlaylistId());
        assertEquals("Late songs", playlist.getDescription());
        assertEquals(3, playlist.getDefaultSchedule());
        assertEquals("Evening [17:00:00 - 22:00:00] 1'23''", playlist.toString());
        assertFalse(playlist.isShuffle());
        // A playlist built from a row has no tracks; only its header columns are read.
        assertTrue(playlist.getTracks().isEmpty());
    }

    @Test
    public void sitesAndMachines() throws Exception {
        insert("INSERT INTO client (client_id, name) VALUES (?, ?)", 1, "Cafe Group");
        insert("INSERT INTO site (site_id, client_id, name) VALUES (?, ?, ?)", 4, 1, "Harbour");
        insert("INSERT INTO machine (machine_id, site_id, client_id, type, serial_no, ftpserver, ftpuser,"
                + " ftpdirectory, non_repeat_number, update_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                9, 4, 1, "player", "SN-9", "localhost", "music", "radio", 20, Time.valueOf("03:30:00"));
        // The client and site rows inserted above carry the ids that this machine row refers to.
        Machine machine = new Machine(select("SELECT * FROM machine"));
        assertEquals(9, machine.getMachineId());
        assertEquals(4, machine.getSiteId());
        assertEquals(1, machine.getClientId());
        // Machine.toString returns the type column.
        assertEquals("player", machine.toString());
        assertEquals("SN-9", machine.getSerialNo());
        assertEquals("radio", machine.getFtpdirectory());
        assertEquals(20, machine.getNonRepeatNumber());
        assertEquals(Time.valueOf("03:30:00"), machine.getUpdateTime());

        Site site = new Site(select("SELECT * FROM site"));
        // This machine takes its site id, 4, from the Site row and its client id from the
        // argument. It has no machine id yet.
        Machine added = new Machine(site, 1, "player");
        assertEquals(4, added.getSiteId());
        // The two machines differ only by id until setMachineId(9). After that they are equal and
        // give equal hash codes.
        assertNotEquals(machine, added);
        added.setMachineId(9);
        assertEquals(machine, added);
        assertEquals(machine.hashCode(), added.hashCode());
    }

    @Test
    public void assignmentsFromView() throws Exception {
        insert("INSERT INTO client (client_id, name) VALUES (?, ?)", 1, "Cafe Group");
        insert("INSERT INTO site (site_id, client_id, name) VALUES (?, ?, ?)", 4, 1, "Harbour");
        insert("INSERT INTO site (site_id, client_id, name) VALUES (?, ?, ?)", 5, 1, "Station");
        insert("INSERT INTO machine (machine_id, site_id, client_id, type) VALUES (?, ?, ?, ?)", 9, 4, 1, "player");
        insert("INSERT INTO machine (machine_id, site_id, client_id, type) VALUES (?, ?, ?, ?)", 10, 5, 1, "backup");
        // The assignment view returns client and site names next to the ids, so it draws on the
        // client and site tables. Ordering by machine_id makes machine 9 come first and machine 10
        // second.
        ResultSet rs = select("SELECT * FROM assignment ORDER BY machine_id");
        Assignment first = new Assignment(rs);
        // The cursor is advanced before the second Assignment is built, because each constructor
        // reads only the current row.
        assertTrue(rs.next());
        Assignment second = new Assignment(rs);
        assertEquals(1, first.getClientId());
        assertEquals("Cafe Group", first.getClientName());
        assertEquals(4, first.getSiteId());
        assertEquals("Harbour", first.getSiteName());
        assertEquals(9, first.getMachineId());
        assertEquals("player", first.getMachineType());
        assertEquals("Station", second.getSiteName());
        assertEquals(10, second.getMachineId());
        assertEquals("backup", second.getMachineType());
    }
}
