// Stand-in for the part of Mixin (as Fabric's loader runs it) that applies @Accessor and @Invoker mixins: a Java agent; injections stay unapplied.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.gen.AccessorInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Reads the mixin configs that each fabric.mod.json names, finds the accessor mixins (interfaces
 * annotated @Mixin whose methods carry @Accessor or @Invoker), and as classes load: gives each
 * target the interface and an implementation of its instance accessors, and gives each static
 * accessor a body that reads, writes or calls the target's static member through a public
 * synthetic bridge in the target.
 */
public final class AccessorAgent implements ClassFileTransformer {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";

    /** One accessor method: the mixin interface declaring it, the method, and its target member. */
    private record Access(String mixin, String target, MethodNode method, boolean invoker, String name, String desc) {
        String bridge() {
            return mixin.replace('/', '$') + "$" + method.name;
        }
    }

    private final Set<ClassLoader> scanned = Collections.newSetFromMap(new WeakHashMap<>());
    /** Accessors by the internal name of their target class, and by that of their mixin. */
    private final Map<String, List<Access>> byTarget = new HashMap<>();
    private final Map<String, List<Access>> byMixin = new HashMap<>();

    public static void premain(String args, Instrumentation instrumentation) {
        AccessorAgent agent = new AccessorAgent();
        // The launcher's own class loader is read now, so the agent's libraries are loaded before it transforms.
        agent.scan(ClassLoader.getSystemClassLoader());
        instrumentation.addTransformer(agent);
    }

