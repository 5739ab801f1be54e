/*
 * Wraps an Android MediaCodec video encoder, AVC by default, for a caller that pushes raw frames
 * with feedBuffer and pulls encoded frames with pullBuffer, each waiting up to 33 ms for a codec
 * buffer. create builds the codec. It picks a YUV420 color format and a profile and level from the
 * capabilities of the first encoder listed for the MIME type, then configures and starts the
 * codec, and destory releases it. An inner calculator assigns presentation timestamps that stay
 * continuous when the frame rate changes. For the encoder named in RK_ENC_NAME, the configured
 * frame rate is fixed at 30 and CBR mode is used; the bitrate is scaled to the requested frame
 * rate instead.
 */
package vulture.module.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.io.IOException;
import java.nio.ByteBuffer;

@Keep
public class XYMediaEncoder {

    private final static Logger2 logger = LoggerManager.getLogger("XYENC");

    private final static String RK_ENC_NAME= "OMX.rk.video_encoder.avc";

    private int mFrameRate;
    private int mBitRate;

    private MediaCodec mMediaCodec;
    private MediaCodec.BufferInfo mBufferInfo;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    /**
     * Starting lower bound for the profile scan. Only capability entries at or above this profile
     * can replace it.
     */
    private int profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
    private int level = 256;  // level 3.0

    private String mMimeType;

    private PtsCalculator mPTCalc;
    private String mCodecName;

