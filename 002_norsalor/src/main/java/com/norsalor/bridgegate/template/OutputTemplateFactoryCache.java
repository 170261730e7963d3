/*
 * Background thread that keeps one factory queue filled with parsers built from its own clone of
 * the template. put blocks while the queue is full, so new parsers are built only as get takes
 * them out.
 */
package com.norsalor.bridgegate.template;

import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutputTemplateXMLParser;
import com.norsalor.util.log.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class OutputTemplateFactoryCache extends Thread {

	private ArrayBlockingQueue<OutputTemplateXMLParser> queue = null;    

	private OutboundTemplate outboundTemplate = null;

	private boolean keepRunning = true;



	public OutputTemplateFactoryCache(ArrayBlockingQueue<OutputTemplateXMLParser> abq,OutboundTemplate outtemp ) {
		setDaemon(true);
		// This is read before the thread starts filling, so for a new queue the number in the name
		// is its size limit.
		setName("OutputTemplateFactoryCache-" + abq.remainingCapacity() + "-" + outtemp.getTemplateFileName());
		this.queue = abq;
		this.outboundTemplate = (OutboundTemplate) outtemp.clone();

	}


	@Override
	public void run() {
		while( keepRunning ) {
			try {
				queue.put(new OutputTemplateXMLParser(null,outboundTemplate,null,null,false));
			} catch(Exception e) {
				Log.exception(this.getClass(), e);
			}
		}
	}

	public void shutdown() {
		try {
			keepRunning=false;
			// Taking one parser frees a slot, so a run loop blocked in put can finish and see
			// keepRunning false.
			queue.poll(50, TimeUnit.MILLISECONDS);
			queue=null;
		} catch( Exception e) {

		}
	}

}
