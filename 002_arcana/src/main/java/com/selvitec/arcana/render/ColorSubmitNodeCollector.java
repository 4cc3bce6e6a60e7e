/*
 * Tints everything submitted through a SubmitNodeCollector by fixed RGBA multipliers, using a JDK
 * dynamic proxy whose Handler rewrites arguments before forwarding them. Every RenderType argument
 * is swapped for a blend-enabled variant that is cached per instance. Colour arguments of the
 * known submit methods are multiplied per channel. Collectors returned by order are wrapped as
 * well, so submissions made through ordered collectors keep the tint.
 */
package com.selvitec.arcana.render;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class ColorSubmitNodeCollector {
	/**
	 * Keys compare by reference and entries are never removed; all access is synchronized in
	 * blended.
	 */
	private static final Map<RenderType, RenderType> BLENDED_TYPES = new IdentityHashMap<>();

	private ColorSubmitNodeCollector() {}

	public static SubmitNodeCollector wrap(SubmitNodeCollector delegate, float r, float g, float b, float a) {
		return (SubmitNodeCollector) Proxy.newProxyInstance(
				SubmitNodeCollector.class.getClassLoader(),
				new Class<?>[]{SubmitNodeCollector.class},
				new Handler(delegate, r, g, b, a));
	}

	private static OrderedSubmitNodeCollector wrapOrdered(OrderedSubmitNodeCollector delegate, float r, float g, float b, float a) {
		return (OrderedSubmitNodeCollector) Proxy.newProxyInstance(
				OrderedSubmitNodeCollector.class.getClassLoader(),
				new Class<?>[]{OrderedSubmitNodeCollector.class},
				new Handler(delegate, r, g, b, a));
	}

	private static RenderType blended(RenderType renderType) {
		synchronized (BLENDED_TYPES) {
			return BLENDED_TYPES.computeIfAbsent(renderType,
					rt -> ArcanaWrappedRenderTypes.wrapBlend(rt, ColorWrappedRenderLayer.getWouldBeName(rt)));
		}
	}

	private static int[] multiplyColors(int[] colors, float r, float g, float b, float a) {
		// Works on a clone, so the caller's colour array is left unchanged.
		int[] out = colors.clone();
		for (int i = 0; i < out.length; i++) {
			out[i] = multiplyColor(out[i], r, g, b, a);
		}
		return out;
	}

	private static int multiplyColor(int color, float r, float g, float b, float a) {
		// Colours are ARGB; for example, 0x80FF8000 with a=0.5, r=1, g=0.5, b=1 gives alpha 64,
		// red 255, green 64 and blue 0, which is 0x40FF4000.
		int ai = (color >>> 24) & 0xFF;
		int ri = (color >>> 16) & 0xFF;
		int gi = (color >>> 8) & 0xFF;
		int bi = color & 0xFF;
		return (scale(ai, a) << 24)
				| (scale(ri, r) << 16)
				| (scale(gi, g) << 8)
				| scale(bi, b);
	}

	private static int scale(int value, float multiplier) {
		// Clamping to 0–255 keeps multipliers above 1 from spilling into the neighbouring channel.
		return Math.max(0, Math.min(255, Math.round(value * multiplier)));
	}

	private record Handler(Object delegate, float r, float g, float b, float a) implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Object methods such as equals and hashCode go straight to the delegate without any
			// rewriting.
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(delegate, args);
			}

			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					if (args[i] instanceof RenderType renderType) {
						args[i] = blended(renderType);
					}
				}

				// The colour argument is found by method name, argument count and position; a call
				// that matches none of these leaves its colours untouched.
				if (method.getName().equals("submitModel") && args.length == 10 && args[6] instanceof Integer color) {
					args[6] = multiplyColor(color, r, g, b, a);
				} else if (method.getName().equals("submitModelPart") && args.length == 11 && args[8] instanceof Integer color) {
					args[8] = multiplyColor(color, r, g, b, a);
				} else if (method.getName().equals("submitBlockModel") && args.length == 7 && args[3] instanceof int[] colors) {
					args[3] = multiplyColors(colors, r, g, b, a);
				} else if (method.getName().equals("submitItem") && args.length == 8 && args[5] instanceof int[] colors) {
					args[5] = multiplyColors(colors, r, g, b, a);
				} else if (method.getName().equals("submitCustomGeometry") && args.length == 3
						&& args[2] instanceof SubmitNodeCollector.CustomGeometryRenderer geometryRenderer) {
					// Custom geometry is tinted at draw time by handing the renderer a tinting
					// buffer.
					args[2] = (SubmitNodeCollector.CustomGeometryRenderer) (pose, buffer) -> geometryRenderer.render(pose, ColorRenderTypeBuffer.tint(buffer, r, g, b, a));
				}
			}

			Object result = method.invoke(delegate, args);
			// order hands back a new collector, which would otherwise escape the proxy and be
			// submitted untinted.
			if (method.getName().equals("order") && result instanceof OrderedSubmitNodeCollector ordered) {
				return wrapOrdered(ordered, r, g, b, a);
			}
			return result;
		}
	}
}
