package com.db.reflex.database;

import com.db.reflex.database.load.AreaPortfolio;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Checks books in two ways, chosen by the length of the name.
 */
public class UtilsRepositoryImpl implements UtilsRepository {

    private String selectAreaPortfolio =
        "select * from WSSTORMSBOOKMAPDETAIL where BOOKNAME = ?";

    private StoredProcedure checkBookStoredProcedure;
    private DataSource dataSource;

    public static String VALIDATEBOOK_BOOK_PARAM = "CHECK_BOOK_BOOK_PARAM";

    public static String VALIDATEBOOK_RESULT_PARAM = "CHECK_BOOK_RESULT_PARAM";

    public static String VALIDATEBOOK_SQL = "PKG_RMS_UTIL.VALIDATEBOOK";

    public boolean checkBook(final String book) {

        // Names longer than 8 characters are checked against the map table, and shorter ones
        // through the database function; a null book throws NullPointerException.
        if (book.length() > 8)
            return (this.getAreaPortfolio(book).length != 0);
        else {

            Map result = this.getCheckBookStoredProcedure().execute(Collections.singletonMap(UtilsRepositoryImpl.VALIDATEBOOK_BOOK_PARAM, book));

            // Any non-null result from the function counts as valid.
            return result.get(UtilsRepositoryImpl.VALIDATEBOOK_RESULT_PARAM) != null;
        }
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Built lazily, so it sees the data source set after construction; setting it later has no
     * effect on an instance already built.
     */
    public StoredProcedure getCheckBookStoredProcedure() {

        if (checkBookStoredProcedure == null) {
            checkBookStoredProcedure = new CheckBookStoredProcedure();
        }
        return checkBookStoredProcedure;
    }

    public AreaPortfolio[] getAreaPortfolio(final String book) {

        JdbcTemplate template = new JdbcTemplate();
        template.setDataSource(dataSource);

        try {

            List list =
                template.query(selectAreaPortfolio, new Object[] {
                    book
                }, new int[] {
                    Types.VARCHAR
                }, new RowMapper() {
                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return new AreaPortfolio(rs.getString("WSSAREA"), rs.getString("WSSPORTFOLIO"));
                    }
                });

            return (AreaPortfolio[]) list.toArray(new AreaPortfolio[0]);

        } catch (EmptyResultDataAccessException e) {
            return new AreaPortfolio[0];
        }
    }

    private class CheckBookStoredProcedure extends StoredProcedure {

        public CheckBookStoredProcedure() {

            super();
            // As a function, the out parameter is the return value, so it has to be declared
            // first.
            this.setFunction(true);
            this.setSql(UtilsRepositoryImpl.VALIDATEBOOK_SQL);
            this.setDataSource(UtilsRepositoryImpl.this.dataSource);

            this.declareParameter(new SqlOutParameter(UtilsRepositoryImpl.VALIDATEBOOK_RESULT_PARAM, Types.VARCHAR));
            this.declareParameter(new SqlParameter(UtilsRepositoryImpl.VALIDATEBOOK_BOOK_PARAM, Types.VARCHAR));
        }
    }

}
