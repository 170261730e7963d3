/*
 * Holds one com group's file stats in four kinds, inbound templates, outbound templates, plugins
 * and schedules, and applies them on a cluster member. synchronize handles each kind in turn with
 * two passes. It appends a copy of any remote entry that compareTo ranks lower than the local one
 * of the same name, then copies each remote entry whose name is absent here. Each copy is written
 * at once through addNew*. Plugins go through writePluginToFile and the other kinds through
 * writeTemplateToFile. delete removes every listed file before the group's template folders and
 * the group folder.
 */
package com.norsalor.oam.synchronizer;

import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComGroup
		implements	Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Each list is replaced wholesale by its setter and returned as-is by its getter, so outside
	 * code and copies share it.
	 */
	List<FileStats>				inbounds			= new ArrayList<>();
	List<FileStats>				outbounds			= new ArrayList<>();
	List<FileStats>				plugins			= new ArrayList<>();
	List<FileStats>				schedules			= new ArrayList<>();
	/**
	 * Error list supplied by the creator, normally AccountTree's shared list.
	 */
	List<String>				errorFileList		= null;

	String						name				= "";

	String						path				= "";

	/**
	 * Name and path are lower-cased so index lookups by stored names match case-sensitively.
	 */
	public ComGroup(String n, String p, ArrayList fileList) {
		name = n.toLowerCase();
		path = p.toLowerCase();
		errorFileList = fileList;
	}

	/**
	 * Shallow copy: the four lists and the error list are the very objects cg holds.
	 */
	public ComGroup(ComGroup cg) {
		this.inbounds = cg.getInboundList();
		this.outbounds = cg.getOutboundList();
		this.plugins = cg.getPluginList();
		this.schedules = cg.getScheduleList();
		this.name = cg.getName().toLowerCase();
		this.path = cg.getPath().toLowerCase();
		this.errorFileList = cg.getErrorFileList();
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public void setName(String n) {
		name = n.toLowerCase();
	}

	public void setPath(String p) {
		path = p.toLowerCase();
	}

	public void setInbounds(List<FileStats> list) {
		inbounds = list;
	}

	public void setOutbounds(List<FileStats> list) {
		outbounds = list;
	}

	public void setPlugins(List<FileStats> list) {
		plugins = list;
	}

	public void setSchedules(List<FileStats> list) {
		schedules = list;
	}

	public FileStats getInbound(int i) {
		return inbounds.get(i);
	}

	public FileStats getOutbound(int i) {
		return outbounds.get(i);
	}

	public FileStats getPlugin(int i) {
		return plugins.get(i);
	}

	public FileStats getSchedule(int i) {
		return schedules.get(i);
	}

	public int getNumberOfInbounds() {
		return inbounds.size();
	}

	public List<FileStats> getInboundList() {
		return inbounds;
	}

	public int getNumberOfOutbounds() {
		return outbounds.size();
	}

	public List<FileStats> getOutboundList() {
		return outbounds;
	}

	public int getNumberOfPlugins() {
		return plugins.size();
	}

	public List<FileStats> getPluginList() {
		return plugins;
	}

	public List<FileStats> getScheduleList() {
		return schedules;
	}

	/**
	 * Returns the first exact name match or -1; for inbounds [x.xml, y.xml], "y.xml" gives 1 and
	 * "z.xml" gives -1. The three lookups below work the same way on their own lists.
	 */
	public int getInboundIndex(String inboundName) {
		for (int index = 0; index < inbounds.size(); index++) {
			if (inboundName.equals(inbounds.get(index).getName())) {
				return index;
			}
		}

		return -1;
	}

	public int getOutboundIndex(String outboundName) {
		for (int index = 0; index < outbounds.size(); index++) {
			if (outboundName.equals(outbounds.get(index).getName())) {
				return index;
			}
		}

		return -1;
	}

	public int getPluginIndex(String pluginName) {
		for (int index = 0; index < plugins.size(); index++) {
			if (pluginName.equals(plugins.get(index).getName())) {
				return index;
			}
		}

		return -1;
	}

	public int getScheduleIndex(String scheduleName) {
		for (int index = 0; index < schedules.size(); index++) {
			if (scheduleName.equals(schedules.get(index).getName())) {
				return index;
			}
		}

		return -1;
	}
	
	public List<String> getErrorFileList() {
		return errorFileList;
	}

	/**
	 * Each addNew* method appends the entry and writes it straight away; only plugins use
	 * writePluginToFile.
	 */
	public void addNewInbound(FileStats newInbound, Member remoteIP) {
		inbounds.add(newInbound);
		newInbound.writeTemplateToFile(remoteIP);
	}

	public void addNewOutbound(FileStats newOutbound, Member remoteIP) {
		outbounds.add(newOutbound);
		newOutbound.writeTemplateToFile(remoteIP);
	}

	public void addNewPlugin(FileStats newPlugin, Member remoteIP) {
		plugins.add(newPlugin);
		newPlugin.writePluginToFile(remoteIP);
	}

	public void addNewSchedule(FileStats newSchedule, Member remoteIP) {
		schedules.add(newSchedule);
		newSchedule.writeTemplateToFile(remoteIP);
	}

	/**
	 * Listed files are deleted first, then the inbound and outbound template folders, then the
	 * group folder at accountRoot/path/name. The first failure stops the rest and is only logged.
	 */
	public void delete() {
		try {
			for (int i = 0; i < inbounds.size(); i++) {
				inbounds.get(i).delete();
			}
			for (int j = 0; j < outbounds.size(); j++) {
				outbounds.get(j).delete();
			}
			for (int k = 0; k < plugins.size(); k++) {
				plugins.get(k).delete();
			}
			for (int j = 0; j < schedules.size(); j++) {
				schedules.get(j).delete();
			}
			BridgeGateController bc = BridgeGateController.getInstance();
			FileUtil.deleteFile(bc.getAccountRootDir() + "/"
					+ path + "/"
					+ name + "/"
					+ "inbound_templates");
			FileUtil.deleteFile(bc.getAccountRootDir() + "/"
					+ path + "/"
					+ name + "/"
					+ "outbound_templates");
			FileUtil.deleteFile(bc.getAccountRootDir() + "/"
					+ path + "/"
					+ name);
		} catch (Exception ex) {
			Log.exception(ComGroup.class, ex);
		} catch (Error er) {
			Log.error(ComGroup.class, er);
		}
	}

	/**
	 * Each delete here needs the name to be present; a missing name yields -1, and List.remove
	 * rejects it before fs.delete runs.
	 */
	public void deleteInbound(FileStats fs) {
		inbounds.remove(getInboundIndex(fs.getName()));
		fs.delete();
	}

	public void deleteOutbound(FileStats fs) {
		outbounds.remove(getOutboundIndex(fs.getName()));
		fs.delete();
	}

	public void deletePlugin(FileStats fs) {
		plugins.remove(getPluginIndex(fs.getName()));
		fs.delete();
	}

	/**
	 * Writes all four kinds in the fixed order inbound, outbound, plugin, schedule.
	 */
	public void writeToFile(Member remoteMember) {
		for (FileStats inbound : inbounds) {
			inbound.writeTemplateToFile(remoteMember);
		}
		for (FileStats outbound : outbounds) {
			outbound.writeTemplateToFile(remoteMember);
		}
		for (FileStats plugin : plugins) {
			plugin.writePluginToFile(remoteMember);
		}
		for (FileStats schedule : schedules) {
			schedule.writeTemplateToFile(remoteMember);
		}
	}

	/**
	 * A local entry with no remote counterpart is kept unchanged; the remote group is only read,
	 * never modified.
	 */
	public void synchronize(ComGroup remoteComGroup, Member remoteMember) {
		for (int i = 0; i < inbounds.size(); i++) {
			FileStats localInbound = inbounds.get(i);
			int remoteInboundIndex = remoteComGroup.getInboundIndex(localInbound
					.getName());
			if (remoteInboundIndex != -1) {
				FileStats remoteInbound = remoteComGroup
						.getInbound(remoteInboundIndex);
				// The copy is appended alongside the existing local entry, which stays in the
				// list.
				if (localInbound.compareTo(remoteInbound) > 0) {
					addNewInbound(new FileStats(remoteInbound), remoteMember);
				}
			}
		}
		List<FileStats> remoteInboundList = remoteComGroup
				.getInboundList();
		// Remote-only inbounds are copied, added and written.
		for (int j = 0; j < remoteInboundList.size(); j++) {
			FileStats remoteInbound = remoteInboundList.get(j);
			int localInboundIndex = getInboundIndex(remoteInbound.getName());
			if (localInboundIndex == -1) {
				addNewInbound(new FileStats(remoteInbound), remoteMember);
			}
		}
		for (int i = 0; i < outbounds.size(); i++) {
			FileStats localOutbound = outbounds.get(i);
			int remoteOutboundIndex = remoteComGroup
					.getOutboundIndex(localOutbound.getName());
			if (remoteOutboundIndex != -1) {
				FileStats remoteOutbound = remoteComGroup
						.getOutbound(remoteOutboundIndex);
				if (localOutbound.compareTo(remoteOutbound) > 0) {
					addNewOutbound(new FileStats(remoteOutbound), remoteMember);
				}
			}
		}
		List<FileStats> remoteOutboundList = remoteComGroup
				.getOutboundList();
		for (int j = 0; j < remoteOutboundList.size(); j++) {
			FileStats remoteOutbound = remoteOutboundList.get(j);
			int localOutboundIndex = getOutboundIndex(remoteOutbound.getName());
			if (localOutboundIndex == -1) {
				addNewOutbound(new FileStats(remoteOutbound), remoteMember);
			}
		}
		// Plugins follow the same two passes, but addNewPlugin writes them through
		// writePluginToFile.
		for (int i = 0; i < plugins.size(); i++) {
			FileStats localPlugin = plugins.get(i);
			int remotePluginIndex = remoteComGroup
					.getPluginIndex(localPlugin.getName());
			if (remotePluginIndex != -1) {
				FileStats remotePlugin = remoteComGroup
						.getPlugin(remotePluginIndex);
				if (localPlugin.compareTo(remotePlugin) > 0) {
					addNewPlugin(new FileStats(remotePlugin), remoteMember);
				}
			}
		}
		List<FileStats> remotePluginList = remoteComGroup
				.getPluginList();
		for (int j = 0; j < remotePluginList.size(); j++) {
			FileStats remotePlugin = remotePluginList.get(j);
			int localPluginIndex = getPluginIndex(remotePlugin.getName());
			if (localPluginIndex == -1) {
				addNewPlugin(new FileStats(remotePlugin), remoteMember);
			}
		}
		// Schedules go last, with the same two passes and template writing.
		for (int i = 0; i < schedules.size(); i++) {
			FileStats localSchedule = schedules.get(i);
			int remoteScheduleIndex = remoteComGroup
					.getScheduleIndex(localSchedule.getName());
			if (remoteScheduleIndex != -1) {
				FileStats remoteSchedule = remoteComGroup
						.getSchedule(remoteScheduleIndex);
				if (localSchedule.compareTo(remoteSchedule) > 0) {
					addNewSchedule(new FileStats(remoteSchedule), remoteMember);
				}
			}
		}
		List<FileStats> remoteScheduleList = remoteComGroup
				.getScheduleList();
		for (int j = 0; j < remoteScheduleList.size(); j++) {
			FileStats remoteSchedule = remoteScheduleList.get(j);
			int localScheduleIndex = getScheduleIndex(remoteSchedule.getName());
			if (localScheduleIndex == -1) {
				addNewSchedule(new FileStats(remoteSchedule), remoteMember);
			}
		}
	}

	/**
	 * Logs the group name and then every entry of each kind, at debug level.
	 */
	public void report() {
		Log.debug(getClass(), LocalizedText.getLocalizedString("COMM_GROUP_")
				+ name);
		for (int i = 0; i < inbounds.size(); i++) {
			FileStats fs = inbounds.get(i);
			Log.debug(getClass(), LocalizedText.getLocalizedString("INBOUND_")
					+ fs.toString());
		}
		for (int i = 0; i < outbounds.size(); i++) {
			FileStats fs = outbounds.get(i);
			Log.debug(getClass(), LocalizedText.getLocalizedString("OUTBOUND_")
					+ fs.toString());
		}
		for (int i = 0; i < plugins.size(); i++) {
			FileStats fs = plugins.get(i);
			Log.debug(getClass(), LocalizedText.getLocalizedString("PLUGIN_")
					+ fs.toString());
		}
		for (int i = 0; i < schedules.size(); i++) {
			FileStats fs = schedules.get(i);
			Log.debug(getClass(),
					LocalizedText.getLocalizedString("SCHEDULE_")
							+ fs.toString());
		}
	}
}
