package com.db.reflex.database;

import com.db.reflex.database.exception.BadEODRateException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Holds the rates loaded by start; they are not refreshed afterwards.
 */
public class EODRatesRepositoryImpl implements EODRatesRepository {

    private DataSource dataSource;
    private Map midRates = new HashMap();
    /**
     * Takes the spot rows of the newest RRATES_EOD_ASIA rate set, with both the latest market date
     * and the highest set id.
     */
    private static String sql = "select  numeratorccy, denominatorccy, mid from rateset rs, SPOT s where rs.ratesetid = s.ratesetid and rs.version = s.version and (rs.marketdate, rs.ratesetid) in (select max(marketdate), MAX(ratesetid) from RATESET where fixingreference = 'RRATES_EOD_ASIA')";

    public void start() {

        JdbcTemplate template = new JdbcTemplate(this.dataSource);

        template.query(sql, new RowCallbackHandler() {

                           public void processRow(ResultSet rs) throws SQLException {
                               // Each row is stored both ways: numerator+denominator maps to 1/mid
                               // and the reverse maps to mid. For example, a mid of 4 gives 0.25
                               // and 4; a mid of zero gives Infinity.
                               midRates.put(rs.getString("numeratorccy")  +  rs.getString("denominatorccy"), new Double(1 / rs.getDouble("mid")));
                               midRates.put(rs.getString("denominatorccy")  +  rs.getString("numeratorccy"), new Double(rs.getDouble("mid")));
                           }
                       });
    }


    public double getMidRate(String ccyPair) throws BadEODRateException {

        Double rate = (Double) this.midRates.get(ccyPair);

        // A pair not loaded, or a call made before start, fails here.
        if (rate == null) {
            throw new BadEODRateException("EOD rates is missing", ccyPair);
        }

        return rate.doubleValue();
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

}
