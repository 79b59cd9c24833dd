/*
 * Holds one query row linking a client and a site to a machine by id, name and type; fields are
 * copied once at construction, and only the client id can be changed afterwards.
 */
package trackdatabase.core;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Assignment {
    private int clientId;
    private String clientName; 
    private int siteId;
    private String siteName;
    private int machineId;
    private String machineType;
    
    /**
     * Needs the cursor already on a row; a missing column throws SQLException to the caller, and
     * SQL NULL ids read as 0.
     */
    public Assignment(ResultSet rs) throws SQLException {
        clientId = rs.getInt("client_id");
        clientName = rs.getString("client_name");
        siteId = rs.getInt("site_id");
        siteName = rs.getString("site_name");
        machineId = rs.getInt("machine_id");
        machineType = rs.getString("type");
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int value) {
        clientId = value;
    }

    public String getClientName() {
        return clientName;
    }

    public int getSiteId() {
        return siteId;
    }
    public String getSiteName() {
        return siteName;
    }

    public int getMachineId() {
        return machineId;
    }

    public String getMachineType() {
        return machineType;
    }
    
}
