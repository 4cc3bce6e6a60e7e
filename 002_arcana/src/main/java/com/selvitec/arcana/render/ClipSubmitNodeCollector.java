/*
 * Wraps a SubmitNodeCollector in a dynamic proxy that replaces every RenderType argument with a
 * clipped variant before forwarding the call. The variant comes from
 * ArcaneCircleRenderType.wrapClipLayer. The handler holds the clip parameters, and collectors
 * returned by order are wrapped again with the same parameters, so ordered submissions are clipped
 * too.
 */
package com.selvitec.arcana.render;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

public final class ClipSubmitNodeCollector {
    private ClipSubmitNodeCollector() {
    }

    public static SubmitNodeCollector wrap(
        final SubmitNodeCollector delegate,
        final boolean clip,
        final double pitch,
        final double yaw,
        final double x,
        final double y,
        final double z,
        final double progress,
        final double size,
        final Matrix4f clipMatrix
    ) {
        return (SubmitNodeCollector) Proxy.newProxyInstance(
            SubmitNodeCollector.class.getClassLoader(),
            new Class<?>[]{SubmitNodeCollector.class},
            new Handler(delegate, clip, pitch, yaw, x, y, z, progress, size, new Matrix4f(clipMatrix))
        );
    }

    private record Handler(
        Object delegate,
        boolean clip,
        double pitch,
        double yaw,
        double x,
        double y,
        double z,
        double progress,
        double size,
        Matrix4f clipMatrix
    ) implements InvocationHandler {
        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            // Object methods such as equals, hashCode and toString go straight to the delegate,
            // with their arguments untouched.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this.delegate, args);
            }
            // args is null for methods with no parameters. Replacements are written into the same
            // array passed to the delegate, and each RenderType argument in a call is wrapped
            // separately.
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof RenderType renderType) {
                        args[i] = ArcaneCircleRenderType.wrapClipLayer(
                            renderType,
                            this.clip,
                            this.pitch,
                            this.yaw,
                            this.x,
                            this.y,
                            this.z,
                            this.progress,
                            this.size,
                            this.clipMatrix
                        );
                    }
                }
            }
            final Object result = method.invoke(this.delegate, args);
            // A result gets a new proxy only when the method is order and the result is an
            // OrderedSubmitNodeCollector; every other result passes through unchanged.
            return method.getName().equals("order") && result instanceof OrderedSubmitNodeCollector
                ? Proxy.newProxyInstance(
                SubmitNodeCollector.class.getClassLoader(),
                new Class<?>[]{SubmitNodeCollector.class},
                new Handler(result, this.clip, this.pitch, this.yaw, this.x, this.y, this.z, this.progress, this.size, this.clipMatrix)
            )
                : result;
        }
    }
}
