/*
 * Minimal callback interfaces, plus a runner that ignores a null Action.
 */
package pt.ctt.d2.courier.utils;

public abstract class Callbacks {

    public interface Action {
        void run();
    }

    public interface Function<R, T1> {
        R apply(T1 a);
    }

    public static void runAction(Action action) {
        if (action != null) action.run();
    }

}
