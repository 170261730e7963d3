/*
 * Reports the product version and build stamp read once from the com.norsalor.bridgegate.version
 * resource bundle, and parses version strings into VersionInfo. Unresolved placeholders (@time@,
 * @version@) count as absent. The build then shows as ###### and the version falls back to the
 * compiled major.minor, 10.0. getVersionInfo chains getVersion into parse and falls back to 10.0
 * with patch 0 when the text does not match.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {
    private static final int majorVersion = 10;
    private static final int minorVersion = 0;
    private static final String versionNumber = majorVersion + "." + minorVersion;

    private static ResourceBundle versionResources = 
        ResourceBundle.getBundle("com.norsalor.bridgegate.version");

    /**
     * Returns the build date of the software, with the format yyMMdd.
     * If no build time is available, returns '######'.
     *
     * @return the build date/time
     */
    public static String getBuild() {
        // BuildTime holds epoch seconds, shown as a six-digit year, month and day in UTC.
        return getBuildTime()
            .map(time -> DateTimeFormatter.ofPattern("yyMMdd").withZone(ZoneId.of("UTC")).format(time))
            .orElse("######");
    }

    public static Optional<Instant> getBuildTime() {
        try {
            // A null value makes Optional.of throw, and non-numeric text makes parseLong throw;
            // both are caught and give an empty result with a warning.
            return Optional.of(versionResources.getString("BuildTime"))
                // return empty if it matches the unresolved resource
                .filter(str -> ! "@time@".equals(str))
                .map(Long::parseLong)
                .map(Instant::ofEpochSecond);
        }
        catch (NullPointerException | NumberFormatException e) {
            Log.warn(Version.class, "Unknown build time format: " + e.getMessage());
            Log.debug(Version.class, e);
            return Optional.empty();
        }
    }

    /**
     * Returns the version of this build of the software.
     * If no version is specified in the resources,
     * the string '<major>.<minor>' will be returned.
     *
     * @return the version number
     */
    public static String getVersion() {
        try {
            // An unresolved placeholder falls back to versionNumber, e.g. "10.0".
            return Optional.of(versionResources.getString("BridgeGateVersion"))
                // assume '@version@' is unresolved
                .filter(str -> ! "@version@".equals(str))
                .orElse(versionNumber);
        }
        catch (NullPointerException e) {
            Log.warn(Version.class, "No version specified: " + e.getMessage());
            Log.debug(Version.class, e);           
            return versionNumber;
        }
    }

    /**
     * Joins version and build with a dash, e.g. "10.0-######" when both resources are unresolved.
     */
    public static String getVersionBuild() {
        return getVersion() + "-" + getBuild();
    }

    public static void logVersion() {
        String versionString = "Version: [" + Version.getVersion() + "] "+
                            "Build: [" + Version.getBuild() + "]";
                             
        Log.info(Version.class, versionString);
    }

    /**
     * Requires major.minor without leading zeros, optionally followed by a patch that is a number
     * or x, and then by a suffix after a dash, e.g. "10.2-rc1" gives major 10, minor 2, no patch
     * and info "rc1".
     */
    private static Pattern semverPattern =
        Pattern.compile("(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)" +
                        "(?:\\.(0|x|[1-9][0-9]*))?(?:\\-([\\da-zA-Z\\-#\\.]*))?");

    public static Optional<VersionInfo> parse(String version) {
        // matches must cover the whole string, and a null version makes matcher throw a
        // NullPointerException, which is caught below and gives an empty result.
        Matcher m = semverPattern.matcher(version);

        try {
            if (m.matches()) {
                int major = Integer.parseInt(m.group(1));
                int minor = Integer.parseInt(m.group(2));
                // The patch is kept only when TextUtil.isIntegralNumeric accepts the captured
                // text; otherwise it stays empty.
                Optional<Integer> patch = Optional.ofNullable(m.group(3)).filter(TextUtil::isIntegralNumeric).map(Integer::parseInt);
                Optional<String> info = Optional.ofNullable(m.group(4));

                return Optional.of(new VersionInfo(major, minor, patch, info));
            }
            else {
                return Optional.empty();
            }
        }
        catch (NullPointerException | IllegalStateException e) {
            Log.warn(Version.class, "Invalid version number: " + version);
            Log.debug(Version.class, e);
            return Optional.empty();
        }
    }

    /**
     * Used when the bundled version text does not parse: major and minor come from the constants,
     * the patch is 0 and there is no suffix.
     */
    public static VersionInfo getVersionInfo() {
        return parse(getVersion())
            .orElse(new VersionInfo(majorVersion, minorVersion, Optional.of(Integer.decode("0")), Optional.empty()));
    }
}
