/*
 * Accumulates transaction counts, times, record sizes and translation counts, optionally tagged
 * with a partner name. Single transactions feed in through addTransaction(Transaction), whole
 * stats objects merge through addTransaction(TransactionStats), and the setTransStatusInfo methods
 * overwrite totals directly. Averages are integer divisions of running totals, recomputed on each
 * add, and the getters and toString read the stored values back.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.Serializable;

public class TransactionStats implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Transaction count statistics
	private long totalTransaction = 0;

	/**
	 * Set only by the nine-argument setTransStatusInfo; neither add method changes it.
	 */
	private long totalNonLoggingTransaction = 0;

	// Transaction time statistics
	private long avgTransactionTime = 0;

	private long minTransactionTime = 0;

	private long maxTransactionTime = 0;

	private long lastTransactionTime = 0;

	private long totalTransactionTime = 0;

	// Inbound and Outbound record size statistics
	private long totalInboundRecSize = 0;

	private long totalOutboundRecSize = 0;

	// Transaction translations statistics
	private long totalTranslations = 0;

	// Max Inbound and Outbound record size statistics
	private long maxInboundRecSize = 0;

	/**
	 * This and maxInboundRecSize are set only by the nine-argument setTransStatusInfo; adding
	 * transactions never raises them.
	 */
	private long maxOutboundRecSize = 0;

	// TransPartner Name
	private String partner;

	public TransactionStats()
	{
	}// end TransactionStats


	public TransactionStats(String tpName)
	{
		partner = tpName;
	}// end TransactionStats


	/**
	 * add Statistics of a given transaction to a group of transactions
	 * statistics.
	 * 
	 * @param trans -
	 *            The transaction to add to group.
	 */
	public void addTransaction(Transaction trans)
	{
		totalTransaction++;
		lastTransactionTime = trans.getTransactionTime();
		totalTransactionTime += trans.getTransactionTime();
		// Integer division truncates: times 3 and 4 give total 7 over count 2, so the average is
		// 3. The count was just incremented, so it cannot be zero here.
		avgTransactionTime = (totalTransactionTime / totalTransaction);
		maxTransactionTime = lastTransactionTime > maxTransactionTime ? lastTransactionTime : maxTransactionTime;
		// A zero time never lowers the minimum, so instantaneous transactions do not pull it to 0;
		// until a nonzero time arrives the minimum stays at its starting value of 0.
		minTransactionTime = ((lastTransactionTime != 0) && ((minTransactionTime == 0) || (lastTransactionTime < minTransactionTime))) ? lastTransactionTime : minTransactionTime;
		// Only the first com-info entry is examined, and its type decides which size total it
		// feeds, so one transaction adds to at most one of the inbound and outbound totals.
		if (trans.getWorkflowItem() != null)
			if (trans.getWorkflowItem().getTransComInfo().size() > 0)
			{
				TransactionComInfo tc = (TransactionComInfo) trans.getWorkflowItem().getTransComInfo().get(0);
				if (tc.getType().equals(TransactionComInfo.IN))
				{
					totalInboundRecSize += tc.getRecordSize();
				}
			}
		if (trans.getWorkflowItem() != null)
			if (trans.getWorkflowItem().getTransComInfo().size() > 0)
			{
				TransactionComInfo tc = (TransactionComInfo) trans.getWorkflowItem().getTransComInfo().get(0);
				if (tc.getType().equals(TransactionComInfo.OUT))
				{
					totalOutboundRecSize += tc.getRecordSize();
				}
			}
		totalTranslations += trans.getTranslationCount();
	}


	/**
	 * Merges another stats object: its transaction count, time and size totals are added in
	 * full.
	 */
	public void addTransaction(TransactionStats trans)
	{
		totalTransaction += trans.getTotalTransaction();
		// Takes the other object's last time; the merged max and min come from its max and min.
		lastTransactionTime = trans.getLastTransactionTime();
		totalTransactionTime += trans.getTotalTransactionTime();
		// Guards against dividing by zero when both this object and the merged one hold no
		// transactions.
		if (totalTransaction != 0)
			avgTransactionTime = (totalTransactionTime / totalTransaction);
		// The merged maximum is the larger of the two objects' maximums.
		maxTransactionTime = trans.getMaxTransactionTime() > maxTransactionTime ? trans.getMaxTransactionTime() : maxTransactionTime;
		long otherMin = trans.getMinTransactionTime();
		// Same rule as for single transactions: this minimum 0 and other 5 gives 5, while this 3
		// and other 0 keeps 3.
		minTransactionTime = ((otherMin != 0) && ((minTransactionTime == 0) || (otherMin < minTransactionTime))) ? otherMin : minTransactionTime;
		totalInboundRecSize += trans.getTotalInboundRecSize();
		totalOutboundRecSize += trans.getTotalOutboundRecSize();
		totalTranslations += trans.getTotalTranslationCount();
	}


	public long getTotalTransaction()
	{
		return totalTransaction;
	}


	public long getTotalNonLoggingTransaction()
	{
		return totalNonLoggingTransaction;
	}


	public long getTotalTranslations()
	{
		return totalTranslations;
	}


	public long getMaxInboundRecSize()
	{
		return maxInboundRecSize;
	}


	public long getMaxOutboundRecSize()
	{
		return maxOutboundRecSize;
	}


	/**
	 * Replaces the counts, times and sizes wholesale, but lastTransactionTime and
	 * totalTranslations keep their previous values. The average is recomputed from totTransTime
	 * and is 0 when the count is 0.
	 */
	public void setTransStatusInfo(long totTransaction, long totNonLoggingTranslation, long totTransTime, long minTime, long maxTime, long totInRecSize, long totOutRecSize, long maxInRecSize, long maxOutRecSize)
	{
		totalTransaction = totTransaction;
		totalNonLoggingTransaction = totNonLoggingTranslation;
		minTransactionTime = minTime;
		maxTransactionTime = maxTime;
		totalTransactionTime = totTransTime;
		if (totalTransaction != 0)
		{
			avgTransactionTime = (totTransTime / totalTransaction);
		}
		else
		{
			avgTransactionTime = 0;
		}
		totalInboundRecSize = totInRecSize;
		totalOutboundRecSize = totOutRecSize;
		maxInboundRecSize = maxInRecSize;
		maxOutboundRecSize = maxOutRecSize;
	}// end setTransStatusInfo


	/**
	 * Sets only the transaction count, translation count and size totals. Times and the stored
	 * average are untouched, so the average can stop matching
	 * totalTransaction/totalTransactionTime.
	 */
	public void setTransStatusInfo(long totTransaction, long totalTranslations, long totInRecSize, long totOutRecSize)
	{
		totalTransaction = totTransaction;
		this.totalTranslations = totalTranslations;
		totalInboundRecSize = totInRecSize;
		totalOutboundRecSize = totOutRecSize;
	}// end setTransStatusInfo


	/**
	 * Returns the same field as getTotalTranslations; the merge in
	 * addTransaction(TransactionStats) reads it through this name.
	 */
	public long getTotalTranslationCount()
	{
		return totalTranslations;
	}


	public long getTotalNumberOfTransactions()
	{
		return totalTransaction;
	}


	public long getTotalInboundRecSize()
	{
		return totalInboundRecSize;
	}


	public long getTotalOutboundRecSize()
	{
		return totalOutboundRecSize;
	}


	/**
	 * Divides by every transaction, including those whose size went to the outbound total, and
	 * truncates: 1000 bytes over 3 transactions gives 333. Returns 0 when there are no
	 * transactions.
	 */
	public long getAvgInboundRecSize()
	{
		long avg = 0;
		if (totalTransaction != 0)
			avg = totalInboundRecSize / totalTransaction;
		return avg;
	}


	public long getAvgOutboundRecSize()
	{
		long avg = 0;
		if (totalTransaction != 0)
			avg = totalOutboundRecSize / totalTransaction;
		return avg;
	}


	public long getAvgTransactionTime()
	{
		return avgTransactionTime;
	}


	public long getMinTransactionTime()
	{
		return minTransactionTime;
	}


	public long getMaxTransactionTime()
	{
		return maxTransactionTime;
	}


	public long getLastTransactionTime()
	{
		return lastTransactionTime;
	}


	public long getTotalTransactionTime()
	{
		return totalTransactionTime;
	}

	/**
	 * Each line is a localized label followed by its value and a newline. The partner, non-logging
	 * count and maximum record sizes are not printed.
	 */
	public String toString()
	{
		return LocalizedText.getLocalizedString("TOTAL_TRANSACTION") + totalTransaction + "\n" + LocalizedText.getLocalizedString("LAST_TRANSACTION_TIME") + lastTransactionTime + "\n" + LocalizedText.getLocalizedString("TOTAL_TRANSLATIONS") + totalTranslations + "\n" + LocalizedText.getLocalizedString("TOTAL_TRANSACTION_TIME") + totalTransactionTime + "\n" + LocalizedText.getLocalizedString("AVG_TRANSACTION_TIME") + avgTransactionTime + "\n" + LocalizedText.getLocalizedString("MAX_TRANSACTION_TIME") + maxTransactionTime + "\n" + LocalizedText.getLocalizedString("MIN_TRANSACTION_TIME") + minTransactionTime + "\n" + LocalizedText.getLocalizedString("IN_RECORD_SIZE") + totalInboundRecSize + "\n" + LocalizedText.getLocalizedString("OUT_RECORD_SIZE") + totalOutboundRecSize + "\n";
	}
}
