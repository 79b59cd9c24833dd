/*
 * Holds one machine record: its own id, the site and client ids it belongs to, type, serial
 * number, comments, FTP connection settings, a non-repeat number and an update time. Instances are
 * either read from a query row or created for a site before the machine has an id. Equality and
 * hashing use the machine id alone, so two reads of the same row are interchangeable as set or map
 * keys.
 */
package trackdatabase.core;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Machine {
    private int machineId;
    private int siteId;
    private int clientId;
    private String machineType;
    private String serialNo;
    private String comments;
    private String ftpserver;
    private String ftpport;
    private String ftpuser;
    private String ftppassword;
    private String ftpdirectory;
    private int nonRepeatNumber;
    private Time updateTime;

    /**
     * Builds a machine that has no id yet: machineId stays 0 until setMachineId is called, so all
     * such machines compare equal to each other; serial, comments, FTP settings and update time
     * start null.
     */
    public Machine(Site site, int clientId, String machineType) {
        this.clientId = clientId;
        this.siteId = site.getSiteId();
        this.machineType = machineType;
    }
    
    /**
     * Copies the cursor's current row column by column. If any read throws SQLException, the error
     * is logged and construction still succeeds, leaving that field and every later one at its
     * default (0 or null). SQL NULL in an int column reads as 0.
     */
    public Machine(ResultSet rs) {
        try {
            machineId = rs.getInt("machine_id");
            siteId = rs.getInt("site_id");
            clientId = rs.getInt("client_id");
            machineType = rs.getString("type");
            serialNo = rs.getString("serial_no");
            comments = rs.getString("comments");
            ftpserver = rs.getString("ftpserver");
            ftpport = rs.getString("ftpport");
            ftpuser = rs.getString("ftpuser");
            ftppassword = rs.getString("ftppassword");
            ftpdirectory = rs.getString("ftpdirectory");
            nonRepeatNumber = rs.getInt("non_repeat_number");
            updateTime = rs.getTime("update_time");
        } catch (SQLException ex) {
            Logger.getLogger(Site.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public int getMachineId() {
        return machineId;
    }

    public void setMachineId(int machineId) {
        this.machineId = machineId;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Renders a machine as its type alone, so machines of the same type print identically.
     */
    @Override
    public String toString() {
        return machineType;
    }

    public String getFtpserver() {
        return ftpserver;
    }

    public void setFtpserver(String ftpserver) {
        this.ftpserver = ftpserver;
    }

    public String getFtpuser() {
        return ftpuser;
    }

    public void setFtpuser(String ftpuser) {
        this.ftpuser = ftpuser;
    }

    public String getFtppassword() {
        return ftppassword;
    }

    public void setFtppassword(String ftppassword) {
        this.ftppassword = ftppassword;
    }

    public String getFtpdirectory() {
        return ftpdirectory;
    }

    public void setFtpdirectory(String ftpdirectory) {
        this.ftpdirectory = ftpdirectory;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public String getFtpport() {
        return ftpport;
    }

    public void setFtpport(String ftpport) {
        this.ftpport = ftpport;
    }

    /**
     * Identity is the machine id alone: two objects with the same id are equal whatever their
     * other fields hold, and a subclass instance never equals a Machine because the exact class is
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null || o.getClass()!= Machine.class){
            return false;
        }
        Machine machine = (Machine)o;
        return (machine.getMachineId()==this.machineId);
    }

    /**
     * Depends only on machineId, matching equals; e.g. id 3 gives 67*5+3 = 338.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + this.machineId;
        return hash;
    }

    public int getNonRepeatNumber() {
        return nonRepeatNumber;
    }

    public void setNonRepeatNumber(int value) {
        nonRepeatNumber = value;
    }

    public Time getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Time value) {
        updateTime = value;
    }
        
}