    @Override
    public synchronized byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                         ProtectionDomain domain, byte[] bytes) {
        if (loader == null || className == null) return null;
        try {
            scan(loader);
            List<Access> asTarget = byTarget.get(className), asMixin = byMixin.get(className);
            if (asTarget == null && asMixin == null) return null;
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, 0);
            if (asTarget != null) applyTo(node, asTarget);
            if (asMixin != null) bridgeStatics(node, asMixin);
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            return writer.toByteArray();
        } catch (RuntimeException e) {
            // Mixin stops the launch on an accessor it cannot apply; this agent only logs it and
            // leaves the class as loaded.
            System.err.println("Accessor mixins not applied to " + className + ": " + e);
            return null;
        }
    }

    /** Finds the accessor mixins of every mod this loader sees; once per loader. */
    private void scan(ClassLoader loader) {
        if (!scanned.add(loader)) return;
        try {
            for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonElement configs = read(mod.openStream()).get("mixins");
                if (configs == null) continue;
                for (JsonElement c : configs.getAsJsonArray()) {
                    String name = c.isJsonObject() ? c.getAsJsonObject().get("config").getAsString() : c.getAsString();
                    InputStream in = loader.getResourceAsStream(name);
                    if (in != null) scanConfig(loader, read(in));
                }
            }
        } catch (IOException e) {
            System.err.println("Accessor mixins not read: " + e);
        }
    }

    private static JsonObject read(InputStream in) throws IOException {
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Every environment's list: the stand-in is client and server in one. */
    private void scanConfig(ClassLoader loader, JsonObject config) throws IOException {
        String pkg = config.get("package").getAsString();
        for (String list : List.of("mixins", "client", "server")) {
            if (!config.has(list)) continue;
            for (JsonElement e : config.getAsJsonArray(list)) {
                String mixin = (pkg + "." + e.getAsString()).replace('.', '/');
                // A loader that delegates to one already read sees the same mixins: each is taken once.
                if (byMixin.containsKey(mixin)) continue;
                try (InputStream in = loader.getResourceAsStream(mixin + ".class")) {
                    if (in != null) scanMixin(mixin, in.readAllBytes());
                }
            }
        }
    }

    private void scanMixin(String mixin, byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        AnnotationNode mixinAnnotation = annotation(node.invisibleAnnotations, node.visibleAnnotations, MIXIN);
        if ((node.access & Opcodes.ACC_INTERFACE) == 0 || mixinAnnotation == null) return;
        List<String> targets = new ArrayList<>();
        for (Object t : list(mixinAnnotation, "value")) targets.add(((Type) t).getInternalName());
        for (Object t : list(mixinAnnotation, "targets")) targets.add(((String) t).replace('.', '/'));
        for (MethodNode method : node.methods) {
            AnnotationNode accessor = annotation(method.invisibleAnnotations, method.visibleAnnotations, ACCESSOR);
            AnnotationNode invoker = annotation(method.invisibleAnnotations, method.visibleAnnotations, INVOKER);
            if (accessor == null && invoker == null) continue;
            // This agent uses names exactly as written and reads no refmap, unlike Mixin, which
            // remaps them through the config's refmap.
            String spec = (String) value(accessor != null ? accessor : invoker, "value");
            if (spec == null || spec.isEmpty()) {
                // As Mixin does: the name follows a get/is/set/call/invoke prefix, or the member must be named.
                AccessorInfo.AccessorName inflected = AccessorInfo.AccessorName.of(method.name);
                if (inflected == null) {
                    System.err.println("Accessor " + mixin + "." + method.name + ": cannot infer the target's name");
                    continue;
                }
                spec = inflected.name;
            }
            int cut = spec.indexOf(invoker != null ? '(' : ':');
            String name = cut < 0 ? spec : spec.substring(0, cut);
            String desc = cut < 0 ? null : spec.substring(invoker != null ? cut : cut + 1);
            for (String target : targets) {
                Access access = new Access(mixin, target, method, invoker != null, name, desc);
                byTarget.computeIfAbsent(target, k -> new ArrayList<>()).add(access);
                byMixin.computeIfAbsent(mixin, k -> new ArrayList<>()).add(access);
            }
        }
    }

    /** The target takes the interface, an implementation of each instance accessor and a bridge for each static one. */
    private static void applyTo(ClassNode target, List<Access> accesses) {
        for (Access access : accesses) {
            if (!target.interfaces.contains(access.mixin())) target.interfaces.add(access.mixin());
            MethodNode method = access.method();
            boolean isStatic = (method.access & Opcodes.ACC_STATIC) != 0;
            InsnList code = access.invoker() ? invoke(target, access, isStatic) : field(target, access, isStatic);
            if (code == null) continue;
            MethodNode made = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC | (isStatic ? Opcodes.ACC_STATIC : 0),
                    isStatic ? access.bridge() : method.name, method.desc, null, null);
            made.instructions = code;
            target.methods.add(made);
        }
    }

    /** A getter or (for a void method of one argument) a setter of the named field. */
    private static InsnList field(ClassNode target, Access access, boolean isStatic) {
        FieldNode field = null;
        for (FieldNode f : target.fields) {
            if (f.name.equals(access.name()) && (access.desc() == null || f.desc.equals(access.desc()))
                    && ((f.access & Opcodes.ACC_STATIC) != 0) == isStatic) field = f;
        }
        // This agent logs a missing target and skips it, so the interface method stays abstract
        // and calling it on an instance fails with AbstractMethodError. Mixin reports the missing
        // target when it applies the mixin.
        if (field == null) return missing(access, "field");
        Type type = Type.getMethodType(access.method().desc);
        InsnList code = new InsnList();
        if (!isStatic) code.add(new VarInsnNode(Opcodes.ALOAD, 0));
        if (type.getReturnType() == Type.VOID_TYPE) {
            // A setter writes even a final field, as Mixin's @Mutable lets it.
            field.access &= ~Opcodes.ACC_FINAL;
            Type arg = type.getArgumentTypes()[0];
            code.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), isStatic ? 0 : 1));
            cast(code, arg.getDescriptor(), field.desc);
            code.add(new FieldInsnNode(isStatic ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD, target.name, field.name, field.desc));
            code.add(new InsnNode(Opcodes.RETURN));
        } else {
            code.add(new FieldInsnNode(isStatic ? Opcodes.GETSTATIC : Opcodes.GETFIELD, target.name, field.name, field.desc));
            cast(code, field.desc, type.getReturnType().getDescriptor());
            code.add(new InsnNode(type.getReturnType().getOpcode(Opcodes.IRETURN)));
        }
        return code;
    }

    /** A call of the named method with the accessor's arguments. */
    private static InsnList invoke(ClassNode target, Access access, boolean isStatic) {
        Type own = Type.getMethodType(access.method().desc);
        MethodNode called = null;
        for (MethodNode m : target.methods) {
            // Mixin supports @Invoker("<init>") as a static constructor factory. This agent never
            // matches it, because a constructor is not a static method.
            if (!m.name.equals(access.name()) || ((m.access & Opcodes.ACC_STATIC) != 0) != isStatic) continue;
            if (access.desc() != null ? m.desc.equals(access.desc())
                    : java.util.Arrays.equals(Type.getArgumentTypes(m.desc), own.getArgumentTypes())) called = m;
        }
        if (called == null) return missing(access, "method");
        Type type = Type.getMethodType(called.desc);
        InsnList code = new InsnList();
        int slot = 0;
        if (!isStatic) code.add(new VarInsnNode(Opcodes.ALOAD, slot++));
        Type[] args = own.getArgumentTypes();
        for (int i = 0; i < args.length; i++) {
            code.add(new VarInsnNode(args[i].getOpcode(Opcodes.ILOAD), slot));
            cast(code, args[i].getDescriptor(), type.getArgumentTypes()[i].getDescriptor());
            slot += args[i].getSize();
        }
        int opcode = isStatic ? Opcodes.INVOKESTATIC : (called.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL
                : (target.access & Opcodes.ACC_INTERFACE) != 0 ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL;
        code.add(new MethodInsnNode(opcode, target.name, called.name, called.desc, (target.access & Opcodes.ACC_INTERFACE) != 0));
        if (own.getReturnType() == Type.VOID_TYPE && type.getReturnType() != Type.VOID_TYPE) {
            code.add(new InsnNode(type.getReturnType().getSize() == 2 ? Opcodes.POP2 : Opcodes.POP));
        } else {
            cast(code, type.getReturnType().getDescriptor(), own.getReturnType().getDescriptor());
        }
        code.add(new InsnNode(own.getReturnType().getOpcode(Opcodes.IRETURN)));
        return code;
    }

    /** A reference handed on under another declared type is cast to it. */
    private static void cast(InsnList code, String from, String to) {
        if (!from.equals(to) && (to.startsWith("L") || to.startsWith("["))) {
            code.add(new TypeInsnNode(Opcodes.CHECKCAST, Type.getType(to).getInternalName()));
        }
    }

    private static InsnList missing(Access access, String kind) {
        System.err.println("Accessor " + access.mixin() + "." + access.method().name + ": no " + kind + " "
                + access.name() + " in " + access.target());
        return null;
    }

    /** The mixin's static accessors call their target's bridge instead of the body written for the case of no mixin. */
    private static void bridgeStatics(ClassNode mixin, List<Access> accesses) {
        for (Access access : accesses) {
            for (MethodNode method : mixin.methods) {
                if (method.name.equals(access.method().name) && method.desc.equals(access.method().desc)
                        && (method.access & Opcodes.ACC_STATIC) != 0) {
                    Type type = Type.getMethodType(method.desc);
                    InsnList code = new InsnList();
                    int slot = 0;
                    for (Type arg : type.getArgumentTypes()) {
                        code.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
                        slot += arg.getSize();
                    }
                    code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, access.target(), access.bridge(), method.desc, false));
                    code.add(new InsnNode(type.getReturnType().getOpcode(Opcodes.IRETURN)));
                    method.instructions = code;
                    method.tryCatchBlocks.clear();
                    method.localVariables = null;
                }
            }
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> invisible, List<AnnotationNode> visible, String desc) {
        for (List<AnnotationNode> annotations : java.util.Arrays.asList(invisible, visible)) {
            if (annotations == null) continue;
            for (AnnotationNode a : annotations) if (a.desc.equals(desc)) return a;
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String key) {
        if (annotation.values == null) return null;
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(key)) return annotation.values.get(i + 1);
        }
        return null;
    }

    private static List<?> list(AnnotationNode annotation, String key) {
        Object v = value(annotation, key);
        return v == null ? List.of() : (List<?>) v;
    }
}
