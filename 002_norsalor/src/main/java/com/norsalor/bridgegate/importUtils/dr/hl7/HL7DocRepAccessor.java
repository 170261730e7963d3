package com.norsalor.bridgegate.importUtils.dr.hl7;

import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.importUtils.dr.DocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reads an HL7 v2 standards repository (one version per repository file), laid out as the HL7 v2
 * database: HL7MessageTypes, HL7MsgStructIDs, HL7MsgStructIDSegments (group markers such as "["
 * and "{" in seg_code), HL7SegmentDataElements, HL7DataElements, HL7DataStructureComponents,
 * HL7Components and HL7DataTypes.
 */
public class HL7DocRepAccessor extends DocRepAccessor {
	/**
	 * A seg_code whose first character is in this set is a group boundary, not a segment. "[", "{"
	 * and "<" open a group, "]", "}" and ">" close one, and "|" does neither.
	 */
	private static final String GROUP_MARKERS = "[]{}<>|";
	/**
	 * Connection properties passed to DBPool on every query.
	 */
	private final HashMap<String, String> dbProps;

	public HL7DocRepAccessor(HashMap<String, String> props) {
		this.dbProps = props;
	}

	private interface RowReader<T> {
		T read(ResultSet rs) throws SQLException, RepositoryException;
	}

