/*
 * Base class for audio playback back ends: it keeps the people, content and loopback source ids
 * and the mute flag in volatile fields, logs each change, and leaves initialising, starting and
 * stopping to subclasses. Registering and unregistering the content id are synchronized on the
 * instance, so an unregister compares against the id as last registered.
 */
package vulture.module.audio;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public abstract class AudioPlay {
    protected volatile boolean mMute = false;
    protected volatile String mLoopbackSourceId;
    protected volatile String mPeopleSourceId;
    protected volatile String mContentSourceId;

    protected static final Logger2 logger = LoggerManager.getLogger("AudioPlay");
    public static final int DATA_SOURCE_DEFAULT = 0;
    public static final int DATA_SOURCE_CONTENT = 2;

    public abstract void initPlay(int streamType, int nSampleRate);
    public abstract boolean isInit();

    public synchronized void registerContentSourceID(String sourceId){
        logger.debug("AudioPlay.registerContentSourceID: source id from " + mContentSourceId + " to " + sourceId);
        mContentSourceId = sourceId;
    }
    public void setLoopbackSourceId(String sourceId){
        logger.debug("AudioPlay.setLoopbackSourceId: source id from " + mLoopbackSourceId + " to " + sourceId);
        mLoopbackSourceId = sourceId;
    }
    public void setMute(Boolean bMute){
        logger.debug("AudioPlay.setMute: change mute from " + mMute + " to " + bMute);
        mMute = bMute;
    }
    public void setPeopleSourceId(String sourceId){
        logger.debug("AudioPlay.setPeopleSourceId: source id from " + mPeopleSourceId + " to " + sourceId);
        mPeopleSourceId = sourceId;
    }

    public abstract void startPlay();
    public abstract void stopPlay();

    /**
     * Clears the content id only when the given id matches it ignoring case; a null or different
     * id changes nothing and is only logged.
     */
    public synchronized void unregisterContentSourceID(String sourceId){
        if(mContentSourceId != null && mContentSourceId.equalsIgnoreCase(sourceId)) {
            logger.debug("AudioPlay.unregisterContentSourceID:" + sourceId);
            mContentSourceId = null;
        }else {
            logger.debug("AudioPlay.unregisterContentSourceID: ignore " + sourceId + ", mContentSourceId " + mContentSourceId);
        }
    }

    /**
     * The loopback id is not considered, so this is true even when only a loopback source is set.
     */
    public boolean hasNoSource(){
        return mPeopleSourceId == null && mContentSourceId == null;
    }
}
