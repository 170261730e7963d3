package com.norsalor.bridgegate.importUtils.dr;

import java.util.List;

/**
 * Gives access to the standards repository of one document family (EDI, HL7): its releases and
 * an accessor for a release.
 */
public interface IDocRepFactory {
	List<AbstractRelease> getReleases();

	List<String> getStandards();

	/**
	 * The unchecked RepositoryException signals that the given version cannot be read or is not
	 * there.
	 */
	DocRepAccessor getDocRepository(String version) throws RepositoryException;
}
