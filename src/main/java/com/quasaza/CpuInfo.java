/*
 * Reads CPU 0's maximum frequency from sysfs by running cat in a child process, joining its output
 * lines and parsing the result as an integer.
 */
package com.quasaza;

import java.io.InputStream;
import java.util.Scanner;

class CpuInfo {
    public static int getMaxFrequency() throws Exception {
        return readIntFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    private static int readIntFile(String path) throws Exception {
        try {
            ProcessBuilder pb = new ProcessBuilder("/system/bin/cat", path);
            Process process = pb.start();
            InputStream stream = process.getInputStream();
            String content = readStream(stream);
            stream.close();
            process.destroy();
            // Scanner drops line terminators, so output such as 1800000 followed by a newline
            // parses cleanly.
            return Integer.parseInt(content);
        } catch (Exception e) {
            // Failures to start the process, read its output or parse the result all surface
            // wrapped in a plain Exception.
            throw new Exception(e);
        }
    }

    public final static String readStream(InputStream is) {
        StringBuilder result = new StringBuilder();
        Scanner scanner = new Scanner(is);
        while (scanner.hasNextLine()) {
            result.append(scanner.nextLine());
        }
        return result.toString();
    }

}
