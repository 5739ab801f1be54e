package vulture.module.call;

/**
 * Tells the call processor whether the current thread is the wrong one for it; CallModule answers
 * with "not on the call module thread".
 */
public interface HandlerChecker {

    /**
     * True when the caller is not on the thread the processor must be used from.
     */
    boolean invalidate();
}
