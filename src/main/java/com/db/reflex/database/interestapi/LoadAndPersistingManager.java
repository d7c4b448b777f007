/*
 * Queues reads and writes of interest-API configuration by wrapping each piece of work in a
 * Runnable and passing it to databaseQueue.invokeLater together with the caller's
 * DatabaseCallback. Every save method opens a Spring TransactionTemplate on the repository's
 * transaction manager and takes the repository's interest-API lock first, so all writes of one
 * call commit or roll back together. The repository is shared state: the default-related methods
 * switch it into defaults mode and switch it back in a finally block. Load methods hand arrays to
 * callback.setLoadedData. Both the repository and the queue must be injected through their setters
 * before any method is called.
 */
package com.db.reflex.database.interestapi;

import com.db.reflex.messages.interestapi.InterestCcyLimitsConfig;
import com.db.reflex.messages.interestapi.InterestCcyPairCommonConfig;
import com.db.reflex.messages.interestapi.InterestCcyPairConfig;
import com.db.reflex.messages.interestapi.InterestTradeability;
import com.db.reflex.messages.interestapi.TimeSlot;

import java.util.LinkedList;
import java.util.List;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 *  Provides "saving", "deleting" and, in some measure, reading functionality for the {@link DatabaseQueue}
 */
public class LoadAndPersistingManager
{
	public static final String BEAN_NAME = "loadAndPersistingManager";

	/**
	 * Runs every task built below; a call made before setDatabaseQueue throws
	 * NullPointerException.
	 */
	private DatabaseQueue databaseQueue;

	/**
	 * Does every read and write, and holds the defaults-mode flag that several tasks toggle, so
	 * its state is shared by all queued work.
	 */
	private InterestAPIConfigRepository repository;
	
