/*
 * Hands out SRB file system connections to callers, reusing returned ones from a LIFO stack and
 * opening new ones only when none are free. getConnection and freeConnection move a connection
 * between the free stack and the used set, and a per-connection checkout count retires a
 * connection after too many uses; brokenConnection drops and closes a failed one. The pool
 * collections are changed under one reentrant lock. Failures add to a broken count that a
 * successful return resets, and passing the threshold shuts the pool down and notifies listeners,
 * after which getConnection refuses requests.
 */
package edu.miridex.srb.connection;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFileSystem;
import edu.miridex.srb.util.Stats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class ConnectionPool {

	private static final Logger LOG = Logger.getLogger(ConnectionPool.class);

	public static String COUNTER_CONNECTIONS = "CreatedConnections";

	public static String COUNTER_CONNECTREQUESTS = "ConnectionRequests";

	/**
	 * Shared by every pool: the number of attempts to open a new connection before getConnection
	 * gives up.
	 */
	public static int retry = 5;

	/**
	 * With 30, a connection is closed instead of reused when it is returned after its 31st
	 * checkout, since the count is raised at checkout and compared with greater-than.
	 */
	private int maxUses = 30;

	private Stack<SRBFileSystem> freeConnections = new Stack<SRBFileSystem>();

	private Set<SRBFileSystem> usedConnections = new HashSet<SRBFileSystem>();

	private HashMap<SRBFileSystem,Integer> uses= new HashMap<SRBFileSystem, Integer>();

	private SRBAccount account;

	private Lock poolLock = new ReentrantLock();

	private boolean shutdown = false;

	private List<ConnectionPoolListener> listeners = new ArrayList<ConnectionPoolListener>();

	/**
	 * Counts creation failures and broken connections since the last successful freeConnection.
	 */
	private int brokenCount = 0;

	/**
	 * Zero disables the abort; otherwise, once the broken count exceeds this value, the next check
	 * shuts the pool down.
	 */
	private int brokenThreshold = 0;

	/**
	 * Creates a simple connection pool
	 * @param account
	 * @throws ConnectionException
	 */
	public ConnectionPool(SRBAccount account) throws ConnectionException {
		this.account = account;
		// Opening and returning one connection right away makes construction fail early if the
		// account cannot connect, and leaves one connection on the free stack.
		SRBFileSystem sfs = getConnection();
		freeConnection(sfs);
	}

	public SRBFileSystem getConnection() throws ConnectionException {
		SRBFileSystem sfs = null;
		if (shutdown) throw new ConnectionException("Connection pool shutdown, cannot allocate new connections");
		Stats.getStats().incrementCounter(COUNTER_CONNECTREQUESTS);
		poolLock.lock();
		try {
			if (freeConnections.empty()) {
				for (int i = 0; i < retry; i++) {
					try {
						sfs = new SRBFileSystem(account);
						Stats.getStats().incrementCounter(COUNTER_CONNECTIONS);
						// A new connection starts at 0 uses; the shared increment below makes its
						// count 1 once it is handed out.
						uses.put(sfs,0);
						// Ends the loop after the first success.
						i = retry;
					} catch (Exception ex) {
						sfs = null;
						brokenCount++;
						Stats.getStats().incrementCounter("SRBFileSystem.getConnection.Exception");
						LOG.error("Error in getConnection",ex);
						// Only the last failed attempt checks the abort threshold and throws;
						// earlier failures just log and retry.
						if (i == retry - 1) {
							if (brokenThreshold > 0 && brokenCount > brokenThreshold) {
								shutdown = true;
								// closeFreeConnections takes poolLock again, which works while it
								// is held here because the lock is reentrant.
								closeFreeConnections();
								for (ConnectionPoolListener cpl: listeners) {
									cpl.poolAborted();
								}
							}
							throw new ConnectionException(ex);
						}
					}
				}
			} else {
				// Pops the most recently returned connection.
				sfs = freeConnections.pop();
			}
			usedConnections.add(sfs);
			uses.put(sfs, uses.get(sfs) +1);
		} finally {
			poolLock.unlock();
		}
		return sfs;

	}

	public void brokenConnection(SRBFileSystem sfs) {
		poolLock.lock();
		try {
			// The connection leaves both the used set and the use counts, so a later
			// freeConnection on it does nothing.
			usedConnections.remove(sfs);
			uses.remove(sfs);
			try {
				brokenCount++;
				Stats.getStats().incrementCounter("SRBFileSystem.brokenConnection");
				sfs.close();
			} catch (IOException ex) {
				Stats.getStats().incrementCounter("SRBFileSystem.brokenConnection.Exception");
				ex.printStackTrace();
			}
		} finally {
			poolLock.unlock();
		}
		// Listeners are called after the lock is released.
		for (ConnectionPoolListener cpl: listeners) {
			cpl.brokenConnection(sfs);
		}
		if (brokenThreshold > 0 && brokenCount > brokenThreshold) {
			shutdown = true;
			closeFreeConnections();
			for (ConnectionPoolListener cpl: listeners) {
				cpl.poolAborted();
			}
		}
	}

	public void freeConnection(SRBFileSystem sfs) {
		poolLock.lock();
		try {
			// Connections that were not checked out from this pool, or were already returned, are
			// ignored.
			if (usedConnections.contains(sfs)) {
				// A successful return resets the failure count that drives the abort.
				brokenCount = 0;
				// if the connection has been used too many times, toss it
				if (uses.get(sfs) > maxUses) {
					uses.remove(sfs);
					try {
						sfs.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} else if (!shutdown) {
					freeConnections.push(sfs);
				} else {
					// After shutdown, returned connections are closed instead of going back onto
					// the stack.
					uses.remove(sfs);
					try {
						sfs.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				usedConnections.remove(sfs);
			}
		} finally {
			poolLock.unlock();
		}
	}

	private void closeFreeConnections() {
		poolLock.lock();
		try {
			for (SRBFileSystem sfs: freeConnections) {
				try {
					sfs.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			// Clearing leaves nothing for getConnection to pop; connections still checked out are
			// closed as they are returned.
			freeConnections.clear();
		} finally {
			poolLock.unlock();
		}
	}

	public void addConnectionPoolListener(ConnectionPoolListener cpl) {
		listeners.add(cpl);
	}

	public void removeConnectionPoolListener(ConnectionPoolListener cpl) {
		listeners.remove(cpl);
	}

	public boolean isShutdown() {
		return shutdown;
	}

	/**
	 * Unlike an abort, this notifies listeners through poolShutdown rather than poolAborted.
	 */
	public void poolShutdown() {
		shutdown = true;
		closeFreeConnections();
		for (ConnectionPoolListener cpl: listeners) {
			cpl.poolShutdown();
		}
	}

	public int getUsedConnections() {
		return usedConnections.size();
	}

	public int getFreeConnections() {
		return freeConnections.size();
	}

	public int getBrokenThreshold() {
		return brokenThreshold;
	}

	public void setBrokenThreshold(int brokenThreshold) {
		this.brokenThreshold = brokenThreshold;
	}

}
