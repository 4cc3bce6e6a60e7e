package com.selvitec.core;

import com.selvitec.core.neural.PredictorKernel;
import com.selvitec.core.neural.PredictorKernels;
import com.selvitec.core.vector.SelvitecSimd;
import com.selvitec.core.vector.SelvitecVectorKernel;
import com.selvitec.core.vector.SelvitecVectorMath;

/**
 * Facade over the selected predictor and vector-math kernel backends.
 */
public final class SelvitecKernel {
	private SelvitecKernel() {
	}

	/**
	 * Forces backend selection for the predictor and vector-math kernels.
	 */
	public static void bootstrap() {
		// Called only for the side effect of making each selection; the returned kernels are
		// discarded.
		PredictorKernels.selected();
		SelvitecVectorMath.kernel();
	}

	/** {@code true} if both the neural predictor and the vector math are running the SIMD backend. */
	public static boolean simdActive() {
		// Both backends must report exactly "simd"; either one on another backend makes this
		// false.
		return "simd".equals(PredictorKernels.selected().name())
				&& "simd".equals(SelvitecVectorMath.kernel().name());
	}

	/**
	 * One-line summary of the selected kernel backends and the runtime.
	 */
	public static String report() {
		PredictorKernel predictor = PredictorKernels.selected();
		SelvitecVectorKernel math = SelvitecVectorMath.kernel();
		// Bits assumes 32-bit float lanes, so 8 lanes report 256; jit reads c2 only when
		// jitObjection is empty.
		return "predictor=" + predictor.name() + " math=" + math.name()
				+ " lanes=" + predictor.lanes() + " bits=" + predictor.lanes() * Float.SIZE
				+ " vectorModule=" + SelvitecSimd.vectorModulePresent()
				+ " arch=" + System.getProperty("os.arch")
				+ " java=" + Runtime.version().feature()
				+ " jit=" + (SelvitecSimd.jitObjection().isEmpty() ? "c2" : "no-simd");
	}
}
