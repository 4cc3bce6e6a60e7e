/*
 * Checks SelvitecKernel's start-up report and SelvitecSimd.select. select returns either the
 * scalar reference kernel or a SIMD kernel given by class name, depending on the mode system
 * property and on a check that compares the two kernels.
 */
package com.selvitec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.core.vector.ScalarVectorKernel;
import com.selvitec.core.vector.SelvitecSimd;
import com.selvitec.core.vector.SelvitecVectorKernel;
import com.selvitec.core.vector.SelvitecVectorMath;

import net.fabricmc.loader.impl.launch.Launcher;

import org.junit.jupiter.api.Test;

/** The start-up kernel choice that the mod logs, and the rules of that choice. */
class SelvitecKernelTest {
    /**
     * The SIMD kernel is passed to select by name, so a name that cannot be found falls back to
     * the scalar kernel, as the no.such.Kernel case shows.
     */
    private static final String SIMD = "com.selvitec.core.vector.SimdVectorKernel";

    @Test
    void theStartReportNamesTheKernelsInUse() {
        Launcher.start();
        String report = SelvitecKernel.report();
        String math = SelvitecVectorMath.kernel().name();
        assertTrue(report.contains(" math=" + math + " "), report);
        // The report starts with predictor=simd math=simd exactly when simdActive is true, and its
        // math entry names the kernel SelvitecVectorMath holds.
        assertEquals(SelvitecKernel.simdActive(), report.startsWith("predictor=simd math=simd"), report);
    }

    @Test
    void theScalarModeOrADisagreeingSimdKernelKeepsTheScalarReference() {
        SelvitecVectorKernel scalar = ScalarVectorKernel.INSTANCE;
        try {
            System.setProperty(SelvitecSimd.MODE_PROPERTY, "scalar");
            // In scalar mode the reference is returned even though the check agrees.
            assertSame(scalar, SelvitecSimd.select("test", SelvitecVectorKernel.class, scalar, SIMD, (a, b) -> true));
            System.setProperty(SelvitecSimd.MODE_PROPERTY, "simd");
            // In simd mode, a check that returns false or a class that cannot be found both still
            // give the scalar reference.
            assertSame(scalar, SelvitecSimd.select("test", SelvitecVectorKernel.class, scalar, SIMD, (a, b) -> false));
            assertSame(scalar, SelvitecSimd.select("test", SelvitecVectorKernel.class, scalar, "no.such.Kernel", (a, b) -> true));
            // Forced SIMD that agrees is taken, whatever the JIT would say.
            assertEquals("simd", SelvitecSimd.select("test", SelvitecVectorKernel.class, scalar, SIMD, (a, b) -> true).name());
        } finally {
            // The property is shared by the whole JVM, so the finally block clears it even when an
            // assertion fails, and later tests run in the default mode.
            System.clearProperty(SelvitecSimd.MODE_PROPERTY);
        }
    }
}
