/*
 * Reads and writes whole text files, by default inside an IAmDJ folder under the app's private
 * files directory. The cached variants build that path and delegate to the File overloads. Those
 * open streams and hand them to the stream overloads, which do the line-by-line reading or
 * buffered writing. I/O failures are caught: reads return null and writes return false, with write
 * errors printed.
 */
package cz.dalnodex.iamdj.helpers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class CacheDir {
    private static String rootName = "IAmDJ";
    /**
     * File names for cached data kept under the root folder.
     */
    public static final String DATA_FILE_CACHE_NAME = "loopsList.json";
    public static final String LOOP_PACKAGES_FILE_CACHE_NAME = "loopsPackages.json";
    public static String readAllCachedText(Context context, String filename){
        File rootDir = new File(context.getFilesDir(), rootName);
        File file = new File(rootDir, filename);
        return readAllText(file);
    }

    /**
     * Any exception while opening or reading, such as a missing file, yields null rather than
     * propagating.
     */
    public static String readAllText(File file){
        String ret = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ret = CacheDir.readAllText(fis);
        } catch (Exception e) {
            // missing or unreadable file yields null
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static String readAllText(InputStream inputStream){
        String ret = null;
        InputStreamReader inputreader = null;
        BufferedReader buffreader = null;
        try {
            inputreader = new InputStreamReader(inputStream);
            buffreader = new BufferedReader(inputreader);
            StringBuilder text = new StringBuilder();
            String line;

            // readLine strips line endings and each line is re-joined with a newline, so "a",
            // CRLF, "b" becomes "a\nb\n", and an empty stream yields an empty string rather than
            // null.
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            ret = text.toString();
        }
        catch (IOException e) {
            // read failure yields null
        }
        finally {
            // Closing the reader also closes the stream passed in, so callers cannot reuse that
            // stream afterwards.
            if(inputreader != null) {
                try {
                    inputreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(buffreader != null) {
                try {
                    buffreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


    public static boolean writeAllCachedText(Context context, String filename, String text){
        File rootDir = new File(context.getFilesDir(),rootName);
        File file = new File(rootDir.getAbsolutePath(), filename);
        return writeAllText(file, text);
    }

    /**
     * Creates missing parent folders and the file first; a creation failure is only printed, and
     * opening the stream then decides the result.
     */
    public static boolean writeAllText(File file, String text){
        if(!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        boolean ret = false;
        FileOutputStream outStream = null;
        try {
            // Opening without append truncates any existing content, so the file ends up holding
            // exactly the new text.
            outStream = new FileOutputStream(file);
            ret = CacheDir.writeAllText(outStream,text);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Returns true only once the text is written and flushed; closing the writer closes the given
     * stream too.
     */
    public static boolean writeAllText(OutputStream outputStream, String text)  {
        boolean ret = false;
        // Encodes with the platform default charset, matching the reader side, which also decodes
        // with it.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
        BufferedWriter writer = new BufferedWriter(outputStreamWriter);
        try {
            writer.write(text);
            writer.flush();
            ret = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                outputStreamWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
