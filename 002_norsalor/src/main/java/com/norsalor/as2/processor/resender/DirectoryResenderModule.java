package com.norsalor.as2.processor.resender;

import com.norsalor.as2.processor.ActiveModule;
import com.norsalor.as2.processor.LibModule;

/**
 * Keeps the messages whose sending failed in resenddir and sends each again after resenddelay
 * seconds; one that cannot be read goes to errordir. The as2-lib resender does the work.
 */
public class DirectoryResenderModule extends LibModule<com.helger.as2lib.processor.resender.DirectoryResenderModule> implements ActiveModule {
	public DirectoryResenderModule() {
		// resenddir, resenddelay and errordir are read by the library module through
		// LibModule.init, which also registers it with the engine.
		super(new com.helger.as2lib.processor.resender.DirectoryResenderModule());
	}
}
