/*
 * Stores a preferences name and mode, and gives subclasses helpers that save or load one value per
 * path, either by Java serialization or through the project's Streaming format on
 * ArgsOutputStream/ArgsInputStream. Subclasses decide where the bytes go by implementing
 * openFileOutput and openFileInput, and they supply the SharedPreferences instance. Each helper
 * catches every Throwable, logs it with the path, and closes its stream in finally. Save failures
 * never reach the caller, and a failed load returns null.
 */
package ru.belnotra.atlas.android.configuration.old;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public abstract class GamePreferences
{
    private static final String TAG = "GamePreferences";

    private final String preferencesName;
    private final int preferencesMode;

    /**
     * Name and mode are only stored here and exposed through the getters; nothing in this class
     * uses them itself.
     */
    public GamePreferences(final String preferencesName, final int preferencesMode)
    {
        this.preferencesName = preferencesName;
        this.preferencesMode = preferencesMode;
    }

    public String getPreferencesName()
    {
        return preferencesName;
    }

    public int getPreferencesMode()
    {
        return preferencesMode;
    }

    /**
     * The game configurations call this in their constructors and cache the result, so one
     * instance serves all their reads and writes.
     */
    public abstract SharedPreferences getSharedPreferences();

    /**
     * A FileNotFoundException thrown here is caught by the helpers' catch blocks, so the helpers
     * log it instead of passing it on.
     */
    protected abstract OutputStream openFileOutput(final String path) throws FileNotFoundException;
    protected abstract InputStream openFileInput(final String path) throws FileNotFoundException;

    /**
     * Any failure is logged and swallowed, such as a NotSerializableException from the object
     * graph or an unopenable path. The caller cannot tell whether the save succeeded.
     */
    public void saveSerializableKey(final String path, final Serializable serializable)
    {
        ObjectOutputStream stream = null;
        try
        {
            stream = new ObjectOutputStream(openFileOutput(path));
            stream.writeObject(serializable);
        }
        catch(final Throwable th)
        {
            Log.e(TAG, "saveSerializableKey " + path, th);
        }
        finally
        {
            // The stream stays null when opening or wrapping failed, so there is nothing to close;
            // closing a non-null ObjectOutputStream also flushes it.
            if (null != stream)
                try
                {
                    stream.close();
                }
                catch(final Exception e)
                {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Same pattern as saveSerializableKey, but the value is written with
     * ArgsOutputStream.writeStreaming; errors are logged and dropped.
     */
    public void saveStreaming(final String path, final Streaming streaming)
    {
        ArgsOutputStream stream = null;
        try
        {
            stream = new ArgsOutputStream(openFileOutput(path));
            stream.writeStreaming(streaming);
        }
        catch(final Throwable th)
        {
            Log.e(TAG, "saveStreaming " + path, th);
        }
        finally
        {
            if (null != stream)
                try
                {
                    stream.close();
                }
                catch(final Exception e)
                {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Returns null when the path cannot be opened or the read throws, so callers must check for
     * null before use.
     */
    public Streaming loadStreaming(final String path)
    {
        ArgsInputStream stream = null;
        Streaming streaming = null;

        try
        {
            stream = new ArgsInputStream(openFileInput(path));
            streaming = stream.readStreaming();
        }
        catch(final Throwable th)
        {
            Log.e(TAG, "loadStreaming " + path, th);
        }
        finally
        {
            if (null != stream)
                try
                {
                    stream.close();
                }
                catch(final Exception e)
                {
                    e.printStackTrace();
                }
        }

        return streaming;
    }

    /**
     * Returns the deserialized object uncast, and the caller casts it. A ClassNotFoundException, a
     * missing file or a corrupt stream all give null.
     */
    public Object loadSerializableKey(final String path)
    {
        ObjectInputStream stream = null;
        Object object = null;

        try
        {
            stream = new ObjectInputStream(openFileInput(path));
            object = stream.readObject();
        }
        catch(final Throwable th)
        {
            Log.e(TAG, "loadSerializableKey " + path, th);
        }
        finally
        {
            if (null != stream)
                try
                {
                    stream.close();
                }
                catch(final Exception e)
                {
                    e.printStackTrace();
                }
        }
        return object;
    }
}
