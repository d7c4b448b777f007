/*
 * Declares the write side of ladder configuration for a currency pair: saving, deleting and
 * committing ladder changes, and bulk updates of active, temporary, tradeable and spread-adjust
 * settings over named ladder groups. Each operation reports either a connection failure or a write
 * failure through its two declared exceptions.
 */
package com.db.reflex.database.store;

import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.messages.config.LadderGroup;
import com.db.reflex.messages.config.SubLadder;

public abstract interface LadderConfigStore
{
  public abstract void saveLadderC(String ccyPair, LadderGroup group, SubLadder ladder, boolean commit)
    throws DBConnectException, DBWriteException;

  /**
   * Adds a permanent flag to the four-argument save, separating permanent from temporary changes.
   */
  public abstract void saveLadderC(String ccyPair, LadderGroup group, SubLadder ladder, boolean permanent, boolean commit)
    throws DBConnectException, DBWriteException;

  public abstract void commitLadderSave(String ccyPair, boolean permanent)
    throws DBConnectException, DBWriteException;

  public abstract void deleteLadder(String ccyPair, LadderGroup group, SubLadder ladder)
    throws DBConnectException, DBWriteException;

  /**
   * Unlike the three-argument delete, this lets callers choose both whether to commit and whether
   * the deletion is permanent.
   */
  public abstract void deleteLadder(String ccyPair, LadderGroup group, SubLadder ladder, boolean commit, boolean permanent)
    throws DBConnectException, DBWriteException;

  public abstract void setActive(String ccyPair, String[] groupNames, String[] subNames, boolean active)
    throws DBConnectException, DBWriteException;

  public abstract void resetTemporary(String ccyPair, String[] groupNames, String[] subNames, boolean commit)
    throws DBConnectException, DBWriteException;

  /**
   * Takes group names only, with no sub-ladder names, unlike setActive and resetTemporary.
   */
  public abstract void setCcyPairLaddersTradeable(String ccyPair, String[] groupNames, boolean tradeable)
    throws DBConnectException, DBWriteException;

  public abstract void setCcyPairLaddersSpreadAdjust(String ccyPair, String[] groupNames, double spreadAdjust)
    throws DBConnectException, DBWriteException;
}
