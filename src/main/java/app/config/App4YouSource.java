package app.config;

/**
 * App 4 You Source info about application, image, etc.
 */
public interface App4YouSource {

    /**
     * Returns an array of drawable ids of icons of app4you apps.
     */
    int[] getIcons();

    /**
     * Returns an array of Strings of apps4You descriptions.
     */
    String[] getDescriptions();

    /**
     * Returns an array of Strings of apps4You names.
     */
    String[] getNames();

    /**
     * Returns an array of Strings of links of App4You apps.
     */
    String[] getLinks();
}
