package com.norsalor.bridgegate;
import com.norsalor.bridgegate.adapter.FTPAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WorkflowItem;

/**
 * Decides whether records go to an FTP adapter as one batch: either isBatch is set, or the
 * adapter's BATCH_MODE attribute is "TRUE" in any case.
 */
public class Transporter {

	public boolean isBatch = false;

	private boolean isFTPBatch(WorkflowItem wfItem) {
		boolean retVal = false; // true, only if isBatch is set or FTP Adapter attribute BATCH_MODE = TRUE is found.
		
		if(wfItem != null && wfItem instanceof GetData) {
			GetData gd = (GetData)wfItem;

			final InboundTemplate inTemplate = new InboundTemplate();
			inTemplate.setAdapterAttributeMap(gd.getAdapterAttribMap());

			// A fresh template is built per call, so the adapter is resolved anew from this item's
			// own attribute map, session, id and account.
			IAdapter iAdapter = inTemplate.getAdapter(gd.getWfSession(), gd.getId(), gd.getAccountName());
			
			retVal = isFTPBatch(iAdapter); // true, only if isBatch is set or FTP Adapter attribute BATCH_MODE = TRUE is found.
		} 
		
		return retVal;
	}
	
	/**
	 * A missing BATCH_MODE attribute counts as "FALSE"; non-FTP or null adapters are batch only
	 * when isBatch is set.
	 */
	private boolean isFTPBatch(IAdapter iAdapter) {
		boolean retVal = false; // true, only if isBatch is set or FTP Adapter attribute BATCH_MODE = TRUE is found.
		
		// send ALL records to FTP Adapter as Batch of records.  
		if ( isBatch || 
			 ( (iAdapter != null) && 
			   (iAdapter instanceof FTPAdapter) &&
			   // send ALL records to FTP Adapter as Batch of records.
			   "TRUE".equalsIgnoreCase( (String) ((FTPAdapter)iAdapter).getAdapterAttributeMap().getOrDefault("BATCH_MODE", "FALSE") )
			  )
		   ) {
			retVal = true;
		}
		
		return retVal;
	}

	
}
