/*
 * Runs four root checks in the constructor and records each hit as a bit in detectionFlags:
 * test-keys build tags, a known su file path, output from running which su, and an installed
 * package whose name contains an entry of the given list. isRooted reports whether any bit is set,
 * and buildInfoJson encodes the bits as a digit string plus the first matched package. Results are
 * fixed at construction; no later call repeats a check.
 */
package com.alsatec.galleryvault.earnapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class RootDetector {
    /**
     * Bits 0x1, 0x10, 0x100 and 0x1000 mark the four checks in constructor order; the "|= 0" lines
     * on the miss paths leave it unchanged.
     */
    private int detectionFlags = 0;
    /**
     * Holds at most one entry, because checkRootApps returns at its first match.
     */
    private List<PackageEntry> packageInfos = new ArrayList<>();
    private Context context;

    private PackageEntry matchedPackage;
    private List<String> rootPackageNames;

    private RootDetector() {
    }

    public RootDetector(Context pContext, List<String> rootApps) {
        this();
        this.context = pContext;
        this.rootPackageNames = rootApps;

        checkTestKeys();
        checkSuBinaryPaths();
        checkSuBinaryCommand();
        checkRootApps();
    }

    private boolean checkTestKeys() {
        String buildTags = Build.TAGS;

        // A test-keys tag in Build.TAGS means the system build was signed with test keys, not
        // release keys.
        if (buildTags != null && buildTags.contains("test-keys")) {
            detectionFlags |= 1;
            return true;
        }

        detectionFlags |= 0;
        return false;
    }

    private boolean checkSuBinaryPaths() {
        String[] paths = new String[]{
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/system/app/Superuser.apk"};
        try {
            // Stops at the first existing path; an exception from the file checks counts as no
            // hit.
            for (String path : paths) {
                if ((new File(path)).exists()) {
                    detectionFlags |= 0x10;
                    return true;
                }
            }
        } catch (Exception e) {
        }

        detectionFlags |= 0;
        return false;
    }

    private boolean checkSuBinaryCommand() {
        // `which su` prints the binary's path only when there is one. execCommand returns null
        // when the process cannot be started.
        ArrayList<String> output = new RootDetector.ShellExecutor().execCommand(RootDetector.ShellExecutor.ShellCommand.check_su_binary);
        if (output != null && !output.isEmpty()) {
            detectionFlags |= 0x100;
            return true;
        }

        detectionFlags |= 0;
        return false;
    }

    private boolean checkRootApps() {
        // rootPackageNames must be non-null whenever context is set, as its size is read first.
        // Only the installed name is lowercased, so entries must be lowercase to match, e.g.
        // "superuser" matches "com.example.superuser.app".
        if (context != null && rootPackageNames.size() > 0) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(8192);
            for (PackageInfo packageInfo : packageInfos) {
                for (String rootPackageName : rootPackageNames) {
                    if (packageInfo.packageName.toLowerCase().contains(rootPackageName)) {
                        matchedPackage = new PackageEntry();
                        // The label field receives the versionName, which buildInfoJson writes as
                        // "version".
                        matchedPackage.setVersionName(packageInfo.applicationInfo.loadLabel(pm).toString());
                        matchedPackage.setLabel(packageInfo.versionName);
                        matchedPackage.setPackageName(packageInfo.packageName);
                        this.packageInfos.add(matchedPackage);

                        detectionFlags |= 0x1000;
                        return true;
                    }
                }
            }
        }

        detectionFlags |= 0;
        return false;
    }

    /**
     * Each fired check adds one decimal digit to 10000 and the leading 1 becomes "0x", so the
     * digits mirror the flags: test-keys alone gives 10001 and "0x0001", all four give 11111 and
     * "0x1111", none gives "0x0000". With no match the result is
     * {"info":"0x0000","name":"","version":"","pkg":""}; with one, "version" and "pkg" follow
     * info.
     */
    public String buildInfoJson() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\"info\":\"");
        int isNot = 10000;
        isNot = (detectionFlags & 0x1) != 0 ? ++isNot : isNot;
        isNot = (detectionFlags & 0x10) != 0 ? isNot += 10 : isNot;
        isNot = (detectionFlags & 0x100) != 0 ? isNot += 100 : isNot;
        isNot = (detectionFlags & 0x1000) != 0 ? 1000 + isNot : isNot;

        String appendString = "\"";
        String info = isNot + appendString;
        // isNot stays between 10000 and 11111, so the first "1" is always the leading digit.
        info = info.replaceFirst("1", "0x");
        buffer.append(info);


        if (packageInfos.size() > 0) {
            matchedPackage = packageInfos.get(0);
            buffer.append(",\"version\":\"");
            buffer.append(matchedPackage.getLabel());
            buffer.append("\",\"pkg\":\"");
            buffer.append(matchedPackage.getPackageName());
            buffer.append("\"}");
        } else {
            buffer.append(",\"name\":\"");
            buffer.append("\",\"version\":\"");
            buffer.append("\",\"pkg\":\"");
            buffer.append("\"}");
        }

        return buffer.toString();
    }

    public boolean isRooted() {
        return (detectionFlags & (0x1 | 0x10 | 0x100 | 0x1000)) != 0 ? true : false;
    }

    /**
     * Static nested class, so it can run commands without a RootDetector instance.
     */
    public static class ShellExecutor {
        public ShellExecutor() {
        }

        /**
         * Returns every stdout line until end of stream; null when the process cannot be started,
         * and the lines read so far when reading fails. Standard error is not read.
         */
        public ArrayList<String> execCommand(RootDetector.ShellExecutor.ShellCommand command) {
            ArrayList<String> commandOutput = new ArrayList<>();
            Process process = null;

            try {
                process = Runtime.getRuntime().exec(command.getValue());
            } catch (Exception e) {
                return null;
            }

            new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            BufferedReader rd = new BufferedReader(new InputStreamReader(process.getInputStream()));

            try {
                String line = null;

                while ((line = rd.readLine()) != null) {
                    commandOutput.add(line);
                }

                return commandOutput;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return commandOutput;
        }

        public enum ShellCommand {
            /**
             * Runs /system/xbin/which with argument su; where that binary is missing, exec fails
             * and the check counts as no hit.
             */
            check_su_binary(new String[]{"/system/xbin/which", "su"});

            String[] commandArgs;

            ShellCommand(String[] commandArr) {
                this.commandArgs = commandArr;
            }

            public String[] getValue() {
                return commandArgs;
            }
        }

    }

    /**
     * Holds the matched package's name and the version name stored as its label.
     */
    private class PackageEntry {
        private String label;
        private String packageName;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setVersionName(String loadLabel) {

        }
    }
}
