// Stand-in for DataFixerUpper's DataResult: the value of a codec operation, or its error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(error)) : Optional.empty();
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return isSuccess() ? success(f.apply(value)) : error(error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        return isSuccess() ? f.apply(value) : error(error);
    }

    public DataResult<R> mapError(Function<String, String> f) {
        return isSuccess() ? this : error(() -> f.apply(error.get()));
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) {
            throw exception.apply(error.get());
        }
        return value;
    }

    /**
     * An error here never holds a value, so this gives empty on error, where DataFixerUpper can
     * still return a partial result.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) {
            onError.accept(error.get());
        }
        return result();
    }

    public Optional<R> resultOrPartial() {
        return result();
    }

    public DataResult<R> ifSuccess(Consumer<? super R> c) {
        if (isSuccess()) c.accept(value);
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> c) {
        if (isError()) c.accept(new Error<>(error));
        return this;
    }

    /** The failed side of a result: its message. */
    public record Error<R>(Supplier<String> messageSupplier) {
        public String message() {
            return messageSupplier.get();
        }
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.success[" + value + "]" : "DataResult.error[" + error.get() + "]";
    }
}
