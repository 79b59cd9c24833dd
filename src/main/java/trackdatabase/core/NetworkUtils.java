/*
 * Moves machine data between local folders and an FTP server laid out under /<directory>/ with
 * playlists, tracks, conf, logs and audit subfolders. Server, user, password and base directory
 * come from the constructor or a properties file. The connection is the inherited FTPClient state,
 * so connectToFTP must succeed before the transfer and size methods are called, while
 * uploadLogFiles and uploadAuditFiles connect and disconnect on their own. Playlist uploads and
 * downloads and track binary uploads pass through an AES cipher keyed from the hex text in
 * conf/machine.key. Failures are logged and reported as false or -1 instead of checked exceptions.
 */
package trackdatabase.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * Inherits FTPClient rather than wrapping one, so callers can also use any FTPClient method on the
 * same session.
 */
public class NetworkUtils extends FTPClient {

    /**
     * Connection settings shared by every method. They stay null when the properties file is
     * missing or lacks a key, and directory is joined as "/" + directory + "/<subfolder>" for each
     * working-directory change.
     */
    String ftpserver = null;
    String user = null;
    String password = null;
    String directory = null;
    private static Logger logger = Logger.getLogger(NetworkUtils.class.getName());

    /**
     * Reads settings from a properties file at construction; a missing or unreadable file is only
     * logged, so the object is still built with null settings.
     */
    public NetworkUtils(String propertiesfilename) {
        loadProperties(propertiesfilename);
    }

    public NetworkUtils(String ftpserver, String user, String password, String directory) {
        this.ftpserver = ftpserver;
        this.user = user;
        this.password = password;
        this.directory = directory;
    }

    /**
     * Each absent key yields null for its field, which later shows up as a connect failure or a
     * path such as /null/tracks.
     */
    private void loadProperties(String filename) {
        Properties properties = new Properties();
        try {
            FileInputStream in = new FileInputStream(filename);
            properties.load(in);
            in.close();
            this.ftpserver = properties.getProperty("ftp.server");
            this.user = properties.getProperty("ftp.username");
            this.password = properties.getProperty("ftp.password");
            this.directory = properties.getProperty("ftp.directory");
        } catch (FileNotFoundException ex) {
            logger.error("loadProperties()" + filename + " not found");
        } catch (IOException ex) {
            logger.error("loadProperties()" + filename + " IOException");
        }
    }

    /**
     * Returns false instead of throwing when closing fails, logging the server's last reply text.
     */
    public boolean disconnectFromFTP() {
        try {
            this.disconnect();
            return true;
        } catch (IOException ex) {
            logger.error("disconnectFromFTP()" + this.getReplyString());
            return false;
        }
    }

    /**
     * Runs the same connect-then-login check as connectToFTP, but without logging and without
     * setting the data timeout. A 2xx reply is required after connect and after login, and a
     * non-2xx reply closes the connection. On success the session stays open and logged in.
     */
    public boolean testFTP() {
        try {
            this.connect(ftpserver);
            int iReply = getReplyCode();
            if (!FTPReply.isPositiveCompletion(iReply)) {
                this.disconnect();
                return false;
            }
            this.login(user, password);
            iReply = getReplyCode();
            if (!FTPReply.isPositiveCompletion(iReply)) {
                this.disconnect();
                return false;
            }
            // success
            return true;
        } catch (FTPConnectionClosedException ex) {

            return false;
        } catch (UnknownHostException ex) {

            return false;
        } catch (SocketException ex) {

            return false;
        } catch (IOException ex) {

            return false;
        }
    }

    /**
     * Opens the control connection and logs in, checking for a 2xx reply after each step. A
     * non-2xx reply is logged and the connection closed, so isConnected() is false afterwards,
     * which uploadLogFiles and uploadAuditFiles test. sReply holds the latest reply text, so
     * exception logs show how far the attempt got.
     */
    public boolean connectToFTP() {
        String sReply = "Attempting to connect to FTP";
        try {
            this.connect(ftpserver);
            int iReply = getReplyCode();
            sReply = getReplyString();
            if (!FTPReply.isPositiveCompletion(iReply)) {
                logger.error("connectToFTP() reply: " + sReply);
                this.disconnect();
                return false;
            }
            // Set after connecting and before any transfer: data-connection reads give up after
            // 10000 ms (10 s).
            this.setDataTimeout(10000);
            this.login(user, password);
            iReply = getReplyCode();
            sReply = getReplyString();
            if (!FTPReply.isPositiveCompletion(iReply)) {
                logger.error("connectToFTP() reply: " + sReply);
                this.disconnect();
                return false;
            }
            // success
            return true;
        } catch (FTPConnectionClosedException ex) {
            logger.error("connectToFTP() FTPConnectionClosedException " + sReply);
            return false;
        } catch (UnknownHostException ex) {
            logger.error("connectToFTP() UnknownHostException " + sReply);
            return false;
        } catch (SocketException ex) {
            logger.error("connectToFTP() SocketException " + sReply);
            return false;
        } catch (IOException ex) {
            logger.error("connectToFTP() IOException");
            return false;
        }
    }


