/*
 * Counts the milliseconds that pass while the watch is running and in focus, and streams that
 * state. start zeroes the total and stamps the current time. onFocus(false) adds the time since
 * the stamp to the total and sets the stamp to 0, which marks a pause; onFocus(true) stamps again
 * only from that paused state. getTime adds the open interval to the total while running and
 * unpaused. Example: start at 1000, onFocus(false) at 1500 adds 500, onFocus(true) at 2000, and
 * getTime at 2300 returns 800.
 */
package ru.belnotra.atlas.android.game;

import java.io.IOException;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class WatchCount implements Streaming
{
    private long mTimeStamp;
    
    private long mTimeCount;
    
    private boolean mRunning = false;
    
    private int mFlags = DEFAULT_FLAG;
    
    public final static int DEFAULT_FLAG = 0;
    
    public final static int NET_FOCUS_FLAG = 1 << 0;
    
    public WatchCount()
    {
    }
    
    public WatchCount(int flag)
    {
        mFlags = flag;
    }
    
    public boolean getFlag(int flag)
    {
        // True when any bit of flag is also set in mFlags; NET_FOCUS_FLAG tests bit 0.
        return (flag & mFlags) > 0;
    }
    
    public WatchCount start()
    {
        mTimeStamp = System.currentTimeMillis();
        mTimeCount = 0;
        mRunning = true;
        return this;
    }
    
    public void stop()
    {
        if (mTimeStamp > 0) {
            mTimeCount = mTimeCount + System.currentTimeMillis() - mTimeStamp;
        }
        mRunning = false;
    }
    
    public void reset()
    {
        mTimeCount = 0;
        mTimeStamp = 0;
        mRunning = false;
    }
    
    public WatchCount onFocus(boolean focus)
    {
        // A stopped watch ignores focus changes, so its total stays frozen after stop or reset.
        if (!mRunning) {
            return this;
        }
        if (focus) {
            if (mTimeStamp == 0) {
                mTimeStamp = System.currentTimeMillis();
            }
        } else {
            if (mTimeStamp > 0) {
                mTimeCount = mTimeCount + System.currentTimeMillis() - mTimeStamp;
            }
            mTimeStamp = 0;
        }
        return this;
    }
    
    public long getTime()
    {
        if (mRunning) {
            if (mTimeStamp > 0) {
                return mTimeCount + System.currentTimeMillis() - mTimeStamp;
            }
            return mTimeCount;
        }
        return mTimeCount;
    }
    
    @Override
    public void write(ArgsOutputStream out) throws IOException
    {
        // The fields go out in this order and read takes them back in the same order. A restored
        // stamp is later measured against the current clock, so time between write and read counts
        // if the watch was running and unpaused. mFlags goes out as a single byte.
        out.writeLong(mTimeStamp);
        out.writeLong(mTimeCount);
        out.writeBoolean(mRunning);
        out.writeByte(mFlags);
    }
    
    @Override
    public void read(ArgsInputStream in) throws IOException
    {
        mTimeStamp = in.readLong();
        mTimeCount = in.readLong();
        mRunning = in.readBoolean();
        mFlags = in.readByte();
    }
    
    public final static byte serialVersionUID = 1;
    
    @Override
    public byte getClassId()
    {
        return 27;
    }
    
    @Override
    public byte getClassVersion()
    {
        return serialVersionUID;
    }
}
