/*
 * Creates an echo canceler for an audio session and, when that succeeds, reaches private parameter
 * calls on its superclass. Most public setters pack their value into a one-element int array and
 * pass it with an integer key to setAecParameter, and the getters read back the same way through
 * getAecParameter. Both helpers check echoCanceler first, so after a failed construction or after
 * release these calls only log. The constructor sets the stream align mode itself, and release
 * disables and then frees the canceler.
 */
package vulture.module.audio;

import android.media.audiofx.AcousticEchoCanceler;

import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * Wraps an AcousticEchoCanceler and sets its parameters through reflection.
 */

public class AudioEnhancement {

    /**
     * Stays null when the effect is unavailable, when creation throws or returns null, and again
     * after release.
     */
    private AcousticEchoCanceler echoCanceler = null;
    private static final Logger logger = Logger.getLogger(AudioEnhancement.class.getName());

    /**
     * Each of the three early returns leaves echoCanceler null; otherwise the align mode is set to
     * 4 when enableNewAlignMode is true and to 3 when it is false.
     */
    public AudioEnhancement(int audioSession, boolean enableNewAlignMode) {
        logger.info("AudioEnhancement constructor, audioSession = " + audioSession + ", enableNewAlignMode = " + enableNewAlignMode);

        if (!AcousticEchoCanceler.isAvailable()) {
            logger.warning("AcousticEchoCanceler.isAvailable() false");
            return;
        }
        try {
            echoCanceler = AcousticEchoCanceler.create(audioSession);
        } catch (Exception ex) {
            logger.warning("AcousticEchoCanceler.create exception, " + ex.getMessage());
            return;
        }

        if (echoCanceler == null) {
            logger.warning("AudioEnhancement: mAEC create fail");
            return;
        }

        setStreamAlignMode(enableNewAlignMode ? 4 : 3);
        logger.info("AudioEnhancement.init: canceler is created, enabled = " + echoCanceler.getEnabled());
    }