	/**
	 * Each call takes its own pooled connection and closes the statement, connection and result
	 * set in every case.
	 */
	private <T> List<T> query(String sql, RowReader<T> reader, String... args) throws RepositoryException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<T> list = new ArrayList<T>();
		try {
			conn = DBPool.getConnection(dbProps);
			stmt = conn.prepareStatement(sql);
			// Binds by position: args[0] fills the first "?". The number of args must match the
			// placeholders.
			for (int i = 0; i < args.length; i++) {
				stmt.setString(i + 1, args[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(reader.read(rs));
			}
		} catch (RepositoryException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, including SQLException, is wrapped with the localized key
			// followed by the driver's message.
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_HL7_SDR") + " " + e.getMessage(), e);
		} finally {
			close(stmt, conn, rs);
		}
		return list;
	}

	/** The value of the first of the columns the result set has. */
	private static String col(ResultSet rs, String... names) throws SQLException {
		// Names are tried in order, and the first column the result set has wins. A column that
		// exists but holds SQL NULL returns null and does not fall through to the next name.
		for (String n : names) {
			try {
				return rs.getString(n);
			} catch (SQLException e) {
				// try the next name
			}
		}
		// This is wrapped by query() like any other SQLException.
		throw new SQLException("None of the columns " + String.join(", ", names));
	}

	/** The value of the first of the columns the result set has; null when it has none of them. */
	private static String opt(ResultSet rs, String... names) {
		// A missing column and an SQL NULL both give null, so callers cannot tell them apart.
		try {
			return col(rs, names);
		} catch (SQLException e) {
			return null;
		}
	}

	/** The number in the first of the columns present; 0 when none is or it is not a number. */
	private static int num(ResultSet rs, String... names) {
		String v = opt(rs, names);
		try {
			// Blank, missing or "12a" gives 0, and " 25 " gives 25.
			return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public List<HL7MessageTypes> getMessageTypes() throws RepositoryException {
		return query("SELECT * FROM HL7MessageTypes ORDER BY message_type",
				rs -> new HL7MessageTypes(col(rs, "message_type"), col(rs, "description")));
	}

	public List<HL7MsgStructIds> getMessageStructures() throws RepositoryException {
		return query("SELECT * FROM HL7MsgStructIDs ORDER BY message_structure",
				rs -> new HL7MsgStructIds(col(rs, "message_structure"), col(rs, "description")));
	}

	/** The structures of each message type ("ADT" holds ADT_A01, ADT_A02, ...), by type. */
	public Map<String, List<HL7MsgStructIds>> buildMsgTypeImportTree(List<HL7MessageTypes> types, List<HL7MsgStructIds> ids) {
		// The TreeMap keeps message types sorted by code.
		Map<String, List<HL7MsgStructIds>> tree = new TreeMap<String, List<HL7MsgStructIds>>();
		for (HL7MessageTypes t : types) {
			List<HL7MsgStructIds> children = new ArrayList<HL7MsgStructIds>();
			for (HL7MsgStructIds id : ids) {
				// The "_" stops type "AD" from claiming "ADT_A01".
				if (id.getMessageStructure() != null && id.getMessageStructure().startsWith(t.getMessageType() + "_")) {
					children.add(id);
				}
			}
			// Types without any structure are left out of the tree.
			if (!children.isEmpty()) {
				tree.put(t.getMessageType(), children);
			}
		}
		return tree;
	}

	/** The segments and group markers of a message structure, in order, without their fields. */
	public List<HL7MsgStructIdSegments> getMessageStructure(String structureId) throws RepositoryException {
		// Ordered by seq_no so the group markers stay where their groups open and close. Usage
		// comes from "usage", else "optional", else null.
		return query("SELECT * FROM HL7MsgStructIDSegments WHERE message_structure = ? ORDER BY seq_no",
				rs -> segment(col(rs, "seg_code"), opt(rs, "usage", "optional"), null), structureId);
	}

	/** The message structure with the fields of each segment, down to sub-components. */
	public List<HL7MsgStructIdSegments> importMessageStructure(String structureId) throws RepositoryException {
		List<HL7MsgStructIdSegments> list = new ArrayList<HL7MsgStructIdSegments>();
		for (HL7MsgStructIdSegments s : getMessageStructure(structureId)) {
			// Markers are kept as read. Each real segment is rebuilt with its fields, which costs
			// one field query per segment plus one component query per field.
			list.add(isGroupMarker(s.getSegCode()) ? s : segment(s.getSegCode(), s.getUsage(), getSegmentFields(s.getSegCode())));
		}
		return list;
	}

	/** Every segment of the version, without group markers or duplicates. */
	public List<HL7MsgStructIdSegments> getAllAvailSegmentsNoGroups() throws RepositoryException {
		Set<String> seen = new LinkedHashSet<String>();
		List<HL7MsgStructIdSegments> list = new ArrayList<HL7MsgStructIdSegments>();
		// Sorted by seg_code. The LinkedHashSet drops codes repeated across structures and keeps
		// that sorted order.
		for (String code : query("SELECT seg_code FROM HL7MsgStructIDSegments ORDER BY seg_code", rs -> rs.getString(1))) {
			if (!isGroupMarker(code) && seen.add(code)) {
				list.add(segment(code, null, null));
			}
		}
		return list;
	}

	private static boolean isGroupMarker(String segCode) {
		// A null or blank code also counts as a marker, so it is skipped and never gets a field
		// lookup.
		return segCode == null || segCode.trim().isEmpty() || GROUP_MARKERS.indexOf(segCode.trim().charAt(0)) >= 0;
	}

	private static HL7MsgStructIdSegments segment(String code, String usage, List<HL7SegmentDataElements> fields) {
		String c = code == null ? "" : code.trim();
		// The code is trimmed and a null code becomes "". "|" is a marker but sets neither flag.
		boolean beg = c.startsWith("[") || c.startsWith("{") || c.startsWith("<");
		boolean end = c.startsWith("]") || c.startsWith("}") || c.startsWith(">");
		return new HL7MsgStructIdSegments(c, usage, beg, end, fields);
	}

	/** The fields of a segment with their data elements. */
	public List<HL7SegmentDataElements> getSegmentFields(String segCode) throws RepositoryException {
		// The reader runs a further component query for each row while this result set is still
		// open.
		return query("SELECT * FROM HL7SegmentDataElements s JOIN HL7DataElements d ON s.data_item = d.data_item"
				+ " WHERE s.seg_code = ? ORDER BY s.seq_no", rs -> {
					String structure = col(rs, "data_structure");
					List<HL7DataStructureComponents> comps = getFieldComponents(structure);
					HL7SegmentDataElements.DataElement de = new HL7SegmentDataElements.DataElement(col(rs, "description"), structure,
							num(rs, "max_length", "length"), comps);
					String rep = opt(rs, "repetitional");
					// "Y" or "TRUE" in any case means repeating. Anything else, including null,
					// means not repeating.
					return new HL7SegmentDataElements(de, "Y".equalsIgnoreCase(rep) || "TRUE".equalsIgnoreCase(rep), opt(rs, "req_opt"));
				}, segCode);
	}

	/** The components of a data type, each with its own sub-components. */
	public List<HL7DataStructureComponents> getFieldComponents(String dataType) throws RepositoryException {
		return components(dataType, 0);
	}

	private List<HL7DataStructureComponents> components(String dataType, int depth) throws RepositoryException {
		// Depth 0 reads components and depth 1 reads sub-components. Anything deeper comes back
		// with no children, and a null type returns an empty list without a query.
		if (dataType == null || depth > 1) {
			return new ArrayList<HL7DataStructureComponents>();
		}
		return query("SELECT * FROM HL7DataStructureComponents s JOIN HL7Components c ON s.comp_no = c.comp_no"
				+ " WHERE s.data_structure = ? ORDER BY s.seq_no", rs -> {
					String code = col(rs, "data_type_code");
					// The component's own data type code is used to look up its sub-components one
					// level down.
					return new HL7DataStructureComponents(new HL7DataTypes(code, col(rs, "description")), num(rs, "max_length", "length"),
							opt(rs, "req_opt"), components(code, depth + 1));
				}, dataType);
	}

	/** The data type as one element, with its components. */
	public HL7DataStructureComponents getDataElement(String dataType) throws RepositoryException {
		String description = null;
		// All data types are read on every call, and the last match wins. An unknown code leaves
		// the description null.
		for (HL7DataTypes t : getDataTypes()) {
			if (t.getDataTypeCode().equals(dataType)) {
				description = t.getDescription();
			}
		}
		// A bare data type has no length or requirement, so these are 0 and null.
		return new HL7DataStructureComponents(new HL7DataTypes(dataType, description), 0, null, getFieldComponents(dataType));
	}

	public List<HL7DataTypes> getDataTypes() throws RepositoryException {
		return query("SELECT * FROM HL7DataTypes ORDER BY data_type_code",
				rs -> new HL7DataTypes(col(rs, "data_type_code"), col(rs, "description")));
	}
}
