/*
 * Holds a playlist's identity, schedule window, shuffle flag, total duration and ordered list of
 * Track objects, and moves it between three forms: a database row, an XML file and an XML string.
 * The XML written by toXML uses the same tag names that the File constructor reads back, so a
 * playlist can round-trip through a file. The mutators add, addAll, remove and removeAll each
 * rebuild duration by summing track durations. The two loading constructors take duration as
 * stored rather than recomputing it.
 */
package trackdatabase.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class represents a playlist
 * @see Track
 */
public class Playlist {

	private Logger logger;
	/**
	 * -1 marks a playlist with no stored id; the name constructor and a file without an id element
	 * both use it.
	 */
	private int playlistId;
	private String name;
	private String description;
	/**
	 * Stored as a plain int beside startTime and endTime; no method here keeps the three in step.
	 */
	private int defaultSchedule;
	private Time startTime;
	private Time endTime;
	/**
	 * Raw Vector of Track; get and computeDuration cast each element to Track, so any other object
	 * placed in it through getTracks fails there with ClassCastException.
	 */
	private Vector tracks;
	/**
	 * Total in milliseconds; -1 when read from a file that lacks a duration element.
	 */
	private long duration; // in ms
	private boolean shuffle;
	/**
	 * Five fixed times; the name constructor uses the first two as its window, 8:00:00 to
	 * 12:00:00.
	 */
	public static final Time[] defaultSchedules = {Time.valueOf("8:00:00"), Time.valueOf("12:00:00"), Time.valueOf("14:00:00"), Time.valueOf("17:00:00"), Time.valueOf("22:00:00")};
	
	/**
	 * New unsaved playlist: id -1, empty description and tracks, schedule index 0, window
	 * defaultSchedules[0] to defaultSchedules[1], shuffle on.
	 */
	public Playlist(String name) {
		this.playlistId = -1;
		this.name = name;
		this.description = "";
		this.tracks = new Vector();
		this.defaultSchedule = 0;
		this.startTime = defaultSchedules[0];
		this.endTime = defaultSchedules[1];
		this.duration = 0;
		this.shuffle = true;
	}
	
	/**
	 * Reads one row by column name. On SQLException the ResultSet's toString is logged, and fields
	 * not yet read keep Java defaults (0, null, false), including tracks if the failure comes
	 * before it is assigned.
	 */
	public Playlist(ResultSet rs) {
		logger = Logger.getLogger("application.log");
		try {
			this.playlistId = rs.getInt("playlist_id");
			this.name = rs.getString("name");
			this.description = rs.getString("description");
			this.defaultSchedule = rs.getInt("default_schedule");
			this.startTime = rs.getTime("start_time");
			this.endTime = rs.getTime("end_time");
			this.duration = rs.getLong("duration");
			// Tracks are not part of the row; the list starts empty for the caller to fill.
			this.tracks = new Vector();
			this.shuffle = rs.getBoolean("shuffle");
		} catch (SQLException ex) {
			logger.severe(rs.toString());
		}
	}
	