    /**
     * Looks up setParameter(int[], int[]) on the superclass of the canceler's runtime class and
     * wraps the key in a one-element array. The returned status is turned into an int through its
     * string form, and only AudioEffect.SUCCESS counts as success. Any exception, such as a
     * missing method or an unparsable result, is printed and reported as false.
     */
    private boolean setAecParameter(int param1, int[] param2) {
        if (echoCanceler == null) {
            logger.warning("AudioEnhancement.setAECParameter failed, mAEC == null");
            return false;
        }
        try {
            Method m1 = echoCanceler.getClass().getSuperclass().getDeclaredMethod(
                    "setParameter", new Class[] {int[].class, int[].class});
            m1.setAccessible(true);
            int[] param1Obj = new int[1];
            param1Obj[0] = param1;
            Object retObj = m1.invoke(echoCanceler, param1Obj, param2);
            int retStatus =  Integer.parseInt(String.valueOf(retObj));
            if(retStatus != android.media.audiofx.AudioEffect.SUCCESS) {
                return false;
            }

        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Unlike the setter, this looks up getParameter(int, int[]) and passes the key as a plain int;
     * the value is read into param2 in place. Any status of zero or more counts as success, and
     * only a negative one fails.
     */
    private boolean getAecParameter(int param1, int[] param2) {
        if (echoCanceler == null) {
            logger.warning("AudioEnhancement.getAECParameter failed, mAEC == null");
            return false;
        }
        try {
            Method m2 = echoCanceler.getClass().getSuperclass().getDeclaredMethod(
                    "getParameter", new Class[] {int.class, int[].class});
            m2.setAccessible(true);
            Object retObj = m2.invoke(echoCanceler, param1, param2);
            int retStatus = Integer.parseInt(String.valueOf(retObj));
            if (retStatus < 0) {
                logger.warning("AudioEnhancement.getAECParameter failed, retStatus=" + retObj.toString());
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns at once when there is no canceler, so repeated calls are harmless; it disables the
     * effect before releasing it and then drops the reference.
     */
    public void release() {
        if (echoCanceler == null) return;
        logger.warning("AudioEnhancement release");
        echoCanceler.setEnabled(false);
        echoCanceler.release();
        echoCanceler = null;
    }

    public void setDumpMode(int mode) {
        logger.info("AudioEnhancement: setDumpMode: " + mode);
        // The current mode is read first and the write is skipped when it already matches. Because
        // a failed read leaves 0, requesting mode 0 after a failed read writes nothing.
        if (mode == getDumpMode()) return;
        int dumpModeValue[] = new int[1];
        dumpModeValue[0] = mode;

        // dump mode parameter
        if(!setAecParameter(1073741825, dumpModeValue)) {
            logger.warning("AudioEnhancement.setDumpMode.setAECParameter failed");
        }
    }

    public void setEnabled(boolean enabled) {
        if (echoCanceler == null) {
            logger.info("AudioEnhancement.setEnabled failed, mAEC is null");
            return;
        }
        if(this.echoCanceler != null) {
            echoCanceler.setEnabled(enabled);
            logger.info("AudioEnhancement.setEnabled: enabled = " + echoCanceler.getEnabled());
        }
    }

    /**
     * ret[0] starts at 0, so the method returns 0 whenever no canceler exists.
     */
    public int getDumpMode() {
        int ret[] = new int[1];
        ret[0] = 0;
        // dump mode parameter
        if (!getAecParameter(1073741825, ret)) {
            logger.warning("AudioEnhancement.getDumpMode.getAECParameter failed");
        }
        logger.info("AudioEnhancement: getDumpMode: " + ret[0]);

        return ret[0];
    }
    public void setInDRCParam(int gain) {
        int ret[] = new int[1];
        ret[0] = gain;
        logger.info("AudioEnhancement: setInDRCParam, gain = " + ret[0]);
        // input DRC gain parameter
        boolean res = setAecParameter(1073741827, ret);
        if (!res) {
            logger.warning("AudioEnhancement.setInDRCParam failed");
        }
    }

    /**
     * true is sent as 1 and false as 0.
     */
    public void setAgcStatus(boolean statusOfAGC) {
        logger.info("AudioEnhancement: setAGCStatus, rate = " + statusOfAGC);
        int agcValue[] = new int[1];
        if(statusOfAGC) {
           agcValue[0] = 1;
        }
        else {
            agcValue[0] = 0;
        }
        // AGC parameter
        setAecParameter(1073741829, agcValue);
    }

    public int getStreamAlignMode() {
        int ret[] = new int[1];
        ret[0] = 0;
        // stream align mode parameter
        if (!getAecParameter(1073741826, ret)) {
            logger.warning("AudioEnhancement.getStreamAlignMode.getAECParameter failed");
        }
        logger.info("AudioEnhancement: getStreamAlignMode: " + ret[0]);
        return ret[0];
    }

    /**
     * Called only from the constructor; it reads the current mode and writes only when the value
     * differs.
     */
    private void setStreamAlignMode(int value) {
        logger.info("AudioEnhancement: setStreamAlignMode: " + value);
        if (value == getStreamAlignMode()) return;

        int ret[] = new int[1];
        ret[0] = value;
        // stream align mode parameter
        boolean res = setAecParameter(1073741826, ret);
        if (!res) {
            logger.warning("AudioEnhancement.setStreamAlignMode.setAECParameter failed");
        }
    }

    public void setSpkSampleRate(int rate) {
        int ret[] = new int[1];
        ret[0] = rate;
        logger.info("AudioEnhancement: setSpkSampleRate, rate = " + ret[0]);
        // speaker sample rate parameter
        boolean res = setAecParameter(1073741828, ret);
        if (!res) {
            logger.warning("AudioEnhancement.setSpkSampleRate failed");
        }
    }

    public void setEnableAEC(int value) {
        int ret[] = new int[1];
        ret[0] = value;
        logger.info("AudioEnhancement: setEnableAEC, value = " + ret[0]);
        // AEC enable parameter
        boolean res = setAecParameter(1073741830, ret);
        if (!res) {
            logger.warning("AudioEnhancement.setEnableAEC failed");
        }
    }
}
