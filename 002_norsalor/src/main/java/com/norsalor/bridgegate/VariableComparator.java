/*
 * Orders Variable entries by delegating to Variable.compare, taking direction and case handling
 * from a settings map. The no-argument form yields ascending, case-sensitive order, because
 * ignoreCase is cleared unless IGNORE_CASE is TRUE.
 */
package com.norsalor.bridgegate;

import java.util.Comparator;
import java.util.HashMap;

public class VariableComparator implements Comparator {


   protected boolean sortASC = true;
   protected boolean ignoreCase = true;

   public VariableComparator() {
      this(new HashMap<String, String>());
   }

   protected VariableComparator(HashMap<String, String> map) {

      if("DESC".equalsIgnoreCase(map.get("SORT_ORDER"))) {
         sortASC = false;
      }
      if(!"TRUE".equalsIgnoreCase(map.get("IGNORE_CASE"))) {
         ignoreCase = false;
      }
  }
    /**
     * Descending order swaps the operands instead of negating the result.
     */
    public int compare(Object s1, Object s2) {
        Variable v1 = (Variable)s1;
        Variable v2 = (Variable)s2;
        if(sortASC) {        
           return v1.compare(v2, ignoreCase);
        }
        else {
           return v2.compare(v1,ignoreCase);
        }
    }

}
