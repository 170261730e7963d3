package com.norsalor.bridgegate.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.norsalor.bridgegate.datatypes.DatabaseDataType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DATABASE adapter writing a workflow's commands, in the form the DATABASE data type writes them,
 * to the database that BRIDGEGATE_DB_URL names, in its own table.
 */
class DatabaseAdapterJobTest {

	private static final String URL = System.getenv().getOrDefault("BRIDGEGATE_DB_URL", "jdbc:mysql://localhost:3306/bridgegate");

	@TempDir
	File root;

	@Test
	void sendDataRunsTheCommandsInTheDatabase() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "bridgegate", "bridgegate"); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS adapter_job_people");
			stmt.execute("CREATE TABLE adapter_job_people (name VARCHAR(20), city VARCHAR(20))");
			File src = AdapterWorkflows.source(root, "people.sql", "INSERT INTO adapter_job_people (name, city) VALUES ('Ann', 'Oslo')"
					+ DatabaseDataType.CMD_DELIM + "INSERT INTO adapter_job_people (name, city) VALUES ('Bob', 'Rome')" + DatabaseDataType.CMD_DELIM);

			AdapterWorkflows.run(root, "db", AdapterWorkflows.sendFiles(src, ImmutableMap.of("ADAPTER_TYPE", "DATABASE", "JDBCURL", URL,
					"DRIVER", "com.mysql.cj.jdbc.Driver", "DATABASE_TYPE", "MYSQL", "USERNAME", "bridgegate", "PASSWORD", "bridgegate")));

			StringBuilder rows = new StringBuilder();
			try (ResultSet rs = stmt.executeQuery("SELECT name, city FROM adapter_job_people ORDER BY name")) {
				while (rs.next()) {
					rows.append(rs.getString(1)).append('|').append(rs.getString(2)).append(';');
				}
			}
			assertEquals("Ann|Oslo;Bob|Rome;", rows.toString());
			stmt.execute("DROP TABLE adapter_job_people");
		}
	}
}
