/*
 * Starts a FILE service, lets the dashboard collector run for 4.5 s, then checks that no two
 * points of the RTP_SERVICES chart share a time, so a tick never adds more than one point.
 */
package com.norsalor.bridgegate.apm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.services.ServiceInstall;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dashboard's collector as runFull starts it on a server whose dashboard is active.
 */
class CollectorTest {

	@Test
	void eachTickAddsOnePointToAChart(@TempDir Path in) throws Exception {
		ServiceInstall.start("ADAPTER_TYPE=\"FILE\" FILE_LOCATION=\"" + in + "\" FILENAMEMASK=\"*.csv\" ENCODING=\"UTF-8\"");
		Collector.getInstance();
		Thread.sleep(4500);

		List<Map<String, Object>> points = Collector.getProcessStatsByKey(Collector.Process.RTP_SERVICES);
		assertEquals(points.size(), points.stream().map(p -> p.get("time")).distinct().count(), points.toString());
	}
}
