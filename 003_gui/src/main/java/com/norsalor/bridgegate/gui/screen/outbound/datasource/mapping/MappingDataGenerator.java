/*
 * Resolves the MappingData that describes where a Condition value, a Field or a Loop takes its
 * data from. Each public entry point looks up the localized name of the item's record or source
 * type, first in the outbound item list and then in the system item list, and hands matches to the
 * outbound or system generator. Anything else is resolved against the inbound template the
 * outbound template depends on. Inbound lookups are tried as stored first and then in correction
 * mode, and the item's auto-corrected flag records whether the correction pass produced the
 * result.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingDataGenerator;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.Iterator;
import java.util.Locale;

/**
 * Generate Mapping data elements for {@link Condition}, {@link Field} and {@link Loop}
 *
 */
public class MappingDataGenerator {

  /**
   * Only the first record type is tested for null; forMappingOne then picks record type 1 or 2 for
   * the list lookups and the inbound search.
   */
  public static Option<MappingData> getMappingData(Condition cond, boolean forMappingOne) {
    if (cond == null || cond.getRecordType() == null) {
      return None.of();
    }

    String recordType = (forMappingOne) ? cond.getRecordType() : cond.getRecordType2();
    if (DataProvider.getLocalizedOutboundItemList()
            .contains(LocalizedText.getLocalizedString(recordType, Locale.getDefault(), false))) {
      return OutboundMappingDataGenerator.generate(cond, forMappingOne);
    }

    if (DataProvider.getLocalizedSystemItemList()
            .contains(LocalizedText.getLocalizedString(recordType, Locale.getDefault(), false))) {
      return SystemMappingDataGenerator.generate(cond, forMappingOne);
    }

    // The body returns on its first pass, so this acts as an if-present check on the inbound
    // dependency; with none, the method falls through to None.
    for (final InboundTemplateMaintenance inbound : Utils.inboundDependency(DataProvider.getInboundDependency())) {
      return getMappingData(cond, inbound, forMappingOne);
    }

    return None.of();
  }

  /**
   * f must not be null. The auto-corrected flag is cleared before any lookup, so a true from an
   * earlier call does not survive; only the inbound correction pass can set it again.
   */
  public static Option<MappingData> getMappingData(Field f) {
    if (f.getRecordType() == null) {
      return None.of();
    }

    String recordType = f.getRecordType();
    f.setAutoCorrectedMapping(false);
    if (DataProvider.getLocalizedOutboundItemList()
            .contains(LocalizedText.getLocalizedString(recordType, Locale.getDefault(), false))) {
      return OutboundMappingDataGenerator.generate(f);
    }

    if (DataProvider.getLocalizedSystemItemList()
            .contains(LocalizedText.getLocalizedString(recordType, Locale.getDefault(), false))) {
      return SystemMappingDataGenerator.generate(f);
    }

    // The stored descriptor is tried as is; only when that yields None does the correction pass
    // run, and a hit there marks the field auto-corrected. The first-pass result is returned
    // unchanged otherwise.
    for (final InboundTemplateMaintenance inbound : Utils.inboundDependency(DataProvider.getInboundDependency())) {
      Option<MappingData> inboundMapping = InboundMappingDataGenerator.generate(f, inbound);
      if(inboundMapping.isNone()) {
        inboundMapping = InboundMappingDataGenerator.generate(f, inbound, true);

        if(!inboundMapping.isNone()) {
          f.setAutoCorrectedMapping(true);
        }
      }

      return inboundMapping;
    }

    return None.of();
  }

  public static Option<MappingData> getMappingData(Loop l) {
    return getMappingData(l, null);
  }

  /**
   * otm selects whose inbound dependency is searched: null means the dependency DataProvider
   * currently holds, otherwise the dependency of that outbound template. Loops without a mapping
   * or without a source name give None and keep their auto-corrected flag.
   */
  public static Option<MappingData> getMappingData(Loop l, OutboundTemplateMaintenance otm) {
    if (!l.hasMapping || l.getLoopSourceName() == null) {
      return None.of();
    }

    String type = l.getSourceType();
    l.setAutoCorrectedMapping(false);
    if (DataProvider.getLocalizedOutboundItemList()
            .contains(LocalizedText.getLocalizedString(type, Locale.getDefault(), false))) {
      return OutboundMappingDataGenerator.generate(l);
    }

    if (DataProvider.getLocalizedSystemItemList()
            .contains(LocalizedText.getLocalizedString(type, Locale.getDefault(), false))) {
      return SystemMappingDataGenerator.generate(l);
    }

    // CONSTANT sources go to the system generator even when they are absent from the localized
    // system list, so they never reach the inbound search.
    if ("CONSTANT".equals(type)) {
      return SystemMappingDataGenerator.generate(l);
    }

    Option<InboundTemplateMaintenance> inboundOption = (otm == null)
        ? Utils.inboundDependency(DataProvider.getInboundDependency())
        : Utils.inboundDependency(DataProvider.getInboundDependency(otm));
    for (final InboundTemplateMaintenance inbound : inboundOption) {
      Option<MappingData> inboundMapping = InboundMappingDataGenerator.generate(l, inbound);
      if(inboundMapping.isNone()) {
        // Try to correct a possible wrong mapping descriptor
        inboundMapping = InboundMappingDataGenerator.generate(l, inbound, true);

        if (!inboundMapping.isNone()) {
          l.setAutoCorrectedMapping(true);

          // In both branches, once a mapping is found, a loop with a null or empty parent string
          // gets one derived from the mapped target by autoCorrecteParent.
          if (l.getParentString() == null || l.getParentString().isEmpty()) {
            // You need to auto correct also the parent
            autoCorrecteParent(l, inboundMapping);
          }
        }
      } else {
        if (l.getParentString() == null || l.getParentString().isEmpty()) {
          // You need to auto correct also the parent
          autoCorrecteParent(l, inboundMapping);
        }
      }

      return inboundMapping;
    }

    return None.of();
  }

