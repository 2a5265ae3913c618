package constants;

public class AppConfig {
    /** The build's mode; mode 6 takes the home title from the hidden strings. */
    public static final int mode = 1;
}
