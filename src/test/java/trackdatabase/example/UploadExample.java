package trackdatabase.example;

import java.io.File;

import trackdatabase.core.NetworkUtils;
import trackdatabase.core.Playlist;
import trackdatabase.core.Track;

/**
 * The README example: reads audio files into tracks, uploads them and a playlist of them to the FTP
 * server, downloads the playlist back and prints it.
 * Usage: UploadExample ftp.properties song1.mp3 [song2.mp3 ...], run in a folder holding
 * conf/machine.key and tmp/.
 */
public class UploadExample {

    public static void main(String[] args) throws Exception {
        Playlist playlist = new Playlist("Example");
        playlist.setPlaylistId(1);
        // args[0] is the FTP settings file, so the audio files start at index 1 and take track ids
        // 1 to n.
        for (int i = 1; i < args.length; i++) {
            Track track = new Track(new File(args[i]));
            track.setTrackId(i);
            playlist.add(track);
        }

        NetworkUtils ftp = new NetworkUtils(args[0]);
        if (!ftp.connectToFTP()) {
            System.err.println("cannot connect to the FTP server in " + args[0]);
            System.exit(1);
        }
        for (int i = 0; i < playlist.getTracks().size(); i++) {
            // Upload results are not checked, so one failed track does not stop the run.
            ftp.uploadTrack(playlist.get(i), true);
        }
        ftp.uploadPlaylist(playlist);
        // The download lands in playlists/ of the working directory, where the next lines read it
        // back.
        ftp.downloadPlaylist(playlist.getPlaylistId(), true);
        ftp.disconnectFromFTP();

        Playlist back = new Playlist(new File("playlists", NetworkUtils.playlistToXmlFilename(playlist.getPlaylistId())));
        System.out.println(back);
        for (int i = 0; i < back.getTracks().size(); i++) {
            Track track = back.get(i);
            System.out.println("  " + track.getTrackId() + ". " + track.getDesc() + " " + track.getDurationString());
        }
    }
}
