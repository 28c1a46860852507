/*
 * Lists the audio file extensions mp3 and amr in a mutable static array.
 */
package app.audio.format;

public class AudioFormats {

    public static String[] formats = new String[]{ "mp3", "amr"};

}
