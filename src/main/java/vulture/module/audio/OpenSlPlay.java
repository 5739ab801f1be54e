/*
 * Playback back end whose work is done by native methods: initPlay stores the sample rate as the
 * frame rate, fixes 960 per buffer and calls jniInit, and startPlay starts native playback and
 * then sends again whichever content, people and loopback ids are set. Each setter stores its id
 * through the base class and forwards it to setSource with a usage code; null people and loopback
 * ids are sent as empty strings.
 */
package vulture.module.audio;

import android.support.annotation.Keep;

@Keep
public class OpenSlPlay extends AudioPlay{

    private boolean bInit = false;
    private int nativeObject = 0;
    private int frameRate;
    private int ratePerBuffer;

    private static native void jniInit();
    private native boolean setSource(String sourceId, int sourceUsage);
    private native boolean start(int frameRate, int ratePerBuffer);
    private native boolean stop();
    private native boolean mute(boolean mute);

    @Override
    public void initPlay(int streamType, int nSampleRate) {
        frameRate = nSampleRate;
        ratePerBuffer = 960;

        jniInit();
    }

    @Override
    public boolean isInit() {
        return bInit;
    }

    @Override
    public synchronized void registerContentSourceID(String sourceId){
        super.registerContentSourceID(sourceId);
        setSource(sourceId, DATA_SOURCE_CONTENT);
    }

    @Override
    public void setLoopbackSourceId(String sourceId){
        super.setLoopbackSourceId(sourceId);
        setSource(sourceId == null ? "" : sourceId, 8);
    }

    @Override
    public void setMute(Boolean bMute){
        // Only the native mute is called, so the base class's mMute field is not updated.
        mute(bMute);
    }

    @Override
    public void setPeopleSourceId(String sourceId){
        super.setPeopleSourceId(sourceId);
        setSource(sourceId == null ? "" : sourceId, DATA_SOURCE_DEFAULT);
    }

    @Override
    public void startPlay() {
        logger.debug("start play");
        // Set before start is called and regardless of its result, so isInit reports that
        // startPlay ran rather than that playback started.
        bInit = true;
        start(frameRate, ratePerBuffer);
        if(mContentSourceId != null) {
            setSource(mContentSourceId, DATA_SOURCE_CONTENT);
        }

        if(mPeopleSourceId != null) {
            setSource(mPeopleSourceId, DATA_SOURCE_DEFAULT);
        }

        if(mLoopbackSourceId != null) {
            setSource(mLoopbackSourceId, 8);
        }
    }

    @Override
    public void stopPlay() {
        logger.debug("stop play");
        stop();
        bInit = false;
    }

    @Override
    public synchronized void unregisterContentSourceID(String sourceId){
        super.unregisterContentSourceID(sourceId);
        // An empty id is sent only when no content source remains registered, so a non-matching
        // id ignored by the base class leaves the native content source in place.
        if(mContentSourceId == null) {
            setSource("", DATA_SOURCE_CONTENT);
        }
    }

}
