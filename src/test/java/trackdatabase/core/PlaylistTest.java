/*
 * Checks Playlist in memory and through its XML file form. buildsPlaylist adds and removes tracks
 * and follows the total duration and the toString text. xmlReadsBack writes toXML to a temporary
 * file and reads every field back. It also reads a nearly empty file to check the defaults. Tracks
 * come from small XML elements built by the track helper.
 */
package trackdatabase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Time;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlaylistTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a Track from a minimal XML element: an id, the title "Song id" and a duration in
     * milliseconds. Other tests use it as well.
     */
    static Track track(int id, long duration) throws Exception {
        return new Track(TrackTest.parse("<track><track_id>" + id + "</track_id><title>Song " + id
                + "</title><duration>" + duration + "</duration></track>"));
    }

    @Test
    public void buildsPlaylist() throws Exception {
        // The durations add up to 5000000 + 20000 + 5000 = 5025000 ms, which is 1 h 23 min 45 s
        // and prints as 1'23''. A playlist built from a name alone shows the times 08:00:00 -
        // 12:00:00.
        Track a = track(1, 5000000), b = track(2, 20000), c = track(3, 5000);
        Playlist playlist = new Playlist("Morning");
        playlist.add(a);
        playlist.addAll(Arrays.asList(b, c));
        assertEquals(5025000, playlist.getDuration());
        assertEquals(b, playlist.get(1));
        assertEquals("Morning [08:00:00 - 12:00:00] 1'23''", playlist.toString());
        // Removing a track subtracts its duration: 5025000 - 5000000 leaves 25000, and removing
        // the other two leaves 0.
        playlist.remove(a);
        assertEquals(25000, playlist.getDuration());
        playlist.removeAll(Arrays.asList(b, c));
        assertEquals(0, playlist.getDuration());
    }

    @Test
    public void xmlReadsBack() throws Exception {
        Playlist playlist = new Playlist("Evening");
        playlist.setPlaylistId(12);
        playlist.setDescription("Late songs");
        playlist.setDefaultSchedule(3);
        playlist.setStartTime(Time.valueOf("17:00:00"));
        playlist.setEndTime(Time.valueOf("22:30:00"));
        playlist.setShuffle(false);
        playlist.add(track(5, 1000));
        playlist.add(track(4, 2000));
        File file = folder.newFile("playlist_12.xml");
        Files.write(file.toPath(), playlist.toXML().getBytes(StandardCharsets.UTF_8));

        Playlist back = new Playlist(file);
        assertEquals(12, back.getPlaylistId());
        assertEquals("Evening", back.getName());
        assertEquals("Late songs", back.getDescription());
        assertEquals(3, back.getDefaultSchedule());
        assertEquals(Time.valueOf("17:00:00"), back.getStartTime());
        assertEquals(Time.valueOf("22:30:00"), back.getEndTime());
        // Reading back gives 1000 + 2000 = 3000 ms, the sum over the two tracks, and keeps them in
        // their added order, 5 before 4.
        assertEquals(3000, back.getDuration());
        assertFalse(back.isShuffle());
        assertEquals(2, back.getTracks().size());
        assertEquals(5, back.get(0).getTrackId());
        assertEquals("Song 4", back.get(1).getTitle());

        File bare = folder.newFile("bare.xml");
        // The file holds only a starttime element. Every field reads back at its default,
        // including a null start time, a duration of -1 and shuffle true.
        Files.write(bare.toPath(), "<tracklist><starttime>8:00:00</starttime></tracklist>".getBytes(StandardCharsets.UTF_8));
        Playlist defaults = new Playlist(bare);
        assertEquals(-1, defaults.getPlaylistId());
        assertEquals("untitled", defaults.getName());
        assertEquals("", defaults.getDescription());
        assertEquals(0, defaults.getDefaultSchedule());
        assertNull(defaults.getStartTime());
        assertNull(defaults.getEndTime());
        assertEquals(-1, defaults.getDuration());
        assertTrue(defaults.isShuffle());
        assertTrue(defaults.getTracks().isEmpty());
    }
}
