package com.selvitec.core.vector;

import java.util.function.BiPredicate;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared gate for the SIMD kernels behind {@link SelvitecVectorMath}: the property protocol,
 * the JVM/module requirements and the start-up agreement check are the same for any kernel,
 * so they live once.
 *
 * <h2>Why not the Vector API everywhere automatically</h2>
 *
 * The Vector API compiles to SIMD only when the C2 optimising compiler runs the code. When
 * the JVM is not a HotSpot server VM, runs interpreted, has the optimising tier switched off
 * ({@code -XX:TieredStopAtLevel} below 4, emulated client) or uses a JVMCI compiler in place
 * of C2, the automatic selection keeps the scalar kernels.
 *
 * <h2>The opt-in</h2>
 *
 * Pass {@code --add-modules jdk.incubator.vector} when launching the JVM to make the module
 * resolvable, then set the property to decide:
 *
 * <pre>{@code
 * -Dselvitec.kernel=simd    // force the SIMD kernels (warns instead of failing if unresolvable)
 * -Dselvitec.kernel=scalar  // force the portable kernels
 * -Dselvitec.kernel=auto    // default: SIMD only when it resolves AND can vectorise here
 * }</pre>
 *
 * A SIMD kernel picked by {@link #select} is additionally checked against the scalar
 * reference at start-up, and any disagreement (or load failure) falls back to scalar.
 */
public final class SelvitecSimd {

    /** The JDK module the SIMD kernels need, for the opt-in line. */
    public static final String VECTOR_MODULE = "jdk.incubator.vector";

    /** The system property that selects the kernel, for the opt-in line. */
    public static final String MODE_PROPERTY = "selvitec.kernel";

    /** The value of the selection property. */
    public enum Mode {
        AUTO,
        SCALAR,
        SIMD
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("Selvitec");

    private SelvitecSimd() {
    }

    /** The selection requested through {@value #MODE_PROPERTY} (default {@link Mode#AUTO}). */
    public static Mode mode() {
        // Read on every call and not cached, so select and load each see the current value. The
        // match ignores case, and any unrecognised value, typos included, falls back to AUTO.
        String requested = System.getProperty(MODE_PROPERTY, "auto");
        if ("scalar".equalsIgnoreCase(requested)) {
            return Mode.SCALAR;
        }
        if ("simd".equalsIgnoreCase(requested)) {
            return Mode.SIMD;
        }
        return Mode.AUTO;
    }

    /** Whether {@value #VECTOR_MODULE} is resolvable in this JVM. */
    public static boolean vectorModulePresent() {
        // Only the boot layer is consulted, so the module counts as present only when it was
        // resolved at JVM start, for example through --add-modules.
        return ModuleLayer.boot().findModule(VECTOR_MODULE).isPresent();
    }

    /** The JIT objection to SIMD kernels on this JVM, verified against the HotSpot flags; empty when the server compiler (C2) stands. */
    public static String jitObjection() {
        return jitObjection(System.getProperty("java.vm.name"), System.getProperty("java.vm.info"),
            SelvitecSimd::hotSpotOption);
    }

    /**
     * The JIT decision as a pure function of the JVM identity strings and a flag lookup
     * (answering a flag value, or {@code null} when not available on this VM).
     */
    static String jitObjection(String vmName, String vmInfo, UnaryOperator<String> vmOption) {
        // A missing vm.name objects, because the null check comes before the substring test.
        if (vmName == null || !vmName.contains("Server VM")) {
            return "not a HotSpot server VM (" + vmName + ")";
        }
        // A missing vm.info is treated like an interpreted JVM.
        if (vmInfo == null || vmInfo.contains("interpreted")) {
            return "the JVM runs interpreted (" + vmInfo + ")";
        }
        // Besides the vm.info banner, read the flags that decide which compiler runs.
        if (vmInfo.contains("emulated-client")) {
            return "the optimising compiler is off (" + vmInfo + ")";
        }
        // A null answer means the flag could not be read. That is not an objection: only a
        // readable value other than "4" stops SIMD.
        String tier = vmOption.apply("TieredStopAtLevel");
        if (tier != null && !"4".equals(tier)) {
            return "the optimising compiler is off (TieredStopAtLevel=" + tier + ")";
        }
        // Only the literal "true" objects, so an unreadable flag (null) lets C2 stand.
        if ("true".equals(vmOption.apply("UseJVMCICompiler"))) {
            return "a JVMCI compiler stands in for C2 (not verified to compile the Vector API)";
        }
        // The empty string is the "no objection" answer that select tests with isEmpty.
        return "";
    }

    /** Probes a HotSpot flag through {@code com.sun.management.HotSpotDiagnosticMXBean}, or {@code null} when not answerable on this VM. */
    private static String hotSpotOption(String name) {
        try {
            // Looked up by name so this class never links against com.sun.management; a VM without
            // it lands in the catches below.
            java.lang.Class<?> facade = java.lang.Class.forName("com.sun.management.HotSpotDiagnosticMXBean");
            Object bean = java.lang.management.ManagementFactory.getPlatformMXBean(
                    facade.asSubclass(java.lang.management.PlatformManagedObject.class));
            Object option = facade.getMethod("getVMOption", java.lang.String.class).invoke(bean, name);
            return (String) option.getClass().getMethod("getValue").invoke(option);
        } catch (ReflectiveOperationException | java.lang.LinkageError unreadable) {
            // Every failure answers null, which jitObjection reads as "no objection from this
            // flag".
            return null;
        } catch (RuntimeException unreadable) {
            return null;
        }
    }

    /**
     * Resolves the kernel to use for {@code what}: the SIMD kernel named {@code simdClassName}
     * when it loads (see {@link #load}) and {@code agrees} with the {@code scalar} reference,
     * otherwise the scalar reference.
     *
     * <p>Under AUTO with the Vector API present, a JIT objection (see {@link #jitObjection()})
     * keeps the scalar kernel; {@code -Dselvitec.kernel=simd} overrides that verdict.
     */
    public static <K> K select(String what, Class<K> contract, K scalar, String simdClassName, BiPredicate<K, K> agrees) {
        Mode mode = mode();
        // The JIT check applies only under AUTO. SIMD mode skips it, and SCALAR mode is turned
        // away inside load. AUTO without the module also reaches load, which returns null without
        // a warning.
        if (mode == Mode.AUTO && vectorModulePresent()) {
            String objection = jitObjection();
            if (!objection.isEmpty()) {
                LOGGER.info("Selvitec {}: the Vector API is present but would not be"
                    + " compiled to SIMD here: {}; using the scalar kernel (-D{}=simd overrides)",
                    what, objection, MODE_PROPERTY);
                return scalar;
            }
        }
        // load reads the property again, so both reads must agree for SCALAR to short-circuit
        // there.
        K simd = load(what, contract, simdClassName);
        if (simd == null) {
            return scalar;
        }
        boolean same;
        try {
            same = agrees.test(scalar, simd);
        } catch (java.lang.LinkageError | RuntimeException failure) {
            LOGGER.warn("Selvitec {}: the SIMD kernel failed its start-up comparison; using the scalar kernel", what, failure);
            return scalar;
        }
        if (!same) {
            LOGGER.warn("Selvitec {}: the SIMD kernel disagrees with the scalar reference on this machine; using the scalar kernel", what);
            return scalar;
        }
        return simd;
    }

    /**
     * Loads the SIMD kernel named {@code simdClassName} under the mode policy of
     * {@value #MODE_PROPERTY}, or {@code null} for the caller's scalar kernel.
     *
     * <p>The class is loaded reflectively by name, so callers never link against the
     * {@code jdk.incubator.vector} module when it is absent.
     */
    public static <K> K load(String what, Class<K> contract, String simdClassName) {
        Mode mode = mode();
        // SCALAR returns before the module check, so it never warns and never touches the vector
        // classes.
        if (mode == Mode.SCALAR) {
            return null;
        }
        if (!vectorModulePresent()) {
            // Only an explicit SIMD request warns; AUTO falls back silently.
            if (mode == Mode.SIMD) {
                LOGGER.warn("Selvitec {}: -D{}=simd was asked for, but this JVM was started without --add-modules={}; using the scalar kernel",
                    what, MODE_PROPERTY, VECTOR_MODULE);
            }
            return null;
        }
        try {
            // initialize=true runs the kernel's static initialisers here, so their failures are
            // caught below. The contract's loader is the one that resolves the class.
            java.lang.Class<?> kernel = java.lang.Class.forName(
                simdClassName, true, contract.getClassLoader());
            // The class needs an accessible no-argument constructor. A class that does not
            // implement the contract fails the cast with a RuntimeException, which is caught
            // below.
            return contract.cast(kernel.getDeclaredConstructor().newInstance());
        } catch (java.lang.LinkageError | ReflectiveOperationException | RuntimeException failure) {
            LOGGER.warn("Selvitec {}: the SIMD kernel could not be loaded; using the scalar kernel", what, failure);
            return null;
        }
    }
}
