package com.teamdev.jxbrowser.os;

import com.teamdev.jxbrowser.VersionInfo;
import com.teamdev.jxbrowser.internal.Version;
import com.teamdev.jxbrowser.logging.Logger;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides information about the environment which JxBrowser is running in.
 * Allows checking the environment supports JxBrowser.
 */
public final class Environment {

    /**
     * The minimum supported JRE version.
     */
    private static final Version JRE_8_VERSION = new Version(1, 8);

    /**
     * The minimum supported Windows version.
     *
     * <p>Windows 7 and Server 2008 R2 have the same version 6.1.
     */
    private static final Version MIN_WIN_VERSION = new Version(6, 1);

    /**
     * The minimum supported macOS version.
     */
    private static final Version MIN_MAC_VERSION = new Version(10, 10);

    /**
     * Static-only utility; the private constructor prevents instances.
     */
    private Environment() {
    }

    /**
     * Tells whether Windows is the current operating system.
     *
     * @return {@code true} if the JRE works on Windows, {@code false} otherwise
     */
    public static boolean isWindows() {
        return osName().startsWith("Windows");
    }

    /**
     * Tells whether the current operating system is 64-bit Windows.
     *
     * <p>Checks the environment variable "ProgramFiles(x86)", which is only defined
     * on 64-bit Windows.
     *
     * @return {@code true} if the JRE works on 64-bit Windows, {@code false} otherwise
     */
    public static boolean isWindows64() {
        // This tests the OS, not the JVM, so a 32-bit JVM on 64-bit Windows still returns true.
        return System.getenv("ProgramFiles(x86)") != null;
    }

    /**
     * Tells whether macOS (formerly known as OS X) is the current operating system.
     *
     * @return {@code true} if the JRE works on macOS, {@code false} otherwise
     */
    public static boolean isMac() {
        return osName().startsWith("Mac");
    }

    /**
     * Tells whether Linux is the current operating system.
     *
     * @return {@code true} if the JRE works on Linux, {@code false} otherwise
     */
    public static boolean isLinux() {
        return osName().startsWith("Linux");
    }

    /**
     * Tells whether the current JVM architecture is 64-bit.
     *
     * @return {@code true} if a platform specific library of the 64-bit JVM architecture
     * can be loaded, {@code false} otherwise
     */
    public static boolean is64Bit() {
        String arch = jvmArch();
        // "aarch64" counts as 64-bit here and as ARM in isArm(), so both checks can be true at
        // once.
        return "amd64".equals(arch) || "x86_64".equals(arch) || "aarch64".equals(arch);
    }

    /**
     * Tells whether the current JVM architecture is 32-bit.
     *
     * @return {@code true} if a platform specific library of the 32-bit JVM architecture
     * can be loaded, {@code false} otherwise
     */
    public static boolean is32Bit() {
        String arch = jvmArch();
        return "x86".equals(arch) || "i386".equals(arch);
    }

    /**
     * Tells whether the current JVM architecture is ARM or AArch64.
     *
     * @return {@code true} if a platform specific library of the ARM or AArch64 architectures
     * can be loaded, {@code false} otherwise
     */
    public static boolean isArm() {
        String arch = jvmArch();
        return "aarch64".equals(arch) || "arm".equals(arch);
    }

    /**
     * Returns the default Chromium directory: a "JxBrowser/&lt;version&gt;" directory inside
     * the local AppData directory on Windows, or inside the user's temp directory otherwise.
     *
     * @return the absolute path of the default Chromium directory
     */
    public static Path defaultChromiumDir() {
        // The reference lets the method reference below replace the temp-dir default. The AppData
        // path wins only on Windows, and only when LOCALAPPDATA is set.
        AtomicReference<Path> appDir = new AtomicReference<>(userTempDir());
        // This guard is required because win32UserAppDataLocalDir() throws IllegalStateException
        // on any other OS.
        if (isWindows()) {
            win32UserAppDataLocalDir().ifPresent(appDir::set);
        }
        return appDir.get()
                     .resolve("JxBrowser")
                     .resolve(VersionInfo.version())
                     .toAbsolutePath();
    }

    /**
     * Tells whether the current Java Runtime Environment (JRE) version is 8.
     *
     * @return {@code true} if the current JRE is 8,
     * {@code false} otherwise
     */
    public static boolean isJre8() {
        // This compares the normalized "1.<major>" form. Java 8 yields "1.8", and Java 11 yields
        // "1.11", which is not equal.
        return Version.parse(simpleJreVersion()).compareTo(JRE_8_VERSION) == 0;
    }

