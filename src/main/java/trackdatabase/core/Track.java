/*
 * Holds one audio track's tags, size, MD5, fade cue points and copy-state flags, built from a
 * database row, a track element of an XML document, or an audio file read through Java Sound with
 * Tritonus tag properties. toXML writes most of these fields as a track element in the shape the
 * Node constructor reads back. createTasks or createEmptyTasks must run before getTasks returns
 * anything but null; they turn the fade fields into a timed list of play and volume steps.
 * checkLocalFile and checkFtpFile recompute the validity flags by comparing size and MD5 with a
 * local file, or size with the server copy.
 */
package trackdatabase.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.tritonus.share.sampled.file.TAudioFileFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Mutable record: setters change fields directly, and the validity flags change only through their
 * own setters or the check methods, never when size or MD5 is set.
 */
public class Track {

    private int trackId;
    private String author;
    private String title;
    private String album;
    private String genre;
    private String filename;
    private String clientFilename;
    /**
     * Stored as a Long, so getDuration unboxes it; every constructor assigns it, from the row, the
     * XML text or the file's tag properties.
     */
    private Long duration; //duration in ms
    private long fileSize;
    /**
     * Only the File constructor sets this; tracks built from a row or XML node keep the default
     * false.
     */
    private boolean isAudioSupported; //true if audio format is supported
    private Integer fadeInStart; //cue points offsets
    private Integer fadeInDuration;
    private Integer fadeInHardness;
    private Integer fadeOutStart;
    private Integer fadeOutDuration;
    private Integer fadeOutHardness;
    private Integer baseVolume; //relative volume for this file
    private boolean fileOnFtp = false; //true if file is uploaded on FTP server
    private boolean validLocalFile = false; //true if local file has same md5 and is correct
    private boolean validFtpFile = false; //true if FTP file has same size
    private boolean isArchived = false; //true if Track is archived
    private String md5; //file hash
    /**
     * Raw Vector of Task objects, null until createTasks or createEmptyTasks replaces it with a
     * fresh list.
     */
    private Vector tasks; // Tasks used to controll playback
    private Integer mp3BitrateNominalBps;
    private Integer mp3Channels;
    private Integer mp3LengthBytes;

    /**
     * Builds a track from the current row of a ResultSet
     *
     * @param rs A row of track data
     * @throws SQLException on database access errors
     */
    public Track(ResultSet rs) throws SQLException {
        // Reads the row the caller has already positioned the cursor on; it does not advance the
        // ResultSet.
        this.trackId = rs.getInt("track_id");
        this.author = rs.getString("author");
        this.title = rs.getString("title");
        this.album = rs.getString("album");
        this.genre = rs.getString("genre");
        // JDBC getLong and getInt return 0 for SQL NULL, so a missing column value becomes 0 here
        // rather than null.
        this.duration = rs.getLong("duration");
        this.fileSize = rs.getLong("file_size");
        this.filename = rs.getString("filename");
        this.clientFilename = rs.getString("clientfilename");
        this.fadeInStart = rs.getInt("fade_in_start");
        this.fadeInDuration = rs.getInt("fade_in_duration");
        this.fadeInHardness = rs.getInt("fade_in_hardness");
        this.fadeOutStart = rs.getInt("fade_out_start");
        this.fadeOutDuration = rs.getInt("fade_out_duration");
        this.fadeOutHardness = rs.getInt("fade_out_hardness");
        this.baseVolume = rs.getInt("base_volume");
        this.mp3BitrateNominalBps = rs.getInt("bitrate");
        this.mp3Channels = rs.getInt("channels");
        this.md5 = rs.getString("md5");
        this.mp3LengthBytes = rs.getInt("length_bytes");
        // Only an integer exactly 1 counts as true; 0, NULL (read as 0) or any other number gives
        // false.
        if (rs.getInt("valid_local_file") == 1) {
            this.validLocalFile = true;
        } else {
            this.validLocalFile = false;
        }
        if (rs.getInt("valid_ftp_file") == 1) {
            this.validFtpFile = true;
        } else {
            this.validFtpFile = false;
        }
        if (rs.getInt("file_on_ftp") == 1) {
            this.fileOnFtp = true;
        } else {
            this.fileOnFtp = false;
        }
        if (rs.getInt("archive_flag") == 1) {
            this.isArchived = true;
        } else {
            this.isArchived = false;
        }
    }

