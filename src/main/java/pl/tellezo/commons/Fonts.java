package pl.tellezo.commons;

/**
 * List of fonts we use in our watches.
 *
 * */
public final class Fonts {
    /**
     * Relative font file paths, so a renamed font file must be updated here.
     */
    public static final String NEO_SANS_MEDIUM = "fonts/NeoSans-Medium.ttf";

    public static final String CORONET = "fonts/Coronet.ttf";

    private Fonts() { }
}
