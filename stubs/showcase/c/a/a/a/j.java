package c.a.a.a;

/**
 * Stand-in for the options class of the hint-sequence library that the app was built with, which
 * no registry serves under these names: it holds the delay before the first hint.
 */
public class j {
    long delay;

    public void a(long delay) {
        this.delay = delay;
    }
}
