package com.norsalor.oam;

import com.norsalor.bridgegate.workflow.Workflow;

import java.io.Serializable;

/**
 *
 *  ArchiveableData encapsulates a {@code Workflow} to be archived
 * 
 */
public class ArchiveableData implements Serializable, IArchiveable {
	/**
	 * Fixed serial version so serialized instances stay readable while the field layout is
	 * unchanged.
	 */
	private static final long	serialVersionUID	= 1L;

	Workflow					wf;

	/**
	 * Construct ArchiveableData
	 * 
	 * @param _wf
	 */
	public ArchiveableData(Workflow _wf) {
		wf = _wf;
	}

	/**
	 * Get this ArchiveableData's Workflow.
	 * 
	 * @return the workflow
	 */
	public Workflow getWorkflow() {
		return wf;
	}

	/**
	 * Set this ArchiveableData's Workflow.
	 * 
	 * @param _wf
	 */
	public void setWorkflow(Workflow _wf) {
		wf = _wf;
	}

	/**
	 * Execute the Workflows doArchiveData method.
	 */
	@Override
	public void archiveData() {
		if (wf != null) {
			try {
				wf.doArchiveData();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
