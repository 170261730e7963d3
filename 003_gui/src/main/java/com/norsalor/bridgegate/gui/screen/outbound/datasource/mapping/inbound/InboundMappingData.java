/*
 * Describes the inbound template item that an outbound Field or Condition value is mapped to,
 * together with an optional source name and an optional repetition index, and writes that
 * description onto the item through the two map methods. Both map methods branch on the target's
 * kind. A Field target supplies its map name, attribute flag, record type, parent path and index.
 * A FieldGroup uses the source name with INTERNAL_ALL as default, plus its record type, path and
 * index, and a Record uses the source name or its own record type. The Field overload also derives
 * repeating-field flags from the target and the field's parent loop.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

/**
 * Description of how to map a {@link Field} or a {@link Condition} to data present
 * in an inbound template
 * <p>
 * Various data source types are possible:
 * <ol>
 * <li>{@link Record}</li>
 * <li>{@link FieldGroup}</li>
 * <li>{@link Field}</li>
 * </ol>
 *
 */
public class InboundMappingData extends MappingData {
  // valid source values
  public static final ImmutableList<String> validSources = ImmutableList
      .<String> builder().add("INTERNAL_ALL")
      .add("INTERNAL_TOTAL_RECTYPE_COUNT")
      .add("INTERNAL_CURRENT_RECTYPE_COUNT").build();

  /**
   * The inbound item mapped to; its runtime kind decides which branch of each map method runs.
   */
  private final TemplateItem target;
  /**
   * Map name used for FieldGroup and Record targets; None selects the defaults applied in map.
   */
  private final Option<String> source;
  /**
   * Written as the map repetition index for Field and FieldGroup targets; None is written as null.
   */
  private final Option<String> index;

  public InboundMappingData(TemplateItem item,
      Option<String> source,
      Option<String> index) {
    this.target = item;
    this.source = source;
    this.index = index;
  }

  /**
   * Target-only mapping: with no source and no index, a Record target maps to its own record type
   * and a FieldGroup to INTERNAL_ALL.
   */
  public InboundMappingData(TemplateItem item) {
    this(item, None.STRING, None.STRING);
  }

  /**
   * Guava Function wrappers around the index and the source name, so they can be passed wherever
   * such a Function is expected.
   */
  public static final Function<InboundMappingData, Option<String>> getIndex = new Function<InboundMappingData, Option<String>>() {

    @Override
    public Option<String> apply(InboundMappingData input) {
      return input.getIndex();
    }
  };

  public static final Function<InboundMappingData, Option<String>> getSourceName = new Function<InboundMappingData, Option<String>>() {

    @Override
    public Option<String> apply(InboundMappingData input) {
      return input.source;
    }
  };

  /**
   * Only target and index appear in the text; the source name is left out.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(getClass().getCanonicalName())
        .add("target", target)
        .add("index", index)
        .toString();
  }

  @Override
  public SourceType getSourceType() {
    return SourceType.INBOUND_DATA;
  }

  public TemplateItem getTarget() {
    return target;
  }

  public Option<String> getSource() {
    return source;
  }

  public Option<String> getIndex() {
    return index;
  }

  /**
   * hasMapping is set before the target is inspected, so it stays true even when the target is of
   * no known kind and only a warning is logged.
   */
  @Override
  public void map(Field f) {
    f.setHasMapping(true);
    if (target instanceof Field) {
      Field other = (Field) target;
      Record parent = other.getParentRecord();
      
      f.setMapName(InboundMappingDataGenerator.getMapName(other));
      f.setMappedFromAttribute(!TextUtil.isNullOrEmpty(other.getAttribName()));
      // The record type is taken from the parent record when there is one, and from the field
      // itself otherwise. The condition map() uses the same fallback.
      f.setRecordType(parent != null ? parent.getRecordType() : other.getRecordType());
      f.setParent(other.getParentStringSimple());

      setInboundRepeatingFieldProperties(f, other);

      // An absent index overwrites any earlier repetition index with null rather than leaving it
      // in place.
      f.setMapRepetitionIndex(getIndex().getOrElse((String) null));
    } else if (target instanceof FieldGroup) {
      Record other = (FieldGroup) target;
      f.setMapName(source.getOrElse("INTERNAL_ALL"));
      f.setRecordType(other.getRecordType());
      f.setParent(other.getParentStringSimple());
      
      f.setMapRepetitionIndex(getIndex().getOrElse((String) null));
    } else if (target instanceof Record) {
      Record other = (Record) target;
      // Both an absent source and an explicit __DEFAULT_MAP_VALUE resolve to the record's own
      // type. Example: with source None and record type R the map name becomes R, and with source
      // S it is S. No repetition index is written for a Record target.
      String mapName = source.getOrElse("__DEFAULT_MAP_VALUE");
      f.setMapName("__DEFAULT_MAP_VALUE".equals(mapName) ? other.getRecordType() : mapName);
      
      f.setRecordType(other.getRecordType());
      f.setParent(other.getParentStringSimple());
    } else {
      Log.warn(getClass(), "Invalid value for mapping: " + target);
    }
  }