    /**
     * Returns the first codec whose encoder flag equals enc and that lists AVC. It returns an
     * empty string if none match or if the codec list throws.
     */
    public static String getCodecName(boolean enc) {
        try {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder() != enc) {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        logger.debug("selectCodec " + (enc ? "encoder" : "decoder ") + codecInfo.getName());
                        return codecInfo.getName();
                    }
                }
            }
        }
        catch (Exception e){}

        return "";
    }

    /**
     * Uses the first encoder listed for mMimeType and records its name, which the RK checks
     * compare against. It takes the first listed format among planar, semi-planar and packed
     * semi-planar YUV420, and falls back to semi-planar if none is listed. Only after finding such
     * a format does it scan profile levels.
     */
    private int getFormatAndCheckProfileLevel() {
        MediaCodecInfo codecInfo = selectCodec(mMimeType);
        mCodecName = codecInfo.getName();

        MediaCodecInfo.CodecCapabilities capab = codecInfo.getCapabilitiesForType(mMimeType);
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        for (int i = 0; i < capab.colorFormats.length; i++) {
            int candidate = capab.colorFormats[i];
            if (candidate == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                candidate == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ||
                candidate == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
            {
                colorFormat = candidate;
                logger.debug("get supportted color format " + Integer.toHexString(colorFormat));
                MediaCodecInfo.CodecProfileLevel[] pps = capab.profileLevels;
                if (pps != null) {
                    for (MediaCodecInfo.CodecProfileLevel pp : pps) {
                        // Each accepted entry is at or above the current profile and at most High,
                        // and High is excluded for the RK encoder. Because the current profile
                        // rises as entries are accepted, the final profile is the highest accepted
                        // one. For example, entries Main at level 512 and then High at level 2048
                        // yield High at 512.
                        if (pp.profile >= this.profile &&
                            pp.profile <= MediaCodecInfo.CodecProfileLevel.AVCProfileHigh 
                            && (!isNotSupportHighProfile() || pp.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) ) 
                        {
                            this.profile = pp.profile;
                            // The level only rises, and only up to 512 (Level 3.1), even when an
                            // accepted entry supports more.
                            if ( this.level < pp.level &&  pp.level <= 512
                            )
                            this.level = pp.level;
                        }
                    }

                }
                break;
            }
        }
        
        // On Android O and later, whatever the scan chose is replaced by Baseline at Level 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            this.level = MediaCodecInfo.CodecProfileLevel.AVCLevel3; 
        }

        logger.debug("get supportted profile level " + this.profile + ", " + this.level);
        return colorFormat;
    }

    private boolean isNotSupportFrameRate() {
        // The encoder is recognised only by exact name. Both this check and
        // isNotSupportHighProfile depend on mCodecName being set by create.
        return mCodecName != null && mCodecName.equals(RK_ENC_NAME);
    }

    private boolean isNotSupportHighProfile() {
        return mCodecName != null && mCodecName.equals(RK_ENC_NAME);
    }

    /**
     * Returns the first encoder that lists mimeType, compared ignoring case, or null when none
     * does.
     */
    private MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    logger.debug("selectCodec OK, get " + mimeType);
                    return codecInfo;
                }
            }
        }
        return null;
    }

    public XYMediaEncoder() {
        this(MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    public XYMediaEncoder(String mime) {

        logger.debug("XYMediaEncoder " + mime);
        mMimeType = mime;
        mBufferInfo = new MediaCodec.BufferInfo();
        // Timestamp pacing needs a positive frame rate, which create supplies before any frame is
        // fed.
        mPTCalc = new PtsCalculator();
    }



    /**
     * Init the encoder
     * @param width
     * @param height
     * @param frameRate
     * @param bitRate
     * @return the color format on success, -1 on failure
     */
    int create(int width, int height, int frameRate, int bitRate) {
        logger.debug("XYMediaEncoder create " + frameRate + ", width " + width + ", bitrate " + bitRate);
        mFrameRate = frameRate;
        mBitRate = bitRate;
        // Starts the timestamp count at the requested rate, even on the RK encoder where the codec
        // itself is configured at 30.
        mPTCalc.setFrameRate2(frameRate);

        try {
            // If this throws, mMediaCodec stays null and the next step tries the software AVC
            // encoder by name.
            mMediaCodec = MediaCodec.createEncoderByType(mMimeType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // fall back to the software encoder
        try {
            if (mMediaCodec == null)
                mMediaCodec = MediaCodec.createByCodecName("OMX.google.h264.encoder");
        }catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        MediaFormat format = MediaFormat.createVideoFormat(mMimeType, width, height);

        // The format and profile come from the first listed encoder for the MIME type, looked up
        // separately from the codec created above.
        int colorFormat = getFormatAndCheckProfileLevel();
        logger.debug("XYMediaEncoder colorFormat " + colorFormat + ", profile " + this.profile + ", level " + this.level);  
        
        if (colorFormat == 0) 
            return -1;
        
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

        // The interval is in seconds, so a value of 1800 means key frames come mainly from
        // requestIDR.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1800);
        // Stride equal to width and slice height equal to height mean input frames must be tightly
        // packed, with no row or plane padding.
        format.setInteger(MediaFormat.KEY_STRIDE, width);
        format.setInteger(MediaFormat.KEY_SLICE_HEIGHT, height);
        if (isNotSupportFrameRate()) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        }
        format.setInteger(MediaFormat.KEY_PROFILE, this.profile);
        format.setInteger(MediaFormat.KEY_LEVEL, this.level);
        // The RK encoder is told 30 fps whatever the caller asked for. setFrameRate later
        // compensates through the bitrate.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, isNotSupportFrameRate() ? 30 : frameRate);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

        try {
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            // The codec is released and cleared on a configure failure, so feedBuffer and
            // pullBuffer then return -4.
            mMediaCodec.release();
            mMediaCodec = null;
            return -1;
        }

        mMediaCodec.start();
        mInputBuffers = mMediaCodec.getInputBuffers();
        mOutputBuffers = mMediaCodec.getOutputBuffers();

        // Runs after start() so the named encoder receives the scaled bitrate. It also
        // restarts the PTS count, which changes nothing at this point because no frame has been
        // counted yet.
        setFrameRate(mFrameRate);

        // The caller needs this color format to lay out the frames it feeds.
        return colorFormat;
    }

    /**
     * Errors from flush or stop are ignored so release is still attempted. Because mMediaCodec is
     * cleared afterwards, a second call does nothing, and the method returns 0 in every case.
     */
    int destory() {
        try {
            if (mMediaCodec != null) {
                try {
                    mMediaCodec.flush();
                    mMediaCodec.stop();
                } catch (Exception e) {
                }
                mMediaCodec.release();
                mMediaCodec = null;
            }

        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Queues encoder input.
     */
    int feedBuffer(byte[] bytes, int length) {

        if (mMediaCodec == null)
            return -4;

        // Feed data into the encoder, via an available BB.
        int encInputBufferIndex = 0;
        int result = 0;

        try {
            encInputBufferIndex = mMediaCodec.dequeueInputBuffer(33000);
        }
        catch (IllegalStateException e) {
            logger.error("dequeueInputBuffer throw IllegalStateException");
            return -4;
        }

        if (encInputBufferIndex >= 0) {
            ByteBuffer inputData = mInputBuffers[encInputBufferIndex];

            inputData.clear();
            int cap = inputData.capacity();

            if (cap < length) {
                // The dequeued buffer is handed back empty so the codec does not lose it. No
                // timestamp is consumed for the rejected frame.
                mMediaCodec.queueInputBuffer(encInputBufferIndex, 0, 0, 0, 0);
                logger.error("feedBuffer, input size invalidate, capacity=" + cap + ",len=" + length);
                return -5;
            }

            inputData.put(bytes, 0, length);

            // Timestamps are assigned only to frames actually queued, so each accepted frame
            // advances the pacing by one.
            long pts = mPTCalc.nextPts();
            mMediaCodec.queueInputBuffer(encInputBufferIndex, 0, length, pts, 0);
        } else if (encInputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no input buffer currently available.
            logger.debug("feedBuffer INFO_TRY_AGAIN_LATER");
            result = -1;

        } else {
            // Any other negative index from dequeueInputBuffer is reported as -4.
            result = -4;
        }

        return result;
    }

    /**
     * pull output frame from encoder to bytes
     * @param bytes
     * @param length
     * @return >0 frame length,
     *          -4 encoder not created,
     *          -5 error,
     *          other negative values are passed through from dequeueOutputBuffer
     */
    int pullBuffer(byte[] bytes, int length) {

        if (mMediaCodec == null)
            return -4;

        // Encoder gets the data.
        int encOutputBufferIndex = 0;

        try {
            encOutputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 33000);
        }
        catch (Exception e) {
            logger.error("dequeueOutputBuffer throw IllegalStateException");
            return -5;
        }

        int result = encOutputBufferIndex;

        // After a buffers-changed notice the array is refetched. The method then returns that
        // negative code, so the caller should pull again to get a frame.
        if (encOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            mOutputBuffers = mMediaCodec.getOutputBuffers();
        }

        if (encOutputBufferIndex >= 0) {
            ByteBuffer outputData = mOutputBuffers[encOutputBufferIndex];

            {
                // Position and limit narrow the buffer to this frame's bytes, as described by the
                // codec's BufferInfo.
                outputData.position(mBufferInfo.offset);
                outputData.limit(mBufferInfo.offset + mBufferInfo.size);

                if (mBufferInfo.size > length) {
                    logger.warn("pullBuffer, len is too small, requre at least " + mBufferInfo.size);
                    // The oversized frame is released and lost rather than held, so the caller's
                    // buffer must fit the largest encoded frame.
                    mMediaCodec.releaseOutputBuffer(encOutputBufferIndex, false);
                    return -5;
                }

                outputData.get(bytes, 0, mBufferInfo.size);
                int n = mBufferInfo.size;
                // This is true only when flags equals the sync flag exactly, so a sync frame that
                // also carries another flag is not logged here.
                boolean isIFrame = mBufferInfo.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME;

                if (isIFrame) {
                    logger.debug("pullBuffer SYNC frame");
                }

                try {
                    mMediaCodec.releaseOutputBuffer(encOutputBufferIndex, false);
                }
                catch (Exception e) {
                    logger.error("dequeueOutputBuffer throw IllegalStateException");
                    return -5;
                }
                result = n;
            }

        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void requestIDR() {
        logger.debug("RequestKeyFrameSoon");
        Bundle params = new Bundle();
        // This has no effect when the codec has not been created.
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        if (mMediaCodec != null)
            mMediaCodec.setParameters(params);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setBitrate(int bitrate) {

        mBitRate = bitrate;
        Bundle params = new Bundle();
        int adjBitrate = bitrate;
        if (this.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline)
            adjBitrate = bitrate = adjBitrate = adjBitrate * 60 / 100;
        else
            adjBitrate = bitrate = adjBitrate * 100 / 100;

        // The codec runs at a nominal 30 fps here, so the bitrate is scaled by 30/mFrameRate to
        // keep bits per real frame unchanged.
        if (isNotSupportFrameRate() && mFrameRate > 0) {
            adjBitrate = bitrate = adjBitrate*30/mFrameRate;
        }
        logger.debug("setBitrate " + mBitRate + ", " + adjBitrate);
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, adjBitrate);
        if (mMediaCodec != null)
            mMediaCodec.setParameters(params);
    }

    /**
     * On encoders other than RK, this only changes timestamp pacing; the codec's configured frame
     * rate is not updated.
     */
    void setFrameRate(int frameRate) {
        logger.debug("setFrameRate " + frameRate);
        mFrameRate = frameRate;

        if (isNotSupportFrameRate()) {
            // this encoder ignores the frame rate, so scale the bitrate instead
            setBitrate(mBitRate);
        }
        mPTCalc.setFrameRate2(frameRate);

    }

    /**
     * Produces timestamps in microseconds. The n-th frame since the last rate change gets
     * accumulatedPts + n * 1,000,000 / frameRate, so at 30 fps the first three frames are 33333,
     * 66666 and 100000. nextPts requires a positive frame rate, because dividing by 0 throws
     * ArithmeticException.
     */
    private class PtsCalculator {
        private int frameRate = 0;
        private long accumulatedPts = 0;
        private long frameCount = 0;
        long nextPts() {

            // us
            frameCount ++;
            return accumulatedPts + frameCount*1000000/frameRate;

        }

        void setFrameRate2(int frameRate) {

            // This folds the time covered at the old rate into the base before switching. For
            // example, 30 frames at 30 fps add 1,000,000, so the next frame at 15 fps gets
            // 1,066,666. On the first call the old rate is 0 and nothing is added.
            if (this.frameRate > 0) {
                accumulatedPts += frameCount*1000000/this.frameRate;
            }
            frameCount = 0;
            this.frameRate = frameRate;
        }
    }
}