    /**
     * Build a Track from a node in a XML document describing a track.
     *
     * @param node the track node
     */
    public Track(Node node) {
        // Defaults apply to every field whose child element is absent, so a track element with no
        // children yields id -1, "n/a" texts, zero cues, volume 100 and a null filename and MD5.
        this.trackId = -1;
        this.author = "n/a";
        this.title = "n/a";
        this.album = "n/a";
        this.genre = "n/a";
        this.duration = 0L;
        this.fileSize = 0L;
        this.filename = null;
        this.clientFilename = "n/a";
        this.fadeInStart = 0;
        this.fadeInDuration = 0;
        this.fadeInHardness = 0;
        this.fadeOutStart = 0;
        this.fadeOutDuration = 0;
        this.fadeOutHardness = 0;
        this.baseVolume = 100;
        this.mp3BitrateNominalBps = 0;
        this.mp3Channels = 0;
        this.md5 = null;
        this.mp3LengthBytes = 0;
        NodeList nodelist = node.getChildNodes();
        // Walks direct children only; whitespace text nodes from indented XML are named "#text"
        // and match no branch. Names compare case-insensitively, and a repeated element overwrites
        // the earlier value.
        for (int j = 0; j < nodelist.getLength(); j++) {
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("track_id")) {
                // Integer.parseInt, Long.valueOf and Integer.valueOf throw NumberFormatException
                // on blank or non-numeric text, which aborts construction.
                this.trackId = Integer.parseInt(nodelist.item(j).getTextContent());
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("author")) {
                this.author = nodelist.item(j).getTextContent();
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("title")) {
                this.title = nodelist.item(j).getTextContent();
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("album")) {
                this.album = nodelist.item(j).getTextContent();
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("genre")) {
                this.genre = nodelist.item(j).getTextContent();
            }
            // The file path comes from a localpath element, which toXML does not write, so a track
            // rebuilt from toXML output keeps a null filename.
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("localpath")) {
                this.filename = nodelist.item(j).getTextContent();
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("clientfilename")) {
                this.clientFilename = nodelist.item(j).getTextContent();
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("duration")) {
                this.duration = Long.valueOf(nodelist.item(j).getTextContent());
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("filesize")) {
                this.fileSize = Long.parseLong(nodelist.item(j).getTextContent());
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("fadeinstart")) {
                this.fadeInStart = Integer.valueOf(nodelist.item(j).getTextContent());
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("fadeinduration")) {
                this.fadeInDuration = Integer.valueOf(nodelist.item(j).getTextContent());
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("fadeinhardness")) {
                this.fadeInHardness = Integer.valueOf(nodelist.item(j).getTextContent());
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("fadeoutstart")) {
                this.fadeOutStart = Integer.valueOf(nodelist.item(j).getTextContent());
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("fadeoutduration")) {
                this.fadeOutDuration = Integer.valueOf(nodelist.item(j).getTextContent());
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("fadeouthardness")) {
                this.fadeOutHardness = Integer.valueOf(nodelist.item(j).getTextContent());
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("basevolume")) {
                this.baseVolume = Integer.valueOf(nodelist.item(j).getTextContent());
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("md5")) {
                this.md5 = nodelist.item(j).getTextContent();
            }
            if (nodelist.item(j).getNodeName().equalsIgnoreCase("lengthbytes")) {
                this.mp3LengthBytes = Integer.valueOf(nodelist.item(j).getTextContent());
            }
        }
        this.fileOnFtp = false;
    }

    /**
     * Builds a Track from the given file using its id3 information
     *
     * @param file the audio file
     */
    public Track(File file) {
        // Absolute path, so later File lookups in checkLocalFile do not depend on the working
        // directory.
        this.filename = file.getAbsolutePath();
        // File.length returns 0 for a missing file, so the size is taken before any format
        // probing.
        this.fileSize = file.length();
        this.trackId = -1;
        this.duration = 0L;
        try {
            // Throws UnsupportedAudioFileException or IOException for unreadable files; both are
            // caught below and mark the track unsupported while leaving tags unset.
            AudioFileFormat baseFileFormat = AudioSystem.getAudioFileFormat(file);
            // Only Tritonus formats expose a property map; any other recognised format skips this
            // block, leaving title, album, author, genre, MD5 and the mp3 fields null while still
            // counting as supported.
            if (baseFileFormat instanceof TAudioFileFormat) {
                Map properties = ((TAudioFileFormat) baseFileFormat).properties();
                if (properties.containsKey("title")) {
                    this.title = (String) properties.get("title");
                } else {
                    this.title = "unknown title";
                }
                if (properties.containsKey("album")) {
                    this.album = (String) properties.get("album");
                } else {
                    this.album = "unknow album";
                }
                if (properties.containsKey("author")) {
                    this.author = (String) properties.get("author");
                } else {
                    this.author = "unknown author";
                }
                if (properties.containsKey("duration")) {
                    // The property is cast straight to Long, so a value of another type would
                    // throw ClassCastException, which is not caught here.
                    this.duration = (Long) properties.get("duration");
                } else {
                    this.duration = 0L;
                }
                // The property is in microseconds; for example 215000000 becomes 215000 ms, which
                // getDurationString shows as "3:35".
                this.duration = this.duration / 1000; //convert microseconds to ms
                if (properties.containsKey("mp3.id3tag.genre")) {
                    this.genre = (String) properties.get("mp3.id3tag.genre");
                } else {
                    this.genre = "unknow genre";
                }
                if (properties.containsKey("mp3.bitrate.nominal.bps")) {
                    this.mp3BitrateNominalBps = (Integer) properties.get("mp3.bitrate.nominal.bps");
                } else {
                    this.mp3BitrateNominalBps = 0;
                }
                if (properties.containsKey("mp3.channels")) {
                    this.mp3Channels = (Integer) properties.get("mp3.channels");
                } else {
                    this.mp3Channels = 0;
                }
                if (properties.containsKey("mp3.length.bytes")) {
                    this.mp3LengthBytes = (Integer) properties.get("mp3.length.bytes");
                } else {
                    this.mp3LengthBytes = 0;
                }
                this.fileOnFtp = false;
                // MD5 is computed only in this path and hashes the whole file, so this
                // constructor's cost grows with file size.
                this.md5 = CryptoUtils.computeMD5(file);
            }
            isAudioSupported = true;
        } catch (UnsupportedAudioFileException ex) {
            isAudioSupported = false;
        } catch (IOException ex) {
            isAudioSupported = false;
        }
        // Fade cues and volume are reset to neutral values whatever the probe outcome, so a
        // freshly scanned file has no crossfade set.
        this.fadeInStart = 0;
        this.fadeInDuration = 0;
        this.fadeInHardness = 0;
        this.fadeOutStart = 0;
        this.fadeOutDuration = 0;
        this.fadeOutHardness = 0;
        this.baseVolume = 100;
    }

    /**
     * Generates a table of tasks to handle track fadings
     *
     * @param fade_in_start start cue offset
     * @param fade_in_duration fade in duration
     * @param fade_out_start fade out cue offset
     * @param fade_out_duration fadeout duration
     */
    public void createTasks(long fade_in_start, long fade_in_duration, long fade_out_start, long fade_out_duration) {
        // Every task time is shifted by this fixed 2000 ms, including the initial play task.
        long delay = 2000L; // 2 sec delay
        if (fade_in_start < 0) {
            fade_in_start = 0;
        }
        if (fade_in_duration < 0) {
            fade_in_duration = 0;
        }
        if (fade_out_start < 0) {
            // A negative fade-out start means the end of the track, so the fade-out steps begin at
            // duration plus the delay.
            fade_out_start = this.duration;
        }
        if (fade_out_duration < 0) {
            fade_out_duration = 0;
        }
        this.tasks = new Vector();

        //add starting task:
        this.tasks.add(new Task(delay, Task.TASK_PLAY, 0));

        //add fade in:
        for (int i = 0; i < 10; i++) {
            // Ten volume-up steps spaced by duration/10 with integer division; for start 5000 and
            // duration 1000 they fall at 7000, 7100, up to 7900 ms. A duration under 10 puts all
            // ten at the same time.
            this.tasks.add(new Task(delay + fade_in_start + i * (fade_in_duration / 10), Task.TASK_VOLUME_UP, 0));
        }

        //add fade out:
        for (int i = 0; i < 10; i++) {
            // Same spacing for the fade-out; the list ends with 21 tasks, one play plus ten up
            // plus ten down, in insertion order rather than sorted by time.
            this.tasks.add(new Task(delay + fade_out_start + i * (fade_out_duration / 10), Task.TASK_VOLUME_DOWN, 0));
        }
    }

    public void createTasks() {
        // Uses the stored cue fields, which every constructor sets, so the overload never receives
        // null values.
        createTasks(this.fadeInStart, this.fadeInDuration, this.fadeOutStart, this.fadeOutDuration);
    }

    public void createEmptyTasks() {
        // A single play task at time 0, without the 2000 ms delay or any volume steps, for
        // playback with no fading.
        this.tasks = new Vector();

        //add starting task:
        this.tasks.add(new Task(0, Task.TASK_PLAY, 0));
    }

    /**
     * *************************
     * Getters, setters *************************
     */
    public int getTrackId() {
        return trackId;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getFilename() {
        return filename;
    }

    public String getFileShortName() {
        // Splits on backslashes only: "C:\music\a.mp3" gives "a.mp3", while a forward-slash path
        // is returned whole. Needs a non-null filename, which the Node constructor may leave null.
        if (filename.lastIndexOf('\\') > 0 && filename.lastIndexOf('\\') < filename.length()) {
            return filename.substring(filename.lastIndexOf('\\') + 1, filename.length());
        } else {
            return filename;
        }
    }

    public String getGenre() {
        return genre;
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationString() {
        // Minutes are not capped or padded and seconds get one leading zero: 125000 ms gives
        // "2:05", 3723000 ms gives "62:03".
        String minutes = String.valueOf((duration / 60 / 1000));
        String sep = ":";
        String seconds = String.valueOf((duration / 1000) % 60);
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        return minutes + sep + seconds;
    }

    public boolean isIsAudioSupported() {
        return isAudioSupported;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public Vector getTasks() {
        return tasks;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileSizeString() {
        // Decimal megabytes with the fraction truncated. For example, 1234567 bytes gives "1.23
        // MB", and 1050000 bytes gives "1.05 MB".
        String fraction = String.valueOf((fileSize % 1000000) / 10000);
        // One-digit fractions are padded so 1005000 bytes gives "1.00 MB" rather than "1.0 MB".
        if (fraction.length() == 1) {
            fraction = "0" + fraction;
        }
        return String.valueOf(fileSize / 1000000) + "." + fraction + " MB";
    }

    public int getFadeInStart() {
        return fadeInStart;
    }

    public void setFadeInStart(int fadeInStart) {
        this.fadeInStart = fadeInStart;
    }

    public int getFadeInDuration() {
        return fadeInDuration;
    }

    public void setFadeInDuration(int fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public int getFadeOutStart() {
        return fadeOutStart;
    }

    public void setFadeOutStart(int fadeOutStart) {
        this.fadeOutStart = fadeOutStart;
    }

    public int getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutDuration(int fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public String getDesc() {
        return getAuthor() + " - " + getTitle();
    }

    /**
     * Generates an XML representing this track. Text fields are stripped of
     * characters outside printable ASCII.
     *
     * @return An XML string describing this track, or an empty string on error
     */
    public String toXML() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Matches any character outside space through tilde, so tabs, newlines and non-ASCII
        // letters such as accented vowels are removed from text fields.
        String regex = "([^\\x20-\\x7e])";
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element e_new_track = doc.createElement("track");
            doc.appendChild(e_new_track);

            Element e_track_id = doc.createElement("track_id");
            e_track_id.appendChild(doc.createTextNode(String.valueOf(this.getTrackId())));
            e_new_track.appendChild(e_track_id);

            Element e_author = doc.createElement("author");
            // String.valueOf turns a null field into the text "null" before stripping, so absent
            // tags are written as that word.
            e_author.appendChild(doc.createTextNode(String.valueOf(this.getAuthor()).replaceAll(regex, "")));
            e_new_track.appendChild(e_author);

            Element e_title = doc.createElement("title");
            e_title.appendChild(doc.createTextNode(String.valueOf(this.getTitle()).replaceAll(regex, "")));
            e_new_track.appendChild(e_title);

            Element e_album = doc.createElement("album");
            e_album.appendChild(doc.createTextNode(String.valueOf(this.getAlbum()).replaceAll(regex, "")));
            e_new_track.appendChild(e_album);

            Element e_genre = doc.createElement("genre");
            e_genre.appendChild(doc.createTextNode(String.valueOf(this.getGenre()).replaceAll(regex, "")));
            e_new_track.appendChild(e_genre);

            Element e_trackduration = doc.createElement("duration");
            e_trackduration.appendChild(doc.createTextNode(String.valueOf(this.getDuration())));
            e_new_track.appendChild(e_trackduration);

            Element e_filesize = doc.createElement("filesize");
            e_filesize.appendChild(doc.createTextNode(String.valueOf(this.getFileSize())));
            e_new_track.appendChild(e_filesize);

            Element e_md5 = doc.createElement("md5");
            // MD5 is null for tracks built without hashing, and is then written as "null"; reading
            // it back through the Node constructor keeps that string.
            e_md5.appendChild(doc.createTextNode(String.valueOf(this.getMd5()).replaceAll(regex, "")));
            e_new_track.appendChild(e_md5);

            Element e_fadeinstart = doc.createElement("fadeinstart");
            e_fadeinstart.appendChild(doc.createTextNode(String.valueOf(this.getFadeInStart())));
            e_new_track.appendChild(e_fadeinstart);

            Element e_fadeinduration = doc.createElement("fadeinduration");
            e_fadeinduration.appendChild(doc.createTextNode(String.valueOf(this.getFadeInDuration())));
            e_new_track.appendChild(e_fadeinduration);

            Element e_fadeinhardness = doc.createElement("fadeinhardness");
            e_fadeinhardness.appendChild(doc.createTextNode(String.valueOf(this.getFadeInHardness())));
            e_new_track.appendChild(e_fadeinhardness);

            Element e_fadeoutstart = doc.createElement("fadeoutstart");
            e_fadeoutstart.appendChild(doc.createTextNode(String.valueOf(this.getFadeOutStart())));
            e_new_track.appendChild(e_fadeoutstart);

            Element e_fadeoutduration = doc.createElement("fadeoutduration");
            e_fadeoutduration.appendChild(doc.createTextNode(String.valueOf(this.getFadeOutDuration())));
            e_new_track.appendChild(e_fadeoutduration);

            Element e_fadeouthardness = doc.createElement("fadeouthardness");
            e_fadeouthardness.appendChild(doc.createTextNode(String.valueOf(this.getFadeOutHardness())));
            e_new_track.appendChild(e_fadeouthardness);

            Element e_basevolume = doc.createElement("basevolume");
            e_basevolume.appendChild(doc.createTextNode(String.valueOf(this.getBaseVolume())));
            e_new_track.appendChild(e_basevolume);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Declares UTF-8 in the XML header and encodes with it, matching the decoding in
            // toString below.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(doc);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(out);
            transformer.transform(source, result);
            // Decodes the buffer with the same charset the transformer wrote, so the returned
            // string matches the bytes produced.
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(Track.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TransformerConfigurationException ex) {
            Logger.getLogger(Playlist.class.getName()).log(Level.SEVERE, null, ex);
        } catch (TransformerException ex) {
            Logger.getLogger(Playlist.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(Playlist.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only after a logged exception; callers get an empty string rather than null.
        return "";
    }

    /**
     * Check both length and md5
     *
     * @param file the file to compare with this track
     * @return true if size and md5 match
     */
    public boolean comparesTo(File file) throws FileNotFoundException {
        // The size check runs first so a different-length file is rejected without hashing it.
        if (file.length() == this.fileSize) { // then we check md5
            // Case-insensitive, so an upper-case stored hash still matches; a null stored MD5
            // never matches and gives false.
            if (CryptoUtils.computeMD5(file).equalsIgnoreCase(this.md5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check local file validity
     */
    public void checkLocalFile() {
        try {
            // A missing file has length 0, so it usually fails the size check before any hashing
            // happens. A track without a filename has no local file.
            if (this.filename == null) {
                this.validLocalFile = false;
                return;
            }
            // The path is used as stored; filename is absolute when the File constructor set it.
            File file = new File(this.filename);
            if (file.length() == this.fileSize) { // then we check md5
                if (CryptoUtils.computeMD5(file).equalsIgnoreCase(this.md5)) {
                    this.validLocalFile = true;
                } else {
                    this.validLocalFile = false;
                }
            } else {
                this.validLocalFile = false;
            }
        } catch (FileNotFoundException ex) {
            this.validLocalFile = false;
        }
    }

    /**
     * Check validity of ftp copy of this track
     */
    public void checkFtpFile(NetworkUtils ftp) {
        // A size of -1 means the file is absent on the server. Any other size means it is present,
        // and it is valid only if the size equals fileSize padded to whole 16-byte AES blocks, as
        // uploadTrack stores it.
        long ftpSize = ftp.getTrackSize(this);
        // For a 1000-byte track this expects 1008 bytes (63 blocks); a 1024-byte track expects
        // 1040, since an exact multiple still gains a full extra block.
        if (ftpSize == (this.fileSize / 16 + 1) * 16) {
            this.validFtpFile = true;
            this.fileOnFtp = true;
        } else if (ftpSize != -1) {
            this.validFtpFile = false;
            this.fileOnFtp = true;
        } else {
            this.validFtpFile = false;
            this.fileOnFtp = false;
        }
    }

    public String getClientFilename() {
        // Built from the id alone, so 42 gives "track_42.bin" and a track not yet given an id
        // gives "track_-1.bin".
        return "track_" + this.trackId + ".bin";
    }

    public void setClientFilename(String clientfilename) {
        this.clientFilename = clientfilename;
    }

    public Integer getMp3BitrateNominalBps() {
        return mp3BitrateNominalBps;
    }

    public Integer getMp3Channels() {
        return mp3Channels;
    }

    public boolean isFileOnFtp() {
        return fileOnFtp;
    }

    public void setFileOnFtp(boolean fileOnFtp) {
        this.fileOnFtp = fileOnFtp;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isValidLocalFile() {
        return validLocalFile;
    }

    public void setValidLocalFile(boolean validLocalFile) {
        this.validLocalFile = validLocalFile;
    }

    public boolean isValidFtpFile() {
        return validFtpFile;
    }

    public void setValidFtpFile(boolean validFtpFile) {
        this.validFtpFile = validFtpFile;
    }

    public Integer getMp3LengthBytes() {
        return mp3LengthBytes;
    }

    public boolean isCrossfadeSet() {
        // Any positive sum counts as set; all four at zero, as the File constructor leaves them,
        // returns false.
        return fadeInStart + fadeInDuration + fadeOutStart + fadeOutDuration > 0;
    }

    public Integer getFadeInHardness() {
        return fadeInHardness;
    }

    public void setFadeInHardness(Integer fadeInHardness) {
        this.fadeInHardness = fadeInHardness;
    }

    public Integer getFadeOutHardness() {
        return fadeOutHardness;
    }

    public void setFadeOutHardness(Integer fadeOutHardness) {
        this.fadeOutHardness = fadeOutHardness;
    }

    public Integer getBaseVolume() {
        return baseVolume;
    }

    public void setBaseVolume(Integer baseVolume) {
        this.baseVolume = baseVolume;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public void setArchived(boolean isArchived) {
        this.isArchived = isArchived;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

}