	/**
	 * Each field comes from the first element with its tag anywhere under the root, in document
	 * order. That is why the playlist-level duration written by toXML is found before the
	 * per-track duration elements nested under tracks. Missing or malformed optional values fall
	 * back to defaults, but a non-numeric id or duration throws NumberFormatException.
	 */
	public Playlist(File xmlfile) throws ParserConfigurationException, SAXException, IOException {
		logger = Logger.getLogger("application.log");
		String filename = xmlfile.getPath();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs from the playlist file
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.parse(filename);
        Element docEle = dom.getDocumentElement();
		
		NodeList lstId = docEle.getElementsByTagName("id");
        if (lstId.getLength() > 0) {
            this.playlistId = Integer.valueOf(lstId.item(0).getTextContent()); 
        } else {
           this.playlistId = -1;
        }
		
        NodeList lstName = docEle.getElementsByTagName("name");
        if (lstName.getLength() > 0) {
            this.name = lstName.item(0).getTextContent(); 
        } else {
           this.name = "untitled" ;
        }
        
        NodeList lstDescription = docEle.getElementsByTagName("description");
        if (lstDescription.getLength() > 0) {
            this.description = lstDescription.item(0).getTextContent();
        } else {
           this.description = "";
        }
        
        NodeList shuffleTag = docEle.getElementsByTagName("shuffle");
        // Only a case-insensitive "false" turns shuffle off; a missing element or any other text,
        // such as "no", leaves it on.
        if ((shuffleTag.getLength() > 0) && (shuffleTag.item(0).getTextContent().equalsIgnoreCase("false"))) {
            this.shuffle = false;
        } else {
           this.shuffle = true;
        }
        
        NodeList lstSchedule = docEle.getElementsByTagName("schedule");
        // Exactly one digit is accepted, so "3" gives 3 while "12" or " 3" falls back to 0.
        if ((lstSchedule.getLength() > 0) && (lstSchedule.item(0).getTextContent().matches("[0-9]"))) {
            this.defaultSchedule = Integer.valueOf(lstSchedule.item(0).getTextContent());
        } else {
           this.defaultSchedule = 0;
        }
        
        NodeList lstStartTime = docEle.getElementsByTagName("starttime");
		// Requires two-digit hours 00 to 23, so "08:00:00" parses but "8:00:00", or the text
		// "null" written for a missing time, gives null.
		if ((lstStartTime.getLength() > 0) && (lstStartTime.item(0).getTextContent().matches("([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])"))) {
			// this regex matches "HH:MM:SS"
            this.startTime = Time.valueOf(lstStartTime.item(0).getTextContent());
        } else {
           this.startTime = null;
        }
		
		NodeList lstEndTime = docEle.getElementsByTagName("endtime");
		if ((lstEndTime.getLength() > 0) && (lstEndTime.item(0).getTextContent().matches("([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])"))) {
			// this regex matches "HH:MM:SS"
            this.endTime = Time.valueOf(lstEndTime.item(0).getTextContent());
        } else {
           this.endTime = null;
        }
		
		NodeList lstDuration = docEle.getElementsByTagName("duration");
        // -1 here tells a file without a duration apart from an empty playlist's 0.
        if (lstDuration.getLength() > 0) {
            this.duration = Long.valueOf(lstDuration.item(0).getTextContent()); 
        } else {
           this.duration = -1;
        }
		
		// track elements are collected from anywhere under the root and each is handed to the
		// Track constructor as a DOM node; duration is not recomputed from them.
		NodeList lstTracks = docEle.getElementsByTagName("track");
        if(lstTracks.getLength() > 0) {
            this.tracks = new Vector();   
            for( int i = 0; i < lstTracks.getLength(); i++) {
                this.tracks.add( new Track(lstTracks.item(i)) );
            }

        } else {
            this.tracks = new Vector();
        }
	}
	
	@Override
	public String toString(){
		// Integer division of the millisecond total, e.g. 5,400,000 gives hours 1 and minutes 90 %
		// 60 = 30, printed as " 1'30''"; minutes are padded to two digits, hours are not.
		String hours = String.valueOf((this.getDuration()/60/60/1000));
		String minutes = String.valueOf((this.getDuration()/60/1000) % 60);
		if (minutes.length() == 1) minutes = "0" + minutes;
		String time = " " + hours + "'" + minutes + "''";
		// Null times print as "null".
		String schedule = " [" + String.valueOf(this.getStartTime()) + " - " + String.valueOf(this.getEndTime()) + "]";
		return this.getName() + schedule + time;
	}
	
	public int getPlaylistId() {
		return this.playlistId;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}
	
	public void add(Track t) {
		this.tracks.add(t);
		this.computeDuration();
	}

	public void addAll(Collection c) {
		this.tracks.addAll(c);
		this.computeDuration();
	}
	
