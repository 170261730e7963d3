/*
 * Orders FileProperties by name, date or size, ascending or descending, as chosen by the SORT_BY
 * and SORT_ORDER entries of a settings map.
 */
package com.norsalor.bridgegate;

import java.util.Comparator;
import java.util.HashMap;

public class FilePropertiesComparator implements Comparator<FileProperties> {
    protected boolean sortOrderASC = true;
    protected enum Sort {NAME, DATE, SIZE};
    protected Sort sortBy = Sort.NAME;

	public FilePropertiesComparator() {
		this(new HashMap());
	}
	/**
	 * "File Name" must match exactly, while the date and size labels ignore case; an empty or
	 * unknown SORT_BY keeps name order. Only "DESC" in any case makes the order descending.
	 */
	public FilePropertiesComparator(HashMap<?, ?> map) {
		
		if (map.get("SORT_BY") != null && ((String)map.get("SORT_BY")).length() > 0) {
			String sortBy =(String)map.get("SORT_BY");
			if ("File Name".equals(sortBy)) {
				this.sortBy = Sort.NAME;
			} else if ("File Date".equalsIgnoreCase(sortBy)) {
				this.sortBy =  Sort.DATE;
			} else if ("File Size".equalsIgnoreCase(sortBy)) {
				this.sortBy = Sort.SIZE;
			}
		}
		
		if (map.get("SORT_ORDER") != null && "DESC".equalsIgnoreCase((String)map.get("SORT_ORDER"))) {
			sortOrderASC = false;
		} else {
			sortOrderASC = true;
		}
	}

	public int compare (FileProperties o1, FileProperties o2) {
		int compare = 1;
		switch (sortBy) {
    		case SIZE:
    			compare = Long.valueOf(o1.getFileSize()).compareTo(Long.valueOf(o2.getFileSize()));
                break;
    		case DATE:
    			compare = Long.valueOf(o1.getFileTime().getTime()).compareTo(Long.valueOf(o2.getFileTime().getTime()));
                break;
    		case NAME:
    			compare = (o1.getFileName()).compareTo(o2.getFileName());
                break;
   			default:
    			compare = (o1.getFileName()).compareTo(o2.getFileName());
                break;
		}
		
		return order(compare);
	}
    /**
     * Descending order negates the ascending result, so 1 becomes -1.
     */
    public int order(int input) {
    	if (!sortOrderASC) {
    		input = input * -1;
    	}
    	return input;
    }

}