	/**
	 * Writes a single common config in its own transaction, with the lock taken before the write.
	 */
	public void saveCcyPairCommonConfig(final InterestCcyPairCommonConfig config, DatabaseCallback callback)
	{
		databaseQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// The template is built inside run(), so the repository field is read when the
				// task executes rather than when it is queued.
				TransactionTemplate transTempl = new TransactionTemplate(repository.getTransactionManager());
				
				transTempl.execute(new TransactionCallbackWithoutResult()
				{
					protected void doInTransactionWithoutResult(TransactionStatus status)
					{
						LoadAndPersistingManager.this.repository.lockInterestApiForCurrentTransaction();
						
						LoadAndPersistingManager.this.repository.writeInterestCcyPairCommonConfig(config);
					}
				});
			}
		}, callback);
	}

	/**
	 * Writes all configs in one transaction, so a runtime exception from any write rolls back the
	 * earlier ones; an empty array commits nothing but the lock.
	 */
	public void saveCcyPairCommonConfigs(final InterestCcyPairCommonConfig[] configs, DatabaseCallback callback) {
		databaseQueue.invokeLater(new Runnable() {
			public void run() {
				TransactionTemplate transTempl = new TransactionTemplate(repository.getTransactionManager());

				transTempl.execute(new TransactionCallbackWithoutResult() {
					protected void doInTransactionWithoutResult(TransactionStatus status) {
						LoadAndPersistingManager.this.repository.lockInterestApiForCurrentTransaction();

						for (int i = 0; i < configs.length; i++)
							LoadAndPersistingManager.this.repository.writeInterestCcyPairCommonConfig(configs[i]);
					}
				});
			}
		}, callback);
	}
	
	/**
	 * Only commonConfig may be null, which skips its write; every array must be non-null, so pass
	 * an empty array to skip a step. Steps run in a fixed order: common config, slot configs,
	 * deletes, tradeability, activation. For example, a slot that appears in both configsToUpdate
	 * and slotsToDelete is written first and then deleted, so it is gone after commit.
	 */
	public void saveCcyPair(final InterestCcyPairCommonConfig commonConfig, final InterestCcyPairConfig[] configsToUpdate, final InterestTradeability[] tradeabilities, final TimeSlot[] slotsToDelete, final TimeSlot[] slotsToActivate, DatabaseCallback callback)
	{
		databaseQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				TransactionTemplate transTempl = new TransactionTemplate(repository.getTransactionManager());
				
				transTempl.execute(new TransactionCallbackWithoutResult()
				{
					protected void doInTransactionWithoutResult(TransactionStatus status)
					{
						LoadAndPersistingManager.this.repository.lockInterestApiForCurrentTransaction();
						
						if(commonConfig != null)
						{
							LoadAndPersistingManager.this.repository.writeInterestCcyPairCommonConfig(commonConfig);
						}

						for(int i = 0; i < configsToUpdate.length; i++)
						{
							getRepository().writeInterestCcyPairConfig(configsToUpdate[i]);
						}

						for(int i = 0; i < slotsToDelete.length; i++)
						{
							// The row to delete is found by the TimeSlot's pair, category and slot
							// name.
							getRepository().deleteInterestCcyPairConfig(slotsToDelete[i].getCcyPair(), slotsToDelete[i].getCategory(), slotsToDelete[i].getTimeSlotName());
						}
					
						for(int i = 0; i < tradeabilities.length; i++)
						{
							getRepository().setCcyPairCategoryTradeable(tradeabilities[i].getCcyPair(), tradeabilities[i].getCategory(), tradeabilities[i].isManualTradeable());
						}

						// Activation runs after the deletes, so a slot that appears in both arrays
						// is deleted before it is activated.
						for(int i = 0; i < slotsToActivate.length; i++)
						{
							getRepository().setActiveTimeSlot(slotsToActivate[i]);
						}
					}
				});
			}
		}, callback);
	}
	
	/**
	 * commonConfig must be non-null, because its pair selects the defaults to replace. The lock is
	 * taken outside defaults mode, and the writes happen inside it.
	 */
	public void saveCcyPairAsDefault(final InterestCcyPairCommonConfig commonConfig, final InterestCcyPairConfig[] configsToUpdate, final InterestTradeability[] tradeabilities, final TimeSlot[] slotsToActivate, DatabaseCallback callback)
	{
		databaseQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				TransactionTemplate transTempl = new TransactionTemplate(repository.getTransactionManager());
				
				transTempl.execute(new TransactionCallbackWithoutResult()
				{
					protected void doInTransactionWithoutResult(TransactionStatus status)
					{
						LoadAndPersistingManager.this.repository.lockInterestApiForCurrentTransaction();

						try
						{
							LoadAndPersistingManager.this.repository.setWorkWithDefaults(true);
							// All stored defaults for the pair are removed first, so the writes
							// that follow replace them rather than merge with them. Any default
							// slot not in configsToUpdate is gone after commit, which is why there
							// is no slotsToDelete step.
							LoadAndPersistingManager.this.repository.deleteDefaultCcyPair(commonConfig.getCcyPair());
							LoadAndPersistingManager.this.repository.writeInterestCcyPairCommonConfig(commonConfig);

							for(int i = 0; i < configsToUpdate.length; i++)
							{
								getRepository().writeInterestCcyPairConfig(configsToUpdate[i]);
							}

							for(int i = 0; i < tradeabilities.length; i++)
							{
								getRepository().setCcyPairCategoryTradeable(tradeabilities[i].getCcyPair(), tradeabilities[i].getCategory(), tradeabilities[i].isManualTradeable());
							}

							for(int i = 0; i < slotsToActivate.length; i++)
							{
								getRepository().setActiveTimeSlot(slotsToActivate[i]);
							}
						}
						finally
						{
							// This runs even when a write throws, before the template rolls the
							// transaction back, so the shared repository never stays in defaults
							// mode.
							LoadAndPersistingManager.this.repository.setWorkWithDefaults(false);
						}
					}
				});
			}
		}, callback);
	}

	/**
	 * This is the currency version of saveCcyPair, with no common config. It uses the same step
	 * order, and all four arrays must be non-null.
	 */
	public void saveCcy(final InterestCcyLimitsConfig[] configsToUpdate, final InterestTradeability[] tradeabilities, final TimeSlot[] slotsToDelete, final TimeSlot[] slotsToActivate, DatabaseCallback callback)
	{
		databaseQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				TransactionTemplate transTempl = new TransactionTemplate(repository.getTransactionManager());
				
				transTempl.execute(new TransactionCallbackWithoutResult()
				{
					protected void doInTransactionWithoutResult(TransactionStatus status)
					{
						LoadAndPersistingManager.this.repository.lockInterestApiForCurrentTransaction();

						// This second template uses the same transaction manager. Under
						// TransactionTemplate's default REQUIRED propagation, its execute joins
						// the outer transaction, so everything commits together and the lock is
						// requested twice in that transaction.
						TransactionTemplate transTempl = new TransactionTemplate(repository.getTransactionManager());
						
						transTempl.execute(new TransactionCallbackWithoutResult()
						{
							protected void doInTransactionWithoutResult(TransactionStatus status)
							{
								LoadAndPersistingManager.this.repository.lockInterestApiForCurrentTransaction();

								for(int i = 0; i < configsToUpdate.length; i++)
								{
									getRepository().writeInterestCcyLimitsConfig(configsToUpdate[i]);
								}

								for(int i = 0; i < slotsToDelete.length; i++)
								{
									// The row to delete is found by the TimeSlot's currency,
									// category and slot name.
									getRepository().deleteInterestCcyLimitsConfig(slotsToDelete[i].getCcy(), slotsToDelete[i].getCategory(), slotsToDelete[i].getTimeSlotName());
								}
							
								for(int i = 0; i < tradeabilities.length; i++)
								{
									getRepository().setCcyCategoryTradeable(tradeabilities[i].getCcy(), tradeabilities[i].getCategory(), tradeabilities[i].isManualTradeable());
								}

								for(int i = 0; i < slotsToActivate.length; i++)
								{
									getRepository().setActiveTimeSlot(slotsToActivate[i]);
								}
							}
						});
					}
				});
			}
		}, callback);
	}
	
	/**
	 * The currency comes in separately because the arrays may be empty but the defaults to delete
	 * still need a key.
	 */
	public void saveCcyAsDefault(final String ccy, final InterestCcyLimitsConfig[] configsToUpdate, final InterestTradeability[] tradeabilities, final TimeSlot[] slotsToActivate, DatabaseCallback callback)
	{
		databaseQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				TransactionTemplate transTempl = new TransactionTemplate(repository.getTransactionManager());
				
				transTempl.execute(new TransactionCallbackWithoutResult()
				{
					protected void doInTransactionWithoutResult(TransactionStatus status)
					{
						LoadAndPersistingManager.this.repository.lockInterestApiForCurrentTransaction();
						
						TransactionTemplate transTempl = new TransactionTemplate(repository.getTransactionManager());
						
						transTempl.execute(new TransactionCallbackWithoutResult()
						{
							protected void doInTransactionWithoutResult(TransactionStatus status)
							{
								try
								{
									// The lock was taken in the outer callback, so defaults mode
									// is on only for the delete and the writes.
									LoadAndPersistingManager.this.repository.setWorkWithDefaults(true);
									// This clears every default row for the currency, so the
									// writes below become the complete default set.
									LoadAndPersistingManager.this.repository.deleteDefaultCcy(ccy);

									for(int i = 0; i < configsToUpdate.length; i++)
									{
										getRepository().writeInterestCcyLimitsConfig(configsToUpdate[i]);
									}

									for(int i = 0; i < tradeabilities.length; i++)
									{
										getRepository().setCcyCategoryTradeable(tradeabilities[i].getCcy(), tradeabilities[i].getCategory(), tradeabilities[i].isManualTradeable());
									}

									for(int i = 0; i < slotsToActivate.length; i++)
									{
										getRepository().setActiveTimeSlot(slotsToActivate[i]);
									}
								}
								finally
								{
									// This resets the shared flag even when a step throws.
									LoadAndPersistingManager.this.repository.setWorkWithDefaults(false);
								}
							}
						});
					}
				});
			}
		}, callback);
	}

	public void setRepository(InterestAPIConfigRepository repository)
	{
		this.repository = repository;
	}

	public InterestAPIConfigRepository getRepository()
	{
		return repository;
	}

	/**
	 * Runs without a transaction. In defaults mode it reads every pair config and keeps those
	 * whose pair equals ccyPair. For example, if there are three defaults (two for the requested
	 * pair and one for another), the callback gets an array of two. With no match, it gets an
	 * empty array.
	 */
	public void loadCcyPairDefaults(final String ccyPair, DatabaseCallback callback)
	{
		databaseQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					LoadAndPersistingManager.this.repository.setWorkWithDefaults(true);
					
					List list = new LinkedList();
					
					InterestCcyPairConfig[] ccyPairConfigs = LoadAndPersistingManager.this.repository.getCcyPairConfigs();


					
					for (int i = 0; i < ccyPairConfigs.length; i++)
					{
						// equals is called on the stored pair, so a null argument matches nothing.
						if (ccyPairConfigs[i].getCcyPair().equals(ccyPair)) {
                            list.add(ccyPairConfigs[i]);
                        }
					}

					// The typed zero-length array makes toArray return InterestCcyPairConfig[], so
					// the cast holds.
					callback.setLoadedData((InterestCcyPairConfig[]) list.toArray(new InterestCcyPairConfig[0]));
				}
				finally
				{
					// This restores normal mode even when the read throws.
					LoadAndPersistingManager.this.repository.setWorkWithDefaults(false);
				}
			}
		}, callback);
	
	}

	/**
	 * Does the same as loadCcyPairDefaults for currency limits configs, filtering on getCcy.
	 */
	public void loadCcyDefaults(final String ccy, DatabaseCallback callback)
	{
		databaseQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					LoadAndPersistingManager.this.repository.setWorkWithDefaults(true);

					List list = new LinkedList();
					
					InterestCcyLimitsConfig[] ccyConfigs = LoadAndPersistingManager.this.repository.getCcyLimitsConfigs();
					
					for (int i = 0; i < ccyConfigs.length; i++)
					{
						if (ccyConfigs[i].getCcy().equals(ccy)) {
                            list.add(ccyConfigs[i]);
                        }
					}
					
					// Receives an empty array when no default matches the currency.
					callback.setLoadedData((InterestCcyLimitsConfig[]) list.toArray(new InterestCcyLimitsConfig[0]));
				}
				finally
				{
					LoadAndPersistingManager.this.repository.setWorkWithDefaults(false);
				}
			}
		}, callback);
	}

	/**
	 * Passes the repository's whole array on unfiltered, without a transaction and without
	 * touching defaults mode.
	 */
	public void loadCcys(DatabaseCallback callback)
	{
		databaseQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				callback.setLoadedData(LoadAndPersistingManager.this.repository.getCcyLimitsConfigs());
			}
		}, callback);
	}

	/**
	 * Passes every pair config on unfiltered, without a transaction.
	 */
	public void loadCcyPairs(DatabaseCallback callback)
	{
		databaseQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				callback.setLoadedData(LoadAndPersistingManager.this.repository.getCcyPairConfigs());
			}
		}, callback);
	}
	
	/**
	 * Passes every common config on unfiltered.
	 */
	public void loadCcyPairCommons(DatabaseCallback callback)
	{
		databaseQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				callback.setLoadedData(LoadAndPersistingManager.this.repository.getCcyPairCommonConfigs());
			}
		}, callback);
	}

    /**
     * Must be called before any save or load method, because every method dereferences the queue.
     */
    public void setDatabaseQueue(DatabaseQueue queue) {
        this.databaseQueue = queue;
    }

    public DatabaseQueue getDatabaseQueue() {
        return this.databaseQueue;
    }
}