	/**
	 * Vector.remove drops only the first element equal to t; removeAll drops every element equal
	 * to any member of c.
	 */
	public void remove(Track t) {
		this.tracks.remove(t);
		this.computeDuration();
	}

	public void removeAll(Collection c) {
		this.tracks.removeAll(c);
		this.computeDuration();
	}
	
	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1.
	 */
	public Track get(int index) {
		return (Track)(this.tracks.get(index));
	}
	
	/**
	 * Returns the live Vector, not a copy; changes made through it bypass computeDuration, so
	 * duration stays as it was until computeDuration is called.
	 */
	public Vector getTracks() {
		return this.tracks;
	}

	public int getDefaultSchedule() {
		return defaultSchedule;
	}

	public void setDefaultSchedule(int defaultSchedule) {
		this.defaultSchedule = defaultSchedule;
	}
	
	public long getDuration() {
		return this.duration;
	}

	/**
	 * Sums Track.getDuration over the list; an empty list gives 0, replacing any -1 loaded from a
	 * file.
	 */
	public void computeDuration() {
		long result = 0;
		Iterator it = this.tracks.iterator();
		while (it.hasNext()) {
			Track t = (Track) it.next();
			result += t.getDuration();
		}
		this.duration = result;
	}
	
	/**
	 * Serialises to an indented UTF-8 XML string rooted at tracklist, with playlist fields first
	 * and then one track element per Track inside tracks. On a parser or transformer failure the
	 * exception is logged and null is returned.
	 */
	public String toXML() {					
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Matches any character outside printable ASCII (space to tilde), so "Café\tMix" is
		// written as "CafMix". It is applied to the name, the description and the text fields of
		// each track.
		String regex = "([^\\x20-\\x7e])";
		try {
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("tracklist");
			doc.appendChild(rootElement);

			Element e_id = doc.createElement("id");
			e_id.appendChild(doc.createTextNode(String.valueOf(this.playlistId)));
			rootElement.appendChild(e_id);

			Element e_name = doc.createElement("name");
			e_name.appendChild(doc.createTextNode(this.name.replaceAll(regex, "")));
			rootElement.appendChild(e_name);

			Element e_description = doc.createElement("description");
			// A null description yields an empty description element, which reads back as "".
			if (this.description != null)
				e_description.appendChild(doc.createTextNode(this.description.replaceAll(regex, "")));
			rootElement.appendChild(e_description);       

			Element e_schedule = doc.createElement("schedule");
			e_schedule.appendChild(doc.createTextNode(String.valueOf(this.getDefaultSchedule())));
			rootElement.appendChild(e_schedule);           

			Element e_starttime = doc.createElement("starttime");
			// Time.toString gives hh:mm:ss, the form the File constructor accepts; a null time is
			// written as "null" and reads back as null.
			e_starttime.appendChild(doc.createTextNode(String.valueOf(this.getStartTime())));
			rootElement.appendChild(e_starttime);  

			Element e_endtime = doc.createElement("endtime");
			e_endtime.appendChild(doc.createTextNode(String.valueOf(this.getEndTime())));
			rootElement.appendChild(e_endtime); 

			Element e_duration = doc.createElement("duration");
			e_duration.appendChild(doc.createTextNode(String.valueOf(this.getDuration())));
			rootElement.appendChild(e_duration);      

			Element e_shuffle = doc.createElement("shuffle");
			e_shuffle.appendChild(doc.createTextNode(String.valueOf(this.isShuffle())));
			rootElement.appendChild(e_shuffle); 

			Element e_tracks = doc.createElement("tracks");
			rootElement.appendChild(e_tracks);

			Iterator it = this.tracks.iterator();
			while (it.hasNext()) {
				Track t = (Track)it.next();
				Element e_new_track = doc.createElement("track");

				Element e_track_id = doc.createElement("track_id");
				e_track_id.appendChild(doc.createTextNode(String.valueOf(t.getTrackId())));
				e_new_track.appendChild(e_track_id);      

				Element e_author = doc.createElement("author");
				// String.valueOf turns a null field into the text "null", which is written as is.
				e_author.appendChild(doc.createTextNode((String.valueOf(t.getAuthor())).replaceAll(regex, "")));
				e_new_track.appendChild(e_author);  

				Element e_title = doc.createElement("title");
				e_title.appendChild(doc.createTextNode((String.valueOf(t.getTitle())).replaceAll(regex, "")));
				e_new_track.appendChild(e_title);

				Element e_album = doc.createElement("album");
				e_album.appendChild(doc.createTextNode((String.valueOf(t.getAlbum())).replaceAll(regex, "")));
				e_new_track.appendChild(e_album);

				Element e_genre = doc.createElement("genre");
				e_genre.appendChild(doc.createTextNode((String.valueOf(t.getGenre())).replaceAll(regex, "")));
				e_new_track.appendChild(e_genre);

				Element e_trackduration = doc.createElement("duration");
				e_trackduration.appendChild(doc.createTextNode(String.valueOf(t.getDuration())));
				e_new_track.appendChild(e_trackduration);

				Element e_filesize = doc.createElement("filesize");
				e_filesize.appendChild(doc.createTextNode(String.valueOf(t.getFileSize())));
				e_new_track.appendChild(e_filesize);

				Element e_md5 = doc.createElement("md5");
				e_md5.appendChild(doc.createTextNode(String.valueOf(t.getMd5()).replaceAll(regex, "")));
				e_new_track.appendChild(e_md5);

				Element e_fadeinstart = doc.createElement("fadeinstart");
				e_fadeinstart.appendChild(doc.createTextNode(String.valueOf(t.getFadeInStart())));
				e_new_track.appendChild(e_fadeinstart);

				Element e_fadeinduration = doc.createElement("fadeinduration");
				e_fadeinduration.appendChild(doc.createTextNode(String.valueOf(t.getFadeInDuration())));
				e_new_track.appendChild(e_fadeinduration);

				Element e_fadeinhardness = doc.createElement("fadeinhardness");
				e_fadeinhardness.appendChild(doc.createTextNode(String.valueOf(t.getFadeInHardness())));
				e_new_track.appendChild(e_fadeinhardness);

				Element e_fadeoutstart = doc.createElement("fadeoutstart");
				e_fadeoutstart.appendChild(doc.createTextNode(String.valueOf(t.getFadeOutStart())));
				e_new_track.appendChild(e_fadeoutstart);

				Element e_fadeoutduration = doc.createElement("fadeoutduration");
				e_fadeoutduration.appendChild(doc.createTextNode(String.valueOf(t.getFadeOutDuration())));
				e_new_track.appendChild(e_fadeoutduration);

				Element e_fadeouthardness = doc.createElement("fadeouthardness");
				e_fadeouthardness.appendChild(doc.createTextNode(String.valueOf(t.getFadeOutHardness())));
				e_new_track.appendChild(e_fadeouthardness);

				Element e_basevolume = doc.createElement("basevolume");
				e_basevolume.appendChild(doc.createTextNode(String.valueOf(t.getBaseVolume())));
				e_new_track.appendChild(e_basevolume);

				e_tracks.appendChild(e_new_track);
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);
		   
		   return out.toString("UTF-8");

		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(Playlist.class.getName()).log(Level.SEVERE, null, ex);
		} catch (TransformerConfigurationException ex) {
			Logger.getLogger(Playlist.class.getName()).log(Level.SEVERE, null, ex);
		} catch (TransformerException ex) {
			Logger.getLogger(Playlist.class.getName()).log(Level.SEVERE, null, ex);
		} catch (ParserConfigurationException ex) {
			Logger.getLogger(Playlist.class.getName()).log(Level.SEVERE, null, ex);
		}

		return null;
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}
}
