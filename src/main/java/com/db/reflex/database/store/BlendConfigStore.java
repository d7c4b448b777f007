/*
 * Declares the two write operations on blend configuration: saving a whole blend and switching one
 * blend component's price source, each reporting connection or write failures.
 */
package com.db.reflex.database.store;

import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.messages.config.BlendConfig;

public interface BlendConfigStore
{
	void saveBlendConfig(BlendConfig conf)throws DBWriteException, DBConnectException;
	/**
	 * Swaps the component priced from sourceFrom to sourceTo within the named blend of ccyPair.
	 */
	void setBlendComponentSource(String ccyPair, String blendName, String sourceFrom, String sourceTo)
	throws DBConnectException, DBWriteException;

}
