/*
 * Holds one site's id, read from the site_id column of the current result row.
 */
package trackdatabase.core;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Site {
    private int siteId;

    public Site(ResultSet rs) throws SQLException {
        siteId = rs.getInt("site_id");
    }

    public int getSiteId() {
        return siteId;
    }
}