    /**
     * Checks that the environment supports JxBrowser.
     *
     * <p>If the current operating system or Java Runtime Environment (JRE) version
     * is not supported by JxBrowser, throws an {@link EnvironmentException}.
     *
     * @throws EnvironmentException if the current operating system or
     *                                                         Java Runtime Environment (JRE) version
     *                                                         is not supported by JxBrowser
     */
    public static void checkEnvironment() {
        // The OS is checked first, so on an unsupported OS the OS message is thrown even if the
        // JRE is also unsupported.
        if (!isOsSupported()) {
            throw new EnvironmentException(
                    "Unsupported operating system. Supported OS: Windows 7 and higher," +
                            " Windows Server 2008 R2 and higher, macOS 10.10 and higher," +
                            " Linux 64-bit. Current OS: " + osName() + ", version: " + osVersion()
            );
        }
        if (!isJreSupported()) {
            throw new EnvironmentException(
                    "Unsupported JRE version. Supported versions: JRE 8 and higher." +
                            " Current version: " + jreVersion()
            );
        }
    }

    /**
     * Tells whether the current environment is supported by JxBrowser.
     *
     * @return {@code true} if the current environment is supported by JxBrowser,
     * {@code false} otherwise
     */
    public static boolean isSupported() {
        return isOsSupported() && isJreSupported();
    }

    /**
     * Logs information about the environment.
     *
     * <p>This information includes the operating system name, version,
     * Java Runtime Environment (JRE) version, architecture and JxBrowser version.
     * Also logs the temp folder and, on Windows, the AppData folder.
     */
    public static void traceEnvironment() {
        // Returns early so no properties are read or formatted when info logging is off.
        if (!Logger.isInfoEnabled()) {
            return;
        }
        Logger.info("{0} {1}", osName(), osVersion());
        Logger.info("Java {0} {1} ({2})",
                    jreVersion(),
                    is64Bit() ? " 64-bit" : " 32-bit",
                    jvmArch());
        Logger.info("Product version: {0}", VersionInfo.version());
        Logger.info("Chromium version: {0}", VersionInfo.chromiumVersion());
        Logger.info("Temp folder: {0}", userTempDir());
        if (isWindows()) {
            // This logs the Optional itself, so the output shows Optional's toString form, or
            // "Optional.empty" when LOCALAPPDATA is unset.
            Logger.info("AppData folder: {0}", win32UserAppDataLocalDir());
        }
    }

    @SuppressWarnings("TypeMayBeWeakened")
    public static Optional<Path> win32UserAppDataLocalDir() {
        if (!isWindows()) {
            // Callers must check isWindows() first; this never returns empty on other systems and
            // throws instead.
            throw new IllegalStateException("Unsupported operating system");
        }
        String localAppDataEnv = System.getenv("LOCALAPPDATA");
        if (localAppDataEnv != null) {
            return Optional.of(Paths.get(localAppDataEnv));
        }
        return Optional.empty();
    }

    private static String property(String name) {
        return System.getProperty(name);
    }

    private static Path path(String name) {
        return Paths.get(property(name));
    }

    public static Path userTempDir() {
        return path("java.io.tmpdir");
    }

    @SuppressWarnings("unused") // Public API
    public static Path userHomeDir() {
        return path("user.home");
    }

    private static String osName() {
        return property("os.name");
    }

    private static String osVersion() {
        return property("os.version");
    }

    private static String jreVersion() {
        return property("java.version");
    }

    private static String jvmArch() {
        return property("os.arch");
    }

    private static boolean isOsSupported() {
        if (isWindows()) {
            // Windows 7 and Server 2008 R2 both report os.version 6.1, so 6.1 is the lower bound.
            return Version.parse(osVersion()).compareTo(MIN_WIN_VERSION) >= 0;
        } else if (isMac()) {
            return Version.parse(osVersion()).compareTo(MIN_MAC_VERSION) >= 0;
        } else {
            // Linux has no version check, only a 64-bit JVM requirement. Any OS other than
            // Windows, macOS or Linux is rejected.
            return isLinux() && is64Bit();
        }
    }

    private static boolean isJreSupported() {
        Version jreVersion = Version.parse(simpleJreVersion());
        return jreVersion.compareTo(JRE_8_VERSION) >= 0;
    }

    private static String simpleJreVersion() {
        // 0 means the major version could not be read from the runtime, so the java.version
        // property is used instead.
        int majorJavaVersion = tryGettingJreVersionFromRuntime();
        if (majorJavaVersion > 0) {
            // The major number is prefixed with "1." so it compares against the 1.8 constants. For
            // example, 17 becomes "1.17".
            return "1." + majorJavaVersion;
        }
        return jreVersionFromEnv();
    }

    /**
     * Runtime.version() is looked up reflectively so this also runs on Java 8, where it is absent.
     * Any failure there yields 0.
     */
    private static int tryGettingJreVersionFromRuntime() {
        try {
            Object version = Runtime.class.getMethod("version").invoke(null);
            return (int) version.getClass().getMethod("major").invoke(version);
        } catch (Exception ignore) {
            return 0;
        }
    }

    private static String jreVersionFromEnv() {
        // With limit -1 trailing empty parts are kept. For example, "1.8.0_292" becomes "1.8" from
        // the first two parts.
        String[] parts = jreVersion().split("\\.", -1);
        return parts[0] + '.' + parts[1];
    }
}