    /**
     * Encrypts the playlist's XML on the fly and stores it as
     * /<directory>/playlists/playlist_<id>.xml, e.g. id 12 becomes playlist_12.xml. The key is
     * read from conf/machine.key on every call. Crypto setup errors and IO errors are logged and
     * give false; otherwise storeFile's own result is returned.
     */
    public boolean uploadPlaylist(Playlist playlist) {
        try {
            this.setFileType(FTPClient.BINARY_FILE_TYPE);
            this.enterLocalPassiveMode();
            // getBytes() uses the platform default charset, so the stored bytes depend on the
            // JVM's locale settings.
            InputStream is = new ByteArrayInputStream(playlist.toXML().getBytes());
            this.changeWorkingDirectory("/" + directory + "/playlists");
            String targetfilename = playlistToXmlFilename(playlist.getPlaylistId());
            try {
                File keyFile = new File("conf", "machine.key");
                byte[] key = readKeyFile(keyFile);
                SecretKeySpec sks = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, sks, cipher.getParameters());
                CipherInputStream cis = new CipherInputStream(is, cipher);
                // The CipherInputStream encrypts as storeFile pulls bytes, so no encrypted copy is
                // written locally.
                boolean stored = this.storeFile(targetfilename, cis);
                cis.close();
                is.close();
                return stored;
            } catch (NoSuchAlgorithmException ex) {
                logger.error("uploadPlaylist() NoSuchAlgorithmException");
            } catch (NoSuchPaddingException ex) {
                logger.error("uploadPlaylist() NoSuchPaddingException");
            } catch (InvalidKeyException ex) {
                logger.error("uploadPlaylist() InvalidKeyException");
            } catch (InvalidAlgorithmParameterException ex) {
                logger.error("uploadPlaylist() InvalidAlgorithmParameterException");
            }            
        } catch (FTPConnectionClosedException ex) {
            logger.error("uploadPlaylist() FTPConnectionClosedException "+ this.getReplyString());
        } catch (SocketException ex) {
            logger.error("uploadPlaylist() SocketException "+ this.getReplyString());
        } catch (IOException ex) {
            logger.error("uploadPlaylist() IOException "+ this.getReplyString());
        }
        return false;
    }


    /**
     * Stores the given text unencrypted as /<directory>/conf/machine_<id>.properties, the name
     * downloadProperties reads back.
     */
    public boolean uploadMachineProperies(Machine machine, String properties) {
        try {
            this.setFileType(FTPClient.BINARY_FILE_TYPE);
            this.enterLocalPassiveMode();
            InputStream is = new ByteArrayInputStream(properties.getBytes());
            this.changeWorkingDirectory("/" + directory + "/conf");
            String targetfilename = propertiesToFilename(machine.getMachineId());
            return this.storeFile(targetfilename, is);
        } catch (FTPConnectionClosedException ex) {
            logger.error("uploadMachineProperies() FTPConnectionClosedException "+ this.getReplyString());
        } catch (SocketException ex) {
            logger.error("uploadMachineProperies() SocketException "+this.getReplyString());
        } catch (IOException ex) {
            logger.error("uploadMachineProperies() IOException "+ this.getReplyString());
        }
        return false;
    }

    /**
     * Stores the schedule text unencrypted as /<directory>/conf/machine_<id>_schedule.xml, the
     * name downloadSchedule looks for.
     */
    public boolean uploadMachineSchedule(Machine machine, String schedule) {
        try {
            this.setFileType(FTPClient.BINARY_FILE_TYPE);
            this.enterLocalPassiveMode();
            InputStream is = new ByteArrayInputStream(schedule.getBytes());
            this.changeWorkingDirectory("/" + directory + "/conf");
            String targetfilename = scheduleToFilename(machine.getMachineId());
            return this.storeFile(targetfilename, is);
        } catch (FTPConnectionClosedException ex) {
            logger.error("uploadMachineSchedule() FTPConnectionClosedException "+ this.getReplyString());
        } catch (SocketException ex) {
            logger.error("uploadMachineSchedule() SocketException "+this.getReplyString());
        } catch (IOException ex) {
            logger.error("uploadMachineSchedule() IOException "+ this.getReplyString());
        }
        return false;
    }



    /**
     * Uploads a track as two files in /<directory>/tracks: the local file named by
     * track.getFilename(), encrypted, as track_<id>.bin, then the track's XML, unencrypted, as
     * track_<id>.xml. True means both were stored. It also means the .bin already existed and
     * forced was false, in which case neither file is sent, so the XML is not refreshed.
     */
    public boolean uploadTrack(Track track, boolean forced) {
        FileInputStream in = null;
        try {
            this.setFileType(FTPClient.BINARY_FILE_TYPE);
            this.enterLocalPassiveMode();
            // The local file is opened before the server is checked, so a missing local file fails
            // with FileNotFoundException even when the server already has the track.
            File source = new File(track.getFilename());
            in = new FileInputStream(source);

            String targetfilename = trackToBinFilename(track.getTrackId());
            this.changeWorkingDirectory("/" + directory + "/tracks");
            // Listing by file name returns the matching entries; an empty array means the .bin is
            // not yet on the server.
            FTPFile[] files = this.listFiles(targetfilename);
            if ((files.length == 0) || forced) {
                File keyFile = new File("conf", "machine.key");
                byte[] key = readKeyFile(keyFile);
                SecretKeySpec sks = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, sks, cipher.getParameters());
                CipherInputStream cin = new CipherInputStream(in, cipher);
                boolean stored = this.storeFile(targetfilename, cin);
                cin.close();
                in.close();
                if (!stored) {
                    return false;
                }
            } else {
                // already on the server: nothing to upload
                in.close();
                return true;
            }

            // Reached only after the .bin was stored; if the .bin succeeded but the XML fails, the
            // method returns false while the .bin stays on the server.
            targetfilename = trackToXmlFilename(track.getTrackId());
            InputStream is = new ByteArrayInputStream(track.toXML().getBytes());
            boolean stored = this.storeFile(targetfilename, is);
            is.close();
            return stored;

        } catch (InvalidAlgorithmParameterException ex) {
            logger.error("uploadTrack() InvalidAlgorithmParameterException");
        } catch (InvalidKeyException ex) {
            logger.error("uploadTrack() InvalidKeyException");
        } catch (NoSuchAlgorithmException ex) {
            logger.error("uploadTrack() NoSuchAlgorithmException");
        } catch (NoSuchPaddingException ex) {
            logger.error("uploadTrack() NoSuchPaddingException");
        } catch (FileNotFoundException ex) {
            logger.error("uploadTrack() FileNotFoundException "+ this.getReplyString());
        } catch (IOException ex) {
            logger.error("uploadTrack() IOException "+ this.getReplyString());
        }
        return false;
    }


    /**
     * Uploads every entry in the local logs folder to /<directory>/logs, connecting and
     * disconnecting around the batch. error.log and debug.log (any case) are kept locally, and
     * every other file is deleted after a successful upload. Returns false if the folder is
     * missing or unreadable, if the connection fails, or if any single upload fails, though the
     * remaining files are still tried. An empty folder gives true.
     */
    public boolean uploadLogFiles(int machineId) {
        boolean result = true;
        File logsFolder = new File("logs");
        File[] localFiles = logsFolder.listFiles();
        if (localFiles == null) {
            return false;
        }

        connectToFTP();
        if (this.isConnected()) {
            for (int i = 0; i < localFiles.length; i++) {
                if (localFiles[i].getName().equalsIgnoreCase("error.log")
                        || (localFiles[i].getName().equalsIgnoreCase("debug.log"))) {
                    if (!uploadFileToFTP(localFiles[i], machineId, "logs", false)) {
                        result = false;
                    }
                } else {
                    if (!uploadFileToFTP(localFiles[i], machineId, "logs", true)) {
                        result = false;
                    }
                }
            }
            this.disconnectFromFTP();
            return result;
        } else {
            return false;
        }

    }

    /**
     * Follows the same scheme as uploadLogFiles, for the local audit folder into
     * /<directory>/audit, keeping only audit.log (any case) locally.
     */
    public boolean uploadAuditFiles(int machineId) {
        boolean result = true;
        File auditFolder = new File("audit");
        File[] localFiles = auditFolder.listFiles();
        if (localFiles == null) {
            return false;
        }

        connectToFTP();
        if (this.isConnected()) {
            for (int i = 0; i < localFiles.length; i++) {
                if (localFiles[i].getName().equalsIgnoreCase("audit.log")) {
                    if (!uploadFileToFTP(localFiles[i], machineId, "audit", false)) {
                        result = false;
                    }
                } else {
                    if (!uploadFileToFTP(localFiles[i], machineId, "audit", true)) {
                        result = false;
                    }
                }
            }
            this.disconnectFromFTP();
            return result;
        } else {
            return false;
        }

    }

    /**
     * Stores one local file in /<directory>/<targetFolder> under a name prefixed with the machine
     * id, e.g. machine 4's error.log becomes 4.error.log. The local copy is deleted, when
     * requested, only after storeFile reports success; any IOException returns false and keeps the
     * file.
     */
    private boolean uploadFileToFTP(File file, int machineId, String targetFolder, boolean deleteLocalCopy) {
        try {
            
            String targetfilename = machineId + "." + file.getName();
            this.setFileType(FTPClient.BINARY_FILE_TYPE);
            // The working directory and passive mode are set per file, so each upload does not
            // depend on what earlier calls left on the session.
            this.changeWorkingDirectory("/" + directory + "/" + targetFolder);
            this.enterLocalPassiveMode();            
            FileInputStream is = new FileInputStream(file);
            boolean stored = this.storeFile(targetfilename, is);
            is.close();
            if (!stored) {
                return false;
            }
            logger.info(file.getName() + " succesfully uploaded to FTP folder: " +targetFolder);
            if (deleteLocalCopy) {
                file.delete();
                logger.info(file.getName() + " deleted from local folder: " +targetFolder);
            }
            return true;

        } catch (IOException ex) {
            // Builds a log line from the file's path and the target folder, substituting
            // placeholder text when either is null.
            String msg="";
            if(file != null){
                msg = file.getPath()+file.getName();
            }else{
                msg = "file is null";
            }
            msg += " ";
            if(targetFolder != null){
            msg += targetFolder+" ";
            }else{
                msg+="targetFolder is null ";
            }
            logger.error(msg + ex.getMessage());
            return false;
        }
    }

    /**
     * Reads the whole key file as one token (the \Z delimiter matches only at the end of input)
     * and parses it as hex. A missing file surfaces as FileNotFoundException. An empty file makes
     * next() throw NoSuchElementException, an unchecked exception that propagates out of the
     * calling method.
     */
    private static byte[] readKeyFile(File keyFile) throws FileNotFoundException {
        Scanner scanner = new Scanner(keyFile).useDelimiter("\\Z");
        String keyValue = scanner.next();
        scanner.close();
        return hexStringToByteArray(keyValue);
    }

    /**
     * Turns each pair of hex digits into one byte, e.g. "0aff" gives length 2 with bytes 10 and -1
     * (0xff cast to byte). An odd trailing digit is ignored, and a non-hex pair throws
     * NumberFormatException.
     */
    private static byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

   

    /**
     * Fetches /<directory>/playlists/playlist_<id>.xml into the local playlists folder, decrypting
     * it with the machine key. If the local file exists and forced is false, it returns true
     * without contacting the server. The server must list exactly one match; anything else is
     * logged as missing and returns false.
     */
    public boolean downloadPlaylist(int playlistId, boolean forced) {
        try {
            this.enterLocalPassiveMode();

            String targetfilename = playlistToXmlFilename(playlistId);
            File targetFile = new File("playlists", targetfilename);
            if (!targetFile.exists() || forced) {
                this.changeWorkingDirectory("/" + directory + "/playlists");
                this.setFileType(FTPClient.BINARY_FILE_TYPE);
                FTPFile[] files = this.listFiles(targetfilename);
                if (files.length == 1) {
                    // Decrypted bytes go to tmp/dl_playlist.tmp first and are copied over
                    // playlists/<name> only once retrieveFile reports success, so a failed
                    // transfer leaves the existing local copy alone. FileOutputStream does not
                    // create directories, so tmp must already exist.
                    File tempFile = new File("tmp", "dl_playlist.tmp");
                    FileOutputStream out = new FileOutputStream(tempFile);
                    File keyFile = new File("conf", "machine.key");
                    byte[] key = readKeyFile(keyFile);
                    SecretKeySpec sks = new SecretKeySpec(key, "AES");
                    Cipher cipher = Cipher.getInstance("AES");
                    cipher.init(Cipher.DECRYPT_MODE, sks, cipher.getParameters());
                    // The CipherOutputStream decrypts as retrieveFile writes; closing it flushes
                    // the final cipher block, so it is closed before the copy below.
                    CipherOutputStream cout = new CipherOutputStream(out, cipher);
                    boolean retrieved = this.retrieveFile(targetfilename, cout);
                    cout.close();
                    out.close();
                    if (!retrieved) {
                        return false;
                    }
                    logger.info("temporary playlist file [" + playlistId + "] downloaded from FTP");
                    FileUtils.copyFile(tempFile, targetFile);
                
                } else {
                    String msg = targetfilename + " playlist xml file not found on FTP";
                    logger.error(msg);
                    return false;
                }
            }
            return true;

        } catch (InvalidKeyException ex) {
            logger.error(ex);
        } catch (InvalidAlgorithmParameterException ex) {
            logger.error(ex);
        } catch (NoSuchAlgorithmException ex) {
            logger.error(ex);
        } catch (NoSuchPaddingException ex) {
            logger.error(ex);
        } catch (FileNotFoundException ex) {
            logger.error(ex);
        } catch (IOException ex) {
            logger.error(ex);
        }
        return false;
    }


    /**
     * Fetches /<directory>/tracks/track_<id>.bin into the local tracks folder via
     * tmp/dl_track.tmp, skipping the server when the local file exists and forced is false. The
     * bytes are saved exactly as stored on the server, with no cipher applied here. Passive mode
     * is not set in this method, so the transfer uses whatever mode the session is already in.
     */
    public boolean downloadTrack(Track track, boolean forced) {
        try {
            this.changeWorkingDirectory("/" + directory + "/tracks");
            this.setFileType(FTPClient.BINARY_FILE_TYPE);

            String targetfilename = trackToBinFilename(track.getTrackId());
            File targetFile = new File("tracks", targetfilename);
            if (!targetFile.exists() || forced) {
                FTPFile[] files = this.listFiles(targetfilename);
                if (files.length == 1) {
                    File tempFile = new File("tmp", "dl_track.tmp");
                    FileOutputStream out = new FileOutputStream(tempFile);
                    String msg = "starting download " + targetfilename + " from FTP " + ftpserver + " \\ " + directory;
                    logger.info(msg);
                    boolean retrieved = this.retrieveFile(targetfilename, out);
                    out.close();
                    if (!retrieved) {
                        return false;
                    }
                    logger.info("temporary track file [" + track.getTrackId() + "] downloaded from FTP");
                    FileUtils.copyFile(tempFile, targetFile);
                    msg = targetfilename + " downloaded from FTP " + ftpserver + " \\ " + directory;
                    logger.info(msg);
                    return true;
                } else {
                    String msg = "Track " + track.getDesc() + " doesn't exist on server...";
                    logger.error(msg);
                    return false;
                }
            } else {
                return true;
            }

        } catch (FTPConnectionClosedException ex) {
            logger.error(ex);
        } catch (FileNotFoundException ex) {
            logger.error(ex);
        } catch (IOException ex) {
            logger.error(ex);
        }
        return false;
    }

    /**
     * Returns the byte size the server lists for track_<id>.bin, the file as stored remotely.
     * Returns -1 when the file is not listed exactly once or an IO error occurs.
     */
    public long getTrackSize(Track track) {
        try {
            this.changeWorkingDirectory("/" + directory + "/tracks");
            this.setFileType(FTPClient.BINARY_FILE_TYPE);

            String targetfilename = trackToBinFilename(track.getTrackId());
            FTPFile[] files = this.listFiles(targetfilename);
            if (files.length == 1) {
                return files[0].getSize();
            }
        } catch (FTPConnectionClosedException ex) {
            logger.error(ex);
        } catch (FileNotFoundException ex) {
            logger.error(ex);
        } catch (IOException ex) {
            logger.error(ex);
        }
        return -1;
    }

    

    /**
     * Fetches /<directory>/conf/machine_<id>.properties and writes it straight to
     * playlists.properties in the process's working directory, without a temp file. The local file
     * is truncated when opened, before the transfer starts.
     */
    public boolean downloadProperties(int machineId) {
        try {
            this.enterLocalPassiveMode();

            this.changeWorkingDirectory("/" + directory + "/conf");
            this.setFileType(FTPClient.BINARY_FILE_TYPE);

            String targetfilename = propertiesToFilename(machineId);
            logger.info("Trying to download " + targetfilename);
            FTPFile[] files = this.listFiles(targetfilename);
            if (files.length == 1) {
                FileOutputStream out = new FileOutputStream("playlists.properties");
                boolean retrieved = this.retrieveFile(targetfilename, out);
                out.close();
                if (!retrieved) {
                    return false;
                }
                String msg = targetfilename + " downloaded from FTP " + ftpserver + " \\ " + directory;
                logger.info(msg);
                return true;
            } else {
                logger.warn("Properties file doesn't exist on server...");
                return false;
            }
        } catch (FileNotFoundException ex) {
            logger.error(ex);
            return false;
        } catch (IOException ex) {
            logger.error("downloadProperties() IOException "+this.getReplyString());
            return false;
        }
    }

    /**
     * Fetches /<directory>/conf/machine_<id>_schedule.xml into conf/schedule.xml, staging it in
     * tmp/dl_schedule.tmp so the existing schedule is replaced only after a successful retrieval.
     * Returns false with a warning when the server does not list exactly one match.
     */
    public boolean downloadSchedule(int machineId) {
        try {
            this.enterLocalPassiveMode();

            this.changeWorkingDirectory("/" + directory + "/conf");
            this.setFileType(FTPClient.BINARY_FILE_TYPE);

            String targetfilename = scheduleToFilename(machineId);
            logger.info("Trying to download " + targetfilename);
            FTPFile[] files = this.listFiles(targetfilename);
            if (files.length == 1) {
                File tempFile = new File("tmp", "dl_schedule.tmp");
                File targetFile = new File("conf", "schedule.xml");
                FileOutputStream out = new FileOutputStream(tempFile);
                boolean retrieved = this.retrieveFile(targetfilename, out);
                out.close();
                if (!retrieved) {
                    return false;
                }
                logger.info("temporary schedule file [" + machineId + "] downloaded from FTP");
                FileUtils.copyFile(tempFile, targetFile);
                String msg = targetfilename + " downloaded from FTP " + ftpserver + " \\ " + directory;
                logger.info(msg);
                return true;
            } else {
                logger.warn("Schedule file doesn't exist on server...");
                return false;
            }
        } catch (FileNotFoundException ex) {
            logger.error(ex);
            return false;
        } catch (IOException ex) {
            logger.error("downloadSchedule() IOException "+this.getReplyString());
            return false;
        }
    }


    /**
     * Name helpers shared by uploads and downloads so both sides agree, e.g. id 7 gives
     * track_7.bin here and track_7.xml below.
     */
    public static String trackToBinFilename(int id) {
        return "track_" + id + ".bin";
    }

    public static String trackToXmlFilename(int id) {
        return "track_" + id + ".xml";
    }
    /**
     * For example, id 12 gives playlist_12.xml, which playlistFromXmlFilename turns back into 12.
     */
    public static String playlistToXmlFilename(int id) {
        return "playlist_" + id + ".xml";
    }

    /**
     * Extracts the id between "playlist_" and ".xml", e.g. "playlist_42.xml" gives substring(9,
     * 11) = "42", so 42. A non-numeric id gives -1, but a name without ".xml" or shorter than the
     * prefix makes substring throw StringIndexOutOfBoundsException, which is not caught here.
     */
    public static int playlistFromXmlFilename(String s){
        try{
        return Integer.valueOf(s.substring("playlist_".length(), s.indexOf(".xml")));
        } catch (NumberFormatException ex){
            return -1;
        }
    }

    /**
     * For example, id 5 gives machine_5.properties; the schedule and key names below share the
     * machine_<id> stem.
     */
    public static String propertiesToFilename(int id) {
        return "machine_" + id + ".properties";
    }

    public static String scheduleToFilename(int id) {
        return "machine_" + id + "_schedule.xml";
    }

    public static String machineKeyToFilename(int id) {
        return "machine_" + id + ".key";
    }

    
}
