/*
 * Hands out OutputTemplateXMLParser objects per template cache key, reusing parsers built ahead by
 * a background OutputTemplateFactoryCache thread when the session allows high-volume batches. All
 * callers share the static map of bounded queues and the list of filler threads. get is the entry
 * point, and refreshCache or removeFromQueue drop queues so later calls rebuild them.
 */
package com.norsalor.bridgegate.template;

import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class OutputTemplateFactory {

	private static ConcurrentHashMap<String, ArrayBlockingQueue<OutputTemplateXMLParser>> queue = new ConcurrentHashMap<String, ArrayBlockingQueue<OutputTemplateXMLParser>>();

	private static ConcurrentLinkedQueue<OutputTemplateFactoryCache> cache = new ConcurrentLinkedQueue<OutputTemplateFactoryCache>();

	/**
	 * Returns the existing queue, or null. When none exists and max is above 1, it creates a queue
	 * of capacity max under the lock, checking again first so two racing callers do not both start
	 * a filler. It still returns null, so this first caller builds its own parser; a max of 1 or
	 * less never pools.
	 */
	private static ArrayBlockingQueue<OutputTemplateXMLParser> getQueue( String key, int max, OutboundTemplate outboundTemplate) {
		ArrayBlockingQueue<OutputTemplateXMLParser> q = queue.get(key);
		if (q != null) {
			return q;
		}
		if (max > 1) {
			synchronized (queue) {
				Object o = queue.get(key);
				if (o == null) {
					ArrayBlockingQueue<OutputTemplateXMLParser> abq = new ArrayBlockingQueue<OutputTemplateXMLParser>(max);
					queue.put(key, abq);
					OutputTemplateFactoryCache ldr = new OutputTemplateFactoryCache(abq,outboundTemplate);
					cache.add(ldr);
					ldr.start();
					return null;
				}
			}
		}
		return null;
	}

	public static OutputTemplateXMLParser get( String wfItemId, OutboundTemplate outboundTemplate, StatusContainer statusContainer,WFSession sess) {
		OutputTemplateXMLParser outXMLP = null;
		try {
			String key = OutputTemplateXMLParser.getCacheKey(outboundTemplate);
			ArrayBlockingQueue<OutputTemplateXMLParser> q = getQueue(key, sess.getHighVolumeTransactionMax(),outboundTemplate);
			if (null != q) {
				// Waits at most 50 ms for a prebuilt parser; a timeout, like any error above,
				// falls through to building a new one. Pooled parsers were built without an item
				// id, status or session, so initCache supplies them.
				outXMLP = q.poll(50, TimeUnit.MILLISECONDS);
			}
		} catch( Throwable e){
			Log.exception(OutputTemplateFactory.class, e);
		}
		if (outXMLP == null) {
			outXMLP = new OutputTemplateXMLParser(wfItemId, outboundTemplate, statusContainer, sess,false);
		} else {
			outXMLP.initCache(wfItemId, outboundTemplate, statusContainer, sess);
		}
		return outXMLP;
	}

	public static void refreshCache() {
		synchronized( queue ) {
			for(Iterator<OutputTemplateFactoryCache> itr = cache.iterator();itr.hasNext();) {
				itr.next().shutdown();
			}
			cache.clear();
			queue.clear();
		}
	}

	public static void removeFromQueue( String key ) {
		synchronized( queue ) {
			queue.remove(key);
		}
	}
}