  /**
   * For a repeating source inside a FieldGroupLoop that represents the repeating field, the field
   * itself is not repeating. Elsewhere it becomes repeating only when the controller supports
   * repeating fields, and otherwise its repeating flag keeps its earlier value. A non-repeating
   * source clears both flags.
   */
  private void setInboundRepeatingFieldProperties(Field f, Field other) {
    if (other.isRepeatingField()) {
      Loop parent = f.getParentLoop();
      if (parent instanceof FieldGroupLoop
          && ((FieldGroupLoop) parent).isRepresentingRepeatingField()) {
        // Parent is itself the representative of the repeating field
        f.setRepeatingField(false);
        f.setSourceRepeatingField(true);
      } else {
        if (OutboundController.supportsRepeatingFields()) {
          f.setRepeatingField(true);
        }
        f.setSourceRepeatingField(true);
      }
    } else {
      f.setRepeatingField(false);
      f.setSourceRepeatingField(false);
    }
  }

  /**
   * Follows the same rules as the Field overload, but forMappingOne chooses whether the slot 1 or
   * slot 2 setters of the condition are written, and the other slot is left as it was. cf only has
   * hasMapping set, and no repeating-field flags are touched.
   */
  @Override
  public void map(Condition cond, ConditionalFields cf, boolean forMappingOne) {
    cf.hasMapping = true;
    if (target instanceof Field) {
      Field other = (Field) target;
      Record parent = other.getParentRecord();
      if (forMappingOne) {
        cond.setMapName(InboundMappingDataGenerator.getMapName(other));
        cond.setMappedFromXMLAttribute(!TextUtil.isNullOrEmpty(other.getAttribName()));
        cond.setRecordType(parent != null ? parent.getRecordType() : other.getRecordType());
        cond.setParentString(other.getParentStringSimple());
        cond.setMapRepetitionIndex(getIndex().getOrElse((String) null));
      } else {
        cond.setMapName2(InboundMappingDataGenerator.getMapName(other));
        cond.setMappedFromXMLAttribute2(!TextUtil.isNullOrEmpty(other.getAttribName()));
        cond.setRecordType2(parent != null ? parent.getRecordType() : other.getRecordType());
        cond.setParentString2(other.getParentStringSimple());
        cond.setMapRepetitionIndex2(getIndex().getOrElse((String) null));
      }
    } else if (target instanceof FieldGroup) {
      Record other = (FieldGroup) target;
      if (forMappingOne) {
        cond.setMapName(source.getOrElse("INTERNAL_ALL"));
        cond.setRecordType(other.getRecordType());
        cond.setParentString(other.getParentStringSimple());
        cond.setMapRepetitionIndex(getIndex().getOrElse((String) null));
      } else {
        cond.setMapName2(source.getOrElse("INTERNAL_ALL"));
        cond.setRecordType2(other.getRecordType());
        cond.setParentString2(other.getParentStringSimple());
        cond.setMapRepetitionIndex2(getIndex().getOrElse((String) null));
      }
    } else if (target instanceof Record) {
      Record other = (Record) target;
      String mapName = source.getOrElse("__DEFAULT_MAP_VALUE");
      if (forMappingOne) {
        cond.setMapName("__DEFAULT_MAP_VALUE".equals(mapName) ? other.getRecordType() : mapName);
        cond.setRecordType(other.getRecordType());
        cond.setParentString(other.getParentStringSimple());
      } else {
        cond.setMapName2("__DEFAULT_MAP_VALUE".equals(mapName) ? other.getRecordType() : mapName);
        cond.setRecordType2(other.getRecordType());
        cond.setParentString2(other.getParentStringSimple());
      }
    } else {
      Log.warn(getClass(), "Invalid value for mapping: " + target);
    }
  }
}
