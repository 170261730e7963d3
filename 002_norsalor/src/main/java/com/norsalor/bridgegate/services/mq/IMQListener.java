/*
 * Contract for queue listeners that keep a list of services to run per message and are told when a
 * worker finishes.
 */
package com.norsalor.bridgegate.services.mq;

import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.threadqueue.IWorker;

import java.util.List;

public interface IMQListener {

	 List<Service> getWorkflowsToExecute() ;

	 void setWorkflowsToExecute(List<Service> workflowsToExecute) ;

	 void addWorkflowToExecute(Service svc) ;

	 void removeWorkflowToExecute(Service svc) ;

	 void removeFinishedWorker(IWorker w) ;
}
