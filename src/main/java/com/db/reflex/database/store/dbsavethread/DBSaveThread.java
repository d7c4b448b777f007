/*
 * Queues save tasks and runs them one at a time, in the order they were added, on one daemon
 * worker thread started by each constructor. addTask appends a task to a shared list under its
 * lock, and the worker waits on that list, removes the head and runs it outside the lock. The
 * inner task classes read ccyConfigStore, futureSourceStore, blendConfigStore and connection from
 * the enclosing instance when they run, not when they are built, so the store a task uses must be
 * set before it runs. Which of these fields are set depends on the constructor, plus
 * setBlendConfigStore.
 */
package com.db.reflex.database.store.dbsavethread;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBException;
import com.db.reflex.database.store.BlendConfigStore;
import com.db.reflex.database.store.CcyConfigStore;
import com.db.reflex.database.store.CcyConfigStoreImpl;
import com.db.reflex.database.store.FutureSourceStore;
import com.db.reflex.database.store.LadderConfigStore;
import com.db.reflex.messages.config.BlendConfig;
import com.db.reflex.messages.config.CrossConfig;
import com.db.reflex.messages.config.FutureSource;
import com.db.reflex.messages.config.LadderGroup;
import com.db.reflex.messages.config.SubLadder;
import com.db.reflex.reflexIIutils.ReflexContext;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class DBSaveThread {
    /**
     * Pending DBSaveTask objects in FIFO order; the list is also the monitor that addTask and the
     * worker lock, wait and notify on.
     */
    private List tasks = new LinkedList();
    private CcyConfigStore ccyConfigStore;
    private FutureSourceStore futureSourceStore;
    private BlendConfigStore blendConfigStore;
    private static Logger log = Utils.getLogger(DBSaveThread.class);
    /**
     * Set only by the store-building constructor; CommitTask is the only task here that reads it.
     */
    private DBConnection connection;

    /**
     * Runnable, that process asynhronous tasks, added by addTask() method.
     */
    private Runnable saveConfigRunnable = new Runnable() {

        // The loop never exits normally. Failures from doTask are handled inside DBSaveTask.run,
        // so only an exception escaping run itself, such as one thrown by a listener, reaches the
        // outer catch and stops the worker.
        public void run() {
            try {
                while (true) {
                    DBSaveTask task;
                    // Only the removal is locked, so producers calling addTask are not blocked
                    // while a task does database work.
                    synchronized (tasks) {
                        try {
                            // The wait sits in a loop so that a wakeup with the list still empty
                            // goes back to waiting.
                            while (tasks.isEmpty()) {
                                tasks.wait();
                            }
                        } catch (InterruptedException e) {
                        }
                        // remove(0) takes the oldest task, which keeps execution in the same order
                        // as the addTask calls.
                        task = (DBSaveTask) tasks.remove(0);
                    }
                    // Runs on this worker thread, so a slow task delays every task queued after
                    // it.
                    task.run();
                }
            } catch (Exception e) {
                // Logging here is the last action of the worker; after it, queued and future tasks
                // are not processed.
                log.error(e, e);
            }
        }
    };

    /**
     * Constructor.
     *
     * @param connMan
     *            Connection manager
     * @param ctx
     *            Reflex context
     * @throws DBConnectException
     */
    public DBSaveThread(DBConnection connMan, ReflexContext ctx) throws DBConnectException {
        // Both stores are built from the same connection manager and context before the worker
        // starts.
        ccyConfigStore = new CcyConfigStoreImpl(connMan, ctx);
        futureSourceStore = new FutureSourceStore(connMan, ctx);
        // Each instance owns one worker thread, so tasks of one instance never run in parallel
        // with each other.
        Thread configStoreThread = new Thread(saveConfigRunnable);
        configStoreThread.setName("CcyConfig Save Thread");
        // As a daemon, the thread does not keep the JVM alive, so tasks still queued at exit are
        // never run.
        configStoreThread.setDaemon(true);
        configStoreThread.start();
        // connection is assigned after start, yet the worker still sees it, because a caller's
        // later addTask and the worker's removal lock the same list.
        connection = connMan;
    }

    /**
     * Constructor.
     *
     * @param conf
     *            Configuration store to be used
     */
    public DBSaveThread(CcyConfigStore conf) {
        // Only ccyConfigStore is set here, so tasks that use futureSourceStore, blendConfigStore
        // or connection need those set another way.
        ccyConfigStore = conf;
        Thread configStoreThread = new Thread(saveConfigRunnable);
        configStoreThread.setName("CcyConfig Save Thread");
        configStoreThread.setDaemon(true);
        configStoreThread.start();
    }

    /**
     * Create a new saving thread with the given name.
     *
     * @param name
     *            Name to use ("<name> Save Thread")
     */
    public DBSaveThread(String name) {
        Thread configStoreThread = new Thread(saveConfigRunnable);
        // For example, a name of "Blend" gives a thread called "Blend Save Thread"; no store is
        // set by this constructor.
        configStoreThread.setName(name + " Save Thread");
        configStoreThread.setDaemon(true);
        configStoreThread.start();
    }

    /**
     * Get the configuration store used.
     *
     * @return Configuration store.
     */
    public CcyConfigStore getCcyConfigStore() {
        return ccyConfigStore;
    }

    /**
     * Not synchronized; a task sees this value if the setter is called before that task is added
     * from the same thread, by the same locking as the constructor fields.
     */
    public void setBlendConfigStore(BlendConfigStore blendConfigStore) {
        this.blendConfigStore = blendConfigStore;
    }

    /**
     * Add the given task for asynhronous processing.
     *
     * @param task
     *            New saving task.
     */
    public void addTask(DBSaveTask task) {
        // Adding and notifying under the list's lock means a waiting worker cannot miss the
        // wakeup.
        synchronized (tasks) {
            tasks.add(task);
            // notify wakes a single waiter, which is enough because only this instance's worker
            // waits on the list.
            tasks.notify();
        }
    }

    /**
     * Each inner task captures its arguments at construction and calls the outer stores when the
     * worker runs it.
     */
    public class SetValueDateTask extends DBSaveTask {
        private String[] ccyPairs;
        private String valueDate;

        public SetValueDateTask(String[] ccyPairs, String valueDate, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPairs = ccyPairs;
            this.valueDate = valueDate;
        }

        protected void doTask() throws DBException {
            ccyConfigStore.setValueDate(ccyPairs, valueDate);
            // The success message is logged only if setValueDate returns without throwing; on
            // failure the listener gets the exception instead.
            log.info("ValueDates (" + valueDate + ") for ccy-pairs '"
                    + Utils.toString(ccyPairs) + "' successfully saved.");
        }
    }

    public class SaveCrossAdjustmentTask extends DBSaveTask {
        private String ccyPair;
        private double crossAdjustment;

        public SaveCrossAdjustmentTask(String ccyPair, double crossAdjustment, SaveTaskErrorListener listener) {
            super(listener);
            this.ccyPair = ccyPair;
            this.crossAdjustment = crossAdjustment;
        }

        protected void doTask() throws DBException {
            ccyConfigStore.getCrossConfigStore().setCrossAdjustment(ccyPair, crossAdjustment);
            log.info("Cross adjustment (" + crossAdjustment + ") for ccy-pair '"
                    + ccyPair + "' successfully saved.");
        }
    }

    public class SaveLadderSwitchTask extends DBSaveTask {
        private String ccyPair;
        private String[] ladders;
        private String[] subLadders;

        public SaveLadderSwitchTask(String ccyPair, String[] ladders, String[] subLadders,
                SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.ladders = ladders;
            this.subLadders = subLadders;
        }

        protected void doTask() throws DBException {
            LadderConfigStore store = ccyConfigStore.getLadderStore();
            // The three ladder calls run in this order; if one throws, the later ones are skipped
            // and the exception goes to the listener.
            store.resetTemporary(ccyPair, ladders, subLadders, false);
            store.setActive(ccyPair, ladders, subLadders, false);
            // Commits with permanent set to true, after the temporary reset and activation above.
            store.commitLadderSave(ccyPair, true);
            log.info("Active subladder for ccy-pair '" + ccyPair
                    + "' successfully saved.");
        }
    }

    public class CommitTask extends DBSaveTask {
        public CommitTask(SaveTaskErrorListener parent) {
            super(parent);
        }

        /**
         * Because tasks run in FIFO order, a CommitTask added after other tasks commits only after
         * they have run.
         */
        protected void doTask() throws DBException {
            try {
                connection.getConnection().commit();
            } catch (SQLException e) {
                // The SQLException is wrapped so that it travels the same DBException path as
                // other task failures.
                throw new DBException("CommitTask failed", e);
            }
        }
    }

    public class ReloadDefaultsConfigurationsTask extends DBSaveTask {
        String[] ccyPairs;

        public ReloadDefaultsConfigurationsTask(String[] ccyPairs, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPairs = ccyPairs;
        }

        protected void doTask() throws DBException {
            long startTime = Utils.startTiming();
            ccyConfigStore.reloadDefaultsConfigurations(ccyPairs);
            // Builds a comma list with a trailing comma, for example {"EURUSD","GBPUSD"} gives
            // "EURUSD,GBPUSD,".
            StringBuffer ccyPairsBuff = new StringBuffer();
            for (int i = 0; i < ccyPairs.length; i++) {
                ccyPairsBuff.append(ccyPairs[i]);
                ccyPairsBuff.append(',');
            }
            // Timing starts before the reload, so the logged duration covers the reload and the
            // building of the list.
            Utils.endTiming("Defaults configs' reloading (ccyPairs="
                    + ccyPairsBuff + ") took ", startTime, -1);
        }
    }

    public class SetBlendComponentSourceTask extends DBSaveTask {
        String ccyPair;
        String blendName;
        String sourceFrom;
        String sourceTo;

        public SetBlendComponentSourceTask(String ccyPair, String blendName, String sourceFrom, String sourceTo,
                SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.blendName = blendName;
            this.sourceFrom = sourceFrom;
            this.sourceTo = sourceTo;
        }

        /**
         * Reads blendConfigStore, which only setBlendConfigStore assigns.
         */
        protected void doTask() throws DBException {
            blendConfigStore.setBlendComponentSource(ccyPair, blendName, sourceFrom, sourceTo);
        }       
    }
    
    public class SaveBlendTask extends DBSaveTask {
        BlendConfig blendConfig;
        
        public SaveBlendTask(BlendConfig blendConfig, SaveTaskErrorListener parent) {
            super(parent);
            this.blendConfig = blendConfig;
        }
        
        protected void doTask() throws DBException {
            blendConfigStore.saveBlendConfig(blendConfig);
        }
    }
    
    public class SetCrossSourcesTask extends DBSaveTask {
        CrossConfig conf;

        public SetCrossSourcesTask(CrossConfig cross, SaveTaskErrorListener parent) {
            super(parent);
            conf = cross;
        }

        protected void doTask() throws DBException {
            ccyConfigStore.getCrossConfigStore().setCrossSources(conf);
        }
    }

    public class SaveCrossTask extends DBSaveTask {
        CrossConfig conf;

        public SaveCrossTask(CrossConfig cross, SaveTaskErrorListener parent) {
            super(parent);
            conf = cross;
        }

        /**
         * Unlike SetCrossSourcesTask, this passes the whole CrossConfig to saveCrossConfig.
         */
        protected void doTask() throws DBException {
            ccyConfigStore.getCrossConfigStore().saveCrossConfig(conf);
        }
    }

    public class CommitLadderTask extends DBSaveTask {
        String ccyPair;
        boolean permanent;

        public CommitLadderTask(String ccyPair, boolean permanent, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.permanent = permanent;
        }

        /**
         * permanent is passed through unchanged to commitLadderSave.
         */
        protected void doTask() throws DBException {
            ccyConfigStore.getLadderStore().commitLadderSave(ccyPair, permanent);
        }
    }

    public class SetCcyPairLaddersSpreadAdjustTask extends DBSaveTask {
        String ccyPair;
        String[] ladderNames;
        double spreadAdjust;

        public SetCcyPairLaddersSpreadAdjustTask(String ccyPair, String[] ladderNames, double spreadAdjust,
                SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.ladderNames = ladderNames;
            this.spreadAdjust = spreadAdjust;
        }

        protected void doTask() throws DBException {
            ccyConfigStore.getLadderStore().setCcyPairLaddersSpreadAdjust(ccyPair, ladderNames, spreadAdjust);
        }
    }

    public class SetCcyPairLaddersTradeableTask extends DBSaveTask {
        String ccyPair;
        String[] ladderNames;
        boolean tradeable;

        public SetCcyPairLaddersTradeableTask(String ccyPair, String[] ladderNames, boolean tradeable,
                SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.ladderNames = ladderNames;
            this.tradeable = tradeable;
        }

        protected void doTask() throws DBException {
            ccyConfigStore.getLadderStore().setCcyPairLaddersTradeable(ccyPair, ladderNames, tradeable);
        }
    }

    public class SaveLadderTask extends DBSaveTask {
        String ccyPair;
        LadderGroup group;
        SubLadder sub;
        boolean permanent;
        boolean commit;

        public SaveLadderTask(String ccyPair, LadderGroup group, SubLadder sub, boolean commit, boolean permanent,
                SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.group = group;
            this.sub = sub;
            this.permanent = permanent;
            this.commit = commit;
        }

        protected void doTask() throws DBException {
            // The store takes permanent before commit, while this task's constructor takes commit
            // first.
            ccyConfigStore.getLadderStore().saveLadderC(ccyPair, group, sub, permanent, commit);
        }

        public String toString() {
            // Needs group to be non-null, since it calls getName on it.
            return "SaveLadder " + ccyPair + " " + group.getName();
        }
    }

    public class DeleteLadderTask extends DBSaveTask {
        String ccyPair;
        LadderGroup group;
        SubLadder sub;
        boolean permanent;
        boolean commit;

        public DeleteLadderTask(String ccyPair, LadderGroup group, SubLadder sub, boolean commit,
                boolean permanent, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.group = group;
            this.sub = sub;
            this.permanent = permanent;
            this.commit = commit;
        }

        protected void doTask() throws DBException {
            // Here the store takes commit before permanent, in the same order as this constructor.
            ccyConfigStore.getLadderStore().deleteLadder(ccyPair, group, sub, commit, permanent);
        }
    }

    public class RepublishFutureSourceTask extends DBSaveTask {
        FutureSource futureSource;

        public RepublishFutureSourceTask(FutureSource futureSource, SaveTaskErrorListener parent) {
            super(parent);
            this.futureSource = futureSource;
        }

        /**
         * Reads futureSourceStore, which only the store-building constructor sets; the same holds
         * for the two future-source tasks below.
         */
        protected void doTask() throws DBException {
            futureSourceStore.republishFutureSource(futureSource);
        }
    }

    public class EnterExchangeAdjustmentTask extends DBSaveTask {
        FutureSource futureSource;

        public EnterExchangeAdjustmentTask(FutureSource futureSource, SaveTaskErrorListener parent) {
            super(parent);
            this.futureSource = futureSource;
        }

        protected void doTask() throws DBException {
            futureSourceStore.enterExchangeAdjustment(futureSource);
        }
    }

    public class SaveFutureSourceTask extends DBSaveTask {
        FutureSource futureSource;

        public SaveFutureSourceTask(FutureSource futureSource, SaveTaskErrorListener parent) {
            super(parent);
            this.futureSource = futureSource;
        }

        protected void doTask() throws DBException {
            futureSourceStore.saveFutureSource(futureSource);
        }
    }

    public class SetOwnerTask extends DBSaveTask {
        String[] ccyPairs;
        String value;
        boolean publish;

        public SetOwnerTask(String[] ccyPairs, String value, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPairs = ccyPairs;
            this.value = value;
            // Without a publish argument, this task publishes by default.
            publish = true;
        }

        public SetOwnerTask(String[] ccyPairs, String value, boolean publish, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPairs = ccyPairs;
            this.value = value;
            this.publish = publish;
        }

        protected void doTask() throws DBException {
            ccyConfigStore.setOwner(ccyPairs, value, publish);
        }
    }

    public class SetShadeTask extends DBSaveTask {
        String ccyPair;
        double shade;

        public SetShadeTask(String ccyPair, double shade, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.shade = shade;
        }

        protected void doTask() throws DBException {
            ccyConfigStore.setManualShade(ccyPair, shade);
        }
    }

    public class SetSourceWoPublishingTask extends DBSaveTask {
        String ccyPair;
        String source;

        public SetSourceWoPublishingTask(String ccyPair, String value, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.source = value;
        }

        protected void doTask() throws DBException {
            ccyConfigStore.setPriceSourceWoPublishing(ccyPair, source);
        }
    }

    public class SetSourceTask extends DBSaveTask {
        String ccyPair;
        String source;
        boolean permanent;
        boolean setAll;

        public SetSourceTask(String ccyPair, String value, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.source = value;
            // The short constructor makes a non-permanent change that does not set all.
            permanent = false;
            setAll = false;
        }

        public SetSourceTask(String ccyPair, String source, boolean permanent, boolean setAll,
                SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPair = ccyPair;
            this.source = source;
            this.permanent = permanent;
            this.setAll = setAll;
        }

        protected void doTask() throws DBException {
            ccyConfigStore.setPriceSource(ccyPair, source, permanent, setAll);
        }
    }

    public class SetManualTask extends DBSaveTask {
        String[] ccyPairs;
        boolean value;
        /**
         * Both constructors assign publish, so this initializer only matters as the default that
         * the three-argument form repeats.
         */
        boolean publish = true;

        public SetManualTask(String[] ccyPairs, boolean value, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPairs = ccyPairs;
            this.value = value;
            publish = true;
        }

        public SetManualTask(String[] ccyPairs, boolean value, boolean publish, SaveTaskErrorListener parent) {
            super(parent);
            this.ccyPairs = ccyPairs;
            this.value = value;
            this.publish = publish;
        }

        protected void doTask() throws DBException {
            ccyConfigStore.setManualTradeable(ccyPairs, value, publish);
        }

    }

    

    public class DurationLogTask extends DBSaveTask {
        private String message;
        long startTime;

        public DurationLogTask(String message, long startTime, SaveTaskErrorListener parent) {
            super(parent);
            this.message = message;
            this.startTime = startTime;
        }

        protected void doTask() throws DBException {
            // Elapsed time is measured when the worker reaches this task, so it includes time
            // spent waiting behind earlier tasks; for example, a startTime of 1000 and a run at
            // 1250 logs "... done is 250 ms.".
            log.info(message + " done is "
                    + (System.currentTimeMillis() - startTime) + " ms.");
        }
    }

}
