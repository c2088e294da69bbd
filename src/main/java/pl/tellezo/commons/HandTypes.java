/*
 * Holds the string names of the bold, medium and thin hand styles.
 */
package pl.tellezo.commons;

public class HandTypes {
    public final static String HAND_TYPE_BOLD = "bold";
    public final static String HAND_TYPE_MEDIUM = "medium";
    public final static String HAND_TYPE_THIN = "thin";
}
