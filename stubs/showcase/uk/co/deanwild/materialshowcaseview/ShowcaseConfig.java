package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for the options class of the MaterialShowcaseView library, which no registry here
 * serves: it holds the delay before the first hint.
 */
public class ShowcaseConfig {
    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
