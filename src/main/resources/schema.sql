-- Tables whose rows Track, Playlist, Site, Machine and Assignment are built from.
-- Plain SQL for MariaDB (and H2 in MODE=MySQL).

CREATE TABLE track (
    track_id INT AUTO_INCREMENT PRIMARY KEY,
    author VARCHAR(255),
    title VARCHAR(255),
    album VARCHAR(255),
    genre VARCHAR(255),
    duration BIGINT,
    file_size BIGINT,
    filename VARCHAR(1024),
    clientfilename VARCHAR(255),
    fade_in_start INT,
    fade_in_duration INT,
    fade_in_hardness INT,
    fade_out_start INT,
    fade_out_duration INT,
    fade_out_hardness INT,
    base_volume INT,
    bitrate INT,
    channels INT,
    md5 CHAR(32),
    length_bytes INT,
    valid_local_file TINYINT,
    valid_ftp_file TINYINT,
    file_on_ftp TINYINT,
    archive_flag TINYINT
);

CREATE TABLE playlist (
    playlist_id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    description VARCHAR(1024),
    default_schedule INT,
    start_time TIME,
    end_time TIME,
    duration BIGINT,
    shuffle BOOLEAN
);

CREATE TABLE client (
    client_id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255)
);

CREATE TABLE site (
    site_id INT AUTO_INCREMENT PRIMARY KEY,
    client_id INT REFERENCES client (client_id),
    name VARCHAR(255)
);

CREATE TABLE machine (
    machine_id INT AUTO_INCREMENT PRIMARY KEY,
    site_id INT REFERENCES site (site_id),
    client_id INT REFERENCES client (client_id),
    type VARCHAR(255),
    serial_no VARCHAR(255),
    comments VARCHAR(1024),
    ftpserver VARCHAR(255),
    ftpport VARCHAR(10),
    ftpuser VARCHAR(255),
    ftppassword VARCHAR(255),
    ftpdirectory VARCHAR(255),
    non_repeat_number INT,
    update_time TIME
);

CREATE VIEW assignment AS
SELECT client.client_id, client.name AS client_name, site.site_id, site.name AS site_name,
       machine.machine_id, machine.type
FROM machine
JOIN site ON site.site_id = machine.site_id
JOIN client ON client.client_id = site.client_id;
