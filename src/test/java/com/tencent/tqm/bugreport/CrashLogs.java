package com.tencent.tqm.bugreport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads the crash logs that libbugreport wrote into a folder, in the order of their names. */
final class CrashLogs {
	static List<String> read(File dir) throws IOException {
		File[] files = dir.listFiles((parent, name) -> name.endsWith(".log"));
		// Files sort by path, so the logs come back in file-name order.
		Arrays.sort(files);
		List<String> logs = new ArrayList<>();
		for (File file : files) {
			logs.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		return logs;
	}
}
