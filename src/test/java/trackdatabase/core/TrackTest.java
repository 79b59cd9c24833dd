/*
 * Checks Track in three ways: built from an audio file, from an XML element, and from its own
 * toXML output. It also checks the play and fade tasks that Track generates, the MD5 comparison
 * against local files, and the display strings. song() loads the song.mp3 test resource, whose
 * duration of 1097 ms, size of 4614 bytes and MD5 are asserted here and in other tests. parse
 * turns an XML string into the root element that the Track constructor takes.
 */
package trackdatabase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

public class TrackTest {

    /**
     * Expected MD5 of the song.mp3 test resource. DatabaseTest also stores it in a track row.
     */
    static final String SONG_MD5 = "9cf6444fb2e0729c3298b1267831ced6";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static File song() throws Exception {
        return new File(TrackTest.class.getResource("/song.mp3").toURI());
    }

    /**
     * Returns the document's root element, not the Document, because Track reads its fields from
     * that element.
     */
    static Node parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    public void readsAudioFileIntoTrack() throws Exception {
        Track track = new Track(song());
        assertTrue(track.isIsAudioSupported());
        assertEquals("Morning Song", track.getTitle());
        assertEquals("The Testers", track.getAuthor());
        assertEquals("Demo Album", track.getAlbum());
        assertEquals("Jazz", track.getGenre());
        assertEquals(1097, track.getDuration());
        assertEquals(Integer.valueOf(32000), track.getMp3BitrateNominalBps());
        assertEquals(Integer.valueOf(1), track.getMp3Channels());
        assertEquals(4614, track.getFileSize());
        assertEquals(SONG_MD5, track.getMd5());

        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "no audio here".getBytes(StandardCharsets.UTF_8));
        Track unsupported = new Track(text);
        assertFalse(unsupported.isIsAudioSupported());
        assertEquals("0:00", unsupported.getDurationString());
    }

    @Test
    public void xmlReadsBack() throws Exception {
        // Round trips a track through toXML, including the id and the fade and volume values set
        // here.
        Track track = new Track(song());
        track.setTrackId(7);
        track.setFadeInStart(1000);
        track.setFadeOutDuration(3000);
        track.setBaseVolume(80);
        Track back = new Track(parse(track.toXML()));
        assertEquals(7, back.getTrackId());
        assertEquals("Morning Song", back.getTitle());
        assertEquals("The Testers", back.getAuthor());
        assertEquals(1097, back.getDuration());
        assertEquals(4614, back.getFileSize());
        assertEquals(SONG_MD5, back.getMd5());
        assertEquals(1000, back.getFadeInStart());
        assertEquals(3000, back.getFadeOutDuration());
        assertEquals(Integer.valueOf(80), back.getBaseVolume());
    }

    @Test
    public void fadeTasks() throws Exception {
        Track track = new Track(song());
        // The expected tasks are one play task at 2000 ms, then ten volume-up steps 500 ms apart
        // from 3000 to 7500. After them come ten volume-down steps 100 ms apart from 22000 to
        // 22900, 21 tasks in all.
        track.createTasks(1000, 5005, 20000, 1000);
        // getTasks returns a raw Vector, so each element is cast to Task.
        Vector tasks = track.getTasks();
        assertEquals(21, tasks.size());
        Task play = (Task) tasks.get(0);
        assertEquals(2000, play.getTaskTime());
        assertEquals(Task.TASK_PLAY, play.getTaskType());
        for (int i = 0; i < 10; i++) {
            Task up = (Task) tasks.get(1 + i);
            assertEquals(3000 + i * 500, up.getTaskTime());
            assertEquals(Task.TASK_VOLUME_UP, up.getTaskType());
            Task down = (Task) tasks.get(11 + i);
            assertEquals(22000 + i * 100, down.getTaskTime());
            assertEquals(Task.TASK_VOLUME_DOWN, down.getTaskType());
        }
        assertEquals("<task><tasktime>2000</tasktime><tasktype>1</tasktype><tasktrack>0</tasktrack></task>\r\n",
                play.toXML());
        assertEquals("TASK_PLAY @2000ms  on track : 0", play.toString());

        // a missing fade out cue starts the fade out at the end of the track
        track.createTasks(-1, -1, -1, -1);
        // Task 20 is the last volume-down step. It lands at 2000 + 1097, the song's duration in
        // milliseconds.
        assertEquals(2000 + 1097, ((Task) track.getTasks().get(20)).getTaskTime());

        track.setFadeOutStart(500);
        track.createTasks();
        // With a fade-out start of 500, the first volume-down step, task 11, is at 2000 + 500 =
        // 2500.
        assertEquals(2500, ((Task) track.getTasks().get(11)).getTaskTime());

        track.createEmptyTasks();
        // createEmptyTasks leaves a single play task at 0 ms.
        assertEquals(1, track.getTasks().size());
        assertEquals("TASK_PLAY @0ms  on track : 0", track.getTasks().get(0).toString());
    }

    @Test
    public void comparesToLocalFile() throws Exception {
        Track track = new Track(song());
        File other = folder.newFile("other.mp3");
        // The file has the same 4614-byte length as the song but holds only zeros, so comparesTo
        // must look past the size.
        Files.write(other.toPath(), new byte[4614]);
        File missing = new File(folder.getRoot(), "missing.mp3");

        assertTrue(track.comparesTo(song()));
        assertFalse(track.comparesTo(other));
        assertFalse(track.comparesTo(missing));

        // checkLocalFile compares the file named by getFilename, so changing the filename changes
        // the result: the song matches, while the zero-filled file and the missing file do not.
        track.checkLocalFile();
        assertTrue(track.isValidLocalFile());
        track.setFilename(other.getPath());
        track.checkLocalFile();
        assertFalse(track.isValidLocalFile());
        track.setFilename(missing.getPath());
        track.checkLocalFile();
        assertFalse(track.isValidLocalFile());

        // no md5 (not an MP3), and no localpath in the XML
        Track noMd5 = new Track(other);
        assertFalse(noMd5.comparesTo(other));
        noMd5.checkLocalFile();
        assertFalse(noMd5.isValidLocalFile());
        // A track read from XML without a filename is never a valid local file.
        Track noFile = new Track(parse("<track><track_id>1</track_id></track>"));
        noFile.checkLocalFile();
        assertFalse(noFile.isValidLocalFile());
    }

    @Test
    public void displayText() throws Exception {
        Track track = new Track(parse("<track><track_id>42</track_id><author>A</author><title>T</title>"
                + "<duration>185000</duration><filesize>1050000</filesize></track>"));
        // 185000 ms is 3 min 5 s, shown as 3:05. Sizes are divided by 1000000 and rounded to two
        // decimals: 1050000 gives 1.05 MB and 1234567 gives 1.23 MB.
        assertEquals("3:05", track.getDurationString());
        assertEquals("1.05 MB", track.getFileSizeString());
        track.setFileSize(1234567);
        assertEquals("1.23 MB", track.getFileSizeString());
        track.setFilename("C:\\music\\a.mp3");
        // The short name is taken after the last backslash of a Windows-style path.
        assertEquals("a.mp3", track.getFileShortName());
        assertEquals("A - T", track.getDesc());
        // The client file name is built from the track id, track_42.bin, whatever the local
        // filename is.
        assertEquals("track_42.bin", track.getClientFilename());
        assertFalse(track.isCrossfadeSet());
        // Setting a fade-in duration is enough to make isCrossfadeSet true.
        track.setFadeInDuration(10);
        assertTrue(track.isCrossfadeSet());
    }
}
