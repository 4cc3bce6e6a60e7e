// Stand-in for RenderPearl's GpuDevice: the graphics device; buffers are plain memory and nothing is drawn.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;

import java.util.function.Supplier;

public class GpuDevice {
    private final DeviceInfo deviceInfo = new DeviceInfo("stand-in", new Limits(256, 16384));
    private final CommandEncoder encoder = new CommandEncoder();

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(usage, size);
    }

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    /** What the device is and what it allows. */
    public record DeviceInfo(String name, Limits limits) {
    }

    public record Limits(int minUniformOffsetAlignment, int maxTextureSize) {
    }
}
