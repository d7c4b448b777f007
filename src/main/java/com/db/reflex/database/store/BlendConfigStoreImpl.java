package com.db.reflex.database.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.BlendConfigLoad;
import com.db.reflex.messages.config.BlendConfig;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.ReflexContext;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.apache.log4j.Logger;

/**
 * Saves blends through pkg_spotadmin procedures, passing the blend's price sources as an Oracle
 * array of the schema's VARCHAR50ARRAY type.
 */
public class BlendConfigStoreImpl extends BlendConfigLoad implements BlendConfigStore
{
	private static final Logger log = Utils.getLogger(BlendConfigStoreImpl.class);
	protected static final String saveBlendConfigString = 
       "{ call pkg_spotadmin.SaveBlend(p_Result            =>?,\n" +
       "p_User            =>?,\n" +
       "p_CcyPair           =>?,\n" +
       "p_BlendName         =>?,\n" +
       "p_PriceSource       =>?,\n" +
       "p_InvertSpread      =>?,\n" +
       "p_MinimumSpread     =>?)}";
	   
	  protected static final String setBlendComponentSourceString =
		 "{ call pkg_spotadmin.SetBlendComponentSource(p_Result          =>?,\n" +
		 " p_User            =>?,\n"+
		 " p_CcyPair       \t=>?,\n"+
		 " p_BlendName     \t=>?,\n"+
		 " p_PriceSourceFrom =>?,\n"+
		 " p_PriceSourceTo\t=>?\n"+
		 ")}";
	    
	protected CallableStatement saveBlendConfig;
	protected CallableStatement setBlendComponentSource;
	 
	 ArrayDescriptor varchar50;
	 
	 
	public BlendConfigStoreImpl(DBConnection conn, ReflexContext ctx) throws DBConnectException
	{
		super(conn);
		setContext(ctx);
	}
	
	/**
     * On reconnect both statements and the array descriptor are dropped so that they are
     * prepared again on the new connection
     */
    public void onReconnect() throws DBConnectException
    {
       saveBlendConfig = null;
       setBlendComponentSource = null;
       varchar50 = null;
       super.onReconnect();
    }

	/**
	 *  intialises the ARRAY descriptor used by saveBlendConfig
	 * 
	 * @throws DBConnectException
	 * @throws SQLException
	 */
	public void setArrayDescriptor()throws DBConnectException, SQLException
	{
		
        // The array type is looked up under the schema owner, so the descriptor depends on the
        // connection it was created with.
        varchar50 = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".VARCHAR50ARRAY",
                conn.getConnection());
	}

	/**
	 * Saves a Blend configuration to the DB
	 * 
	 * @param blend the blend configuration to be saved
	 * @throws DBWriteException if there is a problem with the database
	 * @throws DBConnectException if can't connect to the database
	 */
	public void saveBlendConfig(BlendConfig blend) throws DBWriteException, DBConnectException
	{
		
		synchronized(conn)
		{
			try
			{
				
				saveBlendConfigAttempt(blend);
			}
			catch (SQLException e)
			{
				try 
				{
					log.warn("SQLException.  Reconnecting.", e);
					if (conn.isConnected( true))
						saveBlendConfigAttempt(blend);
					else throw new DBConnectException(e);
				} 
				catch (SQLException retryEx) 
				{
					throw new DBConnectException(retryEx);
				}
			}
		}
	}
		
	/**
	 * Attempts to do the blend configuration save
	 * @param blend the blend config you want to save to the DB
	 * @throws DBConnectException
	 * @throws SQLException
	 * @throws DBWriteException
	 */
	private void saveBlendConfigAttempt(BlendConfig blend) 
	throws DBConnectException, SQLException, DBWriteException
	{
		// The descriptor is created lazily on first save and again after a reconnect.
		if (varchar50 == null)
		{
			setArrayDescriptor();
		}
		// One source per calculation component, taken from each component's first blend source, in
		// component order.
		String[] sources = new String[blend.getNoCalcConf()];
		for (int i = 0; i < sources.length; i++)
			sources[i] = blend.getCalcConf(i).getBlendSource1();
		if (null == saveBlendConfig)
		{
			saveBlendConfig = conn.getConnection().prepareCall(saveBlendConfigString);
			saveBlendConfig.registerOutParameter(1, Types.VARCHAR);
		}
		saveBlendConfig.setString(2, getContext().getApplicationUser());
		saveBlendConfig.setString(3, blend.getCcyPair());
		saveBlendConfig.setString(4, blend.getBlendName());
        // The array is built on the current connection each call, so it matches the connection the
        // statement runs on.
        Array sourceArray = new ARRAY(varchar50, conn.getConnection(), sources);
		saveBlendConfig.setArray(5, sourceArray);
		saveBlendConfig.setDouble(6, blend.getInvertSpread());
		saveBlendConfig.setDouble(7, blend.getMinSpread());
		saveBlendConfig.execute();
		// A non-null message in out parameter 1 means the save failed.
		String result = saveBlendConfig.getString(1);
		if (result != null)
			// Save unsuccessful
			throw new DBWriteException (result);
		
	}
	
	public void setBlendComponentSource(String ccyPair, String blendName, String sourceFrom, String sourceTo)
			throws DBConnectException, DBWriteException
	{
		// Serialises use of the shared statement on the connection, with the same single retry
		// after a reported reconnect as the save.
		synchronized(conn)
			{
				try
				{
					setBlendComponentSourceAttempt(ccyPair, blendName, sourceFrom, sourceTo);
				}
				catch (SQLException e)
				{
					try 
					{
						log.warn("SQLException.  Reconnecting.", e);
						if (conn.isConnected( true))
							setBlendComponentSourceAttempt(ccyPair, blendName, sourceFrom, sourceTo);
						else throw new DBConnectException(e);
					} 
					catch (SQLException retryEx) 
					{
						throw new DBConnectException(retryEx);
					}
				}
			}
		
		
	}
	/**
	 * Attempts to do the {@link #setBlendComponentSource(String, String, String, String)} method
	 * @param ccyPair to set to
	 * @param blendName name of the blend
	 * @param sourceFrom old source from 
	 * @param sourceTo target price source
	 * @throws DBConnectException
	 * @throws SQLException
	 * @throws DBWriteException
	 */
	private void setBlendComponentSourceAttempt(String ccyPair,
			String blendName, String sourceFrom, String sourceTo)
	throws DBConnectException, SQLException, DBWriteException
	{
		// Prepared lazily; like the save statement it is cleared by onReconnect.
		if (null == setBlendComponentSource)
		{
			setBlendComponentSource = conn.getConnection().prepareCall(
					setBlendComponentSourceString);
			setBlendComponentSource.registerOutParameter(1, Types.VARCHAR);
		}

		setBlendComponentSource.setString(2, getContext().getApplicationUser());
		setBlendComponentSource.setString(3, ccyPair);
		setBlendComponentSource.setString(4, blendName);
		setBlendComponentSource.setString(5, sourceFrom);
		setBlendComponentSource.setString(6, sourceTo);
		setBlendComponentSource.execute();
		// A non-null message in out parameter 1 means the change failed.
		String result = setBlendComponentSource.getString(1);
		if (result != null)
			// Save unsuccessful
			throw new DBWriteException(result);

	}

}
