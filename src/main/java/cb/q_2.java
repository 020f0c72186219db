package cb;

/**
 * A three-argument callable; h takes P1, P2 and P3 and returns R.
 */
public interface q_2<P1, P2, P3, R> extends kotlin.Function<R> {
    R h(P1 arg1, P2 arg2, P3 arg3);
}
