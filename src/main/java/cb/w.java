package cb;

/**
 * Carries nine parameter types and a result type, and declares no method of its own.
 */
public interface w<P1, P2, P3, P4, P5, P6, P7, P8, P9, R> extends kotlin.Function<R> {
}
