/*
 * Adds nothing to QueryDB; its three constructors only forward to the matching QueryDB
 * constructors.
 */
package calnovan.io;

import java.sql.Connection;
import java.sql.SQLException;

public class UpdateDB extends QueryDB {

    public UpdateDB() {
    }

    public UpdateDB(Connection con) {
        super(con);

    }

    public UpdateDB(Connection con, String query) throws SQLException {
        super(con, query);
    }
}
