/*
 * Reads reference mid rates from FwdPointConfigReferenceRate and turns them into NewForwardRate
 * curves labelled "Reference", with one point per tenor date. loadReference queries a single pair.
 * loadAllReference reads the whole table sorted by pair and date and splits it into one curve per
 * pair, held in a map keyed by pair. Dates arrive from the database as text and are parsed with
 * the instance's formatter, so the query text and the pattern set in the constructor must stay in
 * step.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.load.DBBaseLoad;
import com.db.reflex.messages.fwdmessages.ForwardPoint;
import com.db.reflex.messages.fwdmessages.NewForwardRate;
import com.db.reflex.messages.fwdmessages.Tenor;
import com.db.reflex.reflexIIutils.Status;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Load forward points from FwdPointConfigReferenceRate.
 */
public class ForwardConfigReferenceLoad extends DBBaseLoad
{
	static Logger log = Utils.getLogger(ForwardConfigReferenceLoad.class);
	/**
	 * Column positions in the select lists; every query returns the pair, the date text and
	 * midRate in this order.
	 */
	protected static final int CCYPAIR=1,TENOR_DATE=2,MIDRATE=3;

	// String to get all points from FwdPointConfigReferenceRate
	protected static final String getAllPointBaseString =
		"Select ccyPair,to_char(tenorDate, 'dd-mon-yyyy') tenorDateS, midRate from FwdPointConfigReferenceRate";
	// String to get ccy pair points from FwdPointConfigReferenceRate
	protected static final String getCcyPairPointsString =
		"Select ccyPair,to_char(tenorDate, 'dd-mon-yyyy') tenorDateS, midRate from FwdPointConfigReferenceRate\n"+
		"where ccyPair=?\norder by tenorDate";

	// String to get all points from FwdPointConfigReferenceRate, sorted in ccy pair and tenor date order
	protected static final String getAllPointsString =
		"Select ccyPair,to_char(tenorDate, 'dd-mon-yyyy') tenorDateS, midRate from FwdPointConfigReferenceRate\n"+
		"order by ccyPair,tenorDate";

	private DateFormat df;

	/**
	 * Create points load.
	 */
	public ForwardConfigReferenceLoad(DBConnection conn) throws DBConnectException
	{
		super(conn);
		// The UK locale makes month abbreviations parse as English. GMT places each parsed date at
		// midnight GMT, whatever the server's zone.
		this.df = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Load one ForwardRate from the database.
	 */
	public NewForwardRate loadReference(String ccyPair)	throws
		DBConnectException,DBReadException,ParseException
	{
		ArrayList result = new ArrayList();
		try
		{
			// Rows arrive ordered by tenor date, so the points array is in ascending date order.
			execute(getCcyPairPointsString,new String[]{ccyPair});
			ResultSet r = resultSet;
			while(r.next())
			{
				String dateText = r.getString(TENOR_DATE);
				Date d = df.parse(dateText);
				double midRate = r.getDouble(MIDRATE);
				Tenor t = new Tenor(d, 0, "");

				// The single mid rate is passed for both rate arguments.
				ForwardPoint f = new ForwardPoint(t, midRate, midRate, true);
				result.add(f);
			}
		}
		catch(SQLException ex)
		{
			throw new DBReadException(ex);
		}
		finally
		{
			close(resultSet);
		}

		// With no rows the result is a rate with an empty points array, never null.
		ForwardPoint[] points = (ForwardPoint[])result.toArray(new ForwardPoint[result.size()]);
		return new NewForwardRate(ccyPair, "Reference", points);
	}

	protected ResultSet getAllPointsData() throws DBConnectException, SQLException
	{
		// The connection lock covers only running the query and taking the shared resultSet; the
		// rows are read afterwards, outside the lock.
		synchronized(conn)
		{
			execute(getAllPointsString, new String[0]);
			return resultSet;
		}
	}

	/**
	 * Load all the ForwardRates from the database.
	 */
	public Map loadAllReference() throws DBConnectException,DBReadException
	{
		Map result = new HashMap();
		String ccyPair=null;
		ResultSet r = null;
		try
		{
			Status.pushStatus();
			Status.set("loading ForwardPoints", 500L);
			r = getAllPointsData();
			ArrayList forwardPoints = new ArrayList();
			while(r.next())
			{
				String ccyPairTemp = r.getString(CCYPAIR);
				// This is a control break over rows sorted by pair. When the pair changes, the
				// points gathered so far belong to the previous pair and are stored before the new
				// row is added. With rows A, A, B, the B row stores A with two points, and B is
				// stored after the loop.
				if(ccyPair!=null && !ccyPair.equals(ccyPairTemp))
				{
					ForwardPoint[] points = (ForwardPoint[])forwardPoints.toArray(
						new ForwardPoint[forwardPoints.size()]);
					NewForwardRate rate = new NewForwardRate(ccyPair, "Reference", points);
					result.put(ccyPair, rate);
					forwardPoints.clear();
				}
				ccyPair = ccyPairTemp;

				String dateText = r.getString(TENOR_DATE);
				Date d = df.parse(dateText);
				double midRate = r.getDouble(MIDRATE);
				Tenor t = new Tenor(d,0,"");
				ForwardPoint f = new ForwardPoint(t, midRate, midRate, true);
				forwardPoints.add(f);
			}

			// Stores the last pair. On an empty table ccyPair is still null, so the map gets a
			// null key mapped to a rate with no points.
			ForwardPoint[] points = (ForwardPoint[])forwardPoints.toArray(
				new ForwardPoint[forwardPoints.size()]);
			NewForwardRate rate = new NewForwardRate(ccyPair, "Reference", points);
			result.put(ccyPair, rate);
			forwardPoints.clear();
		}
		catch(SQLException e)
		{
			throw new DBReadException(e);
		}
		catch(ParseException e)
		{
			// Unlike loadReference, a date text that fails to parse is wrapped in DBReadException
			// here.
			throw new DBReadException(e);
		}
		finally
		{
			// r stays null if the query threw before returning.
			if(r!=null)
			{
				close(r);
			}
			Status.popStatus();
		}
		return result;
	}
}