  /**
   * Unlike the Condition overload, this first loads the outbound template named by outCond's
   * location and template from the session and refreshes its combined maps before the item lists
   * are consulted. The inbound search then uses that template's dependency instead of the current
   * one.
   */
  public static Option<MappingData> getMappingData(
          OutboundCondition outCond, Condition cond, boolean forMappingOne) {
    if (cond == null || cond.getRecordType() == null) {
      return None.of();
    }

    String otemplateLocation = outCond.getTemplateLocation();
    String otemplate = outCond.getTemplate();
    OutboundTemplateMaintenance otMaint = Session.getOutboundTemplate(otemplateLocation, otemplate, false);
    OutboundController.refreshCombinedMaps(otMaint);

    String recordType = (forMappingOne) ? cond.getRecordType() : cond.getRecordType2();
    if (DataProvider.getLocalizedOutboundItemList()
            .contains(LocalizedText.getLocalizedString(recordType, Locale.getDefault(), false))) {
      return OutboundMappingDataGenerator.generate(cond, forMappingOne);
    }

    if (DataProvider.getLocalizedSystemItemList()
            .contains(LocalizedText.getLocalizedString(recordType, Locale.getDefault(), false))) {
      return SystemMappingDataGenerator.generate(cond, forMappingOne);
    }

    for (final InboundTemplateMaintenance inbound : Utils.inboundDependency(DataProvider.getInboundDependency(otMaint))) {
      return getMappingData(cond, inbound, forMappingOne);
    }

    return None.of();
  }

  /**
   * Clears the auto-corrected flag on the chosen side's value field, then does an exact lookup.
   * The correction pass is skipped when that side's record type is CONSTANT in any letter case, so
   * such a condition can come back as None.
   */
  private static Option<MappingData> getMappingData(Condition cond, InboundTemplateMaintenance inbound, boolean mappingOne) {
    setAutoCorrectedMapping(cond, mappingOne, false);
    Option<MappingData> inboundMapping = InboundMappingDataGenerator.generate(cond, inbound, mappingOne);
    if(inboundMapping.isNone()
        && !"CONSTANT".equalsIgnoreCase((mappingOne ? cond.getRecordType() : cond.getRecordType2()))) {
      // Try to correct a possible wrong mapping descriptor
      inboundMapping = InboundMappingDataGenerator.generate(cond, inbound, mappingOne, true);
      if (!inboundMapping.isNone()) {
        setAutoCorrectedMapping(cond, mappingOne, true);
      }
    }

    return inboundMapping;
  }

  /**
   * mappingOne true addresses value field 1 and false value field 2, matching the record type 1 or
   * 2 choice made by the callers.
   */
  private static void setAutoCorrectedMapping(Condition cond, boolean mappingOne, boolean autoCorrectedMapping) {
    if(mappingOne) {
      cond.getValueField1().setAutoCorrectedMapping(autoCorrectedMapping);
    } else {
      cond.getValueField2().setAutoCorrectedMapping(autoCorrectedMapping);
    }
  }

  /**
   * Copies the parent path of the mapped inbound target onto the loop. A Field target contributes
   * its parent record's path, while a FieldGroup or a Record contributes its own path.
   */
  private static void autoCorrecteParent(Loop l, Option<MappingData> inboundMapping) {
    String targetParentStringSimple = null;
    Option<InboundMappingData> inboundMappingData = inboundMapping.flatMap(Functions.to(InboundMappingData.class));
    TemplateItem target = inboundMappingData.get().getTarget();
    if (target instanceof Field) {
      // For a Field target the parent comes from its enclosing record; a Field without a parent
      // record leaves the loop as it is.
      if (((Field) target).getParentRecord() != null) {
        targetParentStringSimple = ((Field) target).getParentRecord().getParentStringSimple();
      }
    } else if (target instanceof FieldGroup) {
      targetParentStringSimple = ((FieldGroup) target).getParentStringSimple();
    } else if (target instanceof Record) {
      targetParentStringSimple = ((Record) target).getParentStringSimple();
    }

    // Example: a target Record whose simple parent path is P sets the loop's parent string to P
    // and marks the loop auto-corrected, while a null or empty path leaves both the parent and the
    // flag untouched.
    if (targetParentStringSimple != null && !targetParentStringSimple.isEmpty()) {
      l.setParentString(targetParentStringSimple);
      l.setAutoCorrectedMapping(true);
    }
  }
}
