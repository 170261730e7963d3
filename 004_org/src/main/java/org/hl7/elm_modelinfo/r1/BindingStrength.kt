/*
 * Pairs each binding strength with its text form, and fromValue turns that text back into the
 * matching constant.
 */
package org.hl7.elm_modelinfo.r1

enum class BindingStrength(private val value: String) {
     REQUIRED("Required"),
     EXTENSIBLE("Extensible"),
     PREFERRED("Preferred"),
     EXAMPLE("Example");
     
     fun value(): String {
          return value
     }
     
     companion object {
          fun fromValue(value: String): BindingStrength {
               for (c in BindingStrength.entries) {
                    if (c.value == value) {
                         return c
                    }
               }
               // The match is exact and case-sensitive, so "required" ends up here.
               throw IllegalArgumentException(value)
          }
     }
}
